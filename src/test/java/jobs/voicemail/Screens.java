/*
 * Helpers for dialog windows: they get a dialog fragment's window root, read its visible texts
 * through the harness, and save it as a PNG.
 */
package jobs.voicemail;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/** Texts and pictures of a dialog's window (AppHarness covers the activity's window). */
final class Screens {
    private Screens() {
    }

    static View window(DialogFragment dialog) {
        // requireDialog throws when the fragment has no dialog.
        return dialog.requireDialog().getWindow().getDecorView();
    }

    static List<String> texts(View view) {
        return testsupport.AppHarness.texts(view);
    }

    /** Draws a window's root view into a PNG (needs @GraphicsMode(NATIVE)). */
    static void png(View root, String name) throws java.io.IOException {
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The root is laid out at 480 by 800 before drawing, and the PNG goes under the system
        // temp folder rather than the build folder.
        File file = new File(System.getProperty("java.io.tmpdir"), "screens-D/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
