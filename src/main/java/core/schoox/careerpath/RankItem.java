/*
 * Holds an id, name and rank that fromJson reads from a JSON object; the getters return the name
 * and rank.
 */
package core.schoox.careerpath;

import java.io.Serializable;

import org.json.JSONObject;

public class RankItem implements Serializable {

    private long id;
    private String name;
    private int rank;

    /**
     * Missing keys give an id and rank of 0 and an empty name.
     */
    public static RankItem fromJson(JSONObject jsonObject) {
        RankItem item = new RankItem();
        item.id = jsonObject.optLong("id");
        item.name = jsonObject.optString("name");
        item.rank = jsonObject.optInt("rank");
        return item;
    }

    public String getName() {
        return name;
    }

    public int getRank() {
        return rank;
    }
}
