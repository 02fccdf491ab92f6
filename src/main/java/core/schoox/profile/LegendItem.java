package core.schoox.profile;

/**
 * One line of a chart legend: the colour of its slice, the name of the topic and the value shown
 * beside it in that colour (for example "42%" or "12 Points").
 */
public class LegendItem {
    public final int color;
    public final String name;
    public final String code;

    public LegendItem(int color, String name, String code) {
        this.color = color;
        this.name = name;
        this.code = code;
    }
}
