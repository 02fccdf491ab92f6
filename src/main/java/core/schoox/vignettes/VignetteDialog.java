/*
 * Models a dialog returned with a vignette: a message, a flag asking for a password, and two lists
 * of buttons read from buttons.top and buttons.bottom. Each button carries a link, an action code,
 * a label and a style class. The view model reads the action codes to decide which attempt
 * controls to show.
 */
package core.schoox.vignettes;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VignetteDialog extends ApiModel {
    /**
     * Both lists are created by field initialisers, so they are empty rather than null under
     * either constructor and when the JSON has no buttons.
     */
    private List<VignetteButton> topButtons = new ArrayList<>();
    private List<VignetteButton> bottomButtons = new ArrayList<>();

    private String message;
    private boolean providePassword;

    public VignetteDialog(JSONObject jsonObject) {
        super(jsonObject);
        this.message = jsonObject.optString("message", "");
        this.providePassword = jsonObject.optBoolean("providePassword", false);
        // A missing buttons object, or a missing top or bottom array, just leaves the matching
        // list empty. Buttons keep their array order.
        JSONObject jsonObj = jsonObject.optJSONObject("buttons");
        if (jsonObj != null) {
            JSONArray jsonArrayTop = jsonObj.optJSONArray("top");
            if (jsonArrayTop != null) {
                int length = jsonArrayTop.length();
                for (int i = 0; i < length; i++) {
                    topButtons.add(new VignetteButton(jsonArrayTop.optJSONObject(i)));
                }
            }
            JSONArray jsonArrayBottom = jsonObj.optJSONArray("bottom");
            if (jsonArrayBottom != null) {
                int length = jsonArrayBottom.length();
                for (int i = 0; i < length; i++) {
                    bottomButtons.add(new VignetteButton(jsonArrayBottom.optJSONObject(i)));
                }
            }
        }
    }

    public List<VignetteButton> getBottomButtons() {
        return bottomButtons;
    }

    public String getMessage() {
        return message;
    }

    public boolean isProvidePassword() {
        return providePassword;
    }

    public List<VignetteButton> getTopButtons() {
        return topButtons;
    }

    public VignetteDialog() {

    }

    public static class VignetteButton extends ApiModel {

        private String href;
        private String action;
        private String label;
        private String cssClass;

        /**
         * Absent keys become empty strings. The style class is read from the JSON key named class.
         */
        public VignetteButton(JSONObject jsonObject) {
            super(jsonObject);
            this.href = jsonObject.optString("href", "");
            this.action = jsonObject.optString("action", "");
            this.label = jsonObject.optString("label", "");
            this.cssClass = jsonObject.optString("class", "");
        }

        public String getAction() {
            return action;
        }

        public VignetteButton() {
        }
    }
}
