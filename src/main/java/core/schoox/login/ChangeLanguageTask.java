/*
 * Asks the server, in the background, to switch the session language to the given Language's id.
 * On the main thread it then reads the JSON reply and calls onSuccess only when its result field
 * is the string success. A null reply, any other result or unparseable JSON all lead to onFailure.
 */
package core.schoox.login;

import android.os.AsyncTask;

import core.schoox.utils.Application_Schoox;
import core.schoox.utils.Utils;
import core.schoox.utils.ApiClient;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeLanguageTask extends AsyncTask<String, String, String> {

    private final LanguageChangeListener listener;
    private final Language language;

    public ChangeLanguageTask(LanguageChangeListener listener, Language language) {
        this.listener = listener;
        this.language = language;
    }

    @Override
    protected String doInBackground(String... params) {
        String url = Utils.mobileApiUrl + "login/changelanguagescript.php?lang=" + language.getId();
        return ApiClient.INSTANCE.getResponse(Application_Schoox.getInstance(), url, true);
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        // With no listener the reply is neither parsed nor reported.
        if (listener == null) {
            return;
        }
        try {
            if (result != null) {

                JSONObject jobj = new JSONObject(result);

                // optString returns an empty string for a missing key, so the null check never
                // fails and the equals test alone decides.
                if (jobj.optString("result") != null && jobj.optString("result").equals("success")) {
                    listener.onSuccess();
                } else {
                    listener.onFailure();
                }


            } else {
                listener.onFailure();
            }


        } catch (JSONException je) {
            listener.onFailure();
        }


    }
}
