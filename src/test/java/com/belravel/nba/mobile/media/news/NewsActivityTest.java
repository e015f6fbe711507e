/*
 * Robolectric tests of the news article screen, run in native graphics mode. A content server over
 * a copy of the media feeds starts once for the class, and HomeCards.serve points the launcher at
 * it with an article link. Each test opens articles, then uses MediaTestSupport.await to wait for
 * titles, read marks in the viewed media database, or the error dialog. One test changes the
 * static Config.APP_ID and puts it back in finally, so later tests keep the saved value.
 */
package com.belravel.nba.mobile.media.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.TextView;

import com.belravel.common.android.model.MediaItem;
import com.belravel.nba.mobile.home.HomeCards;
import com.belravel.nba.mobile.media.MediaTestSupport;
import com.belravel.nba.mobile.media.db.ViewedMediaDbHelper;
import com.belravel.nba.mobile.util.config.Config;
import com.belravel.nba.mobileapp.R;
import com.belravel.stubs.contentserver.ContentServer;

import org.junit.Before;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.concurrent.Callable;

/** The launcher's NEWS card opens the article with its buttons shown; its "previous" link loads that article and marks it read. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class NewsActivityTest
{
    /**
     * Static because the class-level setup and teardown share it across all of the class's tests.
     */
    private static ContentServer server;

    @BeforeClass
    public static void serve() throws Exception
    {
        File dir = HomeCards.copyOf("/media/feeds");
        server = new ContentServer(dir, 0);
        // The launcher is pointed at the server's actual base URL, with the NEWS link for article
        // a1.
        HomeCards.serve(dir, server.baseUrl(), "yc://feature/NEWS?id=a1");
    }

    @AfterClass
    public static void stop()
    {
        server.stop();
        HomeCards.restore();
    }

    @Before
    public void startProvider()
    {
        // Runs before each test, not once for the class.
        MediaTestSupport.startFacebookProvider();
    }

    /**
     * Reads the isread column of the entry row for the id; no row, or any value other than 1,
     * counts as unread. It opens and closes its own database on each call, so await can poll it
     * repeatedly.
     */
    private static boolean markedRead(String id)
    {
        SQLiteDatabase db = new ViewedMediaDbHelper(RuntimeEnvironment.getApplication()).getReadableDatabase();
        Cursor c = db.rawQuery("select isread from entry where mediaid = ?", new String[]{id});
        boolean read = c.moveToFirst() && c.getInt(0) == 1;
        c.close();
        db.close();
        return read;
    }

    @Test
    public void articleAndItsLinkedArticle() throws Exception
    {
        final NewsActivity news = MediaTestSupport.openFromLauncher(NewsActivity.class, "yc://feature/NEWS?id=a1");
        final TextView title = (TextView) news.findViewById(R.id.news_title);
        // await re-runs the Callable until it returns true, here until the title shows the
        // article.
        MediaTestSupport.await(new Callable<Boolean>() { public Boolean call() { return "Belravel win the opener".equals(title.getText().toString()); } });
        assertEquals("Staff", ((TextView) news.findViewById(R.id.news_author)).getText().toString());
        for (String button : new String[] {"A-", "A+", "SHARE", "WEB"})
            MediaTestSupport.assertShown(news.findViewById(R.id.article_fragment), button);
        HomeCards.draw(news, "news-article");
        // Opening an article alone must not mark it read; only the article reached through the
        // link gets marked.
        assertFalse(markedRead("a1"));

        news.findViewById(R.id.previous_link).performClick();
        MediaTestSupport.await(new Callable<Boolean>() { public Boolean call() { return "Preseason wrap".equals(title.getText().toString()); } });
        // The mark is polled rather than checked once, since it may be written after the title
        // appears.
        MediaTestSupport.await(new Callable<Boolean>() { public Boolean call() { return markedRead("a2"); } });
        // The analytics string follows the article now shown.
        assertEquals("a2", news.getAnalyticsMinorString());
    }

    /** In the AFL app the next link opens the next article, whose previous link leads back. */
    @Test
    public void aflNextLinkFollowsTheNextArticle() throws Exception
    {
        // Saved so the finally block can restore it for the tests that run after this one.
        String appId = Config.APP_ID;
        Config.APP_ID = "AFL_BEL";
        try {
            // Three items linked both ways: a0 <-> a1 <-> a2.
            MediaItem older = new MediaItem("a0", "Older"), opener = new MediaItem("a1", "Belravel win the opener"), wrap = new MediaItem("a2", "Preseason wrap");
            older.nextItem = opener;
            opener.prevItem = older;
            opener.nextItem = wrap;
            wrap.prevItem = opener;
            // The intent carries both the id a1 and the opener item with its links.
            Intent open = NewsActivity.getIntent(RuntimeEnvironment.getApplication(), "a1").putExtra(NewsActivity.EXTRA_MEDIA_ITEM, opener);
            final NewsActivity news = Robolectric.buildActivity(NewsActivity.class, open).setup().get();
            final TextView title = (TextView) news.findViewById(R.id.news_title);
            MediaTestSupport.await(new Callable<Boolean>() { public Boolean call() { return "Belravel win the opener".equals(title.getText().toString()); } });
            news.findViewById(R.id.next_link).performClick();
            MediaTestSupport.await(new Callable<Boolean>() { public Boolean call() { return "Preseason wrap".equals(title.getText().toString()); } });
            // After moving to a2, its previous link must name a1's title, reached through
            // wrap.prevItem.
            MediaTestSupport.assertShown(news.findViewById(R.id.previous_link), "Belravel win the opener");
        } finally {
            Config.APP_ID = appId;
        }
    }

    @Test
    public void missingArticleShowsTheFeedError() throws Exception
    {
        // No article is served for the id gone, so the dialog must carry the server's 404 as its
        // title.
        Robolectric.buildActivity(NewsActivity.class, NewsActivity.getIntent(RuntimeEnvironment.getApplication(), "gone")).setup();
        MediaTestSupport.await(new Callable<Boolean>() { public Boolean call() { return ShadowAlertDialog.getLatestAlertDialog() != null; } });
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(error);
        assertEquals("Error 404", shadowOf(error).getTitle().toString());
    }
}
