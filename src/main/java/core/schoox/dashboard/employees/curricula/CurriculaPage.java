/*
 * Holds one page of the curricula list parsed from a JSON response: the curricula, a counter, and
 * whether more pages exist.
 */
package core.schoox.dashboard.employees.curricula;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CurriculaPage {
    private List<Curriculum> curricula = new ArrayList<Curriculum>();
    private int counter;
    private boolean loadMore;
    /**
     * Returns null for a null response or invalid JSON. Missing keys keep their defaults: an empty
     * list, counter 0 and loadMore false. The curricula array is turned back into text and
     * reparsed by Curriculum.parseList, which drops entries that fail to parse.
     */
    public static CurriculaPage parse(String response) {
        CurriculaPage result = new CurriculaPage();
        if (response == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(response);
            if (json.has("counter")) {
                result.setCounter(json.optInt("counter"));
            }
            if (json.has("loadMore")) {
                result.setLoadMore(json.optBoolean("loadMore"));
            }
            if (json.has("curricula")) {
                result.setCurricula(Curriculum.parseList(json.get("curricula").toString()));
            }
            return result;
        } catch (Exception e) {
            return null;
        }
    }

    public List<Curriculum> getCurricula() {
        return curricula;
    }

    public boolean isLoadMore() {
        return loadMore;
    }

    public void setCounter(int counter) {
        this.counter = counter;
    }

    public void setCurricula(List<Curriculum> curricula) {
        this.curricula = curricula;
    }

    public void setLoadMore(boolean loadMore) {
        this.loadMore = loadMore;
    }
}
