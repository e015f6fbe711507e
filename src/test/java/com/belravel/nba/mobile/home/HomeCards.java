package com.belravel.nba.mobile.home;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.belravel.common.android.mode.ModeManager;
import com.belravel.common.android.ui.menu.YinzMenuActivity;
import com.belravel.common.android.util.config.BaseConfig;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.stream.Stream;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A home of the tester's own: one card a link, written into the feed folder that a stand-in serves as the
 * app's base URL, with the app mode whose cards are there. {@link #tap} starts the launcher as a user does
 * and taps the card that carries a link. The feeds' folder is a copy ({@link #copyOf}); screens are drawn to look at
 * ({@link #draw}).
 */
public final class HomeCards {

    /**
     * Set by serve and read by tap, where a link's index is also its card's index.
     */
    private static List<String> links = new ArrayList<>();
    /**
     * The mode list and current mode from before serve, put back by restore. Both are null if
     * serve never ran.
     */
    private static Object modes, mode;

    private HomeCards() {
    }

    /**
     * Writes the app modes, the home and its card list (a card a link, titled by its link) into dir, served at
     * baseUrl, and points the app at baseUrl as a new process would start on it (@BeforeClass: the app's start-up
     * reads its modes).
     */
    public static void serve(File dir, String baseUrl, String... cardLinks) throws IOException {
        links = Arrays.asList(cardLinks);
        // The cards base URL is baseUrl/Cards, so /Card/Index resolves to the Cards/Card/Index
        // file written below.
        put(dir, "Config/AppModes", "<Modes ModeSwitchUrl=\"\"><Mode Id=\"OWN\" Name=\"Own\" Default=\"true\">"
                + "<AppserverBaseUrl>" + baseUrl + "</AppserverBaseUrl><CardsBaseUrl>" + baseUrl + "/Cards</CardsBaseUrl>"
                + "<TitlebarLogoUrl>" + baseUrl + "/img/titlebar_logo.png</TitlebarLogoUrl></Mode></Modes>");
        new File(dir, "img").mkdirs();
        // REPLACE_EXISTING lets serve write into the same folder more than once.
        for (String image : new String[] {"titlebar_logo.png", "card.png"})
            Files.copy(Paths.get(StartFeeds.EXAMPLE, "img", image), new File(dir, "img/" + image).toPath(), StandardCopyOption.REPLACE_EXISTING);
        // The default CARDS tab reads /Card/Index, which is the list of link cards written below.
        put(dir, "Home", "<Home><YinzNode /><State>O</State><List>N</List><Games><Current /><Left /><Right /></Games>"
                + "<HeadlineItems /><Lists /><CardTabs Default=\"CARDS\"><List Title=\"Cards\" Path=\"/Card/Index\">CARDS</List>"
                + "</CardTabs></Home>");
        StringBuilder cards = new StringBuilder("<Response><Cards>");
        for (int i = 0; i < cardLinks.length; i++) {
            // Escaping & keeps links with several query parameters valid in XML. Parsing turns it
            // back into the plain link.
            String link = cardLinks[i].replace("&", "&amp;");
            // The AnalyticsID CARD<i> is what card() finds, as the content description
            // card_CARD<i>. IDs start at 1.
            cards.append("<Card Type=\"Single\" ContentType=\"Views\" FullWidth=\"true\"><InternalName>card").append(i)
                    .append("</InternalName><Parameters><ID>").append(i + 1).append("</ID><Path></Path></Parameters><Views>")
                    .append("<View Type=\"Thumbnail\" ID=\"v").append(i).append("\"><Title>").append(link).append("</Title>")
                    .append("<AnalyticsID>CARD").append(i).append("</AnalyticsID><ImageURL>").append(baseUrl)
                    .append("/img/card.png</ImageURL><URL>").append(link).append("</URL></View>")
                    .append("</Views></Card>");
        }
        put(dir, "Cards/Card/Index", cards.append("</Cards></Response>").toString());
        BaseConfig.OVERRIDE_BASE_URL = true;
        BaseConfig.setOverridenBaseUrl(baseUrl);
        modes = ReflectionHelpers.getStaticField(ModeManager.class, "modes");
        mode = ReflectionHelpers.getStaticField(ModeManager.class, "currentMode");
        // An empty mode list makes the app's start-up read the served modes again.
        ReflectionHelpers.setStaticField(ModeManager.class, "modes", new ArrayList<>());
    }

    private static void put(File dir, String path, String xml) throws IOException {
        File file = new File(dir, path);
        // Creates the parent folders for nested paths such as Cards/Card/Index.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), ("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" + xml).getBytes(StandardCharsets.UTF_8));
    }

    /** A copy of a test resources folder in a new temp folder, to serve with a home written into it (src/ is never written). */
    public static File copyOf(String resourceFolder) throws Exception {
        Path from = Paths.get(HomeCards.class.getResource(resourceFolder).toURI());
        // Makes a new temp folder on each call; nothing here deletes it.
        Path to = Files.createTempDirectory("feeds");
        try (Stream<Path> files = Files.walk(from)) {
            // Files.walk lists each folder before its contents, so every folder exists before its
            // files are copied. The root maps to the temp folder itself.
            for (Path p : (Iterable<Path>) files::iterator) {
                Path copy = to.resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) Files.createDirectories(copy);
                else Files.copy(p, copy);
            }
        }
        return to.toFile();
    }

    /** Draws the activity's screen into target/NAME.png (with @GraphicsMode NATIVE), to look at. */
    public static void draw(Activity activity, String name) throws IOException {
        draw(activity.getWindow().getDecorView(), name);
    }

    /** Draws the view as the user sees it into target/NAME.png. */
    public static void draw(View view, String name) throws IOException {
        // An unlaid view has width or height 0, and createBitmap then throws.
        Bitmap picture = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(picture));
        // The target folder must already exist.
        try (FileOutputStream out = new FileOutputStream(new File("target", name + ".png"))) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Puts the base URL and the app modes back as they were (@AfterClass). */
    public static void restore() {
        BaseConfig.OVERRIDE_BASE_URL = false;
        BaseConfig.setOverridenBaseUrl(null);
        ReflectionHelpers.setStaticField(ModeManager.class, "modes", modes);
        ReflectionHelpers.setStaticField(ModeManager.class, "currentMode", mode);
    }

    /** Starts the launcher, waits for the splash to pass and taps the card that carries this link; what the tap started. */
    public static Intent tap(String link) throws Exception {
        // When a link appears twice, the first card carrying it is tapped.
        final int index = links.indexOf(link);
        assertTrue(link + " is on no card", index >= 0);
        // Waits for the served mode to be current, or the launcher would load cards from another
        // server.
        await(() -> ModeManager.getCurrentMode().getCardsBaseUrl().startsWith(BaseConfig.getOverridenBaseUrl()));
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), NBAHomeActivity.class);
        final NBAHomeActivity home = Robolectric.buildActivity(NBAHomeActivity.class, launch).setup().get();
        final View decor = home.getWindow().getDecorView();
        await(() -> home.superFindViewById(YinzMenuActivity.RESOURCE_ID_SPLASH).getVisibility() == View.GONE
                && card(decor, 0) != null);
        View list = card(decor, 0);
        while (!(list instanceof RecyclerView)) list = (View) list.getParent();
        ((RecyclerView) list).scrollToPosition(index);
        // A one-element array lets the lambda store the found card, since a captured local must be
        // effectively final.
        final View[] card = new View[1];
        // The card must also be shown with a height, so the click lands on a laid-out view.
        await(() -> (card[0] = card(decor, index)) != null && card[0].isShown() && card[0].getHeight() > 0);
        card[0].performClick();
        // Runs the work the click posted before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(home).getNextStartedActivity();
        // A start through the application context is recorded there, not on the activity.
        if (started == null) started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(link + " started nothing", started);
        return started;
    }

    private static View card(View root, int index) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, "card_CARD" + index, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        return found.isEmpty() ? null : found.get(0);
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        // Makes up to 200 rounds, each advancing the looper clock by 100 ms and sleeping 50 ms.
        // That is about 10 s of real time. The final check fails the test if the condition still
        // does not hold.
        for (int i = 0; i < 200 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        assertTrue("timed out", condition.call());
    }
}
