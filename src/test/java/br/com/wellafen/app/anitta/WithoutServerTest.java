package br.com.wellafen.app.anitta;

import static org.junit.Assert.assertEquals;

import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The photos, the videos and the biography tell of a failed load, and a site that never answers fails too. */
@RunWith(RobolectricTestRunner.class)
public class WithoutServerTest {

    @Test
    public void eachScreenShowsItsError() throws Exception {
        MainActivity activity = AppHost.launchOffline();
        int[] menus = { R.id.menuFotos, R.id.menuVideos, R.id.menuBio };
        String[] errors = { "Erro ao carregar fotos!", "Erro ao carregar vídeos!", "Erro ao carregar biografia!" };
        // Each toast is reset before its screen opens, so the wait can only match that screen's
        // own error.
        for (int i = 0; i < menus.length; i++) {
            ShadowToast.reset();
            AppHost.menu(activity, menus[i]);
            // Copied to a local because the lambda cannot capture the changing i.
            String error = errors[i];
            AppHost.waitFor(() -> error.equals(ShadowToast.getTextOfLatestToast()));
            // A screen without a list counts as zero rows.
            assertEquals(0, AppHost.list(activity) != null ? AppHost.list(activity).getCount() : 0);
        }
    }

    @Test
    public void aSiteThatNeverAnswersEndsInTheError() throws Exception {
        MainActivity activity = AppHost.launchOffline();
        // Takes the connections and never answers them.
        try (ServerSocket site = new ServerSocket(80, 50, InetAddress.getByName("127.0.0.1"))) {
            ShadowToast.reset();
            AppHost.menu(activity, R.id.menuFotos);
            AppHost.waitFor(() -> "Erro ao carregar fotos!".equals(ShadowToast.getTextOfLatestToast()));
        }
    }
}
