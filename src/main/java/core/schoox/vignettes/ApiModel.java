/*
 * Base type for JSON-parsed models; both constructors ignore their input.
 */
package core.schoox.vignettes;

import java.io.Serializable;

import org.json.JSONObject;

public class ApiModel implements Serializable {

    public ApiModel(JSONObject json) {
    }

    public ApiModel() {
    }
}
