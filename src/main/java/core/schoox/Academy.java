/*
 * Holds one academy's settings, feature switches and skin colours as read from a server JSON
 * object, and hands them to screens through getters and a set of alias accessors. The static
 * fromJson factory builds an instance in one pass. It copies the plain keys first, then parses the
 * optional label list, partner link and default dropdown filter, and last derives the
 * announcement-access flag from three earlier flags. Many answers depend on the academy id,
 * because an id below 1 marks the default academy and changes the cover, the skin colour fallback
 * and the badge, role and access-icon rules. Instances stay mutable through setters and are
 * Serializable, so every field, including the label list and the filter, travels with the object.
 */
package core.schoox;

import core.schoox.filters.SearchFilter;
import core.schoox.utils.SchooxUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A setter changes only its own field and nothing recomputes the values fromJson derives, so
 * canAccessAnnouncements and the colour fallback chosen at parse time stay as they were when their
 * inputs are later changed through setters.
 */
public class Academy implements Serializable{
    /**
     * Zero or negative ids make isDefaultAcademy true. fromJson reads a missing "id" as 0 through
     * optInt, so a JSON object without an id yields the default academy, with its fixed cover and
     * forced hasCover.
     */
    private int academyId;
    private String academyName;
    private String logo;
    private String logoCoverBlur;
    private String cover;
    private boolean hasLibrary;
    private boolean hasWall;
    private boolean hasCurricula;
    private boolean hasEvents;
    private boolean hasCreated;
    private boolean canUpload;
    private boolean hasAnnouncements;
    private boolean canSendAnnouncements;
    private boolean hasImportantAnnouncements;
    private boolean canAccessAnnouncements;
    private boolean canSendMessage;
    private boolean hasPostingPermission;
    private boolean hasGlobalSearch;
    private boolean hasPolls;
    private boolean hasGroups;
    private boolean hasCover;
    private String introVideoUrl;
    private boolean hasSelfAssessment;
    private boolean hasAllCourses;
    private boolean hasWallPostApprovalOption;
    private boolean hasCareerPaths;
    private boolean hasContentHomePage;
    private boolean canChangeAcademy;
    private boolean showWallPostApprovalWarning;
    private boolean hasMyDashboard;
    private boolean hasLeaderboard;
    private boolean hasComplianceModule;
    private boolean hasUnreadInbox;
    private boolean hasInbox;
    private boolean showFriendships;
    private boolean community;
    private boolean canCreateCourse;
    private boolean hasNonCorpCreated;
    private boolean hasMyOnboarding;
    /**
     * After fromJson this is "" rather than null when the key is absent, because fromJson passes
     * "" as the fallback.
     */
    private String myTrainingDefaultScreen;

    /**
     * Set before the label block in fromJson and read by it, so it decides whether labelsList is
     * parsed at all.
     */
    private boolean hasCustomLabels;
    private boolean showGoToProfile;
    /**
     * Stays null until addLabel or setLabels runs. An academy without custom labels, or with an
     * empty labelsList, therefore returns null from getLabels rather than an empty list.
     */
    private ArrayList<Label> labels;

    /**
     * Filled by fromJson with the settings target's key when the JSON gives no screen, so a parsed
     * academy never holds null here.
     */
    private String defaultInitialScreen;

    /**
     * These starting colours hold only for instances built with the constructor and setters.
     * fromJson calls the colour setters with the one-argument optString, which yields "" for a
     * missing key, so a parsed academy without, say, bgColorSection holds "" here and not
     * "#3c4a51".
     */
    private String bgColorSection = "#3c4a51";
    private String textColorSection = "#ffffff";
    private String selectedTextColorSection = "#ff0000";
    private String bgColorRow = "#f4f4f4";
    private String textColorRow = "#2e2e2e";
    private String selectedTextColorRow = "#ff0000";
    /**
     * The only colour whose fallback fromJson chooses itself: when the key is missing it stores
     * "#76C930" for a default academy (id 0) and "#014876" for any other (id 42), so a parsed
     * academy never ends with "" here unless the server sends "".
     */
    private String otherSkinColor="#014876";
    private boolean hasPendingFriendRequests;
    private boolean hasNonCorpCourses;
    private boolean hasTraining;
    private boolean hasMyCertificates;
    private boolean isUltiproAcademy;
    private boolean hasILTEvents;
    private boolean hasVCEvents;
    private boolean hasGoals;
    private boolean hasMyGoals;
    private boolean hasTeamGoals;
    private boolean hasOrganizationalGoals;
    private boolean goalsNoPillars;
    /**
     * Both are read from JSON keys whose names differ from these field names, so a search by field
     * name will not find the keys they are parsed from.
     */
    private boolean customIntroMessage;
    private String customIntroVideoUrl;
    private boolean hasMyTrainingCourses;
    private boolean hasMyTrainingCurricula;
    private boolean hasMyTrainingEvents;
    private boolean hasMyTrainingExternalCourses;
    private boolean hasHomePage;
    private boolean showAcademyLogoCell;
    private boolean showAutoWallGeneratedPostsOption;
    private boolean hasAdministrationMenu;
    private String administrationLabel;
    private boolean hasAnnouncementsByOther;
    private boolean hasLibraryTags;
    /**
     * Null unless the JSON carries the partner object. When that object is present, a key missing
     * inside it gives "" instead.
     */
    private String partnerLabel;
    private String partnerUrl;

    /**
     * Always non-null after fromJson, even when the JSON has no dropdown object. An instance built
     * by the constructor keeps null here until setDefaultDropdowns runs, which matters to
     * getDefaultDropdowns.
     */
    private SearchFilter defaultDropdowns;


    /**
     * Read by isMobileRestricted and hasFullAccess. fromJson stores false when the key is absent,
     * so an academy counts as fully accessible unless the server says otherwise.
     */
    private boolean isHourlyWorker;
    /**
     * A missing key never throws here, because every read uses an opt method with a fallback. The
     * one throwing call, getJSONObject for the dropdowns, sits in a try block. Order matters in
     * three places: the id is stored before the skin colour fallback consults isDefaultAcademy,
     * hasCustomLabels is stored before the label block reads it, and the three announcement flags
     * are stored before canAccessAnnouncements is derived from them.
     */
    public static Academy fromJson(JSONObject obj) {

        Academy academy= new Academy();

        academy.setAcademyId(obj.optInt("id"));
        // The one-argument optString used for name, logo, cover and the blur image yields ""
        // rather than null when a key is absent.
        academy.setAcademyName(obj.optString("name"));
        academy.setLogo(obj.optString("logo"));
        academy.setCover(obj.optString("cover"));
        academy.setLogoCoverBlur(obj.optString("logoCoverBlur"));
        academy.setHasWall(obj.optBoolean("hasWall",false));
        academy.setHasCurricula(obj.optBoolean("hasCurricula",false));
        academy.setHasLibrary(obj.optBoolean("hasLibrary",false));
        academy.setIsHourlyWorker(obj.optBoolean("isHourlyWorker",false));
        academy.setHasEvents(obj.optBoolean("hasEvents",false));
        // hasCreated and canUpload use the one-argument optBoolean, which also falls back to
        // false.
        academy.setHasCreated(obj.optBoolean("hasCreated"));
        academy.setCanUpload(obj.optBoolean("canUpload"));
        academy.setHasPostingPermission(obj.optBoolean("hasPostingPermission",true));
        academy.setHasGlobalSearch(obj.optBoolean("hasGlobalSearch",false));
        academy.setHasPolls(obj.optBoolean("hasPolls",false));
        academy.setHasGroups(obj.optBoolean("hasGroups",false));
        academy.setHasCover(obj.optBoolean("hasCover",false));
        academy.setHasAnnouncements(obj.optBoolean("hasAnnouncements",false));
        academy.setCanSendAnnouncements(obj.optBoolean("canSendAnnouncements",false));
        academy.setHasAllCourses(obj.optBoolean("hasAllCourses",false));
        academy.setHasImportantAnnouncements(obj.optBoolean("hasImportantAnnouncements",false));
        academy.setHasWallPostApprovalOption(obj.optBoolean("hasWallPostApprovalOption",false));
        academy.setShowWallPostApprovalWarning(obj.optBoolean("showWallPostApprovalWarning",false));
        academy.setIntroVideoUrl(obj.optString("introVideoURL",""));
        academy.setCanCreateCourse(obj.optBoolean("canCreateCourse",false));
        academy.setHasLeaderboard(obj.optBoolean("hasLeaderboard",false));
        academy.setHasMyDashboard(obj.optBoolean("hasMyDashboard",false));
        academy.setHasSelfAssessment(obj.optBoolean("hasSelfAssessment",false));
        academy.setHasComplianceModule(obj.optBoolean("hasComplianceModule",false));
        academy.setHasCareerPaths(obj.optBoolean("hasCareerPaths",false));
        academy.setHasContentHomePage(obj.optBoolean("hasContentHomePage",false));
        academy.setHasUnreadInbox(obj.optBoolean("hasUnreadInbox",false));
        academy.setHasInbox(obj.optBoolean("hasInbox",false));
        academy.setShowFriendships(obj.optBoolean("showFriendships",false));
        academy.setCommunity(obj.optBoolean("community",false));
        academy.setHasNonCorpCreated(obj.optBoolean("hasNonCorpCreated",false));
        academy.setCanSendMessage(obj.optBoolean("canSendMessage",false));
        academy.setHasCustomLabels(obj.optBoolean("hasCustomLabels",false));
        // Without the key, the initial screen becomes the settings target's key instead of staying
        // null.
        academy.setDefaultInitialScreen(obj.optString("defaultInitialScreen",FeatureTarget.SETTINGS.key));
        academy.setCanChangeAcademy(obj.optBoolean("canChangeAcademy",false));
        academy.setBgColorSection(obj.optString("bgColorSection"));
        academy.setTextColorSection(obj.optString("textColorSection"));
        academy.setSelectedTextColorSection(obj.optString("selectedTextColorSection"));
        academy.setBgColorRow(obj.optString("bgColorRow"));
        academy.setTextColorRow(obj.optString("textColorRow"));
        // Must stay after setAcademyId, because isDefaultAcademy reads the id already stored. For
        // {"id":0} with no colour key the result is "#76C930", and for {"id":42} it is "#014876".
        // A colour sent by the server wins in both cases.
        academy.setOtherSkinColor(obj.optString("otherSkinColor",academy.isDefaultAcademy()?"#76C930":"#014876"));
        academy.setSelectedTextColorRow(obj.optString("selectedTextColorRow"));
        academy.setHasPendingFriendRequests(obj.optBoolean("hasPendingFriendRequests",false));
        academy.setHasNonCorpCourses(obj.optBoolean("hasNonCorpCourses",false));
        academy.setHasTraining(obj.optBoolean("hasTraining",false));
        academy.setHasILTEvents(obj.optBoolean("hasILTEvents",false));
        academy.setHasVCEvents(obj.optBoolean("hasVCEvents",false));
        academy.setHasGoals(obj.optBoolean("hasGoals",false));
        academy.setHasMyGoals(obj.optBoolean("hasMyGoals",false));
        academy.setHasTeamGoals(obj.optBoolean("hasTeamGoals",false));
        academy.setHasOrganizationalGoals(obj.optBoolean("hasOrganizationalGoals",false));
        academy.setGoalsNoPillars(obj.optBoolean("goalsNoPillars",false));
        // The JSON keys for the intro message and video differ from the setter names; both fall
        // back to off and "".
        academy.setCustomIntroMessage(obj.optBoolean("dutchBrosIntroMessage",false));
        academy.setCustomIntroVideoUrl(obj.optString("dutchBrosIntroVideoUrl",""));
        academy.setHasMyTrainingCourses(obj.optBoolean("hasMyTrainingCourses",true));
        academy.setHasMyTrainingCurricula(obj.optBoolean("hasMyTrainingCurricula",true));
        academy.setHasMyTrainingEvents(obj.optBoolean("hasMyTrainingEvents",true));
        academy.setHasMyTrainingExternalCourses(obj.optBoolean("hasMyTrainingExternalCourses",true));
        academy.setHasHomePage(obj.optBoolean("hasHomePage",true));
        academy.setShowAcademyLogoCell(obj.optBoolean("showAcademyLogoCell",false));
        academy.setShowAutoWallGeneratedPostsOption(obj.optBoolean("showAutoWallGeneratedPostsOption",true));
        academy.setHasAdministrationMenu(obj.optBoolean("hasAdministrationMenu",false));
        academy.setAdministrationLabel(obj.optString("administrationLabel",""));
        academy.setHasMyCertificates(obj.optBoolean("hasMyCertificates",false));
        academy.setMyTrainingDefaultScreen(obj.optString("myTrainingDefaultScreen",""));
        academy.setHasMyOnboarding(obj.optBoolean("hasMyOnboarding",false));
        academy.setHasAnnouncementsByOther(obj.optBoolean("hasAnnouncementsByOther",false));
        academy.setHasLibraryTags(obj.optBoolean("hasLibraryTags",false));
        academy.setShowGoToProfile(obj.optBoolean("showGoToProfile",true));
        academy.setIsUltiproAcademy(obj.optBoolean("isUltiproAcademy",false));


        // Labels are parsed only when the flag stored a few lines earlier is true. Otherwise a
        // labelsList present in the JSON is ignored and labels stays null.
        if(academy.getHasCustomLabels()) {
            SchooxUtils.logDebug("start parsing labels");
            JSONArray labelsJson = obj.optJSONArray("labelsList");

            // The null check in the loop condition turns a missing labelsList, or one that is not
            // an array, into zero iterations. Labels are then added in array order.
            for (int i = 0; labelsJson != null && i < labelsJson.length(); i++) {
                org.json.JSONObject jsonObject = labelsJson.optJSONObject(i);
                Label label = new Label();
                // Each label takes its timestamp from lastUpdated, 0 when absent, and its text
                // from theme, "" when absent.
                label.setTimestamp(jsonObject.optLong("lastUpdated"));
                label.setLabel(jsonObject.optString("theme"));
                HashMap<String,String> variations = new HashMap<>();
                org.json.JSONObject variationsJson = jsonObject.optJSONObject("variations");
                // An empty iterator stands in when variations is missing or not an object, so the
                // label gets an empty map rather than null entries. For example,
                // {"variations":{"one":"Course","many":"Courses"}} yields a two-entry map.
                Iterator<String> keys = variationsJson != null ? variationsJson.keys() : new ArrayList<String>().iterator();
                while (keys.hasNext()) {
                    String key = keys.next();
                    // optString gives the string form of non-string values, so a variation sent as
                    // the number 3 is stored as "3".
                    variations.put(key,variationsJson.optString(key));
                }
                label.setEntries(variations);
                label.setSingleWordLabel(jsonObject.optBoolean("singleWordLabel", false));
                // The first call creates the list, so labels becomes non-null as soon as one label
                // is parsed.
                academy.addLabel(label);
            }
        }

        // Partner fields are set only inside this block, so without the partner object they keep
        // their null initial values.
        if(obj.optJSONObject("zaxbysInfo") != null){
            JSONObject partnerInfo = obj.optJSONObject("zaxbysInfo");
            academy.setPartnerLabel(partnerInfo.optString("label", ""));
            academy.setPartnerUrl(partnerInfo.optString("url", ""));
        }

        // A filter is created and stored whether or not defaultDropdowns is present, so every
        // parsed academy has one to hand out.
        SearchFilter searchFilter = new SearchFilter();
        if(obj.has("defaultDropdowns")){
            try{
                // getJSONObject throws when the value is not an object, for example a string. The
                // catch logs the exception and the blank filter is still stored, because the throw
                // happens before any setter runs.
                JSONObject defaultDropdowns = obj.getJSONObject("defaultDropdowns");
                // Ids fall back to "0" and titles to "". So {"jobId":"12","jobTitle":"Cook"}
                // yields job "12"/"Cook" and type, above-unit and unit ids of "0" with empty
                // titles.
                searchFilter.setSType(defaultDropdowns.optString("typeId","0"));
                searchFilter.setSJob(defaultDropdowns.optString("jobId","0"));
                searchFilter.setSAboveUnit(defaultDropdowns.optString("aboveUnitId","0"));
                searchFilter.setSUnit(defaultDropdowns.optString("unitId","0"));
                searchFilter.setSTypeValue(defaultDropdowns.optString("typeTitle",""));
                searchFilter.setSJobValue(defaultDropdowns.optString("jobTitle",""));
                searchFilter.setSAboveUnitValue(defaultDropdowns.optString("aboveTitle",""));
                searchFilter.setSUnitValue(defaultDropdowns.optString("unitTitle",""));
            }catch (Exception e){
                SchooxUtils.logError(e);
            }
        }
        academy.setDefaultDropdowns(searchFilter);

        // Computed once, after its three source flags are stored. For example, important false,
        // announcements false and canSend true gives true, and all three false gives false. A
        // later call to one of the three setters leaves this value unchanged.
        academy.setCanAccessAnnouncements(academy.getHasImportantAnnouncements() || academy.getHasAnnouncements() || academy.getCanSendAnnouncements());


        return academy;
    }

    public String getMyTrainingDefaultScreen() {
        return myTrainingDefaultScreen;
    }

    public void setHasLibrary(boolean hasLibrary) {
        this.hasLibrary=hasLibrary;
    }

    public boolean getShowWallPostApprovalWarning() {
        return showWallPostApprovalWarning;
    }

    public String getOtherSkinColor() {
        return otherSkinColor;
    }

    public boolean getHasWallPostApprovalOption() {
        return hasWallPostApprovalOption;
    }

    public void setHasLibraryTags(boolean hasLibraryTags) {
        this.hasLibraryTags=hasLibraryTags;
    }

    public String getSelectedTextColorRow() {
        return selectedTextColorRow;
    }

    public boolean getShowGoToProfile() {
        return showGoToProfile;
    }

    public void setHasMyCertificates(boolean hasMyCertificates) {
        this.hasMyCertificates=hasMyCertificates;
    }

    public String getSelectedTextColorSection() {
        return selectedTextColorSection;
    }

    public void setHasMyDashboard(boolean hasMyDashboard) {
        this.hasMyDashboard=hasMyDashboard;
    }

    public String getTextColorRow() {
        return textColorRow;
    }

    public void setHasMyGoals(boolean hasMyGoals) {
        this.hasMyGoals=hasMyGoals;
    }

    public String getTextColorSection() {
        return textColorSection;
    }

    public String getPartnerLabel() {
        return partnerLabel;
    }

    // academies with an id below 1 are treated as the default academy
    public boolean isDefaultAcademy() {
        return academyId<1;
    }

    public String getPartnerUrl() {
        return partnerUrl;
    }

    public boolean getShowAutoWallGeneratedPostsOption() {
        return showAutoWallGeneratedPostsOption;
    }

    public void setHasMyOnboarding(boolean hasMyOnboarding) {
        this.hasMyOnboarding=hasMyOnboarding;
    }

    public boolean getHasAdministrationMenu() {
        return hasAdministrationMenu;
    }

    public void setAcademyId(int academyId) {
        this.academyId = academyId;
    }

    public boolean getHasAllCourses() {
        return hasAllCourses;
    }

    public void setAcademyName(String academyName) {
        this.academyName = academyName;
    }

    public void setHasMyTrainingCourses(boolean hasMyTrainingCourses) {
        this.hasMyTrainingCourses=hasMyTrainingCourses;
    }

    public boolean getHasAnnouncements() {
        return hasAnnouncements;
    }

    public void setAdministrationLabel(String administrationLabel) {
        this.administrationLabel = administrationLabel;
    }

    public void setHasMyTrainingCurricula(boolean hasMyTrainingCurricula) {
        this.hasMyTrainingCurricula=hasMyTrainingCurricula;
    }

    public boolean getHasAnnouncementsByOther() {
        return hasAnnouncementsByOther;
    }

    public void setBgColorRow(String bgColorRow) {
        this.bgColorRow=bgColorRow;
    }

    public void setHasMyTrainingExternalCourses(boolean hasMyTrainingExternalCourses) {
        this.hasMyTrainingExternalCourses=hasMyTrainingExternalCourses;
    }

    public boolean getCommunity() {
        return community;
    }

    public void setHasMyTrainingEvents(boolean hasMyTrainingEvents) {
        this.hasMyTrainingEvents=hasMyTrainingEvents;
    }

    public void setBgColorSection(String bgColorSection) {
        this.bgColorSection=bgColorSection;
    }

    public void setHasNonCorpCourses(boolean hasNonCorpCourses) {
        this.hasNonCorpCourses=hasNonCorpCourses;
    }

    public boolean getHasContentHomePage() {
        return hasContentHomePage;
    }

    public void setLogoCoverBlur(String logoCoverBlur){this.logoCoverBlur=logoCoverBlur;}

    public void setHasNonCorpCreated(boolean hasNonCorpCreated) {
        this.hasNonCorpCreated=hasNonCorpCreated;
    }

    // the default academy always counts as having a cover
    public boolean getHasCover() {
        // For example, id 0 with hasCover false gives true, while id 42 with hasCover false gives
        // false.
        return hasCover || isDefaultAcademy();
    }

    public void setCanChangeAcademy(boolean canChangeAcademy) {
        this.canChangeAcademy=canChangeAcademy;
    }

    public boolean getHasCurricula() {
        return hasCurricula;
    }

    public void setCanCreateCourse(boolean canCreateCourse) {
        this.canCreateCourse=canCreateCourse;
    }

    public void setHasOrganizationalGoals(boolean hasOrganizationalGoals) {
        this.hasOrganizationalGoals=hasOrganizationalGoals;
    }

    public boolean getHasCustomLabels() {
        return hasCustomLabels;
    }

    public void setHasPendingFriendRequests(boolean hasPendingFriendRequests) {
        this.hasPendingFriendRequests=hasPendingFriendRequests;
    }

    public boolean getCustomIntroMessage() {
        return customIntroMessage;
    }

    public void setCanSendAnnouncements(boolean canSendAnnouncements) {
        this.canSendAnnouncements=canSendAnnouncements;
    }

    public void setHasPolls(boolean hasPolls) {
        this.hasPolls=hasPolls;
    }

    public boolean getHasEvents() {
        return hasEvents;
    }

    public void setCanSendMessage(boolean canSendMessage) {
        this.canSendMessage=canSendMessage;
    }

    public void setHasSelfAssessment(boolean hasSelfAssessment) {
        this.hasSelfAssessment=hasSelfAssessment;
    }

    public boolean getHasGoals() {
        return hasGoals;
    }

    public void setShowGoToProfile(boolean showGoToProfile) {
        this.showGoToProfile=showGoToProfile;
    }

    public void setHasTeamGoals(boolean hasTeamGoals) {
        this.hasTeamGoals=hasTeamGoals;
    }

    public boolean getGoalsNoPillars() {
        return goalsNoPillars;
    }

    public void setHasTraining(boolean hasTraining) {
        this.hasTraining=hasTraining;
    }

    public boolean getHasGroups() {
        return hasGroups;
    }

    public void setCover(String cover) {
        this.cover=cover;
    }

    public boolean getHasHomePage() {
        return hasHomePage;
    }

    public void setDefaultDropdowns(SearchFilter defaultDropdowns) {
        this.defaultDropdowns=defaultDropdowns;
    }

    public void setHasUnreadInbox(boolean hasUnreadInbox) {
        this.hasUnreadInbox=hasUnreadInbox;
    }

    public boolean getHasILTEvents() {
        return hasILTEvents;
    }

    public void setDefaultInitialScreen(String defaultInitialScreen) {
        this.defaultInitialScreen=defaultInitialScreen;
    }

    public void setHasVCEvents(boolean hasVCEvents) {
        this.hasVCEvents=hasVCEvents;
    }

    public boolean getHasImportantAnnouncements() {
        return hasImportantAnnouncements;
    }

    public void setCustomIntroVideoUrl(String customIntroVideoUrl) {
        this.customIntroVideoUrl=customIntroVideoUrl;
    }

    public void setHasWall(boolean hasWall) {
        this.hasWall=hasWall;
    }

    /**
     * Appends in call order and keeps duplicates. After setLabels, it adds to the list that caller
     * handed in, so that list changes too.
     */
    public void addLabel(Label label) {
        if (labels == null) {
            labels = new ArrayList<>();
        }
        labels.add(label);
    }

    public boolean getHasLeaderboard() {
        return hasLeaderboard;
    }

    public void setHasAdministrationMenu(boolean hasAdministrationMenu) {
        this.hasAdministrationMenu=hasAdministrationMenu;
    }

    public void setHasWallPostApprovalOption(boolean hasWallPostApprovalOption) {
        this.hasWallPostApprovalOption=hasWallPostApprovalOption;
    }

    public boolean getCanChangeAcademy() {
        return canChangeAcademy;
    }

    public boolean getHasLibrary() {
        return hasLibrary;
    }

    public void setIsHourlyWorker(boolean isHourlyWorker) {
        this.isHourlyWorker=isHourlyWorker;
    }

    public boolean getCanSendAnnouncements() {
        return canSendAnnouncements;
    }

    public boolean getHasMyCertificates() {
        return hasMyCertificates;
    }

    public void setHasAllCourses(boolean hasAllCourses) {
        this.hasAllCourses=hasAllCourses;
    }

    public void setIntroVideoUrl(String introVideoUrl) {
        this.introVideoUrl=introVideoUrl;
    }

    public boolean getCanSendMessage() {
        return canSendMessage;
    }

    public void setHasAnnouncements(boolean hasAnnouncements) {
        this.hasAnnouncements=hasAnnouncements;
    }

    /**
     * Stores the given list itself. Passing null returns the academy to the no-labels state, and a
     * later addLabel then starts a fresh list.
     */
    public void setLabels(ArrayList<Label> labels) {
        this.labels=labels;
    }

    public boolean getHasMyDashboard() {
        return hasMyDashboard;
    }

    public void setHasAnnouncementsByOther(boolean hasAnnouncementsByOther) {
        this.hasAnnouncementsByOther=hasAnnouncementsByOther;
    }

    public int getAcademyId() {
        return academyId;
    }

    public boolean getHasMyGoals() {
        return hasMyGoals;
    }

    public void setHasCareerPaths(boolean hasCareerPaths) {
        this.hasCareerPaths=hasCareerPaths;
    }

    public void setLogo(String logo) {
        this.logo=logo;
    }

    public String getAcademyName() {
        return academyName;
    }

    public boolean getHasMyOnboarding() {
        return hasMyOnboarding;
    }

    public void setHasComplianceModule(boolean hasComplianceModule) {
        this.hasComplianceModule=hasComplianceModule;
    }

    public void setMyTrainingDefaultScreen(String myTrainingDefaultScreen) {
        this.myTrainingDefaultScreen=myTrainingDefaultScreen;
    }

    public String getAdministrationLabel() {
        return administrationLabel;
    }

    public void setHasContentHomePage(boolean hasContentHomePage) {
        this.hasContentHomePage=hasContentHomePage;
    }

    public void setOtherSkinColor(String otherSkinColor) {
        this.otherSkinColor=otherSkinColor;
    }

    public String getBgColorRow() {
        return bgColorRow;
    }

    public boolean getHasMyTrainingCourses() {
        return hasMyTrainingCourses;
    }

    public void setHasCover(boolean hasCover) {
        this.hasCover=hasCover;
    }

    public void setHasPostingPermission(boolean hasPostingPermission) {
        this.hasPostingPermission=hasPostingPermission;
    }

    public void setHasCreated(boolean hasCreated) {
        this.hasCreated=hasCreated;
    }

    public void setSelectedTextColorRow(String selectedTextColorRow) {
        this.selectedTextColorRow=selectedTextColorRow;
    }

    public void setHasCurricula(boolean hasCurricula) {
        this.hasCurricula=hasCurricula;
    }

    public void setSelectedTextColorSection(String selectedTextColorSection) {
        this.selectedTextColorSection=selectedTextColorSection;
    }

    public String getBgColorSection() {
        return bgColorSection;
    }

    public boolean getHasMyTrainingCurricula() {
        return hasMyTrainingCurricula;
    }

    public void setHasCustomLabels(boolean hasCustomLabels) {
        this.hasCustomLabels=hasCustomLabels;
    }

    public void setShowAcademyLogoCell(boolean showAcademyLogoCell) {
        this.showAcademyLogoCell=showAcademyLogoCell;
    }

    public boolean getHasMyTrainingExternalCourses() {
        return hasMyTrainingExternalCourses;
    }

    public void setCustomIntroMessage(boolean customIntroMessage) {
        this.customIntroMessage=customIntroMessage;
    }

    public void setCanAccessAnnouncements(boolean canAccessAnnouncements) {
        this.canAccessAnnouncements=canAccessAnnouncements;
    }

    public boolean getCanCreateCourse() {
        return canCreateCourse;
    }

    public boolean getHasMyTrainingEvents() {
        return hasMyTrainingEvents;
    }

    public void setHasEvents(boolean hasEvents) {
        this.hasEvents=hasEvents;
    }

    public void setShowAutoWallGeneratedPostsOption(boolean showAutoWallGeneratedPostsOption) {
        this.showAutoWallGeneratedPostsOption=showAutoWallGeneratedPostsOption;
    }

    // the default academy always uses a fixed cover image
    public String getCover() {
        if(isDefaultAcademy())
            return "https://cdn.example/content/adaptive_blur-gaussian-50-420-210/academies/29/09b8763e42f7213479a0d60d291da596.jpg";
        else
            return cover;
    }

    public boolean getHasNonCorpCourses() {
        return hasNonCorpCourses;
    }

    public void setShowFriendships(boolean showFriendships) {
        this.showFriendships=showFriendships;
    }

    public SearchFilter getDefaultDropdowns() {
        // Hands out what copy() returns for the stored filter, not the field. It expects the field
        // to be set, as fromJson always does, whereas getProfileFilter checks for null first.
        return defaultDropdowns.copy();
    }

    public boolean getHasOrganizationalGoals() {
        return hasOrganizationalGoals;
    }

    public void setShowWallPostApprovalWarning(boolean showWallPostApprovalWarning) {
        this.showWallPostApprovalWarning=showWallPostApprovalWarning;
    }

    public String getDefaultInitialScreen() {
        return defaultInitialScreen;
    }

    public boolean getHasPendingFriendRequests() {
        return hasPendingFriendRequests;
    }

    public void setHasGlobalSearch(boolean hasGlobalSearch) {
        this.hasGlobalSearch=hasGlobalSearch;
    }

    public void setTextColorRow(String textColorRow) {
        this.textColorRow=textColorRow;
    }

    public String getCustomIntroVideoUrl() {
        return customIntroVideoUrl;
    }

    public boolean getHasPolls() {
        return hasPolls;
    }

    public void setHasGoals(boolean hasGoals) {
        this.hasGoals=hasGoals;
    }

    public void setTextColorSection(String textColorSection) {
        this.textColorSection=textColorSection;
    }

    public boolean getHasCareerPaths() {
        return hasCareerPaths;
    }

    public boolean getHasPostingPermission() {
        return hasPostingPermission;
    }

    public void setGoalsNoPillars(boolean goalsNoPillars) {
        this.goalsNoPillars=goalsNoPillars;
    }

    public void setIsUltiproAcademy(boolean isUltiproAcademy) {
        this.isUltiproAcademy=isUltiproAcademy;
    }

    public boolean getHasSelfAssessment() {
        return hasSelfAssessment;
    }

    public void setCanUpload(boolean canUpload) {
        this.canUpload=canUpload;
    }

    public boolean getHasComplianceModule() {
        return hasComplianceModule;
    }

    public boolean getHasTeamGoals() {
        return hasTeamGoals;
    }

    public void setHasGroups(boolean hasGroups) {
        this.hasGroups=hasGroups;
    }

    public void setPartnerLabel(String partnerLabel) {
        this.partnerLabel=partnerLabel;
    }

    public boolean getHasInbox() {
        return hasInbox;
    }

    public boolean getHasTraining() {
        return hasTraining;
    }

    public void setHasHomePage(boolean hasHomePage) {
        this.hasHomePage=hasHomePage;
    }

    public void setPartnerUrl(String partnerUrl) {
        this.partnerUrl=partnerUrl;
    }

    public boolean getHasUnreadInbox() {
        return hasUnreadInbox;
    }

    public void setHasILTEvents(boolean hasILTEvents) {
        this.hasILTEvents=hasILTEvents;
    }

    public void setCommunity(boolean community) {
        this.community=community;
    }

    public String getIntroVideoUrl() {
        return introVideoUrl;
    }

    public boolean getCanUpload() {
        return canUpload;
    }

    public void setHasImportantAnnouncements(boolean hasImportantAnnouncements) {
        this.hasImportantAnnouncements=hasImportantAnnouncements;
    }

    public boolean getShowAcademyLogoCell() {
        return showAcademyLogoCell;
    }

    /**
     * Returns the held list itself, or null when no label was ever added or set.
     */
    public ArrayList<Label> getLabels() {
        return labels;
    }

    public boolean getHasVCEvents() {
        return hasVCEvents;
    }

    public void setHasInbox(boolean hasInbox) {
        this.hasInbox=hasInbox;
    }

    public boolean getCanAccessAnnouncements() {
        return canAccessAnnouncements;
    }

    public String getLogo() {
        return logo;
    }

    public boolean getHasWall() {
        return hasWall;
    }

    public void setHasLeaderboard(boolean hasLeaderboard) {
        this.hasLeaderboard=hasLeaderboard;
    }

    public boolean getShowFriendships() {
        return showFriendships;
    }


    // ---- Names the screens read the academy's settings under

    public int getId() {
        // Same value as getAcademyId; both read academyId.
        return academyId;
    }

    public String getName() {
        return academyName;
    }

    /**
     * The academy's skin colour (a hex string such as "#014876"), which tints the toolbars,
     * buttons and headers of its screens.
     */
    public String getThemeColor() {
        return otherSkinColor;
    }

    /**
     * Every colour accessor in this run returns getThemeColor's value, so for a parsed academy
     * each gives the same skin colour string, for example "#014876".
     */
    public String getPrimaryColor() {
        return getThemeColor();
    }

    public String getPrimaryColorHex() {
        return getThemeColor();
    }

    public String getMainColor() {
        return getThemeColor();
    }

    public String getBrandColor() {
        return getThemeColor();
    }

    public String getBrandingColor() {
        return getThemeColor();
    }

    public String getColor() {
        return getThemeColor();
    }

    public String getTintColor() {
        return getThemeColor();
    }

    /**
     * The colour the academy highlights selected items with, or null when it sets none.
     */
    public String getSecondaryColorHex() {
        // A parsed academy without selectedTextColorSection holds "" and gets null here; one built
        // by the constructor still returns its starting "#ff0000".
        return selectedTextColorSection == null || selectedTextColorSection.isEmpty() ? null : selectedTextColorSection;
    }

    public String getAccentColor() {
        // Falls back to the skin colour when no selection colour is set. A selection colour of ""
        // with a skin of "#014876" gives "#014876", while a selection colour of "#ff0000" gives
        // "#ff0000".
        return getSecondaryColorHex() == null ? getThemeColor() : getSecondaryColorHex();
    }

    /**
     * The colour of text shown on the academy's colour, or null when it sets none.
     */
    public String getTextColorHex() {
        // Applies the same empty-to-null rule as the selection colour, to textColorSection.
        return textColorSection == null || textColorSection.isEmpty() ? null : textColorSection;
    }

    public SearchFilter getSearchFilter() {
        // Returns the stored filter itself, unlike getDefaultDropdowns and getProfileFilter, so
        // changes made through the result show up in this academy's defaults. It is null for a
        // constructor-built instance.
        return defaultDropdowns;
    }

    /**
     * The academy's default dropdown values, which a new search filter starts from.
     */
    public SearchFilter getProfileFilter() {
        // Null-checked, so it also answers for an academy built without fromJson.
        return defaultDropdowns == null ? null : defaultDropdowns.copy();
    }

    public boolean hasCourses() {
        // Reads the my-training course switch, which fromJson turns on by default, not the
        // all-courses switch; hasCourseCatalog reads that one.
        return hasMyTrainingCourses;
    }

    public boolean hasCourseCatalog() {
        return hasAllCourses;
    }

    /**
     * The feeds are the academy's wall.
     */
    public boolean hasFeeds() {
        return hasWall;
    }

    /**
     * The default academy is the user's personal one.
     */
    public boolean isPersonal() {
        // For example, id 0 gives true and id 42 gives false.
        return isDefaultAcademy();
    }

    public boolean canSendMessages() {
        return canSendMessage;
    }

    public boolean canAnnounce() {
        // Only the right to send. canAccessAnnouncements is the broader answer, which also counts
        // the two has-announcement flags.
        return canSendAnnouncements;
    }

    public boolean hasPostingPermission() {
        // fromJson turns this on unless the server sends false.
        return hasPostingPermission;
    }

    public boolean wallPostsRequireApproval() {
        // This and isPostApprovalEnabled both read the approval-option flag and always agree.
        return hasWallPostApprovalOption;
    }

    public boolean isPostApprovalEnabled() {
        return hasWallPostApprovalOption;
    }

    public boolean isWallEnabled() {
        return hasWall;
    }

    public boolean hasGroups() {
        return hasGroups;
    }

    public boolean hasHomePage() {
        return hasHomePage;
    }

    public boolean hasLeaderboard() {
        return hasLeaderboard;
    }

    public boolean hasEvents() {
        return hasEvents;
    }

    public boolean hasCurricula() {
        // Reads the my-training curricula switch, which defaults to true. getHasCurricula and
        // hasCurriculaCatalog read the separate hasCurricula field, so hasCurricula and
        // getHasCurricula can disagree.
        return hasMyTrainingCurricula;
    }

    public boolean hasCurriculaCatalog() {
        return hasCurricula;
    }

    public boolean hasTeamGoals() {
        return hasTeamGoals;
    }

    public boolean isMyGoalsEnabled() {
        return hasMyGoals;
    }

    public boolean isOrganizationalGoalsEnabled() {
        return hasOrganizationalGoals;
    }

    public boolean isComplianceEnabled() {
        return hasComplianceModule;
    }

    // The dashboards' sort and filter dialogs show their compliance options when the academy has
    // the compliance module; they ask for it under these names.

    public boolean getSortingPreference() {
        // All nine accessors in this group return isComplianceEnabled's value, so one change to
        // the compliance flag flips every one of them together.
        return isComplianceEnabled();
    }

    public boolean getSortingOption() {
        return isComplianceEnabled();
    }

    public boolean getSortingSetting() {
        return isComplianceEnabled();
    }

    public boolean getSortingMode() {
        return isComplianceEnabled();
    }

    public boolean isEnabledFilters() {
        return isComplianceEnabled();
    }

    public boolean isFeatureEnabled() {
        return isComplianceEnabled();
    }

    public boolean getDashboardMode() {
        return isComplianceEnabled();
    }

    public boolean getDashboardSettings() {
        return isComplianceEnabled();
    }

    public boolean getDashboardOptions() {
        return isComplianceEnabled();
    }

    /**
     * The personal (default) academy uses the system badges; an academy has its own game badges.
     */
    public boolean usesSystemBadges() {
        // For example, id 0 gives true and id 42 gives false.
        return isDefaultAcademy();
    }

    /**
     * A member of an academy has a role per academy; in the personal academy there is one.
     */
    public boolean hasMultipleRoles() {
        // The negation of isDefaultAcademy; isMember gives the same answer.
        return !isDefaultAcademy();
    }

    public boolean isMember() {
        return !isDefaultAcademy();
    }

    /**
     * Whether the academy lets its members open profiles.
     */
    public boolean canViewProfiles() {
        // This and canAccessProfiles both read showGoToProfile, which fromJson turns on unless the
        // server sends false.
        return showGoToProfile;
    }

    public boolean canAccessProfiles() {
        return showGoToProfile;
    }

    /**
     * Scores are shown where the academy has a leaderboard.
     */
    public boolean isScoreEnabled() {
        // Reads the same flag as hasLeaderboard and isRankingEnabled, so all three agree.
        return hasLeaderboard;
    }

    public void setHasUnreadMessages(boolean hasUnreadMessages) {
        // Writes hasUnreadInbox, the field getHasUnreadInbox reads.
        setHasUnreadInbox(hasUnreadMessages);
    }

    /**
     * Whether the academy's intro message pops up when the home page opens.
     */
    public boolean shouldShowIntroPopup() {
        return customIntroMessage;
    }

    public void setShowIntroPopup(boolean showIntroPopup) {
        // Writes customIntroMessage, the field shouldShowIntroPopup reads.
        setCustomIntroMessage(showIntroPopup);
    }

    public String getCoverUrl() {
        // Returns the stored cover even for the default academy, where getCover returns its fixed
        // image instead. For a parsed academy without a cover key this is "".
        return cover;
    }

    public boolean isCoverVisible() {
        // Goes through getHasCover, so it is true for every default academy whatever hasCover
        // holds; isCoverEnabled gives the same answer.
        return getHasCover();
    }

    public boolean isCoverEnabled() {
        return getHasCover();
    }

    /**
     * The label of the partner link the menu shows among the training entries.
     */
    public String getCustomTrainingLabel() {
        return partnerLabel;
    }

    public String getExternalLinkUrl() {
        return partnerUrl;
    }

    /**
     * The signed-in user's id; the academy object also serves as the session's settings.
     */
    public long getUserId() {
        // Reads no field of this academy, so at a given moment every instance returns the same id.
        return SchooxUtils.getUserId();
    }

    /**
     * Hourly workers reach a restricted set of the academy's features on mobile.
     */
    public boolean isMobileRestricted() {
        return isHourlyWorker;
    }

    public boolean hasFullAccess() {
        // Exactly the negation of isMobileRestricted, so an academy parsed without isHourlyWorker
        // has full access.
        return !isMobileRestricted();
    }

    /**
     * Saving a resource into the library needs the right to add content to it.
     */
    public boolean isSaveAllowed() {
        // canUpload falls back to false in fromJson, so saving stays off unless the server grants
        // it. isSaveEnabled gives the same answer.
        return canUpload;
    }

    public boolean isSaveEnabled() {
        return isSaveAllowed();
    }

    /**
     * The personal academy lists the system badges in order, so their game ids are the positions
     * the caller gives; an academy's games carry their own ids.
     */
    public boolean usesProvidedGameId() {
        // Follows usesSystemBadges: id 0 gives true, id 42 gives false.
        return usesSystemBadges();
    }

    /**
     * Featured content is rated and commented on in community academies (1); 0 turns the ratings
     * off.
     */
    public int getRatingMode() {
        // Maps the boolean community flag to an int: true gives 1 and false gives 0, and no other
        // value comes back.
        return community ? 1 : 0;
    }

    /**
     * Instructor-led and virtual-classroom events are the events the academy manages.
     */
    public boolean hasEventsManagement() {
        // True when either event type is on, for example ILT false and VC true gives true. The
        // separate hasEvents flag is not consulted here.
        return hasILTEvents || hasVCEvents;
    }

    /**
     * Inside an academy every course is the academy's, so the academy mark beside the
     * public/private label only shows in the personal academy.
     */
    public boolean hideAccessIcons() {
        // For example, id 0 gives false, so the mark shows, and id 42 gives true.
        return !isDefaultAcademy();
    }

    /**
     * Goals are grouped in pillars, shown as categories, unless the academy turns them off.
     */
    public boolean isCategoriesEnabled() {
        // goalsNoPillars falls back to false in fromJson, so categories stay on unless the server
        // sends true.
        return !goalsNoPillars;
    }

    /**
     * Without groups there is no groups section to title.
     */
    public boolean isGroupsTitleHidden() {
        // hasGroups falls back to false, so a parsed academy without the key hides the title.
        return !hasGroups;
    }

    /**
     * The academy wall can be filtered to user-generated posts (apart from the auto-generated
     * ones) when the academy offers that option.
     */
    public boolean isUserPostsEnabled() {
        // fromJson turns this option on unless the server sends false.
        return showAutoWallGeneratedPostsOption;
    }

    /**
     * Besides approval, the wall's other filter (user-generated posts) needs the filter bar.
     */
    public boolean isPostSchedulingEnabled() {
        return isUserPostsEnabled();
    }

    /**
     * A created course means the academy now has courses of the user's own.
     */
    public void setCoursesUpdated(boolean coursesUpdated) {
        // Writes hasCreated, so passing false clears the flag that fromJson read from the JSON.
        setHasCreated(coursesUpdated);
    }

    public boolean isRankingEnabled() {
        // Same flag as isScoreEnabled and hasLeaderboard.
        return hasLeaderboard;
    }
}
