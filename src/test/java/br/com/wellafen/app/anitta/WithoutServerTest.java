package br.com.wellafen.app.anitta;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The photos, the videos and the biography tell of a failed load. */
@RunWith(RobolectricTestRunner.class)
public class WithoutServerTest {

    @Test
    public void eachScreenShowsItsError() throws Exception {
        MainActivity activity = AppHost.launchOffline();
        int[] menus = { R.id.menuFotos, R.id.menuVideos, R.id.menuBio };
        String[] errors = { "Erro ao carregar fotos!", "Erro ao carregar vídeos!", "Erro ao carregar biografia!" };
        for (int i = 0; i < menus.length; i++) {
            ShadowToast.reset();
            AppHost.menu(activity, menus[i]);
            String error = errors[i];
            AppHost.waitFor(() -> error.equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(0, AppHost.list(activity) != null ? AppHost.list(activity).getCount() : 0);
        }
    }
}
