/*
 * Runs one authenticated HTTP GET on an AsyncTask background thread and hands the response body to
 * the owning TwitterClient's listener on the main thread. The owner encodes the query and reads
 * the stream. A failure or a non-200 status yields null.
 */
package br.com.wellafen.app.lib.twitter;

import android.os.AsyncTask;
import android.util.Log;

import br.com.wellafen.app.lib.util.HttpUtil;

import java.io.InputStream;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

class HttpGetTask extends AsyncTask<Object, String, String> {
	final TwitterClient owner;
	private final List<NameValuePair> params;
	private final String url;
	private final String authorization;
	private final RequestType type;

	HttpGetTask(TwitterClient owner, List<NameValuePair> parameters,
			String url, String authorization, RequestType type) {
		this.owner = owner;
		this.params = parameters;
		this.url = url;
		this.authorization = authorization;
		this.type = type;
	}

	@Override
	protected String doInBackground(final Object... objects) {
		return runRequest(objects);
	}

	@Override
	protected void onPostExecute(String result) {
		deliverResult(result);
	}

	/**
	 * Builds the URL, sends the request and returns the whole body only for status 200. Any other
	 * status, and any exception, ends in null. The connection manager is shut down in every case,
	 * so each task uses its client once.
	 */
	protected String runRequest(Object... objects) {
		DefaultHttpClient httpClient = null;
		try {
			httpClient = new DefaultHttpClient(HttpUtil.timeoutParams());

			String query = owner.buildQuery(params);

			String requestUrl = url;
			// If every value is null or empty, the query is empty and the URL gets no trailing
			// '?'.
			if (query.length() > 0) {
				requestUrl += ("?" + query);
			}

			HttpGet request = new HttpGet(requestUrl);
			request.setHeader("Authorization", authorization);
			request.setHeader("Content-Type",
					"application/x-www-form-urlencoded;charset=UTF-8");

			HttpResponse httpResponse = httpClient.execute(request);
			int httpStatus = httpResponse.getStatusLine().getStatusCode();

			if (httpStatus == HttpStatus.SC_OK) {
				InputStream is = httpResponse.getEntity().getContent();
				return owner.readStream(is);
			}
		} catch (Exception ex) {
			Log.w(TwitterClient.TAG, ex);
		} finally {
			if (httpClient != null) {
				httpClient.getConnectionManager().shutdown();
			}
		}
		return null;
	}

	/**
	 * The listener is read now, not when the task starts. With no listener the result is dropped.
	 * A cancelled task reports null for both result and type.
	 */
	protected void deliverResult(String result) {
		if (this.owner.listener != null) {
			if (!isCancelled()) {
				this.owner.listener.onResult(result, this.type);
			} else {
				this.owner.listener.onResult(null, null);
			}
		}
		super.onPostExecute(result);
	}

}
