/*
 * A cache key with no fields. Every NullCacheKey equals every other, and all share one fixed hash
 * code, so any instance can stand for INSTANCE in hashed lookups.
 */
package app.keys;

import cache.CacheKey;

import java.util.Objects;

import java.util.Arrays;

public final class NullCacheKey implements CacheKey {
    public static final NullCacheKey INSTANCE = new NullCacheKey();

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof NullCacheKey) {
            // Each Objects.equals(null, null) is true, so this returns true for any NullCacheKey.
            return Objects.equals(null, null) && Objects.equals(null, null) && Objects.equals(null, null) && Objects.equals(null, null) && Objects.equals(null, null);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return Arrays.hashCode(new Object[]{Boolean.FALSE, Boolean.FALSE, null, Boolean.FALSE, Boolean.FALSE, null, null, null, null});
    }
}
