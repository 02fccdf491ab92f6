/*
 * Serializable set of flags: numbered options that decide which profile sections are shown, plus
 * certificate-tab flags. Each option is written through its setter. It is read by its numbered
 * getter or by the section-named reader, which returns the same field. Fields typed Boolean start
 * as null and fields typed boolean start as false, so an unset Boolean option reaches callers as
 * null while an unset boolean option reads false.
 */
package core.schoox.profile;

import java.io.Serializable;

public class ProfileOptions implements Serializable {
    /**
     * Boxed flags stay null until set. A caller that unboxes one into a condition while it is
     * still null throws NullPointerException.
     */
    private Boolean option7;
    private Boolean option1;
    private Boolean option2;
    private Boolean option3;
    private Boolean option5;
    private Boolean option4;
    private Boolean option8;
    private Boolean option9;
    private Boolean option6;
    /**
     * From here on the options are primitive, so they default to false when nothing sets them.
     */
    private boolean option10;
    private boolean option11;
    private boolean option12;
    private boolean option13;
    private boolean option14;
    /**
     * The certificate tabs the certificates screen shows, as its server reply's "tabs" object sets
     * them.
     */
    private Boolean certifications;
    /**
     * Boxed like certifications and so null until set. The two external tab flags below are
     * primitive and default to false.
     */
    private Boolean curriculumCerts;
    private Boolean eventCerts;
    private boolean externalCerts;
    private boolean externalCourseCerts;

    public void setOption12(boolean option12) {
        this.option12 = option12;
    }

    public void setOption13(boolean option13) {
        this.option13 = option13;
    }

    public void setOption6(Boolean option6) {
        this.option6 = option6;
    }

    public void setOption2(Boolean option2) {
        this.option2 = option2;
    }

    public void setOption9(Boolean option9) {
        this.option9 = option9;
    }

    public void setOption10(boolean option10) {
        this.option10 = option10;
    }

    public Boolean getOption1() {
        return option1;
    }

    public Boolean getOption7() {
        return option7;
    }

    public Boolean getOption3() {
        return option3;
    }

    public Boolean getOption5() {
        return option5;
    }

    public Boolean getOption4() {
        return option4;
    }

    public Boolean getOption8() {
        return option8;
    }

    public Boolean getOption6() {
        return option6;
    }

    public Boolean getOption2() {
        return option2;
    }

    public boolean isOption11() {
        return option11;
    }

    public boolean isOption12() {
        return option12;
    }

    public boolean isOption13() {
        return option13;
    }

    public boolean isOption10() {
        return option10;
    }

    public boolean isOption14() {
        return option14;
    }

    public void setOption1(Boolean option1) {
        this.option1 = option1;
    }

    public void setOption14(boolean option14) {
        this.option14 = option14;
    }

    public void setOption7(Boolean option7) {
        this.option7 = option7;
    }

    public void setOption3(Boolean option3) {
        this.option3 = option3;
    }

    public void setOption5(Boolean option5) {
        this.option5 = option5;
    }

    public void setOption4(Boolean option4) {
        this.option4 = option4;
    }

    public void setOption8(Boolean option8) {
        this.option8 = option8;
    }

    public void setOption11(boolean option11) {
        this.option11 = option11;
    }

    /*
     * As the visibility of the sections of a profile, the options read: 1 certificates, 2 credit
     * certificates, 3 external certificates, 4 knowledge, 5 rankings, 6 badges, 7 about,
     * 10 training certificates, 11 credits, 12 units, 13 friends, 14 academy members.
     */
    public Boolean isCertificatesVisible() {
        // Returns the boxed field unchanged, so the result can be null.
        return option1;
    }

    public Boolean isCreditCertificatesVisible() {
        return option2;
    }

    public Boolean isExternalCertificatesVisible() {
        return option3;
    }

    public Boolean isKnowledgeVisible() {
        return option4;
    }

    public Boolean isRankingsVisible() {
        return option5;
    }

    public Boolean isBadgesVisible() {
        return option6;
    }

    public boolean isUnitsVisible() {
        // Primitive, unlike the boxed readers above, so this returns false rather than null when
        // unset.
        return option12;
    }

    public boolean isTrainingCertificatesVisible() {
        return option10;
    }

    public boolean isCreditsVisible() {
        return option11;
    }

    public Boolean isAboutVisible() {
        return option7;
    }

    public boolean isFriendsVisible() {
        return option13;
    }

    public boolean isAcademyMembersVisible() {
        return option14;
    }

    public Boolean getCertifications() {
        return certifications;
    }

    public void setCertifications(Boolean certifications) {
        this.certifications = certifications;
    }

    public Boolean getCurriculumCerts() {
        return curriculumCerts;
    }

    public void setCurriculumCerts(Boolean curriculumCerts) {
        this.curriculumCerts = curriculumCerts;
    }

    public Boolean getEventCerts() {
        return eventCerts;
    }

    public void setEventCerts(Boolean eventCerts) {
        this.eventCerts = eventCerts;
    }

    public boolean isExternalCerts() {
        return externalCerts;
    }

    public void setExternalCerts(boolean externalCerts) {
        this.externalCerts = externalCerts;
    }

    public boolean isExternalCourseCerts() {
        return externalCourseCerts;
    }

    public void setExternalCourseCerts(boolean externalCourseCerts) {
        this.externalCourseCerts = externalCourseCerts;
    }
}
