/*
 * Serializable holder for a course resource's code, name and url. name and url are
 * package-visible, so code in the same package may set them directly.
 */
package core.schoox.course_card;

import java.io.Serializable;

public class CourseResource implements Serializable {

    private String code;

    String name;

    String url;

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public String getUrl() {
        return url;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
