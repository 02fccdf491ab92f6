/*
 * Builds the home page's links section from a JSON string: an enabled flag, the tile list taken
 * from links.data, and a column count from links.column that defaults to 3.
 */
package core.schoox.home_page.tiles;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import core.schoox.home_page.HomeSection;

public class HomeLinks extends HomeSection implements Serializable {

    private List<TileItem> tiles = new ArrayList<>();

    private int columns;

    private boolean linksEnabled;


    /**
     * Returns null for null or unparsable JSON, and also when links is present without a data
     * array. When links is absent, the section keeps its empty tile list and columns stays 0.
     */
    public static HomeLinks parse(String json) {
        HomeLinks section = null;
        if (json == null) {
            return null;
        }
        section = new HomeLinks();
        try {
            JSONObject object = new JSONObject(json);
            section.setLinksEnabled(object.optBoolean("enabled"));
            JSONObject links = object.optJSONObject("links");
            if (links != null) {
                section.setTiles(TileItem.fromJsonList(links.getJSONArray("data").toString()));
                section.setColumns(links.optInt("column", 3));
            }
            return section;
        } catch (Exception e) {
            return null;
        }
    }

    public List<TileItem> getTiles() {
        return tiles;
    }

    public void setColumns(int columns) {
        this.columns = columns;
    }

    public void setLinksEnabled(boolean linksEnabled) {
        this.linksEnabled = linksEnabled;
    }

    public void setTiles(List<TileItem> tiles) {
        this.tiles = tiles;
    }
}
