package com.belravel.nba.mobile.home;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belravel.common.android.mode.ModeManager;
import com.belravel.common.android.util.config.BaseConfig;
import com.belravel.stubs.contentserver.ContentServer;

import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The example feed of src/test/resources/start/feed, served on localhost by the content server
 * stand-in (its documents name the server as http://127.0.0.1:8080, rewritten to the port it got),
 * with the app's base-URL setting pointed at it.
 */
class StartFeeds {

    /**
     * Relative to the working directory, so tests run from the module root.
     */
    static final String EXAMPLE = "src/test/resources/start/feed";

    final File dir;
    final ContentServer server;

    /** Serves the example feed; made before the app starts (@BeforeClass), whose start-up reads it. */
    StartFeeds() throws IOException {
        // A fresh temp directory per class. With port 0 the server gets its own port, which
        // baseUrl reports.
        dir = Files.createTempDirectory("start-feed").toFile();
        server = new ContentServer(dir, 0);
        Path from = Paths.get(EXAMPLE);
        try (Stream<Path> files = Files.walk(from)) {
            // Every regular file of the example is copied, with its URLs rewritten to this server.
            for (Path p : (Iterable<Path>) files::iterator)
                if (Files.isRegularFile(p)) restore(from.relativize(p).toString());
        }
        BaseConfig.OVERRIDE_BASE_URL = true;
        BaseConfig.setOverridenBaseUrl(server.baseUrl());
        // as in a new process: no app modes loaded yet (the modes of an earlier server stay otherwise)
        ReflectionHelpers.setStaticField(ModeManager.class, "modes", new ArrayList<>());
    }

    /** Puts the example's document at this path back in place. */
    void restore(String path) throws IOException {
        // Images are copied byte for byte; the text rewrite below would mangle them.
        // REPLACE_EXISTING lets a restore overwrite a test's copy.
        if (path.endsWith(".png")) {
            new File(dir, path).getParentFile().mkdirs();
            Files.copy(Paths.get(EXAMPLE, path), new File(dir, path).toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            return;
        }
        String text = new String(Files.readAllBytes(Paths.get(EXAMPLE, path)), StandardCharsets.UTF_8);
        put(path, text.replace("http://127.0.0.1:8080", server.baseUrl()));
    }

    /** Waits for the app modes that the app's start-up asked this server for (cards come from the mode). */
    void awaitMode() throws InterruptedException {
        // At most 100 polls of 100 ms, about 10 s. It returns quietly when time runs out, and the
        // launch then fails on its own. Each poll idles the main looper so results posted there
        // run.
        for (int i = 0; i < 100 && !ModeManager.getCurrentMode().getCardsBaseUrl().startsWith(server.baseUrl()); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    void put(String path, String text) throws IOException {
        File f = new File(dir, path);
        // Creates nested directories for paths such as Cards/Card/Index.
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    void stop() {
        server.stop();
        // Drops the override so the next class starts without this stopped server's URL.
        BaseConfig.OVERRIDE_BASE_URL = false;
        BaseConfig.setOverridenBaseUrl(null);
    }

    /**
     * Runs the main looper for a while of real time, as the feeds load and the splash passes, moving
     * its clock along so that delayed work runs too (the menu's delayed intent, the splash's timer;
     * a drawer's slide also needs frames drawn: StartFeedsTestBase.animate).
     */
    static void settle(long millis) throws InterruptedException {
        // Steps of 100 ms, rounded up: 150 becomes 200 ms. Both the looper's clock and real time
        // advance, so network threads answer and delayed main-thread work also falls due.
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        // A last idle runs whatever the final step posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts shown on screen, in view order. */
    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // GONE and INVISIBLE views are skipped with their whole subtree, and empty texts are left
        // out.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), out);
    }
}
