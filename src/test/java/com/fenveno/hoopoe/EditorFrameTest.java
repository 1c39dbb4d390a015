/*
 * Walks through the frame editor opened from the frames list. Each chosen frame is fetched from
 * the server, drawn, and saved under the frame folder. A saved file of 1000 bytes or more is
 * reused on later visits, while a smaller one is fetched again. Next and previous step through the
 * list and hide at its ends. Offline, the editor shows a retry screen instead of the frame.
 */
package com.fenveno.hoopoe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.res.AppConfig;
import example.StartApp;

@RunWith(RobolectricTestRunner.class)
public class EditorFrameTest {

    /**
     * Path of the file the server holds for frame n, with the number padded to two digits: 1 gives
     * frame_01.png and 10 gives frame_10.png.
     */
    static Path served(int n) {
        return Paths.get(String.format("stubs/server/files/frames/frame_%02d.png", n));
    }

    /** Opens the editor on the frame at the list position; returns it. */
    static Activity edit(Activity list, int position) throws Exception {
        // The holder for the position must already be bound, or findViewHolderForAdapterPosition
        // returns null.
        RecyclerView rv = FramesListTest.grid(list, 10);
        rv.findViewHolderForAdapterPosition(position).itemView.performClick();
        return StartApp.follow(list);
    }

    static void shows(Activity editor, int colour) throws Exception {
        shows((ImageView) editor.findViewById(R.id.imgFrames), colour);
    }

    /** Draws the view as the screen would (Ion starts loading on the first draw) until its corner shows the colour. */
    static void shows(ImageView view, int colour) throws Exception {
        // Each attempt first runs the main looper 100 ms forward, so posted loads and draws can
        // happen.
        StartApp.idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // A view that is not laid out yet has zero width, and createBitmap rejects a zero
            // size.
            if (view.getWidth() == 0) {
                return false;
            }
            Bitmap shot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(shot));
            // Checks the pixel at (4, 4) only, near the top-left corner of the drawn frame.
            return shot.getPixel(4, 4) == colour;
        });
    }

    /** Waits until the frame folder holds the name with the bytes the server has for frame n. */
    static File saved(String name, int n) throws Exception {
        // The expected bytes are the server's file for frame n.
        byte[] want = Files.readAllBytes(served(n));
        File f = new File(SelectFrameActivity.folderPath, name);
        StartApp.idleUntil(() -> {
            try {
                return Arrays.equals(want, Files.readAllBytes(f.toPath()));
            } catch (Exception e) {
                return false;
            }
        });
        return f;
    }

    @Test
    public void chosenFrameIsFetchedShownSavedAndReusedNextVisit() throws Exception {
        Activity list = FramesListTest.open(StartApp.start());
        shows(edit(list, 0), 0xffe52d2d);
        File file = saved("frame_01.png", 1);
        // Overwrites the saved first frame with frame 5's bytes. If the editor shows frame 5's
        // colour on the next visit, it read the saved file rather than fetching.
        Files.copy(served(5), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        shows(edit(list, 0), 0xff62e52d);
        // The reused file keeps frame 5's bytes, so the editor did not fetch frame 1 again.
        saved("frame_01.png", 5);
    }

    @Test
    public void nextAndPreviousWalkTheListAndHideAtItsEnds() throws Exception {
        // Starting at position 1 means there is an earlier frame, so previous is shown.
        Activity editor = edit(FramesListTest.open(StartApp.start()), 1);
        View next = editor.findViewById(R.id.llNext);
        View prev = editor.findViewById(R.id.llPrev);
        assertEquals(View.VISIBLE, prev.getVisibility());
        prev.performClick();
        assertEquals(0, AppConfig.currentIndex);
        assertEquals("frame_01.png", AppConfig.frameName);
        assertEquals(View.GONE, prev.getVisibility());
        shows(editor, 0xffe52d2d);
        // Nine steps go from index 0 to 9, the last of the ten frames, whose id is "10".
        for (int i = 0; i < 9; i++) {
            next.performClick();
        }
        assertEquals(9, AppConfig.currentIndex);
        assertEquals("10", AppConfig.frameId);
        assertEquals(View.GONE, next.getVisibility());
        assertEquals(View.VISIBLE, prev.getVisibility());
        shows(editor, 0xff2d48e5);
        saved("frame_10.png", 10);
    }

    @Test
    public void fileUnderOneKbIsFetchedAgain() throws Exception {
        Activity list = FramesListTest.open(StartApp.start());
        File small = new File(SelectFrameActivity.folderPath, "frame_02.png");
        // A 1000-byte cut of frame 5 is under the size limit, so opening frame 2 must replace it
        // with the server's frame 2.
        Files.write(small.toPath(), Arrays.copyOf(Files.readAllBytes(served(5)), 1000));
        shows(edit(list, 1), 0xffe57c2d);
        saved("frame_02.png", 2);
    }

    @Test
    public void offlineEditorShowsNoInternetAndRetryShowsFrame() throws Exception {
        Activity list = FramesListTest.open(StartApp.start());
        FramesListTest.grid(list, 10);
        ConnectivityManager manager = list.getSystemService(ConnectivityManager.class);
        NetworkInfo online = manager.getActiveNetworkInfo();
        // With no active network the editor opens its no-internet layout, which has no frame image
        // view.
        shadowOf(manager).setActiveNetworkInfo(null);
        Activity editor = edit(list, 2);
        assertNull(editor.findViewById(R.id.imgFrames));
        shadowOf(manager).setActiveNetworkInfo(online);
        // Once the network is back, retry loads and shows the third frame.
        editor.findViewById(R.id.btnRefresh).performClick();
        shows(editor, 0xffe5cb2d);
    }

    @Test
    public void offlineEditorBackLeavesWithNothingToSave() throws Exception {
        Activity list = FramesListTest.open(StartApp.start());
        FramesListTest.grid(list, 10);
        shadowOf(list.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        Activity editor = edit(list, 2);
        editor.findViewById(R.id.llBack).performClick();
        // Back on the offline screen just finishes the editor, since no frame was loaded to save.
        assertTrue(editor.isFinishing());
    }
}
