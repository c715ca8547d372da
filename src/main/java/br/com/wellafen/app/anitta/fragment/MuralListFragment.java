/*
 * Shows the list of mural messages and opens one when it is tapped. onCreateView sets up the
 * views, a CacheStore and a BackendApi, then starts MuralLoadTask with the cached list. That task
 * calls back into showMessages on the UI thread, first with the cached list and then with the
 * fresh one. MuralLoadTask reads the package-private fields cache, api, progressBar and emptyView
 * directly. Tapping a message builds an argument bundle from its Post and replaces the content
 * area with a MuralMessageFragment, adding the change to the back stack.
 */
package br.com.wellafen.app.anitta.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.com.wellafen.app.anitta.BackendApi;
import br.com.wellafen.app.anitta.R;
import br.com.wellafen.app.anitta.adapter.MessageAdapter;
import br.com.wellafen.app.anitta.database.CacheStore;
import br.com.wellafen.app.anitta.model.Post;
import br.com.wellafen.app.lib.util.AppUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MuralListFragment extends Fragment implements AdapterView.OnItemClickListener {

    static final String CLASS_NAME = MuralListFragment.class.getName();

    static final String SIMPLE_NAME = MuralListFragment.class.getSimpleName();

    /**
     * Created in onCreateView and closed in onDestroyView; MuralLoadTask writes the fresh list
     * into it.
     */
    CacheStore cache;

    BackendApi api;

    ProgressBar progressBar;

    private ListView listView;

    private MessageAdapter messageAdapter;

    /**
     * Shows either the empty-list text or the connectivity error; loadMural hides it before every
     * load.
     */
    TextView emptyView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        cache = new CacheStore(getActivity());
        View view = inflater.inflate(R.layout.fragment_mural_list, container, false);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        listView = (ListView) view.findViewById(R.id.list);
        messageAdapter = new MessageAdapter(getActivity(), null);
        emptyView = (TextView) view.findViewById(R.id.tvEmpty);
        listView.setAdapter(messageAdapter);
        listView.setOnItemClickListener(this);
        api = new BackendApi(getActivity());
        // Loading starts only after the views and api are assigned, because MuralLoadTask uses
        // progressBar and api as soon as it executes.
        loadMural();
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Post message = messageAdapter.getMessage(position);
        Bundle args = new Bundle();
        // These bundle keys must match the ones MuralMessageFragment.onCreate reads: message,
        // likeCount, views, date and messageId.
        args.putString("message", message.message);
        args.putInt("likeCount", message.likeCount);
        args.putInt("views", message.views);
        args.putString("date", message.date);
        args.putInt("messageId", message.postId);
        Fragment fragment = new MuralMessageFragment();
        fragment.setArguments(args);

        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        transaction.replace(R.id.content, fragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    private void loadMural() {
        emptyView.setVisibility(View.GONE);
        emptyView.setText("");
        // The key "updateMural" under this class's name matches what MuralLoadTask stores; when
        // find returns null, the task skips the cached preview.
        String json = cache.find(CLASS_NAME, "updateMural");
        new MuralLoadTask(this, json).execute();
    }

    /**
     * Replaces the adapter's contents with the given array of posts. If an element is not a JSON
     * object, the loop stops there: posts added before it stay in the adapter while the empty view
     * reports a connectivity failure. For example, a bad third element leaves two posts in the
     * adapter.
     */
    final void showMessages(JSONArray itemsArray) {
        messageAdapter.clearItems();
        try {
            for (int i = 0; i < itemsArray.length(); i++) {
                JSONObject jsonObject = itemsArray.getJSONObject(i);
                messageAdapter.addItem(new Post(jsonObject));
            }
            messageAdapter.notifyDataSetChanged();
            // The empty text appears only when the array was read in full and held no posts.
            if (messageAdapter.getCount() == 0) {
                emptyView.setVisibility(View.VISIBLE);
                emptyView.setText("Nenhuma mensagem.");
            } else {
                emptyView.setVisibility(View.GONE);
                emptyView.setText("");
            }
        } catch (JSONException e) {
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setText("Falha de conectividade.");
            AppUtils.showToast(getActivity(), "Erro ao consultar mural!");
            Log.w(SIMPLE_NAME, e);
        }
    }

    @Override
    public void onDestroyView() {
        // Closes the cache opened in onCreateView; a new one is opened each time the view is
        // recreated.
        cache.close();
        super.onDestroyView();
    }
}
