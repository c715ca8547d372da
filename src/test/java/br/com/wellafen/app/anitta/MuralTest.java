/*
 * Robolectric tests that drive MainActivity through the message wall. They cover the list of
 * posts, one post with its responses, a like and a sent response, then back navigation. They also
 * check that an empty response is never sent, that a device whose registration was wiped registers
 * before its like, and that cached posts still show when the server is unreachable. Server-side
 * effects are checked through AppHost.serverLines, by counting or matching the "recorded ..."
 * lines it returns.
 */
package br.com.wellafen.app.anitta;

import static br.com.wellafen.app.anitta.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;

import br.com.wellafen.app.anitta.database.CacheStore;
import br.com.wellafen.app.anitta.fragment.MainFragment;
import br.com.wellafen.app.anitta.fragment.MuralListFragment;
import br.com.wellafen.app.anitta.fragment.MuralMessageFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The message wall, a post, its responses, a like and a response sent. */
@RunWith(RobolectricTestRunner.class)
public class MuralTest {

    /**
     * Opens the wall from the menu, waits for its three posts and taps the first. It then returns
     * the view of whatever fragment is now the content, which callers expect to be the post
     * detail. The activity must already be launched.
     */
    private static View openFirstPost(MainActivity activity) throws Exception {
        AppHost.menu(activity, R.id.menuMural);
        AbsListView list = AppHost.list(activity);
        AppHost.waitFor(() -> list.getCount() == 3);
        AppHost.tap(list, 0);
        // Commits the fragment change started by the tap so that AppHost.content returns the post
        // fragment rather than the list.
        activity.getSupportFragmentManager().executePendingTransactions();
        return AppHost.content(activity).getView();
    }

    @Test
    public void postsAPostItsResponsesALikeAndAResponse() throws Exception {
        MainActivity activity = AppHost.launch();
        AppHost.menu(activity, R.id.menuMural);
        AbsListView list = AppHost.list(activity);
        AppHost.waitFor(() -> list.getCount() == 3);
        // Passing a null convertView inflates and binds a fresh row for position 0, independent of
        // which rows the list has laid out.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Obrigado a todos que foram ao show de ontem! Foi uma noite inesquecível.", text(row, R.id.tvMessage));
        assertEquals("842", text(row, R.id.tvViews));
        // The like count is read from the screen so the server check can expect one more, e.g. 12
        // shown means "likeCount=13" is expected.
        int likes = Integer.parseInt(text(row, R.id.tvLikes));
        assertTrue(text(row, R.id.tvDate).endsWith(" atrás"));

        // The views counter goes from 842 in the list to 843 here, so opening a post counts as a
        // view.
        View post = openFirstPost(activity);
        assertTrue(AppHost.content(activity) instanceof MuralMessageFragment);
        assertEquals("843", text(post, R.id.tvViews));
        AbsListView responses = AppHost.list(activity);
        AppHost.waitFor(() -> responses.getCount() >= 2);
        assertEquals("por Mariana", text(responses.getAdapter().getView(0, null, responses), R.id.tvFrom));

        post.findViewById(R.id.ivLike).performClick();
        // Exactly one matching line proves a single like request for message 3 carrying the
        // incremented count.
        AppHost.waitFor(() -> AppHost.serverLines("recorded message/like messageId=3 likeCount=" + (likes + 1)).size() == 1);

        // The size before sending is kept because the new response is expected at index count,
        // i.e. appended at the end.
        int count = responses.getCount();
        EditText input = (EditText) post.findViewById(R.id.etResponse);
        input.setText("Que show!");
        post.findViewById(R.id.ivSendResponse).performClick();
        // Both conditions are needed: the cleared field alone does not show that the response list
        // was reloaded with the new entry.
        AppHost.waitFor(() -> input.length() == 0 && responses.getCount() == count + 1);
        View sent = responses.getAdapter().getView(count, null, responses);
        assertEquals("Que show!", text(sent, R.id.tvMessage));
        assertEquals("por fan", text(sent, R.id.tvFrom));

        // The first back pops the post to the wall list; the second leaves the wall for home.
        activity.onBackPressed();
        activity.getSupportFragmentManager().executePendingTransactions();
        assertTrue(AppHost.content(activity) instanceof MuralListFragment);
        activity.onBackPressed();
        AppHost.waitFor(() -> AppHost.content(activity) instanceof MainFragment);
    }

    @Test
    public void anEmptyResponseIsNotSentAndAnUnregisteredDeviceRegistersBeforeItsLike() throws Exception {
        MainActivity activity = AppHost.launch();
        // Waits until registration has stored "register_date" in the "BackendApi" preferences,
        // then wipes them so the device looks unregistered.
        AppHost.waitFor(() -> activity.getSharedPreferences("BackendApi", 0).contains("register_date"));
        activity.getSharedPreferences("BackendApi", 0).edit().clear().commit();
        View post = openFirstPost(activity);
        View progress = post.findViewById(R.id.progressBar);
        AppHost.waitFor(() -> progress.getVisibility() == View.GONE);
        // Baseline count of sendResponse lines, so the later equality shows the click with an
        // empty field produced no request.
        int sent = AppHost.serverLines("recorded message/sendResponse").size();
        post.findViewById(R.id.ivSendResponse).performClick();
        // The progress bar stays hidden right after the click, so no send was started.
        assertEquals(View.GONE, progress.getVisibility());

        // Baseline of all recorded lines. The like must add exactly two: a device/register line
        // first, then the like.
        int recorded = AppHost.serverLines("recorded").size();
        post.findViewById(R.id.ivLike).performClick();
        AppHost.waitFor(() -> AppHost.serverLines("recorded").size() == recorded + 2);
        assertTrue(AppHost.serverLines("recorded").get(recorded).startsWith("recorded device/register"));
        assertTrue(AppHost.serverLines("recorded").get(recorded + 1).startsWith("recorded message/like"));
        assertEquals(sent, AppHost.serverLines("recorded message/sendResponse").size());
    }

    @Test
    public void withoutTheServerTheCachedPostsShowWithTheFailure() throws Exception {
        MainActivity activity = AppHost.launchOffline();
        // Seeds the cache under the list fragment's class name and "updateMural" with one post, id
        // 7, before the wall is opened offline.
        new CacheStore(activity).store(MuralListFragment.class.getName(), "updateMural",
                "{\"success\":true,\"data\":[{\"id\":7,\"message\":\"Guardada\",\"likeCount\":1}]}");
        AppHost.menu(activity, R.id.menuMural);
        View empty = activity.findViewById(R.id.tvEmpty);
        // The connectivity failure text appears in the empty view even though the cached post is
        // still listed below.
        AppHost.waitFor(() -> "Falha de conectividade.".equals(text(activity.findViewById(R.id.content), R.id.tvEmpty)));
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals("Erro ao consultar mural!", ShadowToast.getTextOfLatestToast());
        AbsListView list = AppHost.list(activity);
        assertEquals("Guardada", text(list.getAdapter().getView(0, null, list), R.id.tvMessage));

        AppHost.tap(list, 0);
        activity.getSupportFragmentManager().executePendingTransactions();
        // Liking the cached post without a server ends in the like failure toast.
        AppHost.content(activity).getView().findViewById(R.id.ivLike).performClick();
        AppHost.waitFor(() -> "Falha ao curtir mensagem.".equals(ShadowToast.getTextOfLatestToast()));
    }
}
