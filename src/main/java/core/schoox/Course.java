/*
 * A serializable model of one course. It holds plain fields that callers fill through setters and
 * read back through getters, and several alias accessors read or write the same fields under other
 * names: setCourseId writes parentKey, getProgressPercent and setCompletedProgress share progress,
 * and getSchedule and setSchedule share reviewSummary. Equality and hashing rest only on
 * parentKey. The course's steps live in the enrollments list: addEnrollment appends to it,
 * hasUnfinishedEnrollment scans it, and prepareSteps numbers it in list order before the steps are
 * shown.
 */
package core.schoox;

import core.schoox.course_card.AcademyCategoryParser;
import core.schoox.course_card.CourseReview;
import core.schoox.course_card.CourseOverview;
import core.schoox.course_card.CourseReviewSummary;
import core.schoox.course_card.StepItem;
import core.schoox.course_card.TitledText;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The class also serves as the course card's source of flags, so many fields have only a setter or
 * only a getter here.
 */
@SuppressWarnings("unused")
public class Course implements Serializable {

    /**
     * Every String field without an initializer starts as null, so readers must handle null until
     * a setter has run.
     */
    private String imageURL = null;
    private String title = null;
    private int rating;
    private int parentKey;
    private boolean enrolled;
    private String instructorName = null;
    private String instructorAvatar = null;
    private long instructorID;
    private String categoryTitle = null;
    private int categoryId;
    /**
     * Replaced again by the constructor. Its only reader shown here is toString.
     */
    private ArrayList<?> elements = new ArrayList<>();
    private String description = null;
    private int price;
    private boolean mustEnroll;
    private int lecturesNum;
    private int ratingCount;
    private int examsNum;
    private int materialsNum;
    private int reviewsNum;
    private boolean mandatory;
    private int position;
    private String notes;
    private boolean prerequisite;
    private int completedLectures;
    private int sortOrder;
    private String code;
    private String url;
    /**
     * Has no initializer and is not set by the constructor, so getModules returns null until
     * setModules is called.
     */
    private ArrayList<AcademyCategoryParser> modules;
    /**
     * The course's steps in display order. prepareSteps derives each step's position and per-kind
     * number from this order.
     */
    private ArrayList<StepItem> enrollments = new ArrayList<>();
    private boolean hidden;
    private boolean deleted;
    private boolean available;
    private boolean published;
    private boolean paid;
    private boolean draft;
    private boolean enabled;
    private boolean locked;
    private boolean expired;
    private boolean sponsored;
    private boolean rated;
    private boolean favorite;
    private boolean premium;
    private boolean hasQuiz;
    private boolean ratingEnabled;
    private boolean wasShown;
    private boolean certified;
    private boolean pinned;
    private boolean publicCourse;
    private boolean featured;
    private boolean required;
    private boolean showRating;
    private boolean hasAccess;
    private boolean tracked;
    private boolean subscribed;
    private boolean graded;
    private boolean archived;
    private boolean completed;
    private boolean ready;
    private boolean visible;
    private boolean downloadable;
    private boolean saved;
    private boolean liked;
    /**
     * The only flag that starts true, so a new course counts as active until setActive(false) is
     * called.
     */
    private boolean active = true;
    private boolean exclusive = false;
    private String authorName;
    private String headline;
    private String thumbnail;
    private String summary;
    private String details;
    private String subtitle;
    private String note;
    private String coverUrl;
    private String language;
    private String displayName;
    private String author;
    private double duration;
    private double scoreValue;
    private int progress;
    private int enrolledCount;
    private int questionCount;
    private int level;
    private long lastUpdated;
    /**
     * Backs both getReviewSummary and getSchedule, so writing through either setter replaces what
     * both getters return.
     */
    private CourseReviewSummary reviewSummary;
    private ArrayList<?> options = new ArrayList<>();
    /**
     * Has no setter, so callers fill it through the list that getLessons returns.
     */
    private List<AcademyRef> lessons = new ArrayList<>();
    private List<CourseReview> reviews = new ArrayList<>();
    private ArrayList<TitledText> infoRows = new ArrayList<>();
    /**
     * Created by the constructor, so getItems returns a non-null list for a newly constructed
     * course.
     */
    private ArrayList<CourseOverview> items;
    // What the course card reads of the course: its steps' order and access, its discussions and
    // the invitation page, and how the user completed it.
    private boolean reloadFlag;
    private boolean hasCertifications;
    private boolean completedAsEquivalent;
    private boolean completedByAdmin;
    private boolean continueHidden;
    private boolean fastForwardAllowed;
    private boolean ipRestricted;
    private boolean managerView;
    private boolean mobileDataAllowed;
    private boolean offlineAvailable;
    private boolean selfEnrolled;
    private boolean sequential;
    private boolean discussions;
    private boolean actionsFlag;
    private boolean canInvite;
    private String dropdownPageParam;
    private int forumId;
    /**
     * Read by isHiddenFlag rather than by a getter of its own name.
     */
    private boolean hasPrerequisites;

    /**
     * Gives elements and items fresh empty lists. modules is left null.
     */
    public Course() {
        this.elements = new ArrayList<>();
        this.items = new ArrayList<>();
    }

    public String getImageURL() {
        return imageURL;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getRating() {
        return rating;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    public int getParentKey() {
        return parentKey;
    }

    public void setParentKey(int parentKey) {
        this.parentKey = parentKey;
    }

    public boolean isEnrolled() {
        return enrolled;
    }

    public void setEnrolled(boolean enrolled) {
        this.enrolled = enrolled;
    }

    public String getInstructorName() {
        return instructorName;
    }

    public void setInstructorName(String instructorName) {
        this.instructorName = instructorName;
    }

    public String getInstructorAvatar() {
        return instructorAvatar;
    }

    public void setInstructorAvatar(String instructorAvatar) {
        this.instructorAvatar = instructorAvatar;
    }

    public long getInstructorID() {
        return instructorID;
    }

    public void setInstructorID(long instructorID) {
        this.instructorID = instructorID;
    }

    public String getCategoryTitle() {
        return categoryTitle;
    }

    public void setCategoryTitle(String categoryTitle) {
        this.categoryTitle = categoryTitle;
    }

    /**
     * No getter is defined for categoryId. The value appears only in toString, under the label
     * categoryID.
     */
    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public void setMustEnroll(boolean mustEnroll) {
        this.mustEnroll = mustEnroll;
    }

    public int getLecturesNum() {
        return lecturesNum;
    }

    public void setLecturesNum(int lecturesNum) {
        this.lecturesNum = lecturesNum;
    }

    public int getRatingCount() {
        return ratingCount;
    }

    public void setRatingCount(int ratingCount) {
        this.ratingCount = ratingCount;
    }

    public int getExamsNum() {
        return examsNum;
    }

    public void setExamsNum(int examsNum) {
        this.examsNum = examsNum;
    }

    public int getMaterialsNum() {
        return materialsNum;
    }

    public void setMaterialsNum(int materialsNum) {
        this.materialsNum = materialsNum;
    }

    public void setReviewsNum(int reviewsNum) {
        this.reviewsNum = reviewsNum;
    }

    public void setMandatory(boolean mandatory) {
        this.mandatory = mandatory;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public boolean isPrerequisite() {
        return prerequisite;
    }

    public void setPrerequisite(boolean prerequisite) {
        this.prerequisite = prerequisite;
    }

    public int getCompletedLectures() {
        return completedLectures;
    }

    public void setCompletedLectures(int completedLectures) {
        this.completedLectures = completedLectures;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Returns null unless setModules has been called.
     */
    public ArrayList<AcademyCategoryParser> getModules() {
        return modules;
    }

    public void setModules(ArrayList<AcademyCategoryParser> modules) {
        this.modules = modules;
    }

    /**
     * Returns the live list, so changes made through it are seen by hasUnfinishedEnrollment and
     * prepareSteps.
     */
    public ArrayList<StepItem> getEnrollments() {
        return enrollments;
    }

    public void addEnrollment(StepItem stepItem) {
        // Recreates the list if it is null, so appending works even when no list exists yet.
        if (enrollments == null) {
            enrollments = new ArrayList<>();
        }
        enrollments.add(stepItem);
    }

    /**
     * Stops at the first step that is not completed. For steps [done, done, open] it returns true
     * on the third. An empty list returns false.
     */
    public boolean hasUnfinishedEnrollment() {
        for (StepItem stepItem : enrollments) {
            if (!stepItem.isCompleted()) {
                return true;
            }
        }
        return false;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public boolean isAvailable() {
        return available;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    public boolean isPublished() {
        return published;
    }

    public void setPublished(boolean published) {
        this.published = published;
    }

    public boolean isPaid() {
        return paid;
    }

    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    public boolean isDraft() {
        return draft;
    }

    public void setDraft(boolean draft) {
        this.draft = draft;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public boolean isExpired() {
        return expired;
    }

    public void setExpired(boolean expired) {
        this.expired = expired;
    }

    public boolean isSponsored() {
        return sponsored;
    }

    public void setSponsored(boolean sponsored) {
        this.sponsored = sponsored;
    }

    public boolean isRated() {
        return rated;
    }

    public void setRated(boolean rated) {
        this.rated = rated;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public boolean isPremium() {
        return premium;
    }

    public void setPremium(boolean premium) {
        this.premium = premium;
    }

    public boolean hasQuiz() {
        return hasQuiz;
    }

    public void setHasQuiz(boolean hasQuiz) {
        this.hasQuiz = hasQuiz;
    }

    public boolean isRatingEnabled() {
        return ratingEnabled;
    }

    public void setRatingEnabled(boolean ratingEnabled) {
        this.ratingEnabled = ratingEnabled;
    }

    public boolean wasShown() {
        return wasShown;
    }

    public void setWasShown(boolean wasShown) {
        this.wasShown = wasShown;
    }

    public boolean isCertified() {
        return certified;
    }

    public void setCertified(boolean certified) {
        this.certified = certified;
    }

    public boolean isPinned() {
        return pinned;
    }

    public boolean isPublicCourse() {
        return publicCourse;
    }

    public void setPublicCourse(boolean publicCourse) {
        this.publicCourse = publicCourse;
    }

    public boolean isFeatured() {
        return featured;
    }

    public void setFeatured(boolean featured) {
        this.featured = featured;
    }

    public boolean isRequired() {
        return required;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public boolean isShowRating() {
        return showRating;
    }

    public void setShowRating(boolean showRating) {
        this.showRating = showRating;
    }

    public boolean hasAccess() {
        return hasAccess;
    }

    public void setHasAccess(boolean hasAccess) {
        this.hasAccess = hasAccess;
    }

    public boolean isTracked() {
        return tracked;
    }

    public void setTracked(boolean tracked) {
        this.tracked = tracked;
    }

    public boolean isSubscribed() {
        return subscribed;
    }

    public void setSubscribed(boolean subscribed) {
        this.subscribed = subscribed;
    }

    public boolean isGraded() {
        return graded;
    }

    public void setGraded(boolean graded) {
        this.graded = graded;
    }

    public boolean isArchived() {
        return archived;
    }

    public void setArchived(boolean archived) {
        this.archived = archived;
    }

    public boolean isCompleted() {
        return completed;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    public boolean isReady() {
        return ready;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isDownloadable() {
        return downloadable;
    }

    public void setDownloadable(boolean downloadable) {
        this.downloadable = downloadable;
    }

    public boolean isSaved() {
        return saved;
    }

    public void setSaved(boolean saved) {
        this.saved = saved;
    }

    public boolean isLiked() {
        return liked;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isExclusive() {
        return exclusive;
    }

    public void setExclusive(boolean exclusive) {
        this.exclusive = exclusive;
    }

    public String getAuthorName() {
        return authorName;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public String getHeadline() {
        return headline;
    }

    public void setHeadline(String headline) {
        this.headline = headline;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setDuration(double duration) {
        this.duration = duration;
    }

    public double getScoreValue() {
        return scoreValue;
    }

    public void setScoreValue(double scoreValue) {
        this.scoreValue = scoreValue;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getEnrolledCount() {
        return enrolledCount;
    }

    public void setEnrolledCount(int enrolledCount) {
        this.enrolledCount = enrolledCount;
    }

    public int getQuestionCount() {
        return questionCount;
    }

    public void setQuestionCount(int questionCount) {
        this.questionCount = questionCount;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public long getLastUpdated() {
        return lastUpdated;
    }

    public void setLastUpdated(long lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    public CourseReviewSummary getReviewSummary() {
        return reviewSummary;
    }

    public void setReviewSummary(CourseReviewSummary reviewSummary) {
        this.reviewSummary = reviewSummary;
    }

    /**
     * Returns the live list. It is the only way to add lessons.
     */
    public List<AcademyRef> getLessons() {
        return lessons;
    }

    /**
     * Returns the live list of reviews. Callers add reviews through it.
     */
    public List<CourseReview> getReviews() {
        return reviews;
    }

    /**
     * Returns the live list of info rows, filled through this getter as well.
     */
    public ArrayList<TitledText> getInfoRows() {
        return infoRows;
    }

    public ArrayList<CourseOverview> getItems() {
        return items;
    }

    // Two courses are equal when they share the same parent key
    @Override
    public boolean equals(Object o) {
        // Never changes, so the class match below returns true exactly when the parent keys are
        // equal.
        boolean result = true;
        if (this == o) {
            return true;
        }
        if (o != null) {
            // An exact class match, so an instance of a subclass of Course is never equal to a
            // plain Course, even with the same parentKey.
            Class c = o.getClass();
            if (Course.class == c) {
                Course other = (Course) o;
                // Only parentKey is compared; two courses with different titles or ids but the
                // same parent key are equal. hashCode uses the same key, so equal courses land
                // in the same hash bucket.
                return parentKey != other.parentKey ? false : result;
            }
        }
        // Reached for null and for objects of any other class.
        return false;
    }

    @Override
    public int hashCode() {
        // Matches equals, which compares only parentKey. Two courses with key 42 both hash to 42.
        return parentKey;
    }

    @Override
    public String toString() {
        // Prints only a subset of the fields, and prints parentKey under the label PARENT_KEY.
        return "SCourse [imageURL=" + imageURL + ", title=" + title
                + ", rating=" + rating + ", PARENT_KEY=" + parentKey
                + ", enrolled=" + enrolled + ", instructorName="
                + instructorName + ", instructorID=" + instructorID
                + ", categoryTitle=" + categoryTitle + ", categoryID="
                + categoryId + ", elements=" + elements
                + ", description=" + description + ", price=" + price
                + ", mustEnroll=" + mustEnroll + ", lecturesNum=" + lecturesNum
                + ", examsNum=" + examsNum + ", materialsNum=" + materialsNum
                + ", reviewsNum=" + reviewsNum + ", mandatory=" + mandatory + "]";
    }


    // ---- Names the course card reads the course under

    public boolean hasQuizFlag() {
        // Same value as hasQuiz(), under the name the course card reads.
        return hasQuiz;
    }

    public boolean hasQuizValue() {
        // Reads the downloadable field, the same value that isDownloadableFlag returns.
        return downloadable;
    }

    public boolean isShowRatingFlag() {
        // Same value as isShowRating().
        return showRating;
    }

    public boolean isDownloadableFlag() {
        // Same value as isDownloadable().
        return downloadable;
    }

    /**
     * Whether the course has prerequisites (the Steps tab's header); isHidden is a pending enrollment.
     */
    public boolean isHiddenFlag() {
        return hasPrerequisites;
    }

    public void setHasPrerequisites(boolean hasPrerequisites) {
        // Feeds isHiddenFlag. No other accessor reads hasPrerequisites.
        this.hasPrerequisites = hasPrerequisites;
    }

    public boolean isPaidFlag() {
        // Same value as isPaid().
        return paid;
    }

    public boolean getCertifiedFlag() {
        // Same value as isCertified().
        return certified;
    }

    public boolean isEnabledFlagValue() {
        // Same value as isEnabled().
        return enabled;
    }

    public String getCategoryTitleValue() {
        // Same value as getCategoryTitle().
        return categoryTitle;
    }

    public String getDetailsValue() {
        // The only reader of details, which setDetails writes.
        return details;
    }

    public void setNoteValue(String note) {
        // Writes the same field as setNote, so getNote returns whichever of the two ran last.
        this.note = note;
    }

    public void setPinned(boolean pinned) {
        // The only writer of pinned, which isPinned reads.
        this.pinned = pinned;
    }

    /**
     * The course's progress, in percent.
     */
    public double getProgressPercent() {
        // Widens the int progress field, so a progress of 75 comes back as 75.0. Fractional
        // percents cannot be represented.
        return progress;
    }

    /**
     * The number of the course's supplemental materials.
     */
    public int getSupplementalCount() {
        // Reads materialsNum, so it always equals getMaterialsNum().
        return materialsNum;
    }

    /**
     * The course's id is its parent key.
     */
    public void setCourseId(int courseId) {
        // Changing the id changes equals and hashCode. Do not call it while the course is a key in
        // a HashMap or an element of a HashSet, or that entry can no longer be found.
        this.parentKey = courseId;
    }

    public double getScore() {
        // Same value as getScoreValue().
        return scoreValue;
    }

    /**
     * The progress the user has completed, in percent.
     */
    public void setCompletedProgress(int completedProgress) {
        // Writes the same field as setProgress, so whichever of the two runs last wins.
        this.progress = completedProgress;
    }

    public CourseReviewSummary getSchedule() {
        // Returns the same object as getReviewSummary().
        return reviewSummary;
    }

    public void setSchedule(CourseReviewSummary reviewSummary) {
        // Also replaces what getReviewSummary returns.
        this.reviewSummary = reviewSummary;
    }

    public void setReloadFlag(boolean reloadFlag) {
        // No getter reads reloadFlag.
        this.reloadFlag = reloadFlag;
    }

    public void setHasCertifications(boolean hasCertifications) {
        // No getter reads hasCertifications.
        this.hasCertifications = hasCertifications;
    }

    public boolean isCompletedAsEquivalent() {
        // No setter is defined for this flag, so it keeps its default of false.
        return completedAsEquivalent;
    }

    public boolean isCompletedByAdmin() {
        // No setter is defined, so this stays false.
        return completedByAdmin;
    }

    public boolean isContinueHidden() {
        // No setter is defined, so this stays false.
        return continueHidden;
    }

    public boolean isFastForwardAllowed() {
        // No setter is defined, so this stays false.
        return fastForwardAllowed;
    }

    public boolean isIpRestricted() {
        return ipRestricted;
    }

    public void setIpRestricted(boolean ipRestricted) {
        this.ipRestricted = ipRestricted;
    }

    public boolean isManagerView() {
        return managerView;
    }

    public void setManagerView(boolean managerView) {
        this.managerView = managerView;
    }

    public boolean isMobileDataAllowed() {
        // No setter is defined, so this stays false.
        return mobileDataAllowed;
    }

    public boolean isOfflineAvailable() {
        return offlineAvailable;
    }

    public void setOfflineAvailable(boolean offlineAvailable) {
        this.offlineAvailable = offlineAvailable;
    }

    public boolean isSelfEnrolled() {
        // No setter is defined, so this stays false.
        return selfEnrolled;
    }

    public boolean isSequential() {
        return sequential;
    }

    public void setSequential(boolean sequential) {
        this.sequential = sequential;
    }

    public boolean hasDiscussions() {
        return discussions;
    }

    public void setHasDiscussions(boolean discussions) {
        this.discussions = discussions;
    }

    public boolean hasActionsFlag() {
        // No setter is defined, so this stays false.
        return actionsFlag;
    }

    public boolean canInvite() {
        return canInvite;
    }

    public void setCanInvite(boolean canInvite) {
        this.canInvite = canInvite;
    }

    public String getDropdownPageParam() {
        // Stays null until setDropdownPageParam is called.
        return dropdownPageParam;
    }

    public void setDropdownPageParam(String dropdownPageParam) {
        this.dropdownPageParam = dropdownPageParam;
    }

    public int getForumId() {
        // Zero until setForumId is called.
        return forumId;
    }

    public void setForumId(int forumId) {
        this.forumId = forumId;
    }

    /**
     * Numbers the steps before they are shown: each step gets its place in the course and its
     * one-based number among the steps of its kind ("Lecture 2", "Exam 1").
     */
    public void prepareSteps() {
        if (enrollments == null) {
            // With no list there is nothing to number.
            return;
        }
        // Keyed by each step's runtime class, so every StepItem subclass keeps its own running
        // count.
        java.util.Map<Class<?>, Integer> counts = new java.util.HashMap<>();
        for (int i = 0; i < enrollments.size(); i++) {
            StepItem step = enrollments.get(i);
            Integer count = counts.get(step.getClass());
            // The first step of a kind gets 1 and each later one gets the previous count plus 1.
            // For [Lecture, Exam, Lecture] the numbers are 1, 1, 2.
            int number = count == null ? 1 : count + 1;
            counts.put(step.getClass(), number);
            // The position is zero-based and covers all kinds, so the same list gets positions 0,
            // 1, 2. Steps added after this call have no numbers until prepareSteps runs again.
            step.setPosition(i);
            step.setIncrementedIndex(number);
        }
    }
}
