package com.belravel.nba.mobile.home;

import android.app.Activity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start command (see README): serves the example feed, starts the launcher as a user does,
 * saves a picture of the first screen as target/first-screen.png and prints its texts.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FirstScreen extends StartFeedsTestBase {

    @Test
    public void show() throws Exception {
        // Starts the launcher as a user does and waits for the home to show.
        Activity home = launchHome(8000);
        // Drawing needs the NATIVE graphics mode set on this class, and the target folder must
        // exist.
        HomeCards.draw(home, "first-screen");
        System.out.println("First screen: " + new File("target/first-screen.png").getAbsolutePath());
        for (String text : texts(home))
            System.out.println("  " + text);
    }
}
