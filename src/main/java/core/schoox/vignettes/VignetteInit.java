/*
 * Reply data for the attempt_init action: a vignette and an extra object, each handed to its
 * constructor without a null check.
 */
package core.schoox.vignettes;

import org.json.JSONObject;

public class VignetteInit extends ApiModel {
    private Vignette vignette;
    private VignetteDialog extra;

    public VignetteDialog getExtra() {
        return extra;
    }

    public Vignette getVignette() {
        return vignette;
    }

    public VignetteInit(JSONObject json) {
        super(json);
        this.vignette = new Vignette(json.optJSONObject("vignette"));
        this.extra = new VignetteDialog(json.optJSONObject("extra"));
    }

    public VignetteInit() {
    }
}
