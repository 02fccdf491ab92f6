/*
 * Parses a vignette attempt report: the vignette, the result statistics, display settings, an
 * updated vignette state and an extra object. The vignette, extra, stats and updateVignette
 * entries are optional and stay null when absent. settings is always built. ResultSummary pairs
 * the passing score with the attempt's own score. VignetteSettings turns the hide_score field into
 * a hide flag plus a review option.
 */
package core.schoox.vignettes;

import org.json.JSONObject;

public class VignetteReport extends ApiModel {
    private VignetteState updateVignette;
    private ResultSummary stats;
    private VignetteSettings settings;
    private Vignette vignette;
    private VignetteDialog extra;

    public VignetteReport(JSONObject json) {
        super(json);

        JSONObject jsonObject = json.optJSONObject("vignette");
        if (null != jsonObject) {
            vignette = new Vignette(jsonObject);
        }
        // A report without a settings object makes VignetteSettings throw on its first read, and
        // ApiResponse.parse then catches it and leaves the whole report null.
        settings = new VignetteSettings(json.optJSONObject("settings"));
        jsonObject = json.optJSONObject("extra");
        if (null != jsonObject) {
            extra = new VignetteDialog(jsonObject);
        }
        jsonObject = json.optJSONObject("stats");
        if (null != jsonObject) {
            stats = new ResultSummary(jsonObject);
        }
        jsonObject = json.optJSONObject("updateVignette");
        if (null != jsonObject) {
            updateVignette = new VignetteState(jsonObject);
        }
    }

    public VignetteSettings getSettings() {
        return settings;
    }

    public ResultSummary getStats() {
        return stats;
    }

    public VignetteState getUpdateVignette() {
        return updateVignette;
    }

    public VignetteReport() {
    }

    public static class ResultSummary extends ApiModel {
        private boolean passed;
        private ScoreItem passingScore;
        private ScoreItem attemptScore;

        public ScoreItem getAttemptScore() {
            return attemptScore;
        }

        public ScoreItem getPassingScore() {
            return passingScore;
        }

        public ResultSummary(JSONObject json) {
            super(json);
            passed = json.optBoolean("passed", false);
            // Both score objects are expected; a missing one makes ScoreItem throw, which fails
            // the report as a whole.
            attemptScore = new ScoreItem(json.optJSONObject("attempt_score"));
            passingScore = new ScoreItem(json.optJSONObject("passing_score"));
        }

        public boolean isPassed() {
            return passed;
        }

        /* The results screen shows the passing score before the attempt's own score. */
        public ScoreItem getPrevious() {
            return passingScore;
        }

        public ScoreItem getNext() {
            return attemptScore;
        }

        public ResultSummary() {
        }
    }

    public static class ScoreItem extends ApiModel {
        private String label;
        private String percent;
        private String percentImg;

        public String getPercent() {
            return percent;
        }

        public String getTitle() {
            return label;
        }

        public ScoreItem(JSONObject json) {
            super(json);
            // Each field falls back to an empty string when its key is missing.
            label = json.optString("label", "");
            percent = json.optString("percent", "");
            percentImg = json.optString("percent_img", "");
        }

        public ScoreItem() {
        }
    }

    public static class VignetteSettings extends ApiModel {
        private boolean hideScore;
        private String review;

        public VignetteSettings(JSONObject json) {
            super(json);
            /**
             * hide_score holds either a boolean or the value of the review option.
             */
            String tempReview = json.optString("hide_score", "");
            // Examples: "true" or "FALSE" set the flag from the text, and the review is read from
            // its own key; any other text sets hideScore to true and becomes the review. A missing
            // hide_score gives the empty string, which matches neither boolean, so the score is
            // hidden with an empty review.
            if (tempReview.equalsIgnoreCase("true") || tempReview.equalsIgnoreCase("false")) {
                this.hideScore = Boolean.parseBoolean(tempReview);
                this.review = json.optString("review", "");
            } else {
                // a review option instead of a boolean: the score is hidden
                this.hideScore = true;
                this.review = tempReview;
            }
        }

        public String getReview() {
            return review;
        }

        public boolean isHideScore() {
            return hideScore;
        }

        /* The review option is shown as the vignette's status; a hidden score hides the review list. */
        public String getStatus() {
            return review;
        }

        public boolean isNavigationEnabled() {
            // Navigation is on exactly when the score is shown, so a missing hide_score turns it
            // off.
            return !hideScore;
        }

        public VignetteSettings() {
        }
    }
}
