/*
 * Stores requests that could not be sent in SharedPreferences and replays them later. The queue is
 * a JSON array string under "urls", kept in a preferences file named per user, and each entry is
 * URL-encoded. A POST entry joins the encoded URL and the encoded params with a run of seven plus
 * signs. resendPendingRequests removes each entry before resending it: GETs go to ResolveTask, and
 * POSTs run on a new thread and are queued again through saveFailedPost when executePost returns
 * null. saveUrl and removeUrl are static synchronized, so their read-modify-write cycles on the
 * list do not interleave.
 */
package core.schoox.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

import core.schoox.course_card.ResolveTask;

public class OfflineRequestQueue {
    /**
     * Execute all saved requests
     *
     * @return the number of requests sent again
     */
    public static int resendPendingRequests() {
        final Context context = Application_Schoox.getInstance();
        SchooxUtils.logDebug("EXECUTE");
        // A snapshot of the list; entries removed inside the loop don't change this iteration.
        ArrayList<String> urls = getUrls();
        int urlsDealt = 0;
        // resend all saved urls
        if (urls != null && urls.size() != 0) {
            SchooxUtils.logDebug("EXECUTE PENDING REQUESTS: size=" + urls.size());
            for (String url : urls) {
                // Entries that contain the seven-plus marker are POSTs saved by saveFailedPost;
                // all other entries are GET URLs.
                if (url.contains("+++++++")) {
                    // A limit of 2 splits only at the first run of seven pluses; for example,
                    // "a+++++++b" gives "a" and "b".
                    String[] urlArray = new String(url).split("[+]{7}", 2);
                    final String finalUrl;
                    final String postParams;
                    try {
                        // Decoding turns %XX escapes back into characters and turns '+' into a
                        // space.
                        finalUrl = URLDecoder.decode(urlArray[0], "UTF-8");
                        postParams = URLDecoder.decode(urlArray[1], "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        SchooxUtils.logError(e);
                        // A POST whose halves can't be decoded is skipped, stays in the queue and
                        // is not counted.
                        continue;
                    }
                    SchooxUtils.logDebug("I'm sending again POST:" + finalUrl);
                    // The entry is removed before the resend, so a failure, which saves it again,
                    // still leaves a single copy.
                    removeUrl(url, true);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Lets try to resend them
                            if (ApiClient.INSTANCE.executePost(context, finalUrl, 0, null, postParams, true) == null)
                                OfflineRequestQueue.saveFailedPost(finalUrl, postParams);
                        }
                    }).start();
                } else {
                    String decodedUrl = new String(url);
                    try {
                        // If decoding fails, the stored string is sent unchanged.
                        decodedUrl = URLDecoder.decode(decodedUrl, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        SchooxUtils.logError(e);
                    }
                    SchooxUtils.logDebug("I'm sending again GET:" + decodedUrl);
                    removeUrl(url, true);
                    ResolveTask task = new ResolveTask(context);
                    task.execute(decodedUrl);
                }
                // GETs and decoded POSTs are counted as soon as they are sent off, before any
                // result is known.
                urlsDealt++;
            }
        }
        return urlsDealt;
    }

    private static String getPrefsName() {
        // One preferences file per user id, so one user's queued requests are never replayed for
        // another.
        return "lostinternetV2_" + String.valueOf(SchooxUtils.getUserId());
    }

    /**
     * Get all saved requests
     *
     * @return the saved requests, or null if there are none
     */
    public static ArrayList<String> getUrls() {
        Context context = Application_Schoox.getInstance();
        ArrayList<String> urls = new ArrayList<>();
        SharedPreferences myPrefs = context.getSharedPreferences(getPrefsName(), Context.MODE_PRIVATE);
        String urlsString = myPrefs.getString("urls", "");
        // A missing key and an empty stored string both mean an empty queue, which is reported as
        // null rather than as an empty list.
        if (urlsString.equals("")) {
            return null;
        }
        try {
            JSONArray urlsArray = new JSONArray(urlsString);
            for (int i = 0; i < urlsArray.length(); i++) {
                urls.add(urlsArray.optString(i));
            }
        } catch (JSONException e) {
            SchooxUtils.logError(e);
        }
        return urls;
    }

    /**
     * Get rid of the saved request
     *
     * @param urlToBeRemoved The saved request
     * @param isEncoded      If it's encoded or not
     */
    private static synchronized void removeUrl(String urlToBeRemoved, boolean isEncoded) {
        SchooxUtils.logDebug("REMOVE FROM URLS");
        Context context = Application_Schoox.getInstance();
        urlToBeRemoved = new String(urlToBeRemoved);
        // Stored entries are encoded, so a raw value is encoded the same way before it is
        // compared.
        if (!isEncoded)
            try {
                urlToBeRemoved = URLEncoder.encode(urlToBeRemoved, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                SchooxUtils.logError(e);
            }
        ArrayList<String> urls = getUrls();
        if (urls == null)
            return;
        for (int i = 0; i < urls.size(); i++) {
            String currentUrl = urls.get(i);
            // Matching ignores case and stops at the first hit, so at most one copy is removed.
            if (currentUrl.equalsIgnoreCase(urlToBeRemoved)) {
                urls.remove(i);
                break;
            }
        }
        SharedPreferences prefs = context.getSharedPreferences(getPrefsName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        JSONArray urlsArray = new JSONArray();
        for (String url : urls) {
            urlsArray.put(url);
        }
        String urlsString = urlsArray.toString();
        // Writes the whole remaining list back: the value is first cleared and then replaced, each
        // time with apply.
        editor.putString("urls", null).apply();
        editor.putString("urls", urlsString).apply();
    }

    /**
     * Save request
     *
     * @param toBeSaved the request
     * @param isEncoded if it's encoded or not
     */
    public static synchronized void saveUrl(String toBeSaved, boolean isEncoded) {
        Context context = Application_Schoox.getInstance();
        SchooxUtils.logDebug("saved:" + toBeSaved);
        if (!isEncoded)
            try {
                toBeSaved = URLEncoder.encode(toBeSaved, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                SchooxUtils.logError(e);
            }

        SharedPreferences myPrefs = context.getSharedPreferences(getPrefsName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = myPrefs.edit();
        // A null default here means an absent key starts a fresh list.
        String todosWip = myPrefs.getString("urls", null);
        ArrayList<String> todos = new ArrayList<>();
        if (todosWip != null) {
            try {
                JSONArray jArray = new JSONArray(todosWip);
                for (int i = 0; i < jArray.length(); i++) {
                    todos.add(jArray.optString(i));
                }
            } catch (JSONException e) {
                SchooxUtils.logError(e);
            }
        }


        boolean exists = false;

        for (String todo : todos) {
            String currentUrl = todo;

            // Exact, case-sensitive match; a request that is already queued is not added again,
            // and nothing is written.
            if (currentUrl.equals(toBeSaved)) {
                exists = true;
                break;
            }
        }
        if (!exists) {
            todos.add(toBeSaved);
            JSONArray jsArray = new JSONArray();
            for (int i = 0; i < todos.size(); i++) {
                jsArray.put(todos.get(i));
            }
            prefsEditor.putString("urls", jsArray.toString());
            prefsEditor.apply();
        }

        // apply updates the in-memory preferences at once, so this read already shows the new
        // list.
        SchooxUtils.logDebug("SAVED NOW" + myPrefs.getString("urls", ""));
    }

    /**
     * Each half is encoded separately, and the two are joined by the seven-plus marker that
     * resendPendingRequests splits on; the result is saved as already encoded.
     */
    public static void saveFailedPost(String finalUrl, String postParams) {
        finalUrl = new String(finalUrl);
        try {
            finalUrl = URLEncoder.encode(finalUrl, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            SchooxUtils.logError(e);
        }
        try {
            postParams = URLEncoder.encode(postParams, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            SchooxUtils.logError(e);
        }
        // Both halves have their '+' characters escaped, but spaces become '+', so the params may
        // hold further runs of pluses; the resend splits at the first run only.
        String fullUrl = finalUrl + "+++++++" + postParams;
        OfflineRequestQueue.saveUrl(fullUrl, true);
    }
}
