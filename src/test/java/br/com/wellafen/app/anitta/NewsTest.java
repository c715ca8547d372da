/*
 * Robolectric tests of the news screen, which shows the artist's timeline fetched with a bearer
 * token. The first test checks tweet text, links and relative dates, and that the token is kept in
 * TokenStore and reused on a later visit. The second test plants a token the server will refuse
 * and expects an error toast, an empty list and a hidden progress bar.
 */
package br.com.wellafen.app.anitta;

import static br.com.wellafen.app.anitta.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.AbsListView;

import br.com.wellafen.app.lib.twitter.TokenStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The artist's Twitter timeline. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {

    @Test
    public void aBearerTokenIsKeptAndTheTimelineShown() throws Exception {
        MainActivity activity = AppHost.launch();
        // TokenStore is built on the same activity so it reads the token the news screen
        // persisted.
        TokenStore tokens = new TokenStore(activity);
        AppHost.menu(activity, R.id.menuNews);
        AbsListView list = AppHost.list(activity);
        // The user's own tweets, without replies and without other users' tweets.
        AppHost.waitFor(() -> list.getCount() == 3);
        View tweet = list.getAdapter().getView(0, null, list);
        assertEquals("Ingressos para Campinas já estão à venda: ", text(tweet, R.id.tvMessage));
        // The links text keeps trailing spaces after each link, so the exact string, spaces
        // included, is asserted.
        assertEquals("http://t.co/abc123  ", text(tweet, R.id.tvLinks));
        assertTrue(text(tweet, R.id.tvDate).endsWith(" atrás"));
        // The third tweet has no links, so its links view is hidden.
        assertEquals(View.GONE, list.getAdapter().getView(2, null, list).findViewById(R.id.tvLinks).getVisibility());
        String token = tokens.loadToken();
        assertTrue(token != null && token.length() > 0);

        // With a stored token no new one is asked for.
        AppHost.menu(activity, R.id.menuMural);
        // Leaving the news screen and returning reloads the timeline; the unchanged token shows no
        // new one was requested.
        AppHost.menu(activity, R.id.menuNews);
        AbsListView again = AppHost.list(activity);
        AppHost.waitFor(() -> again.getCount() == 3);
        assertEquals(token, tokens.loadToken());
    }

    @Test
    public void aRefusedTokenShowsAnError() throws Exception {
        MainActivity activity = AppHost.launch();
        // A token the server did not issue is stored before the screen opens, so the first request
        // uses it and fails.
        new TokenStore(activity).saveToken("not-issued");
        AppHost.menu(activity, R.id.menuNews);
        AppHost.waitFor(() -> "Erro ao carregar notícias!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, AppHost.list(activity).getCount());
        // The progress bar inside the content must be hidden after the failure, not left spinning.
        assertEquals(View.GONE, activity.findViewById(R.id.content).findViewById(R.id.progressBar).getVisibility());
    }
}
