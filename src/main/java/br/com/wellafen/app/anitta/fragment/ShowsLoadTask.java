/*
 * Loads the schedule in the background for ShowsFragment. It first publishes the cached JSON, if
 * there is any, so the list fills at once. It then GETs the schedule, and on HTTP 200 it parses
 * the body, stores it in the cache and returns it. The progress and post-execute callbacks run on
 * the UI thread and both lead to the owner's showShows. The progress bar is shown before the work
 * and hidden after it.
 */
package br.com.wellafen.app.anitta.fragment;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.ProgressBar;

import br.com.wellafen.app.lib.util.HttpUtil;

import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

class ShowsLoadTask extends AsyncTask {
	
	final ShowsFragment owner;
	private final String cachedJson;

	ShowsLoadTask(ShowsFragment showsFragment, String json) {
		super();
		this.owner = showsFragment;
		this.cachedJson = json;
	}

	@Override
	protected Object doInBackground(Object... params) {
		return fetchShows(params);
	}

	@Override
	protected void onPostExecute(Object result) {
		onShowsLoaded((JSONObject) result);
	}

	@Override
	protected void onProgressUpdate(Object... values) {
		publishShows((JSONObject[]) values);
	}

	protected JSONObject fetchShows(Object... args) {
		DefaultHttpClient httpClient = null;
		try {
			// If the cached string fails to parse, the catch is taken and no fetch is made.
			if (this.cachedJson != null) {
				publishProgress(new JSONObject[] { new JSONObject(cachedJson) });
			}
			httpClient = new DefaultHttpClient(
					HttpUtil.timeoutParams());
			HttpGet request = new HttpGet(
					"http://official-site.example/sistema/agenda.php");
			HttpResponse response = httpClient.execute(request);
			int statusCode = response.getStatusLine().getStatusCode();
			// Any other status, or an exception, ends in the null return.
			if (statusCode == HttpStatus.SC_OK) {
				InputStream is = response.getEntity().getContent();
				String json = owner.readStream(is);
				// Parsed before it is stored, so a body that is not valid JSON is never cached.
				JSONObject shows = new JSONObject(json);
				owner.database.store(ShowsFragment.CLASS_NAME, "updateShows", json);
				return shows;
			}
		} catch (Exception e) {
			Log.w(ShowsFragment.TAG, e);
		} finally {
			if (httpClient != null) {
				// Runs on every path once the client exists, releasing its connections.
				httpClient.getConnectionManager().shutdown();
			}
		}
		return null;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		owner.progressBar.setVisibility(ProgressBar.VISIBLE);
	}

	protected void publishShows(JSONObject... response) {
		super.onProgressUpdate(response);
		owner.showShows(response[0]);
	}

	protected void onShowsLoaded(JSONObject result) {
		// A null result after a cached copy was shown keeps that copy without a toast; a null
		// result with no cache lets showShows show the toast. For example, when offline with a
		// cached schedule, the list stays and only the progress bar is hidden.
		if (result != null || (result == null && cachedJson == null))
			owner.showShows(result);
		owner.progressBar.setVisibility(ProgressBar.GONE);
		super.onPostExecute(result);
	}

}
