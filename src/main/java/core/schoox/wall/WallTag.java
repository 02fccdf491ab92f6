/*
 * Holds one key and value string pair, with an int id and serialization inherited from WallBase.
 */
package core.schoox.wall;

public class WallTag extends WallBase{

    private String key;
    private String value;

    public WallTag() {
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setValue(String value) {
        this.value = value;
    }



}
