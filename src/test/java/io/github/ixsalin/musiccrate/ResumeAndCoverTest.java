/*
 * Checks Resumed.loadSaved, which turns resume.json plus an optional resume-cover file into a
 * media item and start position, and CoverPlaceholder, which draws a PNG cover keyed by the album,
 * or by the artist for a blank album, and caches one entry. reset() runs before and after each
 * test to delete both files and clear the static cache.
 */
package io.github.ixsalin.musiccrate;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import unnamed.Metadata;

/** The remembered queue and the placeholder cover. */
@RunWith(RobolectricTestRunner.class)
public class ResumeAndCoverTest {
    final File dir = RuntimeEnvironment.getApplication().getDataDir();
    final CoverPlaceholder cp = CoverPlaceholder.INSTANCE;

    @Before
    @After
    public void reset() {
        new File(dir, "resume.json").delete();
        new File(dir, "resume-cover").delete();
        // The cache is static, so a cover drawn in another test would otherwise be returned.
        CoverPlaceholder.cachedCover = null;
    }

    /**
     * The cover file is written only when bytes are given. A null cover leaves no file.
     */
    Resumed.Saved load(String json, byte[] cover) throws Exception {
        Files.write(new File(dir, "resume.json").toPath(), json.getBytes("UTF-8"));
        if (cover != null) Files.write(new File(dir, "resume-cover").toPath(), cover);
        return Resumed.loadSaved(RuntimeEnvironment.getApplication());
    }

    @Test
    public void savedQueueGivesItemAndPosition() throws Exception {
        Resumed.Saved s = load("{\"index\":3,\"count\":12,\"title\":\"T\",\"artist\":\"A\",\"album\":\"B\","
                + "\"duration_ms\":180000,\"position_s\":12.5}", new byte[] {1, 2});
        Metadata m = s.item.metadata;
        assertEquals("q3/12", s.item.mediaId);
        // position_s 12.5 becomes 12500 ms, and duration_ms goes into the metadata unchanged.
        assertEquals("T|A|B|180000|12500", m.title + "|" + m.artist + "|" + m.albumTitle + "|" + m.durationMs + "|" + s.positionMs);
        assertArrayEquals(new byte[] {1, 2}, m.artworkData);
    }

    @Test
    public void fallbacksAndBadFiles() throws Exception {
        // No title, empty cover: "music-crate", generated cover, no duration, zero ids/position.
        Resumed.Saved s = load("{\"title\":\"\",\"album\":\"B\",\"duration_ms\":null}", new byte[0]);
        assertEquals("q0/0 music-crate null 0", s.item.mediaId + " " + s.item.metadata.title + " " + s.item.metadata.durationMs + " " + s.positionMs);
        assertArrayEquals(cp.generateCover("B", null), s.item.metadata.artworkData);
        // A cover over 2,000,000 bytes is not used; exactly 2,000,000 is.
        assertArrayEquals(cp.generateCover("B", null), load("{\"album\":\"B\"}", new byte[2000001]).item.metadata.artworkData);
        assertEquals(2000000, load("{\"album\":\"B\"}", new byte[2000000]).item.metadata.artworkData.length);
        // A file that isn't JSON loads as null, and so does a missing file.
        assertNull(load("not json", null));
        reset();
        assertNull(Resumed.loadSaved(RuntimeEnvironment.getApplication()));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void coverIsPngKeyedByAlbumWithOneEntryCache() {
        // The key is lower-cased, with the accent and the "!" removed, behind the prefix "album:".
        assertEquals("album:cafe del mar", CoverPlaceholder.albumKey("Café Del Mar!"));
        byte[] a = cp.generateCover("Café Del Mar!", "X");
        android.graphics.Bitmap b = android.graphics.BitmapFactory.decodeByteArray(a, 0, a.length);
        // A 512 by 512 image, whose bytes start with the PNG signature.
        assertEquals("512x512", b.getWidth() + "x" + b.getHeight());
        assertEquals((byte) 0x89, a[0]);
        assertEquals("PNG", new String(a, 1, 3));
        // Same album with another artist: the cached array itself is returned, so the artist does
        // not count once an album is set.
        assertSame(a, cp.generateCover("Café Del Mar!", "Y"));
        // Another spelling of the same key draws the same; it replaces the one cached entry.
        assertArrayEquals(a, cp.generateCover("cafe  del mar", null));
        // The other spelling took the single cache slot, so the original album draws a new array
        // with equal bytes.
        byte[] again = cp.generateCover("Café Del Mar!", "X");
        assertNotSame(a, again);
        assertArrayEquals(a, again);
        assertFalse(java.util.Arrays.equals(a, cp.generateCover("Other", null)));
        // A blank album is keyed by the artist.
        byte[] x = cp.generateCover(" ", "X");
        assertArrayEquals(x, cp.generateCover(null, "X"));
        // An empty album is keyed by the artist too, so another artist draws a different cover.
        assertFalse(java.util.Arrays.equals(x, cp.generateCover("", "Y")));
    }
}
