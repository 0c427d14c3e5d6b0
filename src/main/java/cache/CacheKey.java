package cache;

/** A cache key: keys that are equal find the same cache entry. */
public interface CacheKey {
}
