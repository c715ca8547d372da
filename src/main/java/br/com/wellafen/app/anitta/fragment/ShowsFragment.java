/*
 * Shows the concert schedule as a list. onCreateView sets up an empty ShowAdapter, opens a
 * CacheStore and calls loadShows, which hands any cached JSON to a ShowsLoadTask. The task shows
 * the cached copy first, fetches the schedule, caches the new body and calls showShows again.
 * showShows rebuilds the adapter from the response's "message" array. readStream, progressBar,
 * database and the two constants are package-private so the task can use them.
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
import br.com.wellafen.app.anitta.adapter.ShowAdapter;
import br.com.wellafen.app.anitta.database.CacheStore;
import br.com.wellafen.app.lib.util.AppUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShowsFragment extends Fragment {

	private ListView listView;
	private ShowAdapter adapter;
	ProgressBar progressBar;
	CacheStore database;
	/**
	 * TAG labels log warnings; CLASS_NAME is the namespace key under which the schedule body is
	 * cached and read back, and ShowsLoadTask shares it.
	 */
	static final String TAG = ShowsFragment.class.getSimpleName();
	static final String CLASS_NAME = ShowsFragment.class.getName();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_shows, container, false);
		progressBar = (ProgressBar) root.findViewById(R.id.progressBar);
		listView = (ListView) root.findViewById(R.id.list);
		adapter = new ShowAdapter(getActivity(), null);
		// Closed in onDestroyView; the load task also writes to it.
		database = new CacheStore(getActivity());
		listView.setAdapter(adapter);
		loadShows();
		return root;
	}

	private void loadShows() {
		// the cached response is shown first, then refreshed from the server
		String json = database.find(CLASS_NAME, "updateShows");
		new ShowsLoadTask(this, json).execute();
	}

	/**
	 * Joins the lines with no separator, so line breaks are dropped; a null stream gives "". The
	 * finally block closes the stream even when reading fails.
	 */
	String readStream(InputStream is) throws IOException {
		String ret = "";
		if (is != null) {
			StringBuilder stringBuilder = new StringBuilder();
			try {
				BufferedReader bufferedReader = new BufferedReader(
						new InputStreamReader(is));

				String line;
				while ((line = bufferedReader.readLine()) != null) {
					stringBuilder.append(line);
				}
				bufferedReader.close();
			} finally {
				is.close();
			}
			ret = stringBuilder.toString();
		}
		return ret;
	}

	void showShows(JSONObject response) {
		try {
			// A response counts only when its "success" flag is true. A null response, or a flag
			// that is missing or false, goes to the toast and leaves the list as it is.
			if (response != null && response.optBoolean("success", false)) {
				JSONArray shows = response.getJSONArray("message");
				// Cleared each time, so the fetched schedule replaces the cached one instead of
				// being appended to it.
				adapter.clearItems();
				for (int i = 0; i < shows.length(); i++) {
					JSONObject object = shows.getJSONObject(i);
					adapter.addItem(new ShowEvent(object));
				}
				adapter.notifyDataSetChanged();
			} else {
				AppUtils.showToast(getActivity(),
						"Agenda de shows não disponível!");
			}
		} catch (Exception e) {
			// Any parse error also ends in the toast. A missing message array leaves the list as it
			// was; a bad entry leaves the entries before it, and the list is told of them.
			adapter.notifyDataSetChanged();
			Log.w(TAG, e);
			AppUtils.showToast(getActivity(),
					"Agenda de shows não disponível!");
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		database.close();
	}
}
