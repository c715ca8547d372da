/*
 * Sends one authenticated HTTP POST with form-encoded parameters on an AsyncTask background thread
 * and passes the response body, or null, to the owning TwitterClient's listener on the main
 * thread. It follows the same path as the GET task, except that the parameters travel in the body
 * and non-200 statuses are logged.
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
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

class HttpPostTask extends AsyncTask<Object, String, String> {
  final TwitterClient owner;
  private final String url;
  private final String authorization;
  private final List<NameValuePair> params;

  private final RequestType type;

  HttpPostTask(TwitterClient owner, String url, String authorization,
      List<NameValuePair> parameters, RequestType type) {
    this.owner = owner;
    this.url = url;
    this.authorization = authorization;
    this.params = parameters;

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

  protected String runRequest(final Object... objects) {
    DefaultHttpClient httpClient = null;
    try {
      httpClient = new DefaultHttpClient(HttpUtil.timeoutParams());
      HttpPost httpPost = new HttpPost(url);
      httpPost.setHeader("Authorization", authorization);
      httpPost
          .setHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");

      // A null or empty list sets no entity, so the request has no body. Unlike the GET query,
      // pairs with empty values are not filtered out here.
      if (params != null && params.size() > 0) {
        UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
        httpPost.setEntity(entity);
      }

      HttpResponse httpResponse = httpClient.execute(httpPost);
      int httpStatus = httpResponse.getStatusLine().getStatusCode();

      // Only 200 counts as success, and the owner reads the body in full. Any other status logs
      // its status line and falls through to return null.
      if (httpStatus == HttpStatus.SC_OK) {
        InputStream is = httpResponse.getEntity().getContent();
        return owner.readStream(is);
      } else {
        Log.w(TwitterClient.TAG, httpResponse.getStatusLine().toString());
      }
    }
    catch (Exception ex) {
      Log.w(TwitterClient.TAG, ex);
    }
    finally {
      if (httpClient != null) {
        httpClient.getConnectionManager().shutdown();
      }
    }
    return null;
  }

  /**
   * The listener is read at delivery time, so one set after the task started still gets the
   * result. A cancelled task reports null for both result and type instead of its own type.
   */
  protected void deliverResult(String result) {
    if (this.owner.listener != null) {
      if (!isCancelled()) {
        this.owner.listener.onResult(result, this.type);
      } else {
        this.owner.listener.onResult(null, null);
      }
    }

  }

}
