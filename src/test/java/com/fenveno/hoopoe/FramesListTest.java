package com.fenveno.hoopoe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;

import app.media.Frame;
import app.res.AppConfig;
import example.StartApp;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FramesListTest {

    /** Taps the home screen's Photo editor row and returns the frames list it opens. */
    static Activity open(Activity home) throws Exception {
        home.findViewById(R.id.llPhotoEditor).performClick();
        return StartApp.follow(home);
    }

    static RecyclerView grid(Activity list, int count) throws Exception {
        RecyclerView rv = list.findViewById(R.id.recycler_view_frames);
        StartApp.idleUntil(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == count
                && !SelectFrameActivity.frameList.contains(null));
        return rv;
    }

    static String ids() {
        StringBuilder b = new StringBuilder();
        for (Frame f : SelectFrameActivity.frameList) {
            b.append(f.getId()).append(' ');
        }
        return b.toString().trim();
    }

    static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        TextView t = d == null ? null : d.findViewById(android.R.id.message);
        return d != null && d.isShowing() && t != null ? t.getText().toString() : "";
    }

    @Test
    public void pagesToTheEndThenTapOpensEditorOnFrame() throws Exception {
        Activity list = open(StartApp.start());
        RecyclerView rv = grid(list, 10);
        rv.scrollToPosition(9);
        grid(list, 12);
        assertEquals("1 2 3 4 5 6 7 8 9 10 11 12", ids());
        rv.scrollToPosition(11);
        StartApp.settle(100);
        EditorFrameTest.shows((ImageView) rv.findViewHolderForAdapterPosition(11).itemView.findViewById(R.id.imgFrame), 0xffb12de5);
        StartApp.idleUntil(() -> dialogText().equals("No more frames"));
        Dialog end = ShadowDialog.getLatestDialog();
        end.dismiss();
        rv.scrollToPosition(0);
        StartApp.settle(300);
        rv.scrollToPosition(11);
        StartApp.settle(500);
        assertSame(end, ShadowDialog.getLatestDialog());
        assertEquals(12, rv.getAdapter().getItemCount());

        rv.findViewHolderForAdapterPosition(10).itemView.performClick();
        Activity editor = StartApp.follow(list);
        assertTrue(editor instanceof PhotoFramesActivity);
        assertEquals(10, AppConfig.currentIndex);
        assertEquals("11", AppConfig.frameId);
        assertEquals("frame_11.png", AppConfig.frameName);
        assertEquals(StubServer.encrypt("frames/frame_11.png"), AppConfig.framePath);
    }

    @Test
    public void laterVisitShowsStoredFramesWithoutRequestAndPagesOnFromThem() throws Exception {
        Activity home = StartApp.start();
        grid(open(home), 10).scrollToPosition(0);
        StubServer.stop();
        Dialog shown = ShadowDialog.getLatestDialog();
        Activity again;
        try {
            again = open(home);
            StartApp.settle(500);
            assertEquals("1 2 3 4 5 6 7 8 9 10", ids());
            assertEquals(10, grid(again, 10).getAdapter().getItemCount());
            assertSame(shown, ShadowDialog.getLatestDialog());
        } finally {
            StubServer.start(StubServer.DEFAULT_PORT);
        }
        grid(again, 10).scrollToPosition(9);
        grid(again, 12);
        assertEquals("1 2 3 4 5 6 7 8 9 10 11 12", ids());
    }

    @Test
    public void offlineShowsNoInternetAndRetryRebuildsListOnceOnline() throws Exception {
        Activity home = StartApp.start();
        ConnectivityManager manager = home.getSystemService(ConnectivityManager.class);
        NetworkInfo online = manager.getActiveNetworkInfo();
        ShadowConnectivityManager cm = shadowOf(manager);
        cm.setActiveNetworkInfo(null);
        Activity list = open(home);
        assertNull(list.findViewById(R.id.recycler_view_frames));
        list.findViewById(R.id.btnRefresh).performClick();
        assertNotNull(list.findViewById(R.id.btnRefresh));
        assertNull(list.findViewById(R.id.recycler_view_frames));

        cm.setActiveNetworkInfo(online);
        list.findViewById(R.id.btnRefresh).performClick();
        grid(list, 10);
        assertEquals("1 2 3 4 5 6 7 8 9 10", ids());
    }
}
