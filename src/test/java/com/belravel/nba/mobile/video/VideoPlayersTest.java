/*
 * Exercises the buffered video player, the tagged media list and the highlight controller under
 * Robolectric. Player tests open the activity through the URL resolver or with a direct URL extra.
 * They wait with MediaTestSupport.await until the shadow video view has a file path, then compare
 * that file with the expected bytes. Two tests run an in-process HTTP server to control how the
 * download behaves. Each player controller is kept in opened so tearDown can take it through the
 * lifecycle before the feeds server stops.
 */
package com.belravel.nba.mobile.video;

import static com.belravel.nba.mobile.media.MediaTestSupport.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.belravel.common.android.xml.NodeFactory;
import com.belravel.common.integration.util.URLResolver;
import com.belravel.nba.mobile.live.cameras.HighlightPlayerControllerView;
import com.belravel.nba.mobile.live.cameras.data.CameraAngle;
import com.belravel.nba.mobile.live.cameras.data.CameraData;
import com.belravel.nba.mobile.media.MediaTestSupport;
import com.belravel.nba.mobile.media.video.FilterVideoActivity;
import com.belravel.nba.mobile.util.urlresolver.YCUrlResolver;
import com.belravel.nba.mobileapp.R;
import com.belravel.stubs.contentserver.ContentServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The video screens besides the on-demand player: a local clip (VOD link with a local file) plays
 * in the buffered player, a missing one shows the error; the tagged media list (TAGGED_MEDIA_LIST)
 * lists the bucket's videos; the highlight controller follows its player's state.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayersTest
{
    private ContentServer server;
    private Application app;
    /** The buffered player a test opened: closed after the test, so its progress timer posts nothing into later tests. */
    private ActivityController<BufferedVideoPlayerActivity> opened;

    @Before
    public void setUp() throws Exception
    {
        // A fresh feeds server is started for every test and stopped again in tearDown.
        server = MediaTestSupport.serveFeeds("/media2/feeds");
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown()
    {
        // Only the controller last assigned to opened is closed; tests that open no player leave
        // it null. Pause, stop and destroy run in the order Android calls them.
        if (opened != null)
            opened.pause().stop().destroy();
        MediaTestSupport.stop(server);
    }

    private BufferedVideoPlayerActivity openLocal(String name)
    {
        // DO_NOT_LAUNCH returns the resolved intent instead of starting it, so the test can check
        // its target and build the activity itself.
        Intent intent = YCUrlResolver.get().intentForUrl("yc://feature/VOD?localFilename=" + name, app, URLResolver.LaunchType.DO_NOT_LAUNCH);
        assertEquals(BufferedVideoPlayerActivity.class.getName(), intent.getComponent().getClassName());
        // setup runs create, start and resume, so the player has begun loading when this returns.
        opened = Robolectric.buildActivity(BufferedVideoPlayerActivity.class, intent).setup();
        return opened.get();
    }

    @Test
    public void localClipPlaysInTheBufferedPlayer() throws Exception
    {
        final BufferedVideoPlayerActivity player = openLocal("intro_clip");
        final VideoView video = (VideoView) player.findViewById(R.id.video_player_test_video);
        final ShadowVideoView shadow = shadowOf(video);
        // Both the URI and the START state are required, so the check runs only once playback has
        // actually begun.
        await(() -> shadow.getVideoURIString() != null && shadow.getCurrentVideoState() == ShadowVideoView.START);
        // The URI string is used directly as a file path: the player plays a local copy of the raw
        // resource.
        final File copy = new File(shadow.getVideoURIString());
        byte[] clip;
        try (InputStream in = app.getResources().openRawResource(R.raw.intro_clip)) {
            // available() is taken as the full length of the raw resource, and the assert on read
            // checks that one read filled the whole buffer.
            clip = new byte[in.available()];
            assertEquals(clip.length, in.read(clip));
        }
        // The copy may still be growing after playback starts, so the test waits for the full
        // length before comparing bytes.
        await(() -> copy.length() == clip.length);
        assertArrayEquals(clip, Files.readAllBytes(copy.toPath()));

        // at the end of the clip the player offers to play it again
        shadow.getOnCompletionListener().onCompletion(null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, player.findViewById(R.id.video_media_player_activity_test_frame_image).getVisibility());
        assertEquals(View.INVISIBLE, video.getVisibility());
        // Tapping the replay image must show the video again and restart it.
        player.findViewById(R.id.video_media_player_activity_test_image).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, video.getVisibility());
        assertEquals(ShadowVideoView.START, shadow.getCurrentVideoState());
    }

    @Test
    public void missingClipShowsTheError() throws Exception
    {
        openLocal("no_such_clip");
        // The dialog appears asynchronously after the failed load, so the test waits for it
        // instead of checking at once.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Error 404", shadowOf(error).getTitle().toString());
    }

    /** The file the buffered player's video view plays, once it plays one. */
    private static File playing(BufferedVideoPlayerActivity player) throws Exception
    {
        final ShadowVideoView shadow = shadowOf((VideoView) player.findViewById(R.id.video_player_test_video));
        // Waits only for a URI, not for START, so it can be used while a download is still
        // incomplete.
        await(() -> shadow.getVideoURIString() != null);
        return new File(shadow.getVideoURIString());
    }

    /**
     * The user leaves and comes back while a clip is still downloading: the earlier download stops
     * reading when the user leaves, and the new download plays the whole clip, with nothing of the
     * earlier download written into it.
     */
    @Test
    public void returningDuringADownloadPlaysTheWholeClip() throws Exception
    {
        // The byte values repeat every 251 positions. Since 32768 mod 251 is 138, the second half
        // starts at value 138 while the first starts at 0, so bytes written at the wrong offset
        // would fail the comparison.
        final byte[] clip = new byte[64 * 1024];
        for (int i = 0; i < clip.length; i++)
            clip[i] = (byte) (i % 251);
        // half is 32768, the point where the first response pauses.
        final int half = clip.length / 2;
        final CountDownLatch release = new CountDownLatch(1);
        final AtomicInteger requests = new AtomicInteger();
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // requests is shared across handler threads. Only the exchange that sees 1 stalls, and
        // every later request gets the whole clip at once.
        http.createContext("/clip", exchange -> {
            // the first download stalls halfway until the test lets it go on
            boolean first = requests.incrementAndGet() == 1;
            exchange.sendResponseHeaders(200, clip.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(clip, 0, first ? half : clip.length);
                out.flush();
                // The rest is sent only if the latch opens within 10 s; on a timeout, the response
                // ends short of its declared length.
                if (first && release.await(10, TimeUnit.SECONDS))
                    out.write(clip, half, clip.length - half);
            } catch (InterruptedException e) {
                // Restoring the interrupt flag lets the server thread see the interruption after
                // the handler returns.
                Thread.currentThread().interrupt();
            }
        });
        // A new thread per exchange keeps the stalled first response from blocking the second
        // request. Without an executor, handlers would run on the server's own thread.
        http.setExecutor(r -> new Thread(r).start());
        http.start();
        try {
            Intent intent = new Intent(app, BufferedVideoPlayerActivity.class)
                    .putExtra(BufferedVideoPlayerActivity.EXTRA_URL, "http://127.0.0.1:" + http.getAddress().getPort() + "/clip");
            // Assigning to opened as well lets tearDown close the player even when an assertion
            // fails.
            ActivityController<BufferedVideoPlayerActivity> player = opened = Robolectric.buildActivity(BufferedVideoPlayerActivity.class, intent).setup();
            final File first = playing(player.get());
            // Exactly half means the first download has reached the server's pause before the user
            // leaves.
            await(() -> first.length() == half);
            // The first download's thread is taken by reflection before the restart, so it can be
            // joined after the second download.
            Thread download = ReflectionHelpers.getField(player.get(), "downloadThread");

            // This chain is the lifecycle of leaving the activity and returning to it without
            // destroying it.
            player.pause().stop().restart().start().resume();
            final File second = playing(player.get());
            // The second request gets the whole clip while the first is still held, so the second
            // file is complete before the first could receive anything more.
            await(() -> second.length() == clip.length);
            // Releasing the latch lets the first response send its second half; if the earlier
            // download were still reading, first would grow past half.
            release.countDown();
            // The join, limited to 10 s, gives that thread time to end before its file size is
            // checked.
            download.join(10000);
            assertEquals(half, first.length());
            assertArrayEquals(clip, Files.readAllBytes(second.toPath()));
        } finally {
            // A second countDown does nothing after the first release, but it frees a stalled
            // handler thread when the try fails early.
            release.countDown();
            http.stop(0);
        }
    }

    /** The connection drops halfway through a clip: the player shows its loading error. */
    @Test
    public void aDownloadCutOffShowsTheError() throws Exception
    {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/clip", exchange -> {
            // A response length of 0 makes the response chunked, so the client has no declared
            // length and sees only an abnormal end of the stream.
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write(new byte[32 * 1024]);
            exchange.getResponseBody().flush();
            // Throwing ends the exchange after 32 KiB of data, before the response is completed.
            throw new IOException("connection dropped");
        });
        http.start();
        try {
            Intent intent = new Intent(app, BufferedVideoPlayerActivity.class)
                    .putExtra(BufferedVideoPlayerActivity.EXTRA_URL, "http://127.0.0.1:" + http.getAddress().getPort() + "/clip");
            opened = Robolectric.buildActivity(BufferedVideoPlayerActivity.class, intent).setup();
            await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            assertEquals("Error Loading Video", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        } finally {
            http.stop(0);
        }
    }

    @Test
    public void taggedMediaListShowsTheBucketsVideos() throws Exception
    {
        Intent intent = YCUrlResolver.get().intentForUrl("yc://feature/TAGGED_MEDIA_LIST?presetBucket=dunks&title=Dunks", app, URLResolver.LaunchType.DO_NOT_LAUNCH);
        FilterVideoActivity list = Robolectric.buildActivity(FilterVideoActivity.class, intent).setup().get();
        final RecyclerView videos = (RecyclerView) list.findViewById(R.id.filter_video_recycler_view);
        // Two items mean the dunks bucket has loaded; the title parameter of the URL becomes the
        // description text.
        await(() -> videos.getAdapter().getItemCount() == 2);
        assertEquals("Dunks", ((TextView) list.findViewById(R.id.filter_description)).getText().toString());
    }

    /** The player the controller drives; records what it is asked to do. */
    static class Player implements HighlightPlayerControllerView.MediaPlayerControl
    {
        final List<String> calls = new ArrayList<>();
        /**
         * The player starts as playing, so the controller shows its pause button, and a tap on it
         * is recorded as pause.
         */
        boolean playing = true;
        public void start() { playing = true; calls.add("start"); }
        public void pause() { playing = false; calls.add("pause"); }
        public int getDuration() { return 10000; }
        public int getCurrentPosition() { return 2500; }
        public void seekTo(int pos) { calls.add("seek " + pos); }
        public boolean isPlaying() { return playing; }
        public int getBufferPercentage() { return 100; }
        public boolean canPause() { return true; }
        public boolean canSeekBackward() { return true; }
        public boolean canSeekForward() { return true; }
        public boolean isValid() { return true; }
        public void changeCameraAngle(CameraAngle angle) { calls.add("angle " + angle.title); }
        public void changeReplay(String clipId) { calls.add("replay " + clipId); }
        /**
         * No previous highlight is offered; the next title and id are what the end-of-stream view
         * shows and replays.
         */
        public String getPreviousHighlightTitle() { return null; }
        public String getPreviousHighlightId() { return null; }
        public String getNextHighlightTitle() { return "Next dunk"; }
        public String getNextHighlightId() { return "h2"; }
    }

    @Test
    public void highlightControllerFollowsItsPlayer() throws Exception
    {
        // A plain activity whose only content is the anchor frame hosts the controller.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout anchor = new FrameLayout(host);
        host.setContentView(anchor);
        Player player = new Player();
        HighlightPlayerControllerView controller = new HighlightPlayerControllerView(host);
        controller.setAnchorView(anchor);
        controller.setMediaPlayer(player);
        // The XML has two Angle nodes, so the picker gets two rows, and clicking index 1 picks
        // Overhead.
        controller.setCameraAngleData(new CameraData(NodeFactory.nodeFromBytes(
                "<Angles><Angle><Id>a1</Id><Title>Baseline</Title></Angle><Angle><Id>a2</Id><Title>Overhead</Title></Angle></Angles>".getBytes("UTF-8"))));

        // Preparing the surface already shows the controller; show is then called before the pause
        // button's visibility is checked.
        controller.notifySurfacePrepared();
        assertTrue(controller.isShowing());
        View pause = controller.findViewById(R.id.highlight_player_pause_button);
        controller.show();
        assertEquals(View.VISIBLE, pause.getVisibility());
        pause.performClick();
        ViewGroup angles = (ViewGroup) controller.findViewById(R.id.highlight_player_angle_picker_list);
        assertEquals(2, angles.getChildCount());
        angles.getChildAt(1).performClick();

        // At the end of the stream the pause button becomes GONE and the next item shows the
        // stub's next title.
        controller.notifyEndOfStream();
        View next = controller.findViewById(R.id.highlight_player_next_item);
        MediaTestSupport.assertShown(next, "Next dunk");
        assertEquals(View.GONE, pause.getVisibility());
        next.performClick();
        // Exactly these three calls in this order means no start, seek or other call happened; the
        // replay uses getNextHighlightId.
        assertEquals("[pause, angle Overhead, replay h2]", player.calls.toString());
    }
}
