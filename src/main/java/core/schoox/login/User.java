/*
 * Holds a user's profile read from server JSON: id, names, landing page, profile and thumbnail
 * image URLs, and job titles. fromJson builds the object, the getters expose its fields and
 * toString prints them all.
 */
package core.schoox.login;

import core.schoox.Course;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class User implements Serializable {
    private String firstName = null;
    private String lastName = null;
    private String username = null;
    private String password = null;
    private long id;
    /**
     * Starts as an empty list, so getJobs never returns null; the getter hands out this live list
     * itself.
     */
    private List<String> jobs = new ArrayList<>();
    private String imageUrl = null;
    private String imageThumbUrl = null;

    private int landingPage;

    private ArrayList<Course> enrolledCourses;

    public static User fromJson(JSONObject json) {
        User user = new User();
        user.setId(json.optLong("id"));
        // optString gives an empty string for a missing name, so after fromJson the names are
        // non-null even though their defaults are null.
        user.setFirstName(json.optString("firstname"));
        user.setLastName(json.optString("lastname"));
        // An absent or non-numeric landingpage becomes 0.
        user.setLandingPage(json.optInt("landingpage", 0));

        // Without an image object (key absent or a JSON null) both image URLs stay null.
        if (json.optJSONObject("image") != null) {
            // Missing profile or thumbnail keys inside the image object give empty strings, which
            // differs from having no image object at all, where both URLs stay null.
            user.setImageUrl(json.optJSONObject("image").optString
                    ("profile", ""));
            user.setImageThumbUrl(json.optJSONObject("image").optString
                    ("thumbnail", ""));
        }

        // "jobs" is read as an array; if it is missing, array is null and the list stays empty.
        JSONArray array = json.optJSONArray("jobs");
        for (int i = 0; array != null && i < array.length(); i++) {
            // Each element is converted with optString, so a number such as 5 is stored as the
            // text 5.
            user.jobs.add(array.optString(i));
        }


        return user;
    }

    @Override
    public String toString() {
        return "SUser [id=" + id + ", firstName=" + firstName + ", lastName="
                + lastName + ", username=" + username + ", password="
                + password + ", imageURL=" + imageUrl + ", imageThumbURL="
                + imageThumbUrl + ", enrolledCourses=" + enrolledCourses + "]";
    }

    public String getFirstName() {
        return firstName;
    }

    public long getId() {
        return id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public List<String> getJobs() {
        return jobs;
    }

    public int getLandingPage() {
        return landingPage;
    }

    public String getLastName() {
        return lastName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setImageThumbUrl(String imageThumbUrl) {
        this.imageThumbUrl = imageThumbUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setLandingPage(int landingPage) {
        this.landingPage = landingPage;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }
}
