/*
 * Calls the Twitter REST API with application-only auth. requestBearerToken posts the
 * Base64-encoded consumer credentials to the token endpoint, and fetchUserTimeline sends a GET
 * with the token stored in TokenStore. Each call starts its own background task and returns at
 * once. The response string arrives later through the one ResultListener, tagged with a
 * RequestType so the listener can tell the two calls apart. The tasks call back into buildQuery
 * and readStream.
 */
package br.com.wellafen.app.lib.twitter;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Cliente para acessar a API do Twitter.
 * 
 * <p>
 * <strong>Preferências utilizadas</strong>
 * </p>
 * 
 * <ul>
 * <li>TAG</li>
 * <li>access_token</li>
 * </ul>
 * 
 * @see ResultListener
 * @see RequestType
 */
public class TwitterClient {
  static final String TAG = TwitterClient.class.getSimpleName();

  private final String consumerKey;
  private final String consumerSecret;
  /**
   * Package-visible so the tasks can read it when they deliver their result.
   */
  ResultListener listener;
  private TokenStore tokenStore;

  public TwitterClient(Context context, String consumerKey, String consumerSecret) {
    this.consumerKey = consumerKey;
    this.consumerSecret = consumerSecret;
    this.tokenStore = new TokenStore(context);
  }

  public boolean fetchUserTimeline(String username) {
    // With no stored token, no request starts and false is returned. True only means the request
    // was started, not that it succeeded.
    if (tokenStore.loadToken() == null) {
      return false;
    }
    String authorization = "Bearer " + tokenStore.loadToken();

    List<NameValuePair> parameters = new ArrayList<NameValuePair>();
    parameters.add(new BasicNameValuePair("screen_name", username));
    // The count and the exclude_replies flag are fixed. All values go through buildQuery, so an
    // empty username drops the screen_name pair.
    parameters.add(new BasicNameValuePair("count", "200"));
    parameters.add(new BasicNameValuePair("exclude_replies", "true"));

    executeGet("https://api.twitter.com/1.1/statuses/user_timeline.json", authorization,
        parameters, RequestType.USER_STATUSES);
    return true;
  }

  public boolean requestBearerToken() {
    String authorization = "Basic " + encodeCredentials();

    List<NameValuePair> parameters = new ArrayList<NameValuePair>();
    parameters.add(new BasicNameValuePair("grant_type", "client_credentials"));

    executePost("https://api.twitter.com/oauth2/token", authorization, parameters,
        RequestType.REQUEST_TOKEN);
    return true;
  }

  private void executeGet(String url, String authorization, List<NameValuePair> parameters,
      RequestType type) {
    HttpGetTask task = new HttpGetTask(this, parameters, url, authorization, type);
    task.execute();
  }

  private void executePost(String url, String authorization, List<NameValuePair> parameters,
      RequestType type) {
    HttpPostTask task = new HttpPostTask(this, url, authorization, parameters, type);
    task.execute();
  }

  /**
   * Key and secret are URL-encoded and joined with ':'. NO_WRAP keeps the Base64 output free of
   * line breaks, so it fits in the Authorization header.
   */
  private String encodeCredentials() {
    String encodedCredentials = null;
    try {
      String encodedConsumerKey = URLEncoder.encode(consumerKey, "UTF-8");
      String encodedConsumerSecret = URLEncoder.encode(consumerSecret, "UTF-8");

      String fullKey = encodedConsumerKey + ":" + encodedConsumerSecret;
      encodedCredentials = Base64.encodeToString(fullKey.getBytes(),
          Base64.NO_WRAP);
    }
    catch (UnsupportedEncodingException ex) {
      Log.w(TAG, "Falha na codificação da chave.", ex);
    }
    return encodedCredentials;
  }

  /**
   * Skips pairs whose value is null or empty, and URL-encodes values but not names. Example:
   * screen_name "a b" and count "200" give screen_name=a+b&count=200. The first flag keeps '&' off
   * the front even when leading pairs are skipped.
   */
  String buildQuery(List<NameValuePair> parameters) {
    StringBuilder query = new StringBuilder();
    try {
      boolean first = true;
      for (NameValuePair pair : parameters) {
        if (hasValue(pair)) {
          if (!first) {
            query.append("&");
          }
          query.append(pair.getName()).append("=")
              .append(URLEncoder.encode(pair.getValue(), "UTF-8"));
          first = false;
        }
      }
      return query.toString();
    }
    catch (final UnsupportedEncodingException ex) {
      throw new RuntimeException(ex);
    }
  }

  private boolean hasValue(NameValuePair pair) {
    return (pair.getValue() != null && pair.getValue().length() > 0);
  }

  /**
   * Lines are joined with no separator between them. A null stream yields an empty string, and the
   * stream is closed even when reading throws.
   */
  String readStream(InputStream stream) throws IOException {
    if (stream != null) {
      StringBuilder builder = new StringBuilder();
      try {
        String line;
        BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
        while ((line = reader.readLine()) != null) {
          builder.append(line);
        }
        reader.close();
      } finally {
        stream.close();
      }
      return builder.toString();
    } else {
      return "";
    }
  }

  public void setListener(ResultListener listener) {
    this.listener = listener;
  }

}
