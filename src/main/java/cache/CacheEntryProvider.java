package cache;

import androidx.annotation.Nullable;

import com.google.auto.value.AutoValue;

public interface CacheEntryProvider {
    /**
     * Returns the cache key of this provider.
     */
    CacheKey getEntry();

    /**
     * A key/value pair used as a cache key; {@link Object#equals(Object)},
     * {@link Object#hashCode()} and {@link Object#toString()} are generated.
     */
    @AutoValue
    abstract class CacheKey {
        /**
         * Package-private, so code outside the package builds keys only through createFromName.
         */
        static CacheKey create(final String key, final String value) {
            return new AutoValue_CacheEntryProvider_CacheKey(key, value);
        }

        public static CacheKey createFromName(final String packageName) {
            return create(packageName, null);
        }

        public abstract String getKey();

        @Nullable
        public abstract String getValue();
    }
}
