/*
 * Tests the frames list: paging frames from the HTTP API into SelectFrameActivity.frameList, the
 * end-of-list dialog, the stored list reused on a later visit, the offline screen with retry, and
 * paging that carries on through odd, empty, failed and offline answers. grid() waits until the
 * adapter has a given count and no null entry is left, a null entry being the slot of a page still
 * in flight. The last test puts Gate in front of the server, so each API request from this process
 * can get an answer the test has queued, be held, or pass through.
 */
package com.fenveno.hoopoe;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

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
        // Waits for exactly count items with no null slot left, so callers see a settled page
        // rather than one with its pending slot.
        StartApp.idleUntil(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == count
                && !SelectFrameActivity.frameList.contains(null));
        return rv;
    }

    /**
     * Joins the frame ids with single spaces, for example "1 2 3", so that the whole order is
     * checked in one assertion; an empty list gives "".
     */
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
        // Gives the message only while the latest dialog is showing, and "" when there is no
        // dialog, it is closed or it has no message view, so polling it never throws.
        return d != null && d.isShowing() && t != null ? t.getText().toString() : "";
    }

    @Test
    public void pagesToTheEndThenTapOpensEditorOnFrame() throws Exception {
        Activity list = open(StartApp.start());
        RecyclerView rv = grid(list, 10);
        // Scrolling to the last of the first 10 frames asks for the next page, which brings the
        // list to 12.
        rv.scrollToPosition(9);
        grid(list, 12);
        assertEquals("1 2 3 4 5 6 7 8 9 10 11 12", ids());
        rv.scrollToPosition(11);
        StartApp.settle(100);
        // Position 11's image must show the given colour, so images from the last page load too.
        EditorFrameTest.shows((ImageView) rv.findViewHolderForAdapterPosition(11).itemView.findViewById(R.id.imgFrame), 0xffb12de5);
        // Reaching the end with nothing more to load raises the "No more frames" dialog.
        StartApp.idleUntil(() -> dialogText().equals("No more frames"));
        Dialog end = ShadowDialog.getLatestDialog();
        end.dismiss();
        rv.scrollToPosition(0);
        StartApp.settle(300);
        rv.scrollToPosition(11);
        StartApp.settle(500);
        // After the dismissal, reaching the end again raises no new dialog and loads nothing: the
        // latest dialog is the same object and the count stays at 12.
        assertSame(end, ShadowDialog.getLatestDialog());
        assertEquals(12, rv.getAdapter().getItemCount());

        rv.findViewHolderForAdapterPosition(10).itemView.performClick();
        Activity editor = StartApp.follow(list);
        assertTrue(editor instanceof PhotoFramesActivity);
        // Tapping position 10 sets the static AppConfig fields the editor reads: the zero-based
        // index 10, id "11", and the file name and path of frame 11, with the path in StubServer's
        // encrypted form.
        assertEquals(10, AppConfig.currentIndex);
        assertEquals("11", AppConfig.frameId);
        assertEquals("frame_11.png", AppConfig.frameName);
        assertEquals(StubServer.encrypt("frames/frame_11.png"), AppConfig.framePath);
    }

    @Test
    public void laterVisitShowsStoredFramesWithoutRequestAndPagesOnFromThem() throws Exception {
        Activity home = StartApp.start();
        grid(open(home), 10).scrollToPosition(0);
        // With the server down, the second visit must show the ten frames stored from the first
        // one; the unchanged latest dialog shows that no new loading dialog was raised.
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
            // Restarted in finally, so that later tests find the server even if an assertion
            // fails.
            StubServer.start(StubServer.DEFAULT_PORT);
        }
        // Paging on from the stored list reaches frames 11 and 12 once the server is back.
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
        // Offline, the list shows its no-internet layout without the grid, and a retry while still
        // offline keeps that layout.
        cm.setActiveNetworkInfo(null);
        Activity list = open(home);
        assertNull(list.findViewById(R.id.recycler_view_frames));
        list.findViewById(R.id.btnRefresh).performClick();
        assertNotNull(list.findViewById(R.id.btnRefresh));
        assertNull(list.findViewById(R.id.recycler_view_frames));

        cm.setActiveNetworkInfo(online);
        // Back online, the same retry button builds the grid with the first page.
        list.findViewById(R.id.btnRefresh).performClick();
        grid(list, 10);
        assertEquals("1 2 3 4 5 6 7 8 9 10", ids());
    }

    /** Scrolls the grid back to its start, then to the position, so the end is reached anew. */
    static void scrollAgain(RecyclerView rv, int pos) throws Exception {
        // Going back to the start first makes the jump to pos a new scroll to the end, which is
        // what triggers loading; the pause lets the first scroll settle.
        rv.scrollToPosition(0);
        StartApp.settle(300);
        rv.scrollToPosition(pos);
    }

    /** Scrolls the grid to its start and its end, as a user does, until done. */
    static void scrollUntil(RecyclerView rv, BooleanSupplier done) throws Exception {
        // Each round scrolls to the current last item, so it follows the list as pages arrive;
        // after 61 rounds without done holding, it fails.
        for (int i = 0; !done.getAsBoolean(); i++) {
            if (i > 60) {
                throw new AssertionError("timed out waiting");
            }
            scrollAgain(rv, rv.getAdapter().getItemCount() - 1);
            StartApp.settle(300);
        }
    }

    @Test
    public void emptyOddFailedAndOfflineAnswersCloseTheDialogAndPagingGoesOn() throws Exception {
        Activity home = StartApp.start();
        try (Gate gate = new Gate()) {
            // Each odd answer, an unknown success code and then an empty frames array, goes to a
            // fresh visit, and the list only has to close its loading dialog.
            for (String odd : new String[] {"{\"success\":2}", "{\"success\":1,\"frames\":[]}"}) {
                gate.answers.add(odd);
                open(home);
                StartApp.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
            }
            // With nothing queued, this visit passes through and gets the normal first page.
            Activity list = open(home);
            RecyclerView rv = grid(list, 10);
            ShadowConnectivityManager cm = shadowOf(list.getSystemService(ConnectivityManager.class));
            NetworkInfo online = list.getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
            // Offline at the end of the first page, no pending null slot may be added.
            cm.setActiveNetworkInfo(null);
            rv.scrollToPosition(9);
            StartApp.settle(300);
            assertFalse(SelectFrameActivity.frameList.contains(null));
            cm.setActiveNetworkInfo(online);

            // "hold" makes the next page request wait, so a null slot stays in the list while that
            // request is pending.
            gate.answers.add("hold");
            scrollAgain(rv, 9);
            // The next page waits for its answer, and its pending entry shows when dragged to.
            StartApp.idleUntil(() -> SelectFrameActivity.frameList.contains(null));
            StartApp.settle(300);
            // Dragging far down brings position 10, the pending slot, into view.
            rv.scrollBy(0, 10000);
            StartApp.idleUntil(() -> rv.findViewHolderForAdapterPosition(10) != null);
            // An empty page ends the pending one, and paging goes on.
            gate.answers.add("hold");
            gate.held.add("{\"success\":1,\"frames\":[]}");
            scrollUntil(rv, () -> gate.answers.isEmpty());
            // That request fails on a closed port; once it opens again, paging goes on.
            gate.down();
            // The pause with the port closed comes before it is reopened; the later requests then
            // pass through to the server, which brings frames 11 and 12.
            StartApp.settle(500);
            gate.up();
            scrollUntil(rv, () -> SelectFrameActivity.frameList.size() == 12 && !SelectFrameActivity.frameList.contains(null));
            assertEquals("1 2 3 4 5 6 7 8 9 10 11 12", ids());
        }
    }
}

/**
 * Stands at the server stand-in's port, the stand-in moved one port on: an API request of this
 * process takes the next answer a test queued, "hold" making it wait for the test's next answer in
 * held; with none queued, or "", the request passes on to the stand-in, as files and requests of
 * other test runs do. down() and up() close and reopen the port, as a lost and found network;
 * close() puts the stand-in back.
 */
final class Gate implements AutoCloseable {
    /**
     * Answers queued by the test, taken one per API request from this process, in arrival order.
     */
    final BlockingQueue<String> answers = new LinkedBlockingQueue<>();
    /**
     * Bodies for held requests; a request that drew "hold" blocks on take() until the test adds a
     * body here.
     */
    final BlockingQueue<String> held = new LinkedBlockingQueue<>();
    /**
     * null while the port is closed: up() binds until it succeeds and down() clears it again.
     */
    private HttpServer server;

    Gate() throws Exception {
        StubServer.stop();
        // The server moves one port up, so the gate can bind the usual port that the app calls.
        StubServer.start(StubServer.DEFAULT_PORT + 1);
        up();
    }

    void up() throws Exception {
        // Another test run on this machine may hold the port for a while.
        for (int i = 0; server == null; i++) {
            try {
                server = HttpServer.create(new InetSocketAddress("127.0.0.1", StubServer.DEFAULT_PORT), 0);
            } catch (BindException e) {
                if (i > 600) {
                    throw e;
                }
                Thread.sleep(100);
            }
        }
        server.createContext("/", this::pass);
        // A cached pool of daemon threads means a request blocked on held.take() neither stalls
        // other requests nor keeps the JVM alive.
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r);
            t.setDaemon(true);
            return t;
        }));
        server.start();
    }

    void down() {
        // stop(0) closes the listener without waiting for exchanges in progress; clearing server
        // lets up() bind anew.
        server.stop(0);
        server = null;
    }

    private void pass(HttpExchange ex) throws IOException {
        // The body is read first so it can be forwarded if the request passes through.
        byte[] body = ex.getRequestBody().readAllBytes();
        // Only API paths from this process draw from answers; poll() gives null on an empty queue,
        // which means pass through.
        String answer = ex.getRequestURI().getPath().startsWith("/api/") && ours(ex) ? answers.poll() : null;
        try {
            if ("hold".equals(answer)) {
                answer = held.take();
            }
        } catch (InterruptedException e) {
            // An interrupted hold returns without sending any response.
            return;
        }
        int code = 200;
        if (answer == null || answer.isEmpty()) {
            // Passing through replays the method, body and Content-Type to the server on the next
            // port and relays its status and body; for codes 400 and up the body comes from
            // getErrorStream.
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + (StubServer.DEFAULT_PORT + 1) + ex.getRequestURI()).openConnection();
            c.setRequestMethod(ex.getRequestMethod());
            if (body.length > 0) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", ex.getRequestHeaders().getFirst("Content-Type"));
                c.getOutputStream().write(body);
            }
            code = c.getResponseCode();
            body = (code < 400 ? c.getInputStream() : c.getErrorStream()).readAllBytes();
        } else {
            // A queued answer is sent as UTF-8 with status 200.
            body = answer.getBytes(UTF_8);
        }
        // The length is declared up front, so the body must be complete before the headers go out.
        ex.sendResponseHeaders(code, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    /** Whether the request comes from this process, not from another test run on this machine. */
    private static boolean ours(HttpExchange ex) throws IOException {
        // Formats the client's port as a colon and four upper-case hex digits, the form used in
        // the address columns of /proc/net/tcp; port 51000 gives ":C738".
        String from = String.format(":%04X", ex.getRemoteAddress().getPort());
        Set<String> fds = new HashSet<>();
        // Collects the link targets of this process's open descriptors, where sockets show as
        // socket:[inode].
        try (DirectoryStream<Path> dir = Files.newDirectoryStream(Paths.get("/proc/self/fd"))) {
            for (Path fd : dir) {
                try {
                    fds.add(Files.readSymbolicLink(fd).toString());
                } catch (IOException e) {
                    // closed meanwhile
                }
            }
        }
        for (String table : new String[] {"/proc/net/tcp", "/proc/net/tcp6"}) {
            for (String line : Files.readAllLines(Paths.get(table))) {
                String[] f = line.trim().split("\\s+");
                // A row matches when its local address ends with the client's port and its inode
                // field is a socket this process holds, meaning the connecting socket belongs to
                // this process; IPv4 and IPv6 tables are both searched.
                if (f[1].endsWith(from) && fds.contains("socket:[" + f[9] + "]")) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void close() throws Exception {
        // Stops the gate only if it is up, since down() may already have closed it; the server
        // then returns to its usual port.
        if (server != null) {
            down();
        }
        StubServer.stop();
        StubServer.start(StubServer.DEFAULT_PORT);
    }
}
