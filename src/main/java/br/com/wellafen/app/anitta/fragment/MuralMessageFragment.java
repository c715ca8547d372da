/*
 * Shows one mural message with its date, view count and like count, lists its replies, and lets
 * the user like it or post a reply. The message data come from the arguments set by
 * MuralListFragment. onCreateView builds the views, a CacheStore and a BackendApi, then starts
 * LoadResponsesTask, which calls showResponses with cached and then fresh replies. Taps on the
 * like and send icons start LikeMessageTask and SendResponseTask. Those tasks read the
 * package-private fields api, cache, context, progressBar, messageId and responseInput, so the
 * views must exist before any task runs. A successful reply makes SendResponseTask call
 * loadResponses again.
 */
package br.com.wellafen.app.anitta.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.com.wellafen.app.anitta.BackendApi;
import br.com.wellafen.app.anitta.R;
import br.com.wellafen.app.anitta.adapter.ResponseAdapter;
import br.com.wellafen.app.anitta.database.CacheStore;
import br.com.wellafen.app.anitta.model.Comment;
import br.com.wellafen.app.lib.util.AppUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MuralMessageFragment extends Fragment implements View.OnClickListener {

    static final String CLASS_NAME = MuralMessageFragment.class.getName();

    static final String SIMPLE_NAME = MuralMessageFragment.class.getSimpleName();

    CacheStore cache;

    BackendApi api;

    /**
     * Application context taken in onAttach and cleared in onDetach; SendResponseTask uses it for
     * the account e-mail and the device UUID.
     */
    Context context;

    ProgressBar progressBar;

    private ListView listView;

    private ResponseAdapter responseAdapter;

    private ImageView likeButton;

    private ImageView sendButton;

    private TextView messageView;

    private TextView dateView;

    private TextView viewsView;

    private TextView likesView;

    private String message;

    private String date;

    private int likeCount;

    /**
     * Displayed view count, one more than the count received in the arguments; for example, a post
     * passed with 10 views displays 11.
     */
    private int views;

    /**
     * Id of the shown post; it goes into the cache key for its replies and is sent by every task.
     */
    int messageId;

    EditText responseInput;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = getActivity().getApplicationContext();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must be set before the fragment is created, as MuralListFragment does; a
        // missing int key reads as 0 and a missing string as null.
        messageId = getArguments().getInt("messageId");
        message = getArguments().getString("message");
        date = getArguments().getString("date");
        views = getArguments().getInt("views") + 1;
        likeCount = getArguments().getInt("likeCount");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        cache = new CacheStore(getActivity());
        View view = inflater.inflate(R.layout.fragment_mural_message, container, false);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        listView = (ListView) view.findViewById(R.id.list);
        likeButton = (ImageView) view.findViewById(R.id.ivLike);
        sendButton = (ImageView) view.findViewById(R.id.ivSendResponse);
        responseInput = (EditText) view.findViewById(R.id.etResponse);
        messageView = (TextView) view.findViewById(R.id.tvMessage);
        dateView = (TextView) view.findViewById(R.id.tvDate);
        viewsView = (TextView) view.findViewById(R.id.tvViews);
        likesView = (TextView) view.findViewById(R.id.tvLikes);
        responseAdapter = new ResponseAdapter(getActivity(), null);
        listView.setAdapter(responseAdapter);
        messageView.setText(message);
        // Overwritten below when the date parses; if date is null the date stays blank.
        dateView.setText("");
        viewsView.setText(String.valueOf(views));
        likesView.setText(String.valueOf(likeCount));
        if (date != null) {
            try {
                // The pattern expects fourteen digits running from year to seconds. The parsed
                // date is shown as relative time by AppUtils.timeAgo, and any parse failure blanks
                // the date.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
                Date objDate = dateFormat.parse(date);
                dateView.setText(AppUtils.timeAgo(objDate));
            } catch (Exception e) {
                dateView.setText("");
            }
        }
        likeButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        api = new BackendApi(getActivity());
        // Loading runs last because LoadResponsesTask uses progressBar and api as soon as it
        // executes.
        loadResponses();
        return view;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivLike:
                likeMessage();
                break;
            case R.id.ivSendResponse:
                sendResponse();
                break;
            default:
                break;
        }
    }

    private void sendResponse() {
        // Empty input starts no task; the text itself is read later, in
        // SendResponseTask.onPreExecute.
        if (responseInput.getText() == null || responseInput.getText().length() == 0) {
            return;
        }
        new SendResponseTask(this).execute();
    }

    private void likeMessage() {
        // Each tap starts its own LikeMessageTask.
        new LikeMessageTask(this).execute();
    }

    final void loadResponses() {
        // The key must match the one LoadResponsesTask stores under, for example
        // "updateResponses:42" for message 42.
        String json = cache.find(CLASS_NAME, "updateResponses:" + messageId);
        new LoadResponsesTask(this, json).execute();
    }

    /**
     * Replaces the reply list. When an element is not a JSON object, the loop stops, keeping the
     * replies added before it and showing an error toast. Unlike MuralListFragment.showMessages,
     * there is no empty-list text.
     */
    final void showResponses(JSONArray itemsArray) {
        responseAdapter.clearItems();
        try {
            for (int i = 0; i < itemsArray.length(); i++) {
                JSONObject jsonObject = itemsArray.getJSONObject(i);
                responseAdapter.addItem(new Comment(jsonObject));
            }
            responseAdapter.notifyDataSetChanged();
        } catch (JSONException e) {
            AppUtils.showToast(getActivity(), "Erro ao consultar mural!");
            Log.w(SIMPLE_NAME, e);
        }
    }

    @Override
    public void onDestroyView() {
        // Closes the cache opened in onCreateView.
        cache.close();
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        context = null;
    }
}
