/*
 * Parses one page response into its vignettes and the more flag that the fragment uses to decide
 * whether to ask for the next page.
 */
package core.schoox.dashboard.employees.member.vignette;

import core.schoox.utils.SchooxUtils;

import java.util.List;

import org.json.JSONObject;

public class VignettePage {
    private List<Vignette> vignettes;
    private boolean more;

    public VignettePage() {


    }

    /**
     * Requires data.vignettes and its boolean more; if either is missing or invalid the error is
     * logged and null is returned, which the fragment treats as a failed load. The list is parsed
     * again from the whole string by Vignette.parseList.
     */
    public static VignettePage parse(String jsonString) {
        VignettePage
            page =
            new VignettePage();

        try {
            JSONObject jobj = new JSONObject(jsonString).getJSONObject("data").getJSONObject("vignettes");

            page.setVignettes(Vignette.parseList(jsonString));

            page.setMore(jobj.getBoolean("more"));

            return page;
        } catch (Exception e) {
            SchooxUtils.logError(e);
            return null;
        }
    }

    public List<Vignette> getVignettes() {
        return vignettes;
    }

    public void setVignettes(List<Vignette> vignettes) {
        this.vignettes = vignettes;
    }

    public boolean isMore() {
        return more;
    }

    public void setMore(boolean more) {
        this.more = more;
    }
}
