/*
 * Wraps courses, curricula, events and content items into one row type so a single adapter can
 * list mixed results. Each factory copies id, image and title, sets an integer type code and keeps
 * the source object in item.
 */
package core.schoox.globalSearch;

import core.schoox.content_library.ContentItem2;
import core.schoox.courses.Course;
import core.schoox.courses2.Curriculum;
import core.schoox.events2.Event;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Flat row model for mixed search results: the image URL and the title, in the argument order used
 * by every factory.
 */
public class SearchItem<T> implements Serializable {
    public final long id;
    public final String imageUrl;
    public final String title;
    public final int type;
    /**
     * Holds the source object so click handlers can cast back to it; for example,
     * ContentSearchFragment casts it to ContentItem2.
     */
    public final T item;

    /**
     * Private, so rows come only from the static factories and their type codes.
     */
    private SearchItem(long id, String imageUrl, String title, int type, T item) {
        this.id = id;
        this.imageUrl = imageUrl;
        this.title = title;
        this.type = type;
        this.item = item;
    }

    public static List<SearchItem<Course>> fromCourses(List<Course> courses) {
        List<SearchItem<Course>> results = new ArrayList<>();
        // The input list must be non-null, since the for-each loop throws on null.
        for (Course c: courses) {
            // Courses use type 0.
            results.add(new SearchItem<Course>(c.getId(), c.getImage(), c.getTitle(), 0, c));
        }
        return results;
    }

    public static List<SearchItem<Curriculum>> fromCurricula(List<Curriculum> curricula) {
        List<SearchItem<Curriculum>> results = new ArrayList<>();
        for (Curriculum c: curricula) {
            // Curricula use type 1.
            results.add(new SearchItem<Curriculum>(c.getId(), c.getImage(), c.getTitle(), 1, c));
        }
        return results;
    }

    public static List<SearchItem<Event>> fromEventResults(List<Event> events) {
        List<SearchItem<Event>> results = new ArrayList<>();
        for (Event e: events) {
            // Event type 1 maps to row type 3, and any other event type maps to 2.
            SearchItem<Event> sr = new SearchItem<>(e.getId(), e.getImage(), e.getTitle(), (e.getType() == 1) ? 3 : 2, e);
            results.add(sr);
        }
        return results;
    }

    public static List<SearchItem<ContentItem2>> fromContent(List<ContentItem2> content) {
        List<SearchItem<ContentItem2>> results = new ArrayList<>();
        for (ContentItem2 c: content) {
            // Content rows use type 4; curricula use 1 and courses 0.
            results.add(new SearchItem<ContentItem2>(c.getItemId(), c.getImageUrl(), c.getTitle(), 4, c));
        }
        return results;
    }
}
