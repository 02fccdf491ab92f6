/*
 * Reply data for an attempt action, combining attempt, story and extra objects. Attempt and Story
 * read fields from whatever object they receive, so the reply must contain both entries or
 * construction throws.
 */
package core.schoox.vignettes;

import org.json.JSONObject;

public class VignetteData extends ApiModel {
    private Attempt attempt;
    private Story story;
    private VignetteDialog extra;

    public VignetteData() {
    }

    public Attempt getAttempt() { return attempt; }

    public VignetteDialog getExtra() {
        return extra;
    }

    public Story getStory() {
        return story;
    }

    public VignetteData(JSONObject json) {
        super(json);
        this.attempt = new Attempt(json.optJSONObject("attempt"));
        this.story = new Story(json.optJSONObject("story"));
        this.extra = new VignetteDialog(json.optJSONObject("extra"));
    }
}
