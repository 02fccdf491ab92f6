/*
 * Base record for an onboarding employee: an id, a display name, a photo, a profile URL, a
 * user-day string and a status class name with its text. SkillsEmployee and TrainingEmployee fill
 * these fields from JSON; this class has no parser of its own. The status fields are set only when
 * the source JSON holds an "onBoardingStatus" object, so otherwise they stay null. ActivityFeed
 * stores lists of this type holding either subclass.
 */
package core.schoox.dashboard.onboarding.model;

import java.io.Serializable;

public class OnboardingEmployee implements Serializable {
    private long id;
    private String name;
    private String photo;
    private String profileUrl;
    private String userDay;
    /**
     * Set together with statusText from one nested status object, so both are null or both are
     * filled.
     */
    private String statusClassName;
    private String statusText;

    public String getName() {
        return name;
    }

    public String getStatusClassName() {
        return statusClassName;
    }

    public String getStatusText() {
        return statusText;
    }

    public String getPhoto() {
        return photo;
    }

    public String getUserDay() {
        return userDay;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setStatusClassName(String statusClassName) {
        this.statusClassName = statusClassName;
    }

    public void setStatusText(String statusText) {
        this.statusText = statusText;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public void setProfileUrl(String profileUrl) {
        this.profileUrl = profileUrl;
    }

    public void setUserDay(String userDay) {
        this.userDay = userDay;
    }

    @Override
    public String toString() {
        // Labels the status fields with the onBoardingStatus prefix, matching the JSON object they
        // are read from.
        return "S_Employee{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", photo='" + photo + '\'' +
                ", profileUrl='" + profileUrl + '\'' +
                ", userDay='" + userDay + '\'' +
                ", onBoardingStatusClassName='" + statusClassName + '\'' +
                ", onBoardingStatusText='" + statusText + '\'' +
                '}';
    }
}
