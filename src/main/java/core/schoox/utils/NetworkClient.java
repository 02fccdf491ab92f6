package core.schoox.utils;

import android.content.Context;

import java.util.HashMap;

/**
 * Requests to the platform's server for callers that hold an activity or any other context; the
 * requests themselves are made by ApiClient (headers, token refresh, logging).
 */
public enum NetworkClient {
  INSTANCE;

  /**
   * GET request; returns the response body, or null when the request fails.
   */
  public String getRequest(Context context, String url, boolean auth) {
    Context appContext = context != null ? context.getApplicationContext() : Application_Schoox.getInstance();
    return ApiClient.INSTANCE.executeGet(appContext, url, auth);
  }

  /**
   * POST request: type 0 sends data as JSON, any other type sends map as a form. Returns the
   * response body, or null when the request fails.
   */
  public String postRequest(Context context, String url, int type, HashMap<String, String> map, String data, boolean auth) {
    Context appContext = context != null ? context.getApplicationContext() : Application_Schoox.getInstance();
    return ApiClient.INSTANCE.executePost(appContext, url, type, map, data, auth);
  }
}
