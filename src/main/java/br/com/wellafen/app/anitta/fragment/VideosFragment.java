/*
 * Lists videos from a JSON feed and opens the tapped one in VideoYoutubeActivity. The list starts
 * empty; VideosLoadTask, started from onCreateView, reads the package-visible progressBar and
 * adapter fields and fills the adapter when the feed arrives. A tap passes only the video's
 * videoId, in the youtubeID extra.
 */
package br.com.wellafen.app.anitta.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import br.com.wellafen.app.anitta.R;
import br.com.wellafen.app.anitta.activities.VideoYoutubeActivity;
import br.com.wellafen.app.anitta.adapter.VideoAdapter;
import br.com.wellafen.app.anitta.video.Video;

/**
 * Lists the artist's videos from the YouTube feed; a video plays in VideoYoutubeActivity.
 */
public class VideosFragment extends Fragment implements AdapterView.OnItemClickListener {

    static final String TAG = VideosFragment.class.getSimpleName();

    /**
     * VideosLoadTask reads this address, and the alt=json parameter asks the feed for JSON, which
     * the task parses through its feed and entry keys.
     */
    static final String FEED_URL = "http://gdata.youtube.com/feeds/api/users/YOUR_YOUTUBE_USER/uploads?alt=json";

    ProgressBar progressBar;

    VideoAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_videos, container, false);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        ListView listView = (ListView) view.findViewById(R.id.list);
        adapter = new VideoAdapter(getActivity(), null);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        new VideosLoadTask(this).execute();
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The click position indexes the adapter in the order it was filled, which is the feed's
        // entry order minus any entries that failed to parse.
        Video video = adapter.getVideo(position);
        Intent intent = new Intent(getActivity(), VideoYoutubeActivity.class);
        intent.putExtra("youtubeID", video.videoId);
        startActivity(intent);
    }
}
