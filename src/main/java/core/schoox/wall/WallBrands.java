/*
 * Turns a JSON response into a list of brand options plus selected and active values. parse reads
 * the brands object, copies its two numbers, then builds a WallOption from each element of its
 * data array; any failure is logged and yields null rather than a partial object.
 */
package core.schoox.wall;

import core.schoox.utils.SchooxUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class WallBrands implements Serializable {


    private long selected;
    private int active;
    private ArrayList<WallOption> items;

    WallBrands() {}

    /**
     * Expects input such as {"brands":{"active":1,"selected":42,"data":[{"id":42,"title":"A"}]}},
     * which gives active 1, selected 42 and one item; a missing brands or data key throws inside
     * the try, so the method returns null.
     */
    public static WallBrands parse(String jsonString) {
        WallBrands wallBrands = new WallBrands();
        try {
            JSONObject object = new JSONObject(jsonString);
            JSONObject brandsObject = object.getJSONObject("brands");
            // Missing active or selected keys fall back to 0 instead of failing.
            wallBrands.setActive(brandsObject.optInt("active", 0));
            wallBrands.setSelected(brandsObject.optLong("selected", 0));
            JSONArray jsonArray = brandsObject.getJSONArray("data");
            ArrayList<WallOption> arrayList = new ArrayList<>();
            if (jsonArray != null) {
                int len = jsonArray.length();
                for (int i = 0; i < len; i++) {
                    arrayList.add(WallOption.fromJson(jsonArray.getJSONObject(i)));
                }
            }
            wallBrands.setItems(arrayList);
        } catch (Exception e) {
            SchooxUtils.logError(e);
            return null;
        }
        return wallBrands;
    }

    public int getActive() {
        return active;
    }

    public ArrayList<WallOption> getItems() {
        return items;
    }

    public long getSelected() {
        return selected;
    }

    public void setActive(int active) {
        this.active = active;
    }

    public void setItems(ArrayList<WallOption> items) {
        this.items = items;
    }

    public void setSelected(long selected) {
        this.selected = selected;
    }
}
