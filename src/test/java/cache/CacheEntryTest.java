/*
 * Checks that a file cache source turns a file into a record named by its key whose contents are
 * the file gzipped. An empty file still yields a record, while a missing file or a folder yields
 * none. Keys made from a name alone compare by value.
 */
package cache;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.zip.GZIPInputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import records.Records.Payload.CacheRecord;

public class CacheEntryTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Unpacks gzip bytes so the test can compare the result with the original file.
     */
    private static byte[] gunzip(byte[] data) throws Exception {
        try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(data))) {
            return in.readAllBytes();
        }
    }

    @Test
    public void fileBecomesGzipRecordNamedByKey() throws Exception {
        byte[] data = new byte[20000];
        // Bytes follow i*7 with a step every 300 bytes, so the data is not one repeated value.
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) (i * 7 + i / 300);
        }
        File file = tmp.newFile("frame.png");
        Files.write(file.toPath(), data);
        CacheSource source = new FileCacheSource("pkg.frames", "Frames", file);
        CacheRecord record = source.buildEntry();
        assertEquals("pkg.frames", record.getName());
        // The contents are gzip data that unpack to exactly the file's bytes.
        assertArrayEquals(data, gunzip(record.getContents()));
    }

    @Test
    public void emptyFileGivesRecordMissingFileAndFolderGiveNull() throws Exception {
        CacheRecord empty = new FileCacheSource("k", "l", tmp.newFile("empty")).buildEntry();
        // An empty file still makes a record, and its contents unpack to zero bytes.
        assertEquals(0, gunzip(empty.getContents()).length);
        // A path that does not exist and a directory both give a null stream and a null entry.
        for (File f : new File[]{new File(tmp.getRoot(), "gone"), tmp.newFolder("dir")}) {
            CacheSource source = new FileCacheSource("k", "l", f);
            assertNull(source.openStream());
            assertNull(source.buildEntry());
        }
    }

    @Test
    public void keysFromNameCompareByValue() {
        CacheEntryProvider.CacheKey a = CacheEntryProvider.CacheKey.createFromName("com.a");
        assertEquals(a, CacheEntryProvider.CacheKey.createFromName("com.a"));
        assertEquals(a.hashCode(), CacheEntryProvider.CacheKey.createFromName("com.a").hashCode());
        assertNotEquals(a, CacheEntryProvider.CacheKey.createFromName("com.b"));
        // A key made from a name alone has a null value, so it differs from a key with the same
        // name and a value.
        assertNotEquals(a, CacheEntryProvider.CacheKey.create("com.a", "v"));
        assertNull(a.getValue());
    }
}
