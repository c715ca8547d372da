package br.com.wellafen.app.anitta;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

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

    private static final int[] MENU = { R.id.menuMusicas, R.id.menuFotos, R.id.menuVideos, R.id.menuLoja,
            R.id.menuBio, R.id.menuCamera, R.id.menuQRCode, R.id.menuNews, R.id.menuShows, R.id.menuMural };

    @Test
    public void start() throws Exception {
        MainActivity activity = AppHost.launch();
        TextView title = (TextView) activity.findViewById(R.id.tvMusicTitle);
        AppHost.waitFor(() -> title.getText().length() > 0);
        AppHost.waitFor(() -> AppHost.serverLines("recorded device/update_uf").size() > 0
                || AppHost.serverLog.isEmpty());

        StringBuilder menu = new StringBuilder();
        for (int id : MENU) {
            menu.append(menu.length() > 0 ? " | " : "").append(((TextView) activity.findViewById(id)).getText());
        }
        System.out.println("Menu: " + menu);
        System.out.println("Player bar: " + title.getText() + "  "
                + ((TextView) activity.findViewById(R.id.duration)).getText());
        for (String line : AppHost.serverLines("recorded")) {
            System.out.println("Server " + line);
        }

        View decor = activity.getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(screen));
        File file = new File("target/home.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file);
    }
}
