/*
 * Drives the shows screen of MainActivity through AppHost and checks where its list comes from:
 * the local server, a page at the same address that is not an agenda, and entries written straight
 * into CacheStore. The open helper reloads the screen and waits for the progress bar to go, so
 * each check sees a finished load. Cached agendas are keyed by the fragment's class name and
 * updateShows, the same pair the app's successful load writes.
 */
package br.com.wellafen.app.anitta;

import static br.com.wellafen.app.anitta.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.AbsListView;

import br.com.wellafen.app.anitta.database.CacheStore;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The show agenda, cached first, then fresh from agenda.php. */
@RunWith(RobolectricTestRunner.class)
public class ShowsTest {

    /**
     * Cache owner key: the fragment's fully qualified class name, the string passed to both
     * CacheStore.find and store below.
     */
    private static final String SHOWS = "br.com.wellafen.app.anitta.fragment.ShowsFragment";

    /**
     * Toast text expected whenever no usable agenda is found, neither from the server nor from the
     * cache.
     */
    private static final String UNAVAILABLE = "Agenda de shows não disponível!";

    @Test
    public void theAgendaIsListedAndCached() throws Exception {
        MainActivity activity = AppHost.launch();
        AppHost.menu(activity, R.id.menuShows);
        AbsListView list = AppHost.list(activity);
        // Waits rather than asserts, because the agenda arrives after the fragment is shown; four
        // is the count of shows the server's agenda yields.
        AppHost.waitFor(() -> list.getCount() == 4);
        View show = list.getAdapter().getView(0, null, list);
        // The row joins city and state with a slash, as the Recife/PE case below shows too.
        assertEquals("Campinas/SP", text(show, R.id.tvCidade));
        assertEquals("Arena Central", text(show, R.id.tvLocal));
        assertEquals("6/6", text(show, R.id.tvDate));
        // A successful load leaves the response in the cache, found here by the city it contains.
        assertTrue(new CacheStore(activity).find(SHOWS, "updateShows").contains("Campinas"));
    }

    /**
     * Reloads the shows screen by going to the QR code screen and back, then waits for the
     * progress bar to be GONE as the end of that load. Resetting toasts first means a null latest
     * toast afterwards proves this load showed none.
     */
    private static void open(MainActivity activity) throws Exception {
        ShadowToast.reset();
        AppHost.menu(activity, R.id.menuQRCode);
        AppHost.menu(activity, R.id.menuShows);
        View progress = activity.findViewById(R.id.content).findViewById(R.id.progressBar);
        AppHost.waitFor(() -> progress.getVisibility() == View.GONE);
    }

    @Test
    public void aPageThatIsNotTheAgendaIsNotKept() throws Exception {
        MainActivity activity = AppHost.launchOffline();
        HttpServer site = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        site.createContext("/", exchange -> {
            byte[] page = "<html>Em manutenção</html>".getBytes(StandardCharsets.UTF_8);
            // The length sent is the byte count of the UTF-8 page, not its character count, since
            // ç and ã take two bytes each.
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        site.start();
        try {
            open(activity);
            // An HTML body is refused as an agenda even though the status is 200.
            assertEquals(UNAVAILABLE, ShadowToast.getTextOfLatestToast());
        } finally {
            // Stopped in finally so port 80 is free for AppHost.startServer below even if the
            // assertion fails.
            site.stop(0);
        }
        AppHost.startServer();
        open(activity);
        // With the server up, the same screen lists all four shows, so the refused page was not
        // kept in their place.
        assertEquals(4, AppHost.list(activity).getCount());
    }

    @Test
    public void withoutTheServerOnlyACachedAgendaShows() throws Exception {
        MainActivity activity = AppHost.launchOffline();
        CacheStore cache = new CacheStore(activity);
        open(activity);
        assertEquals(UNAVAILABLE, ShadowToast.getTextOfLatestToast());
        // No server and nothing cached: the list stays empty.
        assertEquals(0, AppHost.list(activity).getCount());

        // A cached answer with success true and one show is enough without the server.
        cache.store(SHOWS, "updateShows", "{\"success\":true,\"message\":[{\"cidade\":\"Recife\",\"estado\":\"PE\","
                + "\"local\":\"Marco Zero\",\"dia\":1,\"mes\":12}]}");
        open(activity);
        // No toast at all this time, since open reset the toasts before loading.
        assertNull(ShadowToast.getTextOfLatestToast());
        AbsListView list = AppHost.list(activity);
        assertEquals(1, list.getCount());
        assertEquals("Recife/PE", text(list.getAdapter().getView(0, null, list), R.id.tvCidade));

        // A cached answer with success false counts as no agenda, the same as an empty cache.
        cache.store(SHOWS, "updateShows", "{\"success\":false}");
        open(activity);
        assertEquals(UNAVAILABLE, ShadowToast.getTextOfLatestToast());
        assertEquals(0, AppHost.list(activity).getCount());
    }
}
