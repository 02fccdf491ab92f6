/*
 * Parses the certificates endpoint's JSON into one object holding the tab flags, five certificate
 * groups, user info and a credit summary. Each top-level key is optional and read on its own. A
 * missing or non-object key leaves its field null, while a present section goes to
 * CertificationGroup.parse with its section code. The object is Serializable so it can travel
 * inside the screen state through saved bundles.
 */
package core.schoox.my_certificates;

import core.schoox.profile.ProfileOptions;
import core.schoox.profile.RulesSummary;

import java.io.Serializable;

import org.json.JSONObject;

public class CertificationsResponse implements Serializable {

    /**
     * Null when the JSON has no tabs object. The certificates screen reads these flags, the groups
     * and info directly, so a response it displays must include all of them.
     */
    private ProfileOptions tabs;
    private CertificationGroup courseCerts;
    private CertificationGroup curriculumCerts;
    private CertificationGroup eventCerts;
    private CertificationGroup externalCerts;
    private CertificationGroup externalCourseCerts;
    private RulesSummary credits;
    private CertificationsUserInfo info;

    public static CertificationsResponse parse(JSONObject json) {
        CertificationsResponse response = new CertificationsResponse();
        // Tabs
        JSONObject tabs = json.optJSONObject("tabs");
        // Each flag defaults to false when absent. A false flag hides that section and counts
        // toward the empty-screen message.
        if (tabs != null) {
            response.setTabs(new ProfileOptions());
            response.getTabs().setCertifications(tabs.optBoolean("certifications", false));
            response.getTabs().setEventCerts(tabs.optBoolean("eventCerts", false));
            response.getTabs().setCurriculumCerts(tabs.optBoolean("curriculumCerts", false));
            response.getTabs().setExternalCerts(tabs.optBoolean("externalCerts", false));
            response.getTabs().setExternalCourseCerts(tabs.optBoolean("externalCourseCerts", false));
        }
        // Course Certs
        JSONObject courseCerts = json.optJSONObject("courseCerts");
        // The codes passed here select the link field in CertificationGroup.parse: 1 course, 2
        // curriculum, 3 event, 4 external (which also makes relative urls absolute) and 5 external
        // course.
        if (courseCerts != null) {
            response.setCourseCerts(CertificationGroup.parse(courseCerts, 1));
        }
        // Curriculum certs
        JSONObject curriculumCerts = json.optJSONObject("curriculumCerts");
        if (curriculumCerts != null) {
            response.setCurriculumCerts(CertificationGroup.parse(curriculumCerts, 2));
        }
        // Event Certs
        JSONObject eventCerts = json.optJSONObject("eventCerts");
        if (eventCerts != null) {
            response.setEventCerts(CertificationGroup.parse(eventCerts, 3));
        }
        // External Certs
        JSONObject externalCerts = json.optJSONObject("externalCerts");
        if (externalCerts != null) {
            response.setExternalCerts(CertificationGroup.parse(externalCerts, 4));
        }
        // External Course Certs
        JSONObject externalCourseCerts = json.optJSONObject("externalCourseCerts");
        if (externalCourseCerts != null) {
            response.setExternalCourseCerts(CertificationGroup.parse(externalCourseCerts, 5));
        }
        // User Info
        JSONObject info = json.optJSONObject("info");
        // Supplies the header name and photo, and the canAddCredits flag used for the add button.
        if (info != null) {
            response.setInfo(CertificationsUserInfo.parse(info));
        }
        // Credit Summary
        JSONObject credits = json.optJSONObject("credits");
        if (credits != null) {
            // The credit types in this summary feed the add-credits form and the external
            // full-list screen.
            response.setCredits(RulesSummary.fromJson(credits));
        }

        return response;
    }

    public CertificationGroup getCourseCerts() {
        return courseCerts;
    }

    public RulesSummary getCredits() {
        return credits;
    }

    public CertificationGroup getCurriculumCerts() {
        return curriculumCerts;
    }

    public CertificationGroup getEventCerts() {
        return eventCerts;
    }

    public CertificationGroup getExternalCerts() {
        return externalCerts;
    }

    public CertificationGroup getExternalCourseCerts() {
        return externalCourseCerts;
    }

    public CertificationsUserInfo getInfo() {
        return info;
    }

    public ProfileOptions getTabs() {
        return tabs;
    }

    public void setCourseCerts(CertificationGroup courseCerts) {
        this.courseCerts = courseCerts;
    }

    public void setCredits(RulesSummary credits) {
        this.credits = credits;
    }

    public void setCurriculumCerts(CertificationGroup curriculumCerts) {
        this.curriculumCerts = curriculumCerts;
    }

    public void setEventCerts(CertificationGroup eventCerts) {
        this.eventCerts = eventCerts;
    }

    public void setExternalCerts(CertificationGroup externalCerts) {
        this.externalCerts = externalCerts;
    }

    public void setExternalCourseCerts(CertificationGroup externalCourseCerts) {
        this.externalCourseCerts = externalCourseCerts;
    }

    public void setInfo(CertificationsUserInfo info) {
        this.info = info;
    }

    public void setTabs(ProfileOptions tabs) {
        this.tabs = tabs;
    }


    /**
     * User details for the header. Missing fields become empty strings, and canAddCredits becomes
     * false, so an absent flag hides the add option.
     */
    public static class CertificationsUserInfo implements Serializable {
        private String name;
        private String surname;
        private String photo;
        private boolean canAddCredits;

        public static CertificationsUserInfo parse(JSONObject json) {
            CertificationsUserInfo info = new CertificationsUserInfo();
            info.setName(json.optString("name", ""));
            info.setSurname(json.optString("surname", ""));
            info.setPhoto(json.optString("photo", ""));
            info.setCanAddCredits(json.optBoolean("canAddCredits", false));

            return info;
        }

        /**
         * Only half of the rule for adding: the screen also needs the launch-time
         * canAddCertificates flag to be true.
         */
        public boolean canAddCredits() {
            return canAddCredits;
        }

        public String getName() {
            return name;
        }

        public String getPhoto() {
            return photo;
        }

        public String getSurname() {
            return surname;
        }

        public void setCanAddCredits(boolean canAddCredits) {
            this.canAddCredits = canAddCredits;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setPhoto(String photo) {
            this.photo = photo;
        }

        public void setSurname(String surname) {
            this.surname = surname;
        }
    }
}
