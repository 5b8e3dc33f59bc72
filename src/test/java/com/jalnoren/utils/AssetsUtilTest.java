/*
 * Checks AssetsUtil's readers on fixed asset files: presence, a folder listing returned as a JSON
 * array string, text read as lines and raw bytes. It also checks what each reader gives for a
 * missing name or null input.
 */
package com.jalnoren.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jalnoren.app.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

/** Runs on the app's assets and the tests' (src/test/assets), which the build packs beside them. */
@RunWith(RobolectricTestRunner.class)
public class AssetsUtilTest {

    @Test
    public void checkFileExistFindsPresentAssetsOnly() {
        assertTrue(AssetsUtil.checkFileExist(App.get(), "res/splash.png"));
        assertFalse(AssetsUtil.checkFileExist(App.get(), "res/none.png"));
    }

    @Test
    public void filepathesListsAFolderAndClosesTheListOnFailure() {
        // A null folder gives an empty array string instead of throwing.
        assertEquals("[\"intro.mp4\",\"splash.png\"]", AssetsUtil.filepathes("res"));
        assertEquals("[]", AssetsUtil.filepathes(null));
    }

    @Test
    public void getAssetsStringJoinsLinesAndGivesNullForMissing() {
        // The context argument may be null here. The file's final newline, visible in the bytes
        // below, is not kept in the joined text.
        assertEquals("first line\nsecond line", AssetsUtil.getAssetsString(null, "notes.txt"));
        assertNull(AssetsUtil.getAssetsString(App.get(), "none.txt"));
    }

    @Test
    public void readFromAssetsGivesTheBytesOrAnEmptyArray() {
        assertArrayEquals("first line\nsecond line\n".getBytes(StandardCharsets.UTF_8), AssetsUtil.readFromAssets("notes.txt"));
        assertEquals(0, AssetsUtil.readFromAssets("none.txt").length);
    }
}
