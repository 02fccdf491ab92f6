/*
 * Sends the app's HTTP calls to its back end through one shared OkHttpClient, which is built on
 * first use and held by the single enum constant. Requests carry device, version and login-way
 * headers from getCommonHeaders, and authorized ones also carry a Bearer header built from the
 * stored JWT. executeGet and executePost, to which most of the wrapper methods forward, handle a
 * 401 by calling refreshToken and then retrying once with a rebuilt request. If the refresh fails
 * they may clear user data and return to the home screen. login and refreshToken both post form
 * fields to the token URL and save the returned token pair in the auth preferences. The static
 * SchooxUtils.enabled flag marks a logged-out state in which authorized GETs and POSTs return null
 * at once.
 */
package core.schoox.utils;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import core.schoox.HomeNavigator;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;

/**
 * A single-constant enum serves as the process-wide instance, so its two fields are instance state
 * shared by every caller.
 */
public enum ApiClient {
  INSTANCE;

  /**
   * Media type for raw JSON bodies, used by postJson, revokeTokens and type-0 posts in
   * executePost.
   */
  private static final MediaType jsonMediaType = MediaType.parse("application/json; charset=utf-8");

  /**
   * Maps the stored login-way number to the label sent in the Mobile-Login-Way header. Way 5,
   * which getLoginParams treats as auto SAML, has no case here and is reported as "other", like
   * any unknown number.
   */
  public static String getLoginMethod() {
    switch (SchooxUtils.getLoginWay(Application_Schoox.getInstance())) {
      case 0:
        return "password";
      case 1:
        return "sso";
      case 2:
        return "hotschedules";
      case 3:
        return "facebook";
      case 6:
        return "google";
      case 4:
        return "autosso";
      default:
        return "other";
    }

  }

  /**
   * Form fields for the refresh grant. The refresh token is read from storage at call time, so it
   * is whatever login or the previous refresh last saved.
   */
  public static HashMap<String, String> getRefreshParams(Context context) {
    HashMap<String, String> map = new HashMap<>();
    map.put("grant_type", "refresh_token");
    map.put("refresh_token", SchooxUtils.getJwtRefresh(context));
    return map;
  }

  /**
   * onStarted is called before the task runs. After it finishes, onFinished is called first, then
   * exactly one of onSuccess or onError.
   */
  public interface RequestCallback {
    public void onStarted();

    public void onFinished();

    public void onSuccess(JSONObject response);

    public void onError(String error);
  }

  /**
   * This base doInBackground returns null, which onPostExecute routes to onError(null). An
   * override of doInBackground decides which string reaches onPostExecute.
   */
  public static class RequestTask extends AsyncTask<Void, Void, String> {

    private RequestCallback callback;

    public RequestTask(RequestCallback callback) {
      this.callback = callback;
    }

    @Override
    protected String doInBackground(Void... params) {
      return null;
    }

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      callback.onStarted();
    }

    @Override
    protected void onPostExecute(String response) {
      // A non-null response is parsed as a JSON object, and an empty string becomes an empty
      // object rather than an error. Unparsable text, such as "OK", reaches onError with the raw
      // text, and null reaches onError(null).
      super.onPostExecute(response);
      callback.onFinished();
      if (response != null) {
        try {
          JSONObject jSoNobject = null;
          if (!response.isEmpty()) jSoNobject = new JSONObject(response);
          else jSoNobject = new JSONObject();
          callback.onSuccess(jSoNobject);
        } catch (JSONException e) {
          SchooxUtils.logError(e);
          callback.onError(response);
        }
      } else {
        callback.onError(response);
      }
    }
  }

  /**
   * Built by getHttpClient on first use and returned on every later call.
   */
  private OkHttpClient httpClient = null;
  /**
   * Set at the start of executeGet and executePost and read back only to log elapsed seconds.
   */
  private long lastRequestTime;

  /**
   * Common device headers plus the Bearer Authorization header.
   */
  public static HashMap<String, String> getAuthHeaders(Context context) {
    return ApiClient.buildHeaders(context, false);
  }

  /**
   * With refresh true the Authorization header is left out, so only the common headers are
   * returned, as the token endpoint calls need.
   */
  public static HashMap<String, String> buildHeaders(Context context, boolean refresh) {
    HashMap<String, String> headers = new HashMap<>();
    headers.putAll(ApiClient.getCommonHeaders());
    if (!refresh) headers.putAll(ApiClient.getAuthorizationHeader(context));
    return headers;
  }


  /**
   * Posts the stored refresh token as form fields to the token URL, with the common headers but no
   * Bearer header. A reply holding both token and refresh_token saves both, and later buildRequest
   * calls then pick up the new bearer. Any other reply, a non-JSON body or any exception gives
   * false, and the callers then treat the session as lost.
   */
  private boolean refreshToken(Context context) {
    SchooxUtils.logDebug("ServiceREFRESHINGTOKEN:START");
    String url = SchooxUtils.tokenUrl;
    try {
      FormBody.Builder formBuilder = new FormBody.Builder();

      // Each map entry becomes one form field.
      for (Map.Entry<String, String> entry : getRefreshParams(context).entrySet()) {
        formBuilder.add(entry.getKey(), entry.getValue());
      }
      FormBody formBody = formBuilder.build();

      final Request.Builder b = new Request.Builder().url(url);
      addHeaders(b, getCommonHeaders());
      b.addHeader("Accept", "application/json");
      b.addHeader("Content-type", "application/json");
      b.post(formBody);
      final Request request1 = b.build();

      Response response = FirebasePerfOkHttpClient.execute(getHttpClient().newCall(request1));
      // string() reads the whole body and closes it.
      String ret = response.body().string();
      if (ret != null) {
        JSONObject json = new JSONObject(ret);
        // Both keys must be present. A reply with only a token counts as a failure and saves
        // nothing.
        if (json.has("token") && json.has("refresh_token")) {
          // apply writes to disk asynchronously, but SharedPreferences update their in-memory
          // values at once, so the retry that follows reads the new token.
          SchooxUtils
              .getAuthPrefs(context)
              .edit()
              .putString("jwttoken", json.getString("token"))
              .apply();
          SchooxUtils

              .getAuthPrefs(context)
              .edit()
              .putString("jwtrefresh", json.getString("refresh_token"))
              .apply();

          SchooxUtils.logDebug("ServiceREFRESHINGTOKEN:REFRESHED");
          return true;
        } else {
          SchooxUtils.logDebug("ServiceREFRESHINGTOKEN:FAILED(1)");
          return false;
        }
      } else {
        SchooxUtils.logDebug("ServiceREFRESHINGTOKEN:FAILED(2)");
        return false;
      }
    } catch (IOException ex) {
      SchooxUtils.logError(ex);
      SchooxUtils.logDebug("ServiceREFRESHINGTOKEN:FAILED(3)");
      return false;
    } catch (Exception ex) {
      SchooxUtils.logError(ex);
      SchooxUtils.logDebug("ServiceREFRESHINGTOKEN:FAILED(4)");
      return false;
    }
  }

  /**
   * addHeader appends rather than replaces, so a key already set on the builder is sent once more
   * with the new value.
   */
  public static void addHeaders(Request.Builder builder, HashMap<String, String> map) {
    for (final String key : map.keySet()) {
      builder.addHeader(key, map.get(key));
    }
  }

  /**
   * Serializes the request body for debug logging by writing a copy into an okio Buffer and
   * reading it back as UTF-8. An IOException logs the fixed text instead.
   */
  private static String bodyToString(final Request request) {
    try {
      final Request copy = request.newBuilder().build();
      final Buffer buffer = new Buffer();
      copy.body().writeTo(buffer);
      return buffer.readUtf8();
    } catch (final IOException e) {
      return "did not work";
    }
  }

  /**
   * Builds a new request on each call, so a retry after a token refresh picks up the newly stored
   * token. With auth the Bearer header goes first, then the common headers and the JSON Accept and
   * Content-type pair. A null body leaves the method as GET, and any other body makes it a POST.
   */
  private Request buildRequest(
      Context context, String url, boolean auth, RequestBody requestBody) {
    final Request.Builder b = new Request.Builder().url(url);
    if (auth) {
      addHeaders(b, getAuthorizationHeader(context));
    }

    addHeaders(b, getCommonHeaders());
    b.addHeader("Accept", "application/json");
    b.addHeader("Content-type", "application/json");
    if (requestBody != null) b.post(requestBody);
    final Request request = b.build();
    return request;
  }

  private void handleLoginFailure(Context context) {
    // Setting enabled marks the session as logged out, so later authorized calls in executeGet and
    // executePost return null without touching the network.
    SchooxUtils.enabled = true;
    SchooxUtils.clearUserData(context);
    Bundle args = new Bundle();
    args.putBoolean("showloginfailed", true);
    // The showloginfailed flag is passed to the home screen restarted from the application.
    HomeNavigator.startFromApplication(Application_Schoox.getInstance(), args);
  }

  /**
   * The token is read at call time. Whatever getJwtToken returns is appended after "Bearer ".
   */
  public static HashMap<String, String> getAuthorizationHeader(Context context) {
    HashMap<String, String> map = new HashMap<>();
    map.put("Authorization", "Bearer " + SchooxUtils.getJwtToken(context));
    return map;
  }

  /**
   * Rebuilt on each call from package info, build properties and stored prefs, so a change in
   * login way or user id shows up in the next request.
   */
  public static HashMap<String, String> getCommonHeaders() {
    HashMap<String, String> map = new HashMap<>();

    map.put("Mobile-OS", "Android");

    String versionName = "";

    try {
      PackageInfo pInfo =
          Application_Schoox.getInstance()
              .getPackageManager()
              .getPackageInfo(Application_Schoox.getInstance().getPackageName(), 0);

      // If the package lookup fails, versionName stays "" and both the Mobile-Version header and
      // the version part of Mobile-Info are sent empty.
      versionName = pInfo.versionName;

    } catch (PackageManager.NameNotFoundException e) {
      SchooxUtils.logError(e);
    }

    map.put("Mobile-Version", versionName);

    String mobileInfo = "";
    mobileInfo += "Android " + android.os.Build.VERSION.RELEASE;
    mobileInfo += "/" + Build.MANUFACTURER + " " + Build.PRODUCT + " " + Build.MODEL;
    mobileInfo += "/App Version " + versionName;
    mobileInfo += "/Brand " + SchooxUtils.getAppLabel(Application_Schoox.getInstance());

    try {
      // URL-encoded, so a string like "Android R/M P X/App Version V/Brand B" is sent with each
      // space as + and each slash as %2F.
      map.put("Mobile-Info", URLEncoder.encode(mobileInfo, "UTF-8"));
    } catch (UnsupportedEncodingException e1) {
      map.put("Mobile-Info", "Unsupported");
    }

    map.put("Mobile-Brand", SchooxUtils.getBrandName(Application_Schoox.getInstance()));
    // "0" is sent when no user id is stored.
    map.put(
        "User-ID",
        SchooxUtils.getAuthPrefs(Application_Schoox.getInstance()).getString("userid", "0"));
    map.put("Mobile-Login-Way", getLoginMethod());
    return map;
  }

  /**
   * Builds the token-grant form fields for the stored login way, reading each credential from the
   * auth prefs with "" when it is absent. The grant type is also recorded as a Crashlytics custom
   * key. Way 5 sends grant_type sso with the auto SAML token, while Crashlytics records autosaml.
   * A way with no case returns an empty map and leaves the key unchanged.
   */
  public static HashMap<String, String> getLoginParams(final Context context) {

    HashMap<String, String> map = new HashMap<>();
    final int loginWay = SchooxUtils.getLoginWay(context);
    FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
    switch (loginWay) {
      case 0:
        map.put("grant_type", "password");
        crashlytics.setCustomKey("grant_type", "password");
        map.put("username", SchooxUtils.getAuthPrefs(context).getString("email", ""));
        map.put("password", SchooxUtils.getAuthPrefs(context).getString("password", ""));
        break;

      case 1:
        map.put("grant_type", "sso");
        crashlytics.setCustomKey("grant_type", "sso");
        map.put("token", SchooxUtils.getAuthPrefs(context).getString("ssotoken", ""));
        break;

      case 5:
        map.put("grant_type", "sso");
        crashlytics.setCustomKey("grant_type", "autosaml");
        map.put("token", SchooxUtils.getAuthPrefs(context).getString("autosamltoken", ""));
        break;

      case 2:
        map.put("grant_type", "hotschedules");
        crashlytics.setCustomKey("grant_type", "hotschedules");
        map.put("hs_code", SchooxUtils.getAuthPrefs(context).getString("hs_code", ""));
        break;

      case 3:
        map.put("grant_type", "facebook");
        crashlytics.setCustomKey("grant_type", "facebook");
        map.put("facebook_token", SchooxUtils.getAuthPrefs(context).getString("facebooktoken", ""));
        break;

      case 6:
        map.put("grant_type", "google");
        crashlytics.setCustomKey("grant_type", "google");
        map.put("google_token", SchooxUtils.getAuthPrefs(context).getString("googletoken", ""));
        break;

      case 4:
        map.put("grant_type", "autosso");
        crashlytics.setCustomKey("grant_type", "autosso");
        map.put("token", SchooxUtils.getAuthPrefs(context).getString("autossotoken", ""));
        map.put("academyId", SchooxUtils.getAuthPrefs(context).getString("autossoacademyid", ""));
        break;
    }

    return map;
  }

  /**
   * Posts the JSON string with only Content-Type, engineTenantName and Authorization, taken from
   * SchooxUtils.getAuthHeaders. No device headers are added and there is no 401 retry, so the body
   * is returned whatever the status. Any exception yields null.
   */
  public String postJson(String url, String postData) {
    SchooxUtils.logDebug("ServiceURL:" + url);
    try {

      final RequestBody requestBody = RequestBody.create(jsonMediaType, postData);

      HashMap<String, String> headers = SchooxUtils.getAuthHeaders();

      Request request1 =
          new Request.Builder()
              .url(url)
              .post(requestBody)
              .addHeader("Content-Type", "application/json")
              .addHeader("engineTenantName", headers.get("engineTenantName"))
              .addHeader("Authorization", headers.get("Authorization"))
              .build();

      SchooxUtils.logDebug("ServiceREQUEST:" + bodyToString(request1));

      // A response with a body returns it as text, even for an error status.
      Response response = FirebasePerfOkHttpClient.execute(getHttpClient().newCall(request1));
      if (response.body() != null) {
        String ret = response.body().string();
        SchooxUtils.logDebug("ServiceRESPONSE:" + ret);
        return ret;
      } else return null;

    } catch (final Exception e) {
      SchooxUtils.logError(e);
      return null;
    }
  }

  /**
   * Sends the token pair as a JSON body with DELETE to the token URL, with common headers only and
   * no Bearer header. Returns true only for status 200. A JSON build error or a network exception
   * returns false.
   */
  public boolean revokeTokens(String token, String refresh) {
    Request.Builder b = new Request.Builder().url(SchooxUtils.tokenUrl);
    addHeaders(b, getCommonHeaders());
    b.addHeader("Accept", "application/json");
    b.addHeader("Content-type", "application/json");

    JSONObject object = new JSONObject();
    try {
      object.put("token", token);
      object.put("refresh_token", refresh);
    } catch (JSONException e) {
      SchooxUtils.logError(e);
      return false;
    }

    String postJson = object.toString();
    RequestBody requestBody = RequestBody.create(jsonMediaType, postJson);
    b.delete(requestBody);

    Request request = b.build();

    Response response = null;
    try {
      response = FirebasePerfOkHttpClient.execute(getHttpClient().newCall(request));
    } catch (Exception e) {
      SchooxUtils.logError(e);
      return false;
    }
    boolean returning = response.code() == 200;
    // The response is closed here because its body is never read.
    response.close();
    SchooxUtils.logDebug("ServiceREVOKETOKENS:" + returning);
    return returning;
  }

  /**
   * Posts the login-way fields from getLoginParams to the token URL and stores the returned token
   * pair the same way refreshToken does. Returns false when either token is missing or on an IO or
   * JSON error.
   */
  public boolean login(Context context) {


    String url = SchooxUtils.tokenUrl;
    SchooxUtils.logDebug("ServiceURL:" + url);

    FormBody.Builder formBuilder = new FormBody.Builder();

    for (Map.Entry<String, String> entry : getLoginParams(context).entrySet()) {
      formBuilder.add(entry.getKey(), entry.getValue());
    }

    FormBody formBody = formBuilder.build();

    Request.Builder b1 = new Request.Builder().url(url);
    b1.addHeader("Accept", "application/json");
    b1.addHeader("Content-type", "application/json");
    addHeaders(b1, getCommonHeaders());

    b1.post(formBody);
    Request request1 = b1.build();

    try {

      Response response = FirebasePerfOkHttpClient.execute(getHttpClient().newCall(request1));
      String ret = response.body().string();

      if (ret != null) {
        // A body containing "please wait", in any letter case, is thrown as an unchecked
        // exception. Neither catch clause below handles it, so it reaches the caller instead of
        // turning into false.
        if (ret.toLowerCase().contains("please wait")) {
          throw new RuntimeException("deploying");
        }
        JSONObject json = new JSONObject(ret);
        if (json.has("token") && json.has("refresh_token")) {
          SchooxUtils.getAuthPrefs(context)
              .edit()
              .putString("jwttoken", json.getString("token"))
              .apply();
          SchooxUtils.getAuthPrefs(context)
              .edit()
              .putString("jwtrefresh", json.getString("refresh_token"))
              .apply();
          SchooxUtils.logDebug("ServiceLOGIN:SUCCESS");
          // Clearing enabled lets authorized calls in executeGet and executePost run again.
          SchooxUtils.enabled = false;
          return true;
        } else {
          return false;
        }
      } else {
        return false;
      }
    } catch (final IOException ex) {
      SchooxUtils.logError(ex);
      return false;
    } catch (JSONException e) {
      SchooxUtils.logError(e);
      return false;
    }
  }

  public String getRequest(Application appContext, String url, boolean auth) {

    // A null appContext falls back to the application singleton, and the application context is
    // always what gets passed on.
    appContext = appContext != null ? appContext : Application_Schoox.getInstance();

    return executeGet(appContext.getApplicationContext(), url, auth);
  }

  public String executeGet(Context context, String url, boolean auth) {

    SchooxUtils.logDebug("ServiceURL:" + url);

    // Only authorized calls are stopped while logged out, and unauthenticated GETs still go out.
    if (SchooxUtils.enabled && auth) {
      SchooxUtils.logDebug("User is already logged out.. aborting request");
      return null;
    }

    this.lastRequestTime = System.currentTimeMillis();
    try {

      Request request = buildRequest(context, url.replace("http:", "https:"), auth, null);
      Response response = FirebasePerfOkHttpClient.execute(getHttpClient().newCall(request));

      int code = response.code();
      // On 401 the token is refreshed and the request is sent once more. The retry's status is not
      // checked, and code keeps the first status, which is the value the log below reports.
      if (code == 401) {
        boolean refreshed = refreshToken(context);
        if (!refreshed) {
          // handleLoginFailure runs only if not already logged out, so several requests failing
          // together clear data and navigate only once.
          if (!SchooxUtils.enabled) {
            handleLoginFailure(context);
          }
          return null;
        } else {
          // The first response is closed before the retry so that its connection is released.
          response.close();
          Request request1 = buildRequest(context, url.replace("http:", "https:"), auth, null);
          response = FirebasePerfOkHttpClient.execute(getHttpClient().newCall(request1));
          SchooxUtils.logDebug("REFRESH Reponse " + response + " request: " + request1.toString());
        }
      }

      String ret;
      if (code != 200) {
        SchooxUtils.logDebug("ServicePROBLEM: " + code + " - " + response.message());
      }

      SchooxUtils.logDebug(
          "ServiceTIME:" + ((System.currentTimeMillis() - lastRequestTime) / 1000.0) + "s");
      ret = response.body().string();
      SchooxUtils.logDebug("ServiceRESPONSE:" + ret);
      return ret;
    } catch (IOException ex) {
      SchooxUtils.logError(ex);
      return null;
    } catch (final Exception ex) {

      SchooxUtils.logError(ex);
      return null;
    }
  }

  public String postRequest(
      Application appContext,
      final String urlString,
      final int type,
      final HashMap<String, String> map,
      String data,
      boolean auth) {

    // Forwards with the application context of appContext.
    return executePost(appContext.getApplicationContext(), urlString, type, map, data, auth);
  }

  /**
   * For type 0, data is sent as the JSON body, or as an empty body with no media type when data is
   * null, so the call stays a POST. Any other type sends map as form fields, and map must then be
   * non-null. The guards, https rewrite and return rules match executeGet.
   */
  public String executePost(
      Context context,
      String url,
      int type,
      HashMap<String, String> map,
      String data,
      boolean auth) {

    SchooxUtils.logDebug("ServiceURL:" + url);

    if (SchooxUtils.enabled && auth) {
      SchooxUtils.logDebug("User is already logged out.. abording request");
      return null;
    }

    this.lastRequestTime = System.currentTimeMillis();
    try {

      final RequestBody requestBody;
      if (type == 0) { // post json
        if (data != null) {
          requestBody = RequestBody.create(jsonMediaType, data);
        } else {
          requestBody = RequestBody.create(null, new byte[0]);
        }

      } else {
        final FormBody.Builder formBuilder = new FormBody.Builder();

        for (Map.Entry<String, String> entry : map.entrySet()) {
          formBuilder.add(entry.getKey(), entry.getValue());
        }

        requestBody = formBuilder.build();
      }

      Request request1 = buildRequest(context, url.replace("http:", "https:"), auth, requestBody);

      SchooxUtils.logDebug("ServiceREQUEST:" + bodyToString(request1));

      Response response = FirebasePerfOkHttpClient.execute(getHttpClient().newCall(request1));

      int code = response.code();
      // On 401 the token is refreshed and the POST is sent once more. Unlike executeGet, a failed
      // refresh here calls handleLoginFailure without checking enabled first.
      if (code == 401) {
        boolean refreshed = refreshToken(context);
        if (!refreshed) {
          handleLoginFailure(context);
          return null;
        } else {

          // The body is rebuilt by the same type rules, and the request is rebuilt through
          // buildRequest so the retry carries the refreshed token.
          final RequestBody requestBody1;
          if (type == 0) { // post json
            if (data != null) {
              requestBody1 = RequestBody.create(jsonMediaType, data);
            } else {
              requestBody1 = RequestBody.create(null, new byte[0]);
            }
          } else {
            final FormBody.Builder formBuilder = new FormBody.Builder();

            for (Map.Entry<String, String> entry : map.entrySet()) {
              formBuilder.add(entry.getKey(), entry.getValue());
            }

            requestBody1 = formBuilder.build();
          }

          response.close();
          Request request2 = buildRequest(context, url.replace("http:", "https:"), auth, requestBody1);

          SchooxUtils.logDebug("ServiceREQUEST:" + bodyToString(request2));

          response = FirebasePerfOkHttpClient.execute(getHttpClient().newCall(request2));
        }
      }

      String ret;
      if (code != 200) {
        SchooxUtils.logDebug("ServicePROBLEM:" + code + " - " + response.message());
      }
      SchooxUtils.logDebug(
          "ServiceTIME:" + ((System.currentTimeMillis() - lastRequestTime) / 1000.0) + "s");
      ret = response.body().string();
      SchooxUtils.logDebug("ServiceRESPONSE:" + ret);
      return ret;
    } catch (final Exception ex) {
      SchooxUtils.logError(ex);
      return null;
    }
  }

  /** GET request (see executeGet). */
  public String fetch(Context context, String url, boolean auth) {
    return executeGet(context, url, auth);
  }

  /** GET request (see executeGet). */
  public String get(Context context, String url, boolean auth) {
    return executeGet(context, url, auth);
  }

  /** GET request (see executeGet). */
  public String getResponse(Context context, String url, boolean auth) {
    return executeGet(context, url, auth);
  }

  /** GET request (see executeGet). */
  public String executeGetRequest(Context context, String url, boolean auth) {
    return executeGet(context, url, auth);
  }

  /** POST request (see executePost). */
  public String request(
      Context context, String url, int type, HashMap<String, String> map, String data, boolean auth) {
    return executePost(context, url, type, map, data, auth);
  }

  /** POST request (see executePost). */
  public String sendRequest(
      Context context, String url, int type, Map<String, String> map, String data, boolean auth) {
    // The map is copied into a HashMap for executePost, and null stays null.
    return executePost(context, url, type, map != null ? new HashMap<>(map) : null, data, auth);
  }

  /** POST request (see executePost). */
  public String performRequest(
      Context context, String url, int type, HashMap<String, String> map, String data, boolean auth) {
    return executePost(context, url, type, map, data, auth);
  }

  /** POST request (see executePost). */
  public String fetchWithParams(
      Context context, String url, int type, HashMap<String, String> map, String data, boolean auth) {
    return executePost(context, url, type, map, data, auth);
  }

  /**
   * Form POST whose fields may also hold lists: each value of arrays goes as "key[index]", the
   * form a PHP server reads as an array.
   */
  public String executeRequest(
      Context context,
      String url,
      int type,
      HashMap<String, String> map,
      HashMap<String, String[]> arrays,
      boolean auth) {
    // Plain fields are copied first. An array entry tags → {"a","b"} then adds tags[0]=a and
    // tags[1]=b and would overwrite a plain field of the same name. Null arrays are skipped. data
    // is passed as null, so with type 0 these fields are ignored and an empty body is sent.
    HashMap<String, String> fields = new HashMap<>();
    if (map != null) fields.putAll(map);
    if (arrays != null) {
      for (Map.Entry<String, String[]> entry : arrays.entrySet()) {
        String[] values = entry.getValue();
        if (values == null) continue;
        for (int i = 0; i < values.length; i++) {
          fields.put(entry.getKey() + "[" + i + "]", values[i]);
        }
      }
    }
    return executePost(context, url, type, fields, null, auth);
  }

  /**
   * Deletes any existing file at inLocalFile, creates it empty, then streams a plain GET body into
   * it in 5120-byte chunks. No auth or common headers are added to this request. Returns the path
   * on success, or null on a status outside 200–299 or on any exception, in which case the empty
   * or partly written file stays on disk.
   */
  public String downloadFile(
      Application_Schoox appContext, final String url, final String inLocalFile) {
    int BUFFER = 5120;
    try {
      File file = new File(inLocalFile);
      if (file.exists()) {
        file.delete();
      }
      file.createNewFile();

      Request request1 = new Request.Builder().url(url).build();

      Response response = FirebasePerfOkHttpClient.execute(getHttpClient().newCall(request1));
      try {
        if (!response.isSuccessful()) {
          return null;
        }

        InputStream is = response.body().byteStream();

        BufferedInputStream bis = new BufferedInputStream(is, BUFFER);
        FileOutputStream fileoutput = new FileOutputStream(file);
        BufferedOutputStream fos = new BufferedOutputStream(fileoutput);
        byte[] data = new byte[BUFFER];
        int read;

        try {
          while ((read = bis.read(data)) != -1) {
            fos.write(data, 0, read);
          }
          fos.flush();
        } finally {
          fos.close();
          bis.close();
        }
      } finally {
        // The body is closed in this finally block, so the early return on a failed status also
        // releases it.
        response.body().close();
      }
      return inLocalFile;
    } catch (Exception e) {
      SchooxUtils.logError(e);
      return null;
    }
  }

  /**
   * POSTs map as a JSON object with engineTenantName and Authorization headers, then rewrites the
   * reply's legacyData string and writes it to courseFilePath + courseFileName. The two parts are
   * joined directly, so courseFilePath needs its trailing separator. Returns {"filePath":
   * courseFilePath} on success, or null on a missing body or any exception.
   */
  public String downloadCourseFile(
      final String urlString,
      final String courseFilePath,
      final String courseFileName,
      HashMap<String, String> map) {
    SchooxUtils.logDebug("ServiceURL:" + urlString);

    try {
      File file = new File(courseFilePath + courseFileName);

      if (file.exists()) {
        if (file.delete()) {
          file.createNewFile();
        }
      } else {
        file.createNewFile();
      }

      final FormBody.Builder formBuilder = new FormBody.Builder();
      for (String key : map.keySet()) {
        formBuilder.add(key, map.get(key));
      }
      RequestBody requestBody =
          RequestBody.create(MediaType.parse("application/json"), new JSONObject(map).toString());
      HashMap<String, String> headers = SchooxUtils.getAuthHeaders();

      final Request request =
          new Request.Builder()
              .url(urlString)
              .method("POST", requestBody)
              .addHeader("Content-Type", "application/json")
              .addHeader("engineTenantName", headers.get("engineTenantName"))
              .addHeader("Authorization", headers.get("Authorization"))
              .build();

      Response response = FirebasePerfOkHttpClient.execute(getHttpClient().newCall(request));
      SchooxUtils.logDebug("ServiceREQUEST:" + bodyToString(request));
      if (response.body() != null) {

        JSONObject json = new JSONObject(response.body().string());
        SchooxUtils.logDebug("ServiceRESPONSE:" + json.toString());
        // A missing legacyData gives "" and so an empty file. The full customization-script line
        // is blanked first, because the second replace would otherwise rewrite the placeholder
        // inside it and the first replace would no longer match.
        String jsonString =
            json.optString("legacyData")
                .replace(
                    "RSCP_CFG.clientCustomizationScript = '{rscpRelativePathToCourseFromPlayer}/courseCustomization.js';",
                    "RSCP_CFG.clientCustomizationScript = '';")
                .replace("{rscpRelativePathToCourseFromPlayer}", courseFilePath);

        FileOutputStream fout = new FileOutputStream(file, true);
        OutputStreamWriter fout1 = new OutputStreamWriter(fout);
        fout1.write(jsonString);
        fout1.close();

        response.body().close();

        SchooxUtils.logDebug(courseFilePath);
        return "{\"filePath\":\"" + courseFilePath + "\"}";
      } else return null;

    } catch (final Exception ex) {
      SchooxUtils.logError(ex);
      return null;
    }
  }

  /**
   * Streams an authorized GET into courseFilePath + fileName in 1024-byte reads, overwriting any
   * existing content. A non-200 status is only logged, but HttpURLConnection.getInputStream throws
   * for status 400 and above. Failures return "" rather than null, unlike the other download
   * methods.
   */
  public String downloadToPath(
      final String urlZip, final String courseFilePath, final String fileName) {
    SchooxUtils.logDebug("ServiceURL:" + urlZip);
    int count;
    try {
      URL url = new URL(urlZip);
      HttpURLConnection urlConnection =
          (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
      urlConnection.setRequestMethod("GET");
      urlConnection.setRequestProperty("Content-type", "application/json");

      HashMap<String, String> headers = SchooxUtils.getAuthHeaders();

      for (String key : headers.keySet()) {
        urlConnection.setRequestProperty(key, headers.get(key));
      }

      urlConnection.connect();

      if (urlConnection.getResponseCode() != 200) {
        SchooxUtils.logDebug(
            "Server returned HTTP "
                + urlConnection.getResponseCode()
                + " "
                + urlConnection.getResponseMessage());
      }

      File file1 = new File(courseFilePath + fileName);
      if (!file1.exists()) {
        file1.createNewFile();
      }

      FileOutputStream fout = new FileOutputStream(file1);
      byte data[] = new byte[1024];
      InputStream inputStream = null;
      try {
        inputStream = urlConnection.getInputStream();

        while ((count = inputStream.read(data)) != -1) {
          fout.write(data, 0, count);
        }
      } finally {
        fout.close();
        if (inputStream != null) inputStream.close();

        urlConnection.disconnect();
      }

      SchooxUtils.logDebug("Download scorm player");
      return courseFilePath + fileName;
    } catch (final Exception ex) {
      SchooxUtils.logError(ex);
      return "";
    }
  }

  /**
   * Builds the client once with 60-second connect, write and read timeouts and an AuthInterceptor,
   * then returns that same instance. Which branch runs depends on whether mobileApiUrl contains
   * "192.168.1" at the first call, and a later change of URL does not rebuild the client. If setup
   * in the first branch throws, null is returned and httpClient stays null, so the next call tries
   * the build again.
   */
  OkHttpClient getHttpClient() {

    if (httpClient == null) {
      if (SchooxUtils.mobileApiUrl.contains("192.168.1")) {
        SSLContext sslcontext = null;
        try {
          sslcontext = SSLContext.getInstance("SSL");
        } catch (NoSuchAlgorithmException e) {
          SchooxUtils.logError(e);
          return null;
        }
        final TrustManager[] trustManager =
            new TrustManager[] {
                new X509TrustManager() {
                  @Override
                  public void checkClientTrusted(final X509Certificate[] chain, final String authType)
                      throws CertificateException {
                  }

                  @Override
                  public void checkServerTrusted(final X509Certificate[] chain, final String authType)
                      throws CertificateException {
                  }

                  @Override
                  public X509Certificate[] getAcceptedIssuers() {
                    return new X509Certificate[0];
                  }
                }
            };

        try {
          sslcontext.init(null, trustManager, new SecureRandom());
        } catch (KeyManagementException e) {
          SchooxUtils.logError(e);
          return null;
        }
        SSLSocketFactory sslSocketFactory = sslcontext.getSocketFactory();

        OkHttpClient.Builder b = new OkHttpClient.Builder();
        TimeUnit unit = TimeUnit.SECONDS;
        httpClient =
            b
                .connectTimeout(60, unit)
                .writeTimeout(60, unit)
                .readTimeout(60, unit)
                .hostnameVerifier(
                    new HostnameVerifier() {
                      @Override
                      public boolean verify(final String hostname, final SSLSession session) {
                        return true;
                      }
                    })
                .sslSocketFactory(sslSocketFactory, (X509TrustManager) trustManager[0])
                .addInterceptor(new AuthInterceptor())
                .build();

      } else {
        OkHttpClient.Builder b = new OkHttpClient.Builder();
        TimeUnit unit = TimeUnit.SECONDS;
        httpClient = b.connectTimeout(60, unit).writeTimeout(60, unit).readTimeout(60, unit).addInterceptor(new AuthInterceptor()).build();
      }
    }
    return this.httpClient;
  }
}
