/*
 * Serializable holder for what the profile screen shows about one member: owner, status, lessons
 * and modules, skills, custom fields, scores, checkpoints, and visibility and permission flags. It
 * has no logic, and each accessor reads or replaces one field. Several fields are exposed under
 * two names, so one setter changes what both getters return. Lists start empty rather than null,
 * and they are handed out and taken in by reference, never copied. Java serialization succeeds
 * only if every referenced type is serializable too.
 */
package core.schoox.profile;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class UserProfile implements Serializable {

    private ProfileSummary3 owner;
    private ProfileSummary summary;
    private ProfileBanner status;
    private String code;
    /**
     * List fields start as empty ArrayLists, so a freshly built profile can be iterated without
     * null checks; a setter that passes null undoes this.
     */
    private List<LessonData> modules = new ArrayList<>();
    private List<UserStats> lessons = new ArrayList<>();
    private List<SkillItem> skills = new ArrayList<>();
    private String notes;
    private ProfileEntry progress;
    private String title;
    private String subtitle;
    private List<ProfileRole> categoryList = new ArrayList<>();
    private ProfileRole category;
    private BadgeInfo schedule;
    /**
     * settings likewise starts as an empty RulesSummary instead of null.
     */
    private RulesSummary settings = new RulesSummary();
    private String description;
    private List<ProfileInfo> customFields = new ArrayList<>();
    private List<ProfileSection> attachments = new ArrayList<>();
    private boolean active;
    private ProfileOptions level;
    private List<ContactInfo> reviews = new ArrayList<>();
    /**
     * timestamp and duration are stored exactly as given; no unit or conversion is applied here.
     */
    private long timestamp;
    private boolean verified;
    private long duration;
    private List<ScoreGroup> grades = new ArrayList<>();
    private List<UserSummary> checkpoints = new ArrayList<>();
    private List<UserSummary> pendingCheckpoints = new ArrayList<>();
    private boolean completed;
    private boolean locked;
    private boolean archived;
    private boolean pending;
    private boolean expired;
    private int count;
    /**
     * A Boolean wrapper, so besides true and false it holds null until it is set.
     */
    private Boolean enabled;
    /** Photo of the member, the academy the profile is read in, and what the viewer may do. */
    private String imageUrl;
    /**
     * Held as a long, whereas SaveCustomFieldsTask reads the academy id as an int from the
     * application instead of from here.
     */
    private long academyId;
    private boolean canAddCredits;
    private boolean canAwardBadges;
    private boolean canSendMessage;
    private boolean editable;


    /**
     * Returned by reference, so adding to it changes this profile's skills directly.
     */
    public List<SkillItem> getSkills() {
        return skills;
    }

    public String getSubtitle() {
        return subtitle;
    }

    /**
     * Reads the same field as getVisibility(), so setLevel changes both.
     */
    public ProfileOptions getLevel() {
        return level;
    }

    public List<ContactInfo> getReviews() {
        return reviews;
    }

    /**
     * checkpoints and pendingCheckpoints are separate lists, and the pending one is also returned
     * by getAcademyMembers().
     */
    public List<UserSummary> getCheckpoints() {
        return checkpoints;
    }

    /**
     * archived, pending, completed, locked, active and expired are independent booleans; nothing
     * here keeps them mutually exclusive.
     */
    public boolean isArchived() {
        return archived;
    }

    public boolean isPending() {
        return pending;
    }

    public boolean isCompleted() {
        return completed;
    }

    public boolean isLocked() {
        return locked;
    }

    public boolean isActive() {
        return active;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    /**
     * This also replaces the list returned by getAcademyMembers().
     */
    public void setPendingCheckpoints(List<UserSummary> pendingCheckpoints) {
        this.pendingCheckpoints = pendingCheckpoints;
    }

    public void setArchived(boolean archived) {
        this.archived = archived;
    }

    public void setPending(boolean pending) {
        this.pending = pending;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public void setExpired(boolean expired) {
        this.expired = expired;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    /**
     * The same value is also what getLogo() returns.
     */
    public void setStatus(ProfileBanner status) {
        this.status = status;
    }

    public void setProgress(ProfileEntry progress) {
        this.progress = progress;
    }

    /**
     * Replaces the default RulesSummary; passing null makes getSettings() return null.
     */
    public void setSettings(RulesSummary settings) {
        this.settings = settings;
    }

    /**
     * Stores the caller's list itself, so later changes to that list show in getCustomFields().
     */
    public void setCustomFields(List<ProfileInfo> customFields) {
        this.customFields = customFields;
    }

    public void setModules(List<LessonData> modules) {
        this.modules = modules;
    }

    /**
     * The same value is also what getHeadline() returns.
     */
    public void setDescription(String description) {
        this.description = description;
    }

    public void setLessons(List<UserStats> lessons) {
        this.lessons = lessons;
    }

    /**
     * count is stored as given; it is not derived from the size of any list here.
     */
    public void setCount(int count) {
        this.count = count;
    }

    public boolean isExpired() {
        return expired;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getDuration() {
        return duration;
    }

    /**
     * The same list is also what getKnowledgeTopics() returns.
     */
    public void setGrades(List<ScoreGroup> grades) {
        this.grades = grades;
    }

    public List<UserSummary> getPendingCheckpoints() {
        return pendingCheckpoints;
    }

    public void setOwner(ProfileSummary3 owner) {
        this.owner = owner;
    }

    public String getNotes() {
        return notes;
    }

    public ProfileBanner getStatus() {
        return status;
    }

    /**
     * The same value is also what getGameLevel() returns.
     */
    public void setSchedule(BadgeInfo schedule) {
        this.schedule = schedule;
    }

    public ProfileEntry getProgress() {
        return progress;
    }

    /**
     * The same value is also what getLatestBadge() returns.
     */
    public void setCategory(ProfileRole category) {
        this.category = category;
    }

    public RulesSummary getSettings() {
        return settings;
    }

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }

    public List<ProfileInfo> getCustomFields() {
        return customFields;
    }

    public List<LessonData> getModules() {
        return modules;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    /**
     * code, title and subtitle are plain strings with no checks, so null is kept as it is.
     */
    public void setCode(String code) {
        this.code = code;
    }

    public List<UserStats> getLessons() {
        return lessons;
    }

    public void setAttachments(List<ProfileSection> attachments) {
        this.attachments = attachments;
    }

    public int getCount() {
        return count;
    }

    public void setSummary(ProfileSummary summary) {
        this.summary = summary;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    public List<ScoreGroup> getGrades() {
        return grades;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * Package-private, so code outside this package can set the owner but cannot read it.
     */
    ProfileSummary3 getOwner() {
        return owner;
    }

    public void setSkills(List<SkillItem> skills) {
        this.skills = skills;
    }

    public BadgeInfo getSchedule() {
        return schedule;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setLevel(ProfileOptions level) {
        this.level = level;
    }

    public ProfileRole getCategory() {
        return category;
    }

    public void setReviews(List<ContactInfo> reviews) {
        this.reviews = reviews;
    }

    public String getTitle() {
        return title;
    }

    public void setCheckpoints(List<UserSummary> checkpoints) {
        this.checkpoints = checkpoints;
    }

    public boolean isVerified() {
        return verified;
    }

    public String getCode() {
        return code;
    }

    public List<ProfileSection> getAttachments() {
        return attachments;
    }

    public ProfileSummary getSummary() {
        return summary;
    }

    /*
     * The profile screen reads these parts under the names below: the visibility flags of its
     * sections, the game level reached, the latest role badge, the knowledge topics and the
     * academy members shown beside the friends.
     */
    public ProfileOptions getVisibility() {
        return level;
    }

    public BadgeInfo getGameLevel() {
        return schedule;
    }

    public ProfileRole getLatestBadge() {
        return category;
    }

    public List<ScoreGroup> getKnowledgeTopics() {
        return grades;
    }

    public List<UserSummary> getAcademyMembers() {
        // Returns pendingCheckpoints, the same list object that getPendingCheckpoints() returns,
        // so edits through either one show in both.
        return pendingCheckpoints;
    }

    public ProfileBanner getLogo() {
        return status;
    }

    public String getHeadline() {
        return description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public long getAcademyId() {
        return academyId;
    }

    public void setAcademyId(long academyId) {
        this.academyId = academyId;
    }

    /**
     * The can* flags and editable all default to false, so a profile whose flags are never set
     * reports none of these actions as allowed.
     */
    public boolean canAddCredits() {
        return canAddCredits;
    }

    public void setCanAddCredits(boolean canAddCredits) {
        this.canAddCredits = canAddCredits;
    }

    public boolean canAwardBadges() {
        return canAwardBadges;
    }

    public void setCanAwardBadges(boolean canAwardBadges) {
        this.canAwardBadges = canAwardBadges;
    }

    public boolean canSendMessage() {
        return canSendMessage;
    }

    public void setCanSendMessage(boolean canSendMessage) {
        this.canSendMessage = canSendMessage;
    }

    public boolean isEditable() {
        return editable;
    }

    /**
     * Only stored: nothing in this class checks it, so the other setters work whether editable is
     * true or not.
     */
    public void setEditable(boolean editable) {
        this.editable = editable;
    }
}
