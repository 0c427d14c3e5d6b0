#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars (classes onto the class path, res/ and manifests
# for aapt), then links all resources with Debian's aapt: R for the app and every package that uses one,
# and the resource APK that Robolectric loads.
set -euo pipefail
target="$1"
base="$(cd "$(dirname "$0")/.." && pwd)"
aars="$target/aars"
classes="$target/classes"
gen="$target/generated-sources/r"
mkdir -p "$classes" "$gen" "$target/test-config/com/android/tools"

stamp="$target/aars/.unpacked"
resargs=()
packages=(com.lanralin.snapmobileandroid org.linphone app.calls app.settings)
for aar in "$aars"/*.aar; do
  name="$(basename "$aar" .aar)"
  dir="$aars/$name"
  if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -q -o "$aar" 'classes.jar' 'res/*' 'AndroidManifest.xml' 'libs/*.jar' -d "$dir" 2>/dev/null || true
    # lifecycle and savedstate declare ids as <id name=".."/>, which aapt 10 does not read
    if [ -d "$dir/res/values" ]; then
      sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' "$dir"/res/values/*.xml
    fi
  fi
  # .classes lists the AAR's classes; they are unpacked again when one went missing (the compiler
  # removes the output of a deleted source, e.g. a stand-in replaced by the library of the same name)
  if [ ! -s "$dir/.classes" ] || [ "$aar" -nt "$dir/.classes" ] || ! (cd "$classes" && xargs -r -a "$dir/.classes" ls >/dev/null 2>&1); then
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$classes" -x "META-INF/*" 2>/dev/null || true
    for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -q -o "$jar" -x 'META-INF/*' -d "$classes"; done
    { [ -f "$dir/classes.jar" ] && unzip -Z1 "$dir/classes.jar" 2>/dev/null | grep '\.class$' || true; } > "$dir/.classes"
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    resargs+=(-S "$dir/res")
    pkg="$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)"
    [ -n "$pkg" ] && packages+=("$pkg")
  fi
done

# Classes unpacked from AARs are not the compiler's output: keep its rebuild from deleting them
created="$target/maven-status/maven-compiler-plugin/compile/default-compile/createdFiles.lst"
if [ -s "$created" ]; then
  grep -vxF -f <(cat "$aars"/*/.classes 2>/dev/null) "$created" > "$created.tmp" || true
  mv "$created.tmp" "$created"
fi

extra="$(printf '%s\n' "${packages[@]}" | sort -u | grep -vx 'com.lanralin.snapmobileandroid' | paste -sd: -)"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -J "$gen" -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${resargs[@]}" \
  $( [ -d "$base/src/main/assets" ] && echo -A "$base/src/main/assets" ) \
  -I /usr/share/android-framework-res/framework-res.apk \
  -F "$target/resources.ap_" --extra-packages "$extra" >"$target/aapt.log" 2>&1 \
  || { cat "$target/aapt.log"; exit 1; }

echo "android_resource_apk=$target/resources.ap_" > "$target/test-config/com/android/tools/test_config.properties"
