/*
 * Wraps the app's REST backend. Each public call builds a URL and optional parameters and sends
 * them through one GET helper with a Basic authorization header, returning the response body or
 * null. Device registration gathers device, account and carrier details plus a GCM registration
 * id. A private preferences file stores the last successful registration date together with the
 * app version code it was saved under. After a version change the stored date reads as absent, and
 * RegistrationTask relies on that to decide whether to register again.
 */
package br.com.wellafen.app.anitta;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Base64;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import br.com.wellafen.app.anitta.gcm.GcmRegistrar;
import br.com.wellafen.app.lib.util.AppUtils;
import br.com.wellafen.app.lib.util.HttpUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;

public class BackendApi {

    static final String TAG = BackendApi.class.getSimpleName();

    /**
     * Naming the file after the class keeps these keys apart from the default preferences and from
     * LocationReporter's own file.
     */
    private static final String PREFS_NAME = BackendApi.class.getSimpleName();

    private Context context;
    private SharedPreferences prefs;

    public BackendApi(Context ctx) {
        prefs = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        this.context = ctx;
    }

    public String fetchMessageList() {
        String url = "http://api.example:8080/app/rest/" +
                "message/list";
        return executeGet(url, "Basic " + buildAuthHeader(), null);
    }

    public String fetchMessageResponses(int messageId) {
        String url = "http://api.example:8080/app/rest/" +
                "message/listResponses";
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("messageId", String.valueOf(messageId)));
        return executeGet(url, "Basic " + buildAuthHeader(), params);
    }

	public String fetchMessage(int messageId) {
		// Unlike fetchMessageResponses, the id goes into the path rather than the query, so
		// messageId 42 requests message/42.
		String url = "http://api.example:8080/app/rest/" +
				"message/" + messageId;
		return executeGet(url, "Basic " + buildAuthHeader(), null);
	}
    
    public String fetchBiographies() {
        String url = "http://api.example:8080/app/rest/" +
                "biography/list";
        return executeGet(url, "Basic " + buildAuthHeader(), null);
    }

    /**
     * Every endpoint sends its parameters in the query string of a GET, including the calls that
     * post a response or a like.
     */
    public String sendResponse(String deviceId, int messageId, String response, String identifier) {
        String url = "http://api.example:8080/app/rest/" +
                "message/sendResponse";
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("deviceId", deviceId));
        params.add(new BasicNameValuePair("messageId", String.valueOf(messageId)));
        params.add(new BasicNameValuePair("message", response));
        params.add(new BasicNameValuePair("from", identifier));
        return executeGet(url, "Basic " + buildAuthHeader(), params);
    }

    public String likeMessage(String deviceId, int messageId) {
        String url = "http://api.example:8080/app/rest/" +
                "message/like";
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("deviceId", deviceId));
        params.add(new BasicNameValuePair("messageId", String.valueOf(messageId)));
        return executeGet(url, "Basic " + buildAuthHeader(), params);
    }

    public String updateLocation(double latitude, double longitude) {
        // The device id is looked up here rather than passed in as it is for sendResponse and
        // likeMessage.
        String deviceId = AppUtils.getDeviceUuid(context);
        String url = "http://api.example:8080/app/rest/" +
                "device/update_uf";
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("deviceId", deviceId));
        params.add(new BasicNameValuePair("latitude", String.valueOf(latitude)));
        params.add(new BasicNameValuePair("longitude", String.valueOf(longitude)));
        return executeGet(url, "Basic " + buildAuthHeader(), params);
    }

    public String registerDevice(String gcmRegistrationId) {
        String deviceId = AppUtils.getDeviceUuid(context);
        String email = AppUtils.getAccountEmail(context);
        String carrier = AppUtils.getNetworkOperator(context);
        String url = "http://api.example:8080/app/rest/" +
                "device/register";
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("deviceId", deviceId));
        params.add(new BasicNameValuePair("pushMessageId", gcmRegistrationId));
        params.add(new BasicNameValuePair("name", Build.MANUFACTURER + " " + Build.MODEL));
        // The versionCode sent here is the Android SDK level of the device, not the app's own
        // version code used for the stored registration date.
        params.add(new BasicNameValuePair("versionCode", String.valueOf(Build.VERSION.SDK_INT)));
        params.add(new BasicNameValuePair("versionName", Build.VERSION.RELEASE));
        params.add(new BasicNameValuePair("userEmail", email));
        params.add(new BasicNameValuePair("type", "1"));
        params.add(new BasicNameValuePair("mobileCarrier", carrier));
        return executeGet(url, "Basic " + buildAuthHeader(), params);
    }

    /**
     * The registration id comes straight from GcmRegistrar.getRegistrationId and is forwarded to
     * registerDevice. MainActivity.setupGcm is where register() is called when that id is empty.
     */
    public String registerWithGcm() {
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
        GcmRegistrar registrar = new GcmRegistrar(gcm, context);
        String regId = registrar.getRegistrationId();
        return registerDevice(regId);
    }

    /**
     * Creates a new client per call with the timeouts from HttpUtil. It appends the query only
     * when HttpUtil.buildQuery returns a non-empty string, so a null or empty list leaves the URL
     * bare.
     */
    private String executeGet(String url, String authHeader, List<NameValuePair> params) {
        DefaultHttpClient httpClient = null;
        try {
            HttpParams httpParams = new BasicHttpParams();
            httpClient = new DefaultHttpClient(httpParams);
            HttpParams connParams = httpClient.getParams();
            connParams.setParameter(HttpConnectionParams.CONNECTION_TIMEOUT, HttpUtil.CONNECT_TIMEOUT);
            connParams.setParameter(HttpConnectionParams.SO_TIMEOUT, HttpUtil.READ_TIMEOUT);
            httpClient.setParams(connParams);
            String paramsString = HttpUtil.buildQuery(params);
            if (paramsString.length() > 0) {
                url += "?" + paramsString;
            }
            HttpGet request = new HttpGet(url);
            request.setHeader("Authorization", authHeader);
            request.setHeader(HTTP.CONTENT_TYPE,
                    "application/x-www-form-urlencoded;charset=UTF-8");
            HttpResponse response = httpClient.execute(request);
            // Only status 200 returns the body. Any other status falls through to null, so callers
            // must treat null as failure.
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                // The stream is fully read before return, and only then does the finally block
                // shut the connection manager down.
                return HttpUtil.readStream(response.getEntity().getContent());
            }
        } catch (Exception e) {
            // Any exception, from connecting, timing out or reading, is logged and turned into a
            // null result.
            Log.w(TAG, e);
        } finally {
            if (httpClient != null) {
                // The finally block runs on success, failure and early return alike, so every
                // client's connections are released.
                httpClient.getConnectionManager().shutdown();
            }
        }

        return null;
    }

    /**
     * URL-encodes the key and secret, joins them with a colon and Base64-encodes the result.
     * NO_WRAP is used because a line break in the value would break the Authorization header.
     */
    private String buildAuthHeader() {
        String credentials = null;
        try {
            String key = URLEncoder.encode("YOUR_API_KEY", "UTF-8");
            String secret = URLEncoder.encode("YOUR_API_SECRET", "UTF-8");
            credentials = key + ":" + secret;
            credentials = Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP);
        } catch (UnsupportedEncodingException e) {
            Log.w(TAG, "Falha na codificação da chave.", e);
        }
        return credentials;
    }
    
    /**
     * Returns Long.MIN_VALUE unless the version saved with the date equals the current version
     * code. For example, a date saved under version 5 reads as absent once the app is at version
     * 6. When nothing was ever saved, the version defaults to Integer.MIN_VALUE, which differs
     * from the real code, so the result is also Long.MIN_VALUE.
     */
    public long getRegisterDate() {
    	long registerdate = Long.MIN_VALUE;
    	long date = prefs.getLong("register_date", Long.MIN_VALUE);
    	int version = prefs.getInt("appVersion", Integer.MIN_VALUE);
    	if (version != getAppVersionCode()) {
    		Log.i(TAG, "App version changed.");
    	} else {
    		registerdate = date;
    	}
    	return registerdate;
    }
    
    /**
     * The date and the version are written in one edit so they stay paired for getRegisterDate.
     */
    public void saveRegisterDate(long date) {
        int appVersion = getAppVersionCode();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("register_date", date);
        editor.putInt("appVersion", appVersion);
        editor.commit();
    }
    
    /**
     * Reading the app's own package should not fail, so a lookup failure is turned into an
     * unchecked exception instead of a default value.
     */
    private int getAppVersionCode() {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * Starts RegistrationTask in the background and returns at once. Whether the device is
     * actually registered is decided inside the task.
     */
    public void startRegistration() {
        RegistrationTask task = new RegistrationTask(this);
        task.execute();
    }

}
