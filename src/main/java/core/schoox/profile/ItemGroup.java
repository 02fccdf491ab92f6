/*
 * A titled group of gallery images, kept in the order they were added; getItems hands out the live
 * list, so changes made through it alter the group.
 */
package core.schoox.profile;

import java.util.ArrayList;

public class ItemGroup {

    private ArrayList<GalleryImage> items = new ArrayList<>();
    private String title;

    public ItemGroup(String title) {
        this.title = title;
    }

    public ArrayList<GalleryImage> getItems() {
        return items;
    }

    public GalleryImage getItem(int position)
    {
        return items.get(position);
    }

    public String getTitle() {
        return title;
    }

    public void addItem(GalleryImage item){
        items.add(item);
    }

}
