/*
 * Wraps a file as a cache source: openStream hands out a raw stream over the file,
 * readCompressedBytes gzips the whole contents into memory, and buildEntry packs those bytes into
 * a CacheRecord named by the key. Every failure (file absent, a directory, unreadable) comes back
 * as null rather than an exception, so callers of buildEntry must handle a null record.
 */
package cache;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPOutputStream;

import records.Records.Payload.CacheRecord;

/**
 * A cache entry source that sources data from a {@link File}.
 */
class FileCacheSource implements CacheSource {
    /**
     * Label returned by {@link #getLabel()}.
     */
    private final String label;
    /**
     * The {@link File} to read the data from.
     */
    private final File file;
    /**
     * Name given to the built CacheRecord; kept separate from the label returned by getLabel.
     */
    private final String key;

    FileCacheSource(String key, String label, File file) {
        this.key = key;
        this.label = label;
        this.file = file;
    }

    @Override
    public String getLabel() {
        return label;
    }

    @Override
    public InputStream openStream() {
        // A missing path or a directory yields null instead of a stream; the caller owns any
        // returned stream and must close it.
        if (!file.exists() || !file.isFile()) {
            return null;
        }

        try {
            return new FileInputStream(file);
        } catch (FileNotFoundException e) {
            return null;
        }
    }

    private byte[] readCompressedBytes() {
        try {
            try (InputStream stream = openStream()) {
                try (ByteArrayOutputStream buffer = new ByteArrayOutputStream()) {
                    final byte[] bytes;
                    try (GZIPOutputStream gz = new GZIPOutputStream(buffer)) {
                        if (stream == null) {
                            return null;
                        }

                        byte[] data = new byte[8192];
                        int nRead;
                        while ((nRead = stream.read(data)) > 0) {
                            gz.write(data, 0, nRead);
                        }

                        // finish writes the gzip trailer before toByteArray runs, so the captured
                        // bytes already form a complete gzip stream even though gz is closed only
                        // afterwards.
                        gz.finish();
                        bytes = buffer.toByteArray();
                    }

                    return bytes;
                }
            }
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    public CacheRecord buildEntry() {
        byte[] bytes = readCompressedBytes();

        return bytes != null ?
                CacheRecord.builder()
                        .setContents(bytes)
                        .setName(key)
                        .build()
                : null;
    }
}
