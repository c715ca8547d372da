package br.com.wellafen.app.anitta;

import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command of the README, not a test: starts the app from MainActivity in Robolectric
 * against the stand-in server, lets the start-up work run, prints what the home screen shows and
 * writes a screenshot of it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    /**
     * The ten menu entries, printed in this order.
     */
    private static final int[] MENU = { R.id.menuMusicas, R.id.menuFotos, R.id.menuVideos, R.id.menuLoja,
            R.id.menuBio, R.id.menuCamera, R.id.menuQRCode, R.id.menuNews, R.id.menuShows, R.id.menuMural };

    @Test
    public void start() throws Exception {
        MainActivity activity = AppHost.launch();
        TextView title = (TextView) activity.findViewById(R.id.tvMusicTitle);
        // A title means the first track has loaded.
        AppHost.waitFor(() -> title.getText().length() > 0);
        // The flag is saved once the location has been reported.
        AppHost.waitFor(() -> activity.getSharedPreferences("LocationReporter", 0).getBoolean("located", false));

        StringBuilder menu = new StringBuilder();
        for (int id : MENU) {
            // The separator goes only between entries.
            menu.append(menu.length() > 0 ? " | " : "").append(((TextView) activity.findViewById(id)).getText());
        }
        System.out.println("Menu: " + menu);
        System.out.println("Player bar: " + title.getText() + "  "
                + ((TextView) activity.findViewById(R.id.duration)).getText());
        System.out.println("Server records in " + AppHost.SERVER_LOG + ":");
        for (String line : AppHost.serverLines("recorded")) {
            System.out.println("  " + line);
        }

        File file = AppHost.screenshot(activity, "home");
        System.out.println("Screenshot: " + file);
    }
}
