package cache;

import java.io.InputStream;

import records.Records.Payload.CacheRecord;

/**
 * A source of one cache entry.
 */
interface CacheSource {
    String getLabel();

    /**
     * The source data, or null when there is none.
     */
    InputStream openStream();

    CacheRecord buildEntry();
}
