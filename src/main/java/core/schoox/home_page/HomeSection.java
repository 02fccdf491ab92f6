package core.schoox.home_page;

import java.io.Serializable;

/**
 * A home page section that displays a particular type of data.
 */
public abstract class HomeSection implements Serializable {

    /**
     * The numeric type decides which fragment HomePageFragment builds for this section, and which
     * filter a show-more action selects.
     */
    private int type;
    private String title;
    private String template;
    private String icon;
    private int position;
    private boolean expanded;
    private boolean enabled;

    /**
     * Get the section title.
     *
     * @return the title.
     */
    public String getTitle() {
        return title;
    }

    /**
     * Get the section type.
     *
     * @return the section type.
     */
    public int getType() {
        return type;
    }

    /**
     * These setters let a parser fill sections field by field; there is no constructor that takes
     * these values.
     */
    public void setExpanded(boolean expanded){this.expanded = expanded;}

    public void setIcon(String icon){this.icon = icon;}

    public void setEnabled(boolean enabled){this.enabled = enabled;}

    public void setPosition(int position){this.position = position;}

    public void setTemplate(String template){this.template = template;}

    public void setTitle(String title){this.title = title;}

    public void setType(int type){this.type = type;}

}
