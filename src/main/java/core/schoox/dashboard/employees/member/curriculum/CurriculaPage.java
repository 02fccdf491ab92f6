/*
 * Holds one page of curricula and a flag telling whether more pages exist, both filled from a JSON
 * response by parse.
 */
package core.schoox.dashboard.employees.member.curriculum;

import core.schoox.utils.SchooxUtils;

import java.util.List;

import org.json.JSONObject;

public class CurriculaPage {
    private List<CurriculumItem> curricula;
    private boolean more;

    /**
     * Returns null after logging when anything fails, such as a missing "data" object or "more"
     * key. The item list is built from the whole response text, while the flag is read from the
     * "data" object.
     */
    public static CurriculaPage parse(String json) {
        CurriculaPage page = new CurriculaPage();
        try {
            JSONObject data = new JSONObject(json).getJSONObject("data");
            page.setCurricula(CurriculumItem.fromJsonList(json));
            page.setMore(data.getBoolean("more"));
            return page;
        } catch (Exception e) {
            SchooxUtils.logError(e);
            return null;
        }
    }

    public List<CurriculumItem> getCurricula() {
        return curricula;
    }

    public boolean isMore() {
        return more;
    }

    public void setCurricula(List<CurriculumItem> curricula) {
        this.curricula = curricula;
    }

    public void setMore(boolean more) {
        this.more = more;
    }
}
