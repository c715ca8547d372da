/*
 * Shows a user's timeline in a list by driving a TwitterClient, whose answers all come back
 * through onResult with their request type. The first fetch is tried at once, and when
 * fetchUserTimeline returns false a bearer token is requested instead. The token answer is saved
 * and followed by a second fetch. The progress bar stays visible across that chain and hides only
 * after a timeline answer or a failure.
 */
package br.com.wellafen.app.anitta.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;

import br.com.wellafen.app.anitta.R;
import br.com.wellafen.app.anitta.adapter.TweetAdapter;
import br.com.wellafen.app.anitta.tweet.Tweet;
import br.com.wellafen.app.lib.twitter.RequestType;
import br.com.wellafen.app.lib.twitter.ResultListener;
import br.com.wellafen.app.lib.twitter.TokenStore;
import br.com.wellafen.app.lib.twitter.TwitterClient;
import br.com.wellafen.app.lib.util.AppUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists the artist's tweets. Without a stored bearer token one is requested and kept first.
 */
public class TwitterNewsFragment extends Fragment implements ResultListener {

    static final String TAG = TwitterNewsFragment.class.getSimpleName();

    static final String USER_NAME = "YOUR_TWITTER_USER";

    private ProgressBar progressBar;

    private TweetAdapter adapter;

    private TwitterClient client;

    private TokenStore tokenStore;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_news, container, false);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        ListView listView = (ListView) view.findViewById(R.id.list);
        adapter = new TweetAdapter(getActivity(), null);
        listView.setAdapter(adapter);
        tokenStore = new TokenStore(getActivity());
        client = new TwitterClient(getActivity(), "YOUR_TWITTER_CONSUMER_KEY", "YOUR_TWITTER_CONSUMER_SECRET");
        // The listener is set before the first request, since every answer reaches this fragment
        // only through onResult.
        client.setListener(this);
        progressBar.setVisibility(View.VISIBLE);
        // A false return is taken to mean no timeline request went out, so a token request takes
        // its place.
        if (!client.fetchUserTimeline(USER_NAME)) {
            client.requestBearerToken();
        }
        return view;
    }

    @Override
    public void onResult(String result, RequestType type) {
        try {
            if (result != null && type == RequestType.REQUEST_TOKEN) {
                // The token is saved and the timeline is fetched again. Returning here keeps the
                // progress bar showing until that second answer arrives as USER_STATUSES.
                tokenStore.saveToken(new JSONObject(result).getString("access_token"));
                client.fetchUserTimeline(USER_NAME);
                return;
            }
            if (result != null && type == RequestType.USER_STATUSES) {
                JSONArray tweets = new JSONArray(result);
                // Old rows are cleared so that a repeated answer replaces the list rather than
                // adding to it.
                adapter.clear();
                for (int i = 0; i < tweets.length(); i++) {
                    adapter.add(new Tweet(tweets.getJSONObject(i)));
                }
                adapter.notifyDataSetChanged();
            } else {
                AppUtils.showToast(getActivity(), "Erro ao carregar notícias!");
            }
        } catch (Exception e) {
            Log.w(TAG, e);
            AppUtils.showToast(getActivity(), "Erro ao carregar notícias!");
        }
        progressBar.setVisibility(View.GONE);
    }
}
