/*
 * Maps the server's JSON replies into the app's model objects, grouped by feature. Most methods
 * taking a body String parse it themselves, return an empty list or null when it is null or not
 * JSON, and log the error; methods taking a JSONObject expect it parsed already, and the poll
 * result readers throw JSONException to their caller. The private arrayOf helpers let one method
 * accept several reply shapes by trying keys in order or taking a bare array. Many models are
 * filled through setters whose names differ from the JSON keys, so a setter's name alone does not
 * tell which key it holds.
 */
package core.schoox.utils;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import core.schoox.Academy;
import core.schoox.Course;
import core.schoox.content_library.Category;
import core.schoox.content_library.ContentBlockParser;
import core.schoox.content_library.ContentItem2;
import core.schoox.content_library.ContentTagItem;
import core.schoox.course_card.CourseModule;
import core.schoox.course_card.QuizSummary;
import core.schoox.curricula.Curriculum;
import core.schoox.curricula.CurriculumStep;
import core.schoox.groups.GroupCard;
import core.schoox.inbox.Message2;
import core.schoox.job_training.TrainingEvaluation;
import core.schoox.job_training.TrainingLevel;
import core.schoox.job_training.TrainingOption;
import core.schoox.polls.Answer;
import core.schoox.polls.PollChoice;
import core.schoox.polls.PollInfo;
import core.schoox.polls.PollQuestion;
import core.schoox.polls.Question;
import core.schoox.profile.BadgeInfo;
import core.schoox.profile.Certification;
import core.schoox.profile.ContactInfo;
import core.schoox.profile.CustomFieldValue;
import core.schoox.profile.Language;
import core.schoox.profile.LessonData;
import core.schoox.profile.ProfileBanner;
import core.schoox.profile.ProfileContainer;
import core.schoox.profile.ProfileEntry;
import core.schoox.profile.ProfileInfo;
import core.schoox.profile.ProfileItem;
import core.schoox.profile.ProfileOptions;
import core.schoox.profile.ProfileRole;
import core.schoox.profile.ProfileSection;
import core.schoox.profile.ProfileSummary;
import core.schoox.profile.ProfileSummary3;
import core.schoox.profile.RulesSummary;
import core.schoox.profile.ScoreEntry;
import core.schoox.profile.ScoreGroup;
import core.schoox.profile.ScoreItem;
import core.schoox.profile.SkillItem;
import core.schoox.profile.UserProfile;
import core.schoox.profile.UserStats;
import core.schoox.profile.UserSummary;
import core.schoox.push_notifications.Notification2;
import core.schoox.push_notifications.NotificationPage;
import core.schoox.settings.LanguageItem;
import core.schoox.wall.AttachmentInfo;
import core.schoox.wall.WallComment;
import core.schoox.wall.WallStream;

/**
 * Turns the JSON bodies of the platform's server into the app's models. Keys are read with opt*,
 * so a missing key gives the model's empty value; a body that is not JSON at all gives an empty
 * list (or null for a single object) and the error is logged.
 *
 * Shapes read here:
 * - member pages: {"people": [{"id", "name", "surname", "photo"}], "lists": [{"list": jobs},
 *   {"list": units}, {"list": academies}], "showMessage": bool}
 * - content pages: {"elements": [...]}; wall pages: {"posts": [...], "hasMore": bool} or a bare
 *   array of posts; comment pages: {"comments": [...], "hasMore": bool}
 */
public class ApiParser {

    /**
     * Only the application context is kept, so a parser held for long does not keep an activity
     * alive; null when none was given.
     */
    private final Context context;

    public ApiParser() {
        // Without a context, fetch falls back to the Application_Schoox instance.
        this(null);
    }

    public ApiParser(Context context) {
        this.context = context != null ? context.getApplicationContext() : null;
    }

    /**
     * Sets SchooxUtils.enabled, the signed-out state in which ApiClient drops the requests that
     * carry the user's token: the login screen clears it, so that a sign-in with the kept token
     * (light mode) reaches the server.
     */
    public void setEnabled(boolean enabled) {
        // A static flag, so the value set here applies to every parser and every later request,
        // not only to this instance.
        SchooxUtils.enabled = enabled;
    }

    private void fail(Exception e) {
        // Only logs; each caller picks its own fallback, an empty list or null.
        SchooxUtils.logError(e);
    }

    /**
     * Keys are tried in order and the first one holding an array wins; a key whose value is not an
     * array is passed over, so {"elements": 5, "items": [...]} gives the items. A null object or
     * no match gives a new empty array, so callers can loop without null checks.
     */
    private static JSONArray arrayOf(JSONObject json, String... keys) {
        if (json == null) {
            return new JSONArray();
        }
        for (String key : keys) {
            JSONArray array = json.optJSONArray(key);
            if (array != null) {
                return array;
            }
        }
        return new JSONArray();
    }

    private static JSONArray arrayOf(String body, String... keys) throws JSONException {
        // Trimming first lets a body with leading whitespace still be seen as a bare array, in
        // which case the keys are ignored. A body that is neither array nor object throws
        // JSONException, and a null body must be ruled out by the caller.
        String text = body.trim();
        if (text.startsWith("[")) {
            return new JSONArray(text);
        }
        return arrayOf(new JSONObject(text), keys);
    }

    private static ArrayList<String> strings(JSONArray array) {
        // A null array gives an empty list; each element becomes text, so a number 3 becomes "3".
        ArrayList<String> list = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                list.add(array.optString(i));
            }
        }
        return list;
    }

    /**
     * GET request to the server with the user's token; the body, or null when it failed.
     */
    public String fetch(String url) {
        Context c = context != null ? context : Application_Schoox.getInstance();
        return ApiClient.INSTANCE.executeGet(c, url, true);
    }

    // ---------------------------------------------------------------- content library

    public static ContentItem2 parseContentItem(JSONObject json) {
        if (json == null) {
            return null;
        }
        ContentItem2 item = new ContentItem2();
        // "id" wins; when it is missing or not a number, "itemId" is used, and with neither the id
        // is 0: {"itemId": 12} gives 12.
        item.setItemId(json.optInt("id", json.optInt("itemId")));
        item.setTitle(json.optString("title"));
        item.setSubtitle(json.optString("subtitle"));
        item.setDescription(json.optString("description"));
        // Each of these pairs tries the first key, then the second, then falls back to an empty
        // string.
        item.setImageUrl(json.optString("imageUrl", json.optString("image")));
        item.setThumbnailUrl(json.optString("thumbnailUrl", json.optString("thumbnail")));
        item.setUrl(json.optString("url"));
        item.setPermaLink(json.optString("permaLink"));
        item.setPreviewUrl(json.optString("previewUrl"));
        item.setSaveUrl(json.optString("saveUrl"));
        item.setMimeType(json.optString("mimeType"));
        // These two stay null when the key is absent, so a missing value can be told from an empty
        // one.
        item.setFileExtension(json.has("fileExtension") ? json.optString("fileExtension") : null);
        item.setFileSize(json.optString("fileSize"));
        item.setProviderName(json.has("providerName") ? json.optString("providerName") : null);
        item.setProviderCode(json.optString("providerCode"));
        item.setCategory(json.optString("category"));
        item.setViewClass(json.optString("viewClass"));
        item.setDisplayDate(json.optString("displayDate", json.optString("date")));
        item.setDuration(json.optInt("duration"));
        item.setVersion(json.optInt("version"));
        item.setViewCount(json.optInt("viewCount"));
        item.setRating(json.optDouble("rating", 0));
        // Only enabled and visible default to true when missing; every other flag here defaults to
        // false.
        item.setEnabled(json.optBoolean("enabled", true));
        item.setFeatured(json.optBoolean("featured"));
        item.setCertified(json.optBoolean("certified"));
        item.setPremium(json.optBoolean("premium"));
        item.setLocked(json.optBoolean("locked"));
        item.setBookmarked(json.optBoolean("bookmarked"));
        item.setBookmarkable(json.optBoolean("bookmarkable"));
        item.setInProgress(json.optBoolean("inProgress"));
        item.setCompleted(json.optBoolean("completed"));
        item.setEditable(json.optBoolean("editable"));
        item.setPublic(json.optBoolean("public"));
        item.setAllowDownload(json.optBoolean("allowDownload"));
        item.setDraft(json.optBoolean("draft"));
        item.setExpired(json.optBoolean("expired"));
        item.setArchived(json.optBoolean("archived"));
        item.setVisible(json.optBoolean("visible", true));
        item.setStarred(json.optBoolean("starred"));
        item.setExpirationDate(json.optString("expirationDate"));
        item.setDeleteFiles(json.optBoolean("deleteExpired"));
        item.setTags(strings(json.optJSONArray("tags")));
        JSONObject user = json.optJSONObject("user");
        // Without a "user" object the item's user fields keep the model's own defaults.
        if (user != null) {
            item.setUserId(user.optInt("id"));
            item.setUserFirstname(user.optString("firstname"));
            item.setUserLastname(user.optString("lastname"));
            item.setUserImage(user.optString("image"));
        }
        // the comments screen takes the item's comments from here, an empty list when none came
        JSONArray attachments = json.optJSONArray("attachments");
        ArrayList<ContentTagItem> list = new ArrayList<>();
        // The null check sits in the loop condition, so a missing array gives an empty list; an
        // entry that is not an object still yields a blank item, since parseTagItem accepts null.
        for (int i = 0; attachments != null && i < attachments.length(); i++) {
            list.add(parseTagItem(attachments.optJSONObject(i)));
        }
        item.setAttachments(list);
        return item;
    }

    public ArrayList<ContentItem2> parseContentItems(JSONObject json) {
        ArrayList<ContentItem2> items = new ArrayList<>();
        // "elements" is read first, then "items"; entries that are not objects come back null from
        // parseContentItem and are skipped.
        JSONArray array = arrayOf(json, "elements", "items");
        for (int i = 0; i < array.length(); i++) {
            ContentItem2 item = parseContentItem(array.optJSONObject(i));
            if (item != null) {
                items.add(item);
            }
        }
        return items;
    }

    /**
     * Content items of a page that also carries the user's rights on them ("userSettings":
     * {"editable", "allowDownload"}), which then apply to every item.
     */
    public ArrayList<ContentItem2> parseApiWithUserSettings(JSONObject json) {
        ArrayList<ContentItem2> items = parseContentItems(json);
        JSONObject settings = json != null ? json.optJSONObject("userSettings") : null;
        // Only the keys present override the items: {"userSettings": {"editable": false}} makes
        // every item non-editable and leaves each item's own allowDownload.
        if (settings != null) {
            for (ContentItem2 item : items) {
                if (settings.has("editable")) {
                    item.setEditable(settings.optBoolean("editable"));
                }
                if (settings.has("allowDownload")) {
                    item.setAllowDownload(settings.optBoolean("allowDownload"));
                }
            }
        }
        return items;
    }

    /**
     * A category of the content library; parentName and parentId name the category it sits in
     * ("" and -1 for a top category). The same as ContentBlockParser.parseCategory.
     */
    public static Category parseContentCategory(JSONObject json, String parentName, int parentId) {
        return ContentBlockParser.parseCategory(json, parentName, parentId);
    }

    /**
     * The categories of a response ("categories", at the top or under "info" or "data"), each
     * followed by its "subCategories".
     */
    public ArrayList<Category> parseContentCategories(String body) {
        ArrayList<Category> list = new ArrayList<>();
        if (body == null) {
            return list;
        }
        try {
            JSONObject root = new JSONObject(body);
            JSONArray array = root.optJSONArray("categories");
            // The wrappers are tried only while nothing was found, so top-level "categories" wins
            // over "info", and "info" over "data".
            for (String wrapper : new String[]{"info", "data"}) {
                if (array == null && root.optJSONObject(wrapper) != null) {
                    array = root.optJSONObject(wrapper).optJSONArray("categories");
                }
            }
            if (array == null) {
                return list;
            }
            for (int i = 0; i < array.length(); i++) {
                // getJSONObject throws on an entry that is not an object; the catch then returns
                // the categories read before it.
                JSONObject json = array.getJSONObject(i);
                // Top categories get parent "" and -1; each one's subcategories follow it at once
                // with its name and id as parent, so the list is flat, every parent before its
                // children. Only one level of "subCategories" is read.
                Category category = parseContentCategory(json, "", -1);
                list.add(category);
                JSONArray children = json.optJSONArray("subCategories");
                if (children != null) {
                    for (int j = 0; j < children.length(); j++) {
                        list.add(parseContentCategory(children.getJSONObject(j), category.getName(), category.getId()));
                    }
                }
            }
        } catch (JSONException e) {
            fail(e);
        }
        return list;
    }

    // ---------------------------------------------------------------- people, jobs and units

    /**
     * A person of a member page: id, name (with surname when given) and photo. As in
     * GroupJsonParser, the photo is kept as the comment of the TrainingEvaluation.
     */
    private static TrainingEvaluation parsePerson(JSONObject json) {
        // Serves every member list of this class, so a change here reaches members, employees,
        // recipients and job trainees alike.
        TrainingEvaluation person = new TrainingEvaluation();
        person.setId(json.optLong("id"));
        String name = json.optString("name");
        // A surname is joined with a space and the result trimmed, so name "" and surname "Lee"
        // give "Lee"; without a surname the name stays as sent.
        if (!json.optString("surname").isEmpty()) {
            name = (name + " " + json.optString("surname")).trim();
        }
        person.setName(name);
        person.setComment(json.optString("photo"));
        // Each of these pairs reads the first key and falls back to the second: the description to
        // "job", completed to "selected".
        person.setDescription(json.optString("description", json.optString("job")));
        person.setScore(json.optDouble("score", 0));
        person.setEvaluated(json.optBoolean("evaluated"));
        person.setCompleted(json.optBoolean("completed", json.optBoolean("selected")));
        person.setPublished(json.optBoolean("published"));
        person.setRequired(json.optBoolean("required"));
        person.setEditable(json.optBoolean("editable"));
        // Both labels are built even when the objects are missing.
        person.setTrainerPerformance(scoreLabel(json.optJSONObject("jobPerformance")));
        person.setTraineePerformance(scoreLabel(json.optJSONObject("metricPerformance")));
        return person;
    }

    /** A member's best ranking and average score ({rank, rankTitle, averageScore}; "-1" when unranked). */
    private static core.schoox.job_training.ScoreLabel scoreLabel(JSONObject json) {
        // Without the object a label still comes back, holding "-1", "" and "-1", so callers need
        // no null check.
        return json == null ? new core.schoox.job_training.ScoreLabel("-1", "", "-1")
                : new core.schoox.job_training.ScoreLabel(json.optString("rank", "-1"), json.optString("rankTitle", ""), json.optString("averageScore", "-1"));
    }

    private ArrayList<TrainingEvaluation> parsePeople(JSONArray array) {
        ArrayList<TrainingEvaluation> people = new ArrayList<>();
        // Entries that are not objects are dropped, so the list can be shorter than the array.
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.optJSONObject(i);
            if (json != null) {
                people.add(parsePerson(json));
            }
        }
        return people;
    }

    /**
     * The people of a member page ("people", else "members").
     */
    public ArrayList<TrainingEvaluation> parseMembers(String body) {
        if (body == null) {
            return new ArrayList<>();
        }
        try {
            // A bare array of people is accepted too; a body that is not JSON gives an empty list
            // after logging.
            return parsePeople(arrayOf(body, "people", "members"));
        } catch (JSONException e) {
            fail(e);
            return new ArrayList<>();
        }
    }

    public ArrayList<TrainingEvaluation> parseEmployees(String body) {
        // Employees come in the same shape as members.
        return parseMembers(body);
    }

    /**
     * The trainees of a job training ("people", else "members").
     */
    public ArrayList<TrainingEvaluation> parseJobMembers(JSONObject json) {
        // A null object gives an empty list through arrayOf.
        return parsePeople(arrayOf(json, "people", "members"));
    }

    /**
     * People found by a recipient search ("people", else "members").
     */
    public ArrayList<TrainingEvaluation> parseRecipients(String body) {
        return parseMembers(body);
    }

    private static ArrayList<TrainingOption> parseOptions(JSONArray array) {
        ArrayList<TrainingOption> options = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.optJSONObject(i);
            if (json == null) {
                continue;
            }
            TrainingOption option = new TrainingOption();
            option.setId(json.optInt("id"));
            // The label falls back to "name", then to an empty string.
            option.setLabel(json.optString("label", json.optString("name")));
            options.add(option);
        }
        return options;
    }

    /**
     * Jobs (type 0) or units (type 1) of a member page: entry 0 or 1 of "lists".
     */
    public ArrayList<TrainingOption> parseJobs(JSONObject json, int type) {
        JSONArray lists = json != null ? json.optJSONArray("lists") : null;
        // Type 0 reads entry 0 and any other type entry 1, so type 2 still gives units, not
        // academies; a missing "lists" or entry gives an empty list.
        JSONObject list = lists != null ? lists.optJSONObject(type == 0 ? 0 : 1) : null;
        return parseOptions(arrayOf(list, "list"));
    }

    public ArrayList<TrainingOption> parseJobs(String body) {
        if (body == null) {
            return new ArrayList<>();
        }
        try {
            // Jobs sit in entry 0 of "lists"; a body that is not a JSON object gives an empty
            // list.
            return parseJobs(new JSONObject(body), 0);
        } catch (JSONException e) {
            fail(e);
            return new ArrayList<>();
        }
    }

    public ArrayList<TrainingOption> parseUnits(String body) {
        if (body == null) {
            return new ArrayList<>();
        }
        try {
            // Units, entry 1, read from the same reply shape as jobs.
            return parseJobs(new JSONObject(body), 1);
        } catch (JSONException e) {
            fail(e);
            return new ArrayList<>();
        }
    }

    public ArrayList<TrainingOption> parseJobOptions(String body) {
        return parseJobs(body);
    }

    /**
     * Academies of entry 2 of "lists".
     */
    public ArrayList<Academy> parseAcademies(JSONArray array) {
        // Takes the array itself, not the reply; a null array gives an empty list and entries that
        // are not objects are skipped.
        ArrayList<Academy> academies = new ArrayList<>();
        if (array == null) {
            return academies;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.optJSONObject(i);
            if (json != null) {
                academies.add(Academy.fromJson(json));
            }
        }
        return academies;
    }

    /**
     * Groups of {"groups": [...]}: each entry is a group card ({"groupData": {...}, ...}) or the
     * group data itself.
     */
    public ArrayList<GroupCard> parseGroups(String body) {
        ArrayList<GroupCard> groups = new ArrayList<>();
        if (body == null) {
            return groups;
        }
        try {
            JSONArray array = arrayOf(body, "groups");
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.optJSONObject(i);
                if (json == null) {
                    continue;
                }
                // A bare group is wrapped as {"groupData": group}, so GroupCard.fromJson always
                // sees the card shape.
                if (!json.has("groupData")) {
                    json = new JSONObject().put("groupData", json);
                }
                GroupCard card = GroupCard.fromJson(json, this);
                // A null card is left out.
                if (card != null) {
                    groups.add(card);
                }
            }
        } catch (JSONException e) {
            fail(e);
        }
        return groups;
    }

    public ArrayList<TrainingLevel> parseTrainingLevels(JSONObject data) {
        ArrayList<TrainingLevel> levels = new ArrayList<>();
        // "trainings" is read first, then "levels".
        JSONArray array = arrayOf(data, "trainings", "levels");
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.optJSONObject(i);
            if (json == null) {
                continue;
            }
            TrainingLevel level = new TrainingLevel();
            level.setId(json.optInt("id"));
            level.setName(json.optString("name"));
            level.setLevel(json.optInt("level"));
            level.setActive(json.optBoolean("active"));
            level.setLocked(json.optBoolean("locked"));
            // Levels are visible unless the reply says otherwise; active and locked default to
            // false.
            level.setVisible(json.optBoolean("visible", true));
            levels.add(level);
        }
        return levels;
    }

    // ---------------------------------------------------------------- wall

    private static void fillComment(WallComment comment, JSONObject json) {
        // Shared by wall comments and content comments, since ContentTagItem is filled through
        // this same method and so takes the same keys. The text comes from "text", else
        // "commentText".
        comment.setId(json.optInt("id"));
        comment.setName(json.optString("name"));
        comment.setPhoto(json.optString("photo"));
        comment.setDateAdd(json.optString("dateAdd"));
        comment.setCommentText(json.optString("text", json.optString("commentText")));
        comment.setLikes(json.optInt("likes"));
        comment.setLikesHeader(json.optString("likesHeader"));
        comment.setLiked(json.optBoolean("liked"));
    }

    public static WallComment parseWallComment(JSONObject json) {
        if (json == null) {
            return null;
        }
        WallComment comment = new WallComment();
        fillComment(comment, json);
        return comment;
    }

    private static ContentTagItem parseTagItem(JSONObject json) {
        ContentTagItem item = new ContentTagItem();
        // A null object gives a blank item rather than null, which is what keeps a position for
        // every attachment in parseContentItem.
        if (json != null) {
            fillComment(item, json);
            item.setTag(json.optString("tag"));
            item.setLabel(json.optString("label"));
            item.setSubtitle(json.optString("subtitle"));
            item.setChecked(json.optBoolean("checked"));
        }
        return item;
    }

    /**
     * A comment on a content item.
     */
    public ContentTagItem parseContentComment(JSONObject json) {
        // Unlike parseTagItem, a null object gives null here.
        return json == null ? null : parseTagItem(json);
    }

    /**
     * The comments of {"comments": [...]}, in the order given.
     */
    public ArrayList<ContentTagItem> parseComments(String body) {
        ArrayList<ContentTagItem> comments = new ArrayList<>();
        if (body == null) {
            return comments;
        }
        try {
            // A bare array of comments is read as well; entries that are not objects are skipped.
            JSONArray array = arrayOf(body, "comments");
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.optJSONObject(i);
                if (json != null) {
                    comments.add(parseTagItem(json));
                }
            }
        } catch (JSONException e) {
            fail(e);
        }
        return comments;
    }

    /**
     * Whether a page says more follow ("hasMore").
     */
    public boolean hasMorePages(String body) {
        if (body == null) {
            return false;
        }
        try {
            String text = body.trim();
            // A bare array carries no flag, so it counts as the last page; so does a body that is
            // not JSON.
            return !text.startsWith("[") && new JSONObject(text).optBoolean("hasMore");
        } catch (JSONException e) {
            fail(e);
            return false;
        }
    }

    private static WallStream parseWallPost(JSONObject json) {
        WallStream post = new WallStream();
        post.setId(json.optInt("id"));
        post.setHeader(json.optString("header"));
        // Text stays null when missing, where the other strings default to empty.
        post.setText(json.optString("text", null));
        post.setUserName(json.optString("userName"));
        post.setUserPhoto(json.optString("userPhoto"));
        post.setDateAdd(json.optString("dateAdd"));
        post.setTimeAdded(json.optLong("timeAdded"));
        post.setVia(json.optString("via"));
        post.setLikes(json.optInt("likes"));
        post.setLiked(json.optBoolean("liked"));
        post.setLikeStatus(json.optBoolean("likeStatus"));
        post.setLikesHeader(json.optString("likesHeader"));
        post.setLikesText(json.optString("likesText"));
        // The count is read as a double.
        post.setCommentsCount(json.optDouble("commentsCount", 0));
        post.setAttachmentCount(json.optInt("attachmentCount"));
        post.setEditable(json.optBoolean("editable"));
        post.setPinned(json.optBoolean("pinned"));
        post.setHidden(json.optBoolean("hidden"));
        post.setDeleted(json.optBoolean("deleted"));
        post.setDefaultPost(json.optBoolean("defaultPost"));
        // Comments are allowed unless the post says otherwise.
        post.setAllowComments(json.optBoolean("allowComments", true));
        post.setTags(strings(json.optJSONArray("tags")));
        post.setPostList(core.schoox.wall.WallPost.listFromJson(json.optJSONObject("post")));
        ArrayList<WallComment> comments = new ArrayList<>();
        JSONArray array = json.optJSONArray("comments");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                // parseWallComment returns null for an entry that is not an object, which drops
                // it.
                WallComment comment = parseWallComment(array.optJSONObject(i));
                if (comment != null) {
                    comments.add(comment);
                }
            }
        }
        post.setCommentList(comments);
        return post;
    }

    /**
     * Wall posts of {"posts": [...]} or of a bare array; null when the body is not JSON.
     */
    public ArrayList<WallStream> parseWallPosts(String body) {
        if (body == null) {
            return null;
        }
        try {
            // "posts" is read first, then "streams"; an object with neither gives an empty list,
            // while a null or non-JSON body gives null, so a failed load and an empty page differ
            // for the caller.
            JSONArray array = arrayOf(body, "posts", "streams");
            ArrayList<WallStream> posts = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.optJSONObject(i);
                if (json != null) {
                    posts.add(parseWallPost(json));
                }
            }
            return posts;
        } catch (JSONException e) {
            fail(e);
            return null;
        }
    }

    public ArrayList<WallStream> parseStreams(String body) {
        // Same parsing as parseWallPosts.
        return parseWallPosts(body);
    }

    /**
     * The preview of a shared link: {"id", "url", "name", "type", "thumbnail", "checksum", "files"}.
     */
    public AttachmentInfo parseLinkPreview(String body) {
        if (body == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(body);
            // A "preview" wrapper is unwrapped; if it is not an object, getJSONObject throws and
            // the result is null.
            if (json.has("preview")) {
                json = json.getJSONObject("preview");
            }
            AttachmentInfo info = new AttachmentInfo();
            info.setId(json.optString("id"));
            info.setUrl(json.optString("url"));
            // The name falls back to "title" and the thumbnail to "image".
            info.setName(json.optString("name", json.optString("title")));
            info.setType(json.optString("type"));
            info.setThumbnail(json.optString("thumbnail", json.optString("image")));
            info.setChecksum(json.optString("checksum"));
            info.setFiles(strings(json.optJSONArray("files")));
            return info;
        } catch (JSONException e) {
            fail(e);
            return null;
        }
    }

    // ---------------------------------------------------------------- inbox and notifications

    /**
     * Messages of {"messages": [...]}; null when the body is not JSON.
     */
    public static ArrayList<Message2> parseInbox(String body) {
        // Static, so it logs through SchooxUtils directly instead of fail.
        if (body == null) {
            return null;
        }
        try {
            JSONArray array = arrayOf(body, "messages");
            ArrayList<Message2> messages = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.optJSONObject(i);
                if (json == null) {
                    continue;
                }
                Message2 message = new Message2();
                // "id" wins over "messageId", as for content items.
                message.setMessageId(json.optInt("id", json.optInt("messageId")));
                message.setAcademyId(json.optInt("academyId"));
                message.setSenderName(json.optString("senderName"));
                message.setContent(json.optString("content"));
                message.setImageUrl(json.optString("imageUrl"));
                message.setThumbnailUrl(json.optString("thumbnailUrl"));
                message.setRead(json.optBoolean("read"));
                message.setCreatedTime(json.optLong("createdTime"));
                message.setReadTime(json.optLong("readTime"));
                message.setReplyTime(json.optLong("replyTime"));
                message.setLastActivityTime(json.optLong("lastActivityTime"));
                message.setReplyCount(json.optInt("replyCount"));
                message.setRecommendationCount(json.optInt("recommendationCount"));
                // optString hands an array over as its JSON text.
                message.setAttachments(core.schoox.announcements.AnnouncementAttachment.listFromJson(json.optString("attachments")));
                // "type" names a MessageType ("message", "recommendation", "recommendation_reply").
                String type = json.optString("type", "message").toUpperCase(java.util.Locale.US);
                // The type was uppercased with Locale.US so the match does not depend on the
                // device language: "recommendation_reply" becomes "RECOMMENDATION_REPLY". Any
                // value naming no constant leaves the type MESSAGE.
                Message2.MessageType messageType = Message2.MessageType.MESSAGE;
                // Enum names are unique, so at most one constant matches even without a break.
                for (Message2.MessageType t : Message2.MessageType.values()) {
                    if (t.name().equals(type)) {
                        messageType = t;
                    }
                }
                message.setType(messageType);
                messages.add(message);
            }
            return messages;
        } catch (JSONException e) {
            SchooxUtils.logError(e);
            return null;
        }
    }

    /**
     * A page of notifications: {"notifications": [...], "hasUnread": bool}, each with an "extras"
     * object of its type's ids; null when the body is not JSON.
     */
    public NotificationPage parseNotifications(String body) {
        if (body == null) {
            return null;
        }
        try {
            // The body must be a JSON object; a bare array throws and gives null.
            JSONObject root = new JSONObject(body);
            NotificationPage page = new NotificationPage();
            ArrayList<Notification2> list = new ArrayList<>();
            JSONArray array = arrayOf(root, "notifications");
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.optJSONObject(i);
                if (json == null) {
                    continue;
                }
                Notification2 n = new Notification2();
                // The id is kept as text.
                n.setNotificationId(json.optString("id"));
                n.setAcademyId(json.optInt("academyId"));
                n.setRecipientId(json.optInt("recipientId"));
                n.setSender(json.optString("sender"));
                n.setSubject(json.optString("subject"));
                n.setText(json.optString("text"));
                n.setLink(json.optString("link"));
                n.setActionUrl(json.optString("actionUrl"));
                n.setType(json.optInt("type"));
                n.setCategory(json.optInt("category"));
                n.setTimestamp(json.optLong("timestamp"));
                n.setRead(json.optBoolean("read"));
                // the type's ids, each under its JSON type (a number as int or long, a text as string)
                android.os.Bundle extras = new android.os.Bundle();
                // A missing or non-object "extras" gives an empty Bundle.
                JSONObject given = json.optJSONObject("extras") == null ? new JSONObject() : json.optJSONObject("extras");
                for (java.util.Iterator<String> keys = given.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    Object value = given.get(key);
                    // org.json holds a whole number as Integer when it fits and as Long otherwise;
                    // a decimal such as 2.5 or a nested object falls to the last branch and is
                    // stored as its text.
                    if (value instanceof Integer) extras.putInt(key, (Integer) value);
                    else if (value instanceof Long) extras.putLong(key, (Long) value);
                    else if (value instanceof Boolean) extras.putBoolean(key, (Boolean) value);
                    else extras.putString(key, String.valueOf(value));
                }
                n.setExtras(extras);
                list.add(n);
            }
            page.setNotifications(list);
            // Read from the page root, not from the notifications.
            page.setHasUnread(root.optBoolean("hasUnread"));
            return page;
        } catch (JSONException e) {
            fail(e);
            return null;
        }
    }

    // ---------------------------------------------------------------- settings and profile

    /**
     * Languages of {"languages": [{"code", "name", "selected"}]}; null when the body is not JSON.
     */
    public ArrayList<LanguageItem> parseLanguageOptions(String body) {
        if (body == null) {
            return null;
        }
        try {
            JSONArray array = arrayOf(body, "languages");
            ArrayList<LanguageItem> languages = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.optJSONObject(i);
                if (json != null) {
                    // Entries that are not objects are skipped; a missing code or name gives an
                    // empty string.
                    languages.add(new LanguageItem(json.optString("code"), json.optString("name"), json.optBoolean("selected")));
                }
            }
            return languages;
        } catch (JSONException e) {
            fail(e);
            return null;
        }
    }

    /**
     * The address of an uploaded image: {"url": ...} (or "image"); null when missing.
     */
    public String parseImageUrl(String body) {
        if (body == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(body);
            // "url" wins over "image"; an empty or missing address gives null, so {"url": ""}
            // returns null.
            String url = json.optString("url", json.optString("image", null));
            return url == null || url.isEmpty() ? null : url;
        } catch (JSONException e) {
            fail(e);
            return null;
        }
    }

    /**
     * A user's profile ({"profile": {...}} or the object itself), with its country, section visibility and
     * sections' lists; null when the body is not JSON.
     */
    public UserProfile parseProfile(String body) {
        if (body == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(body);
            // If "profile" is present but not an object, getJSONObject throws and the result is
            // null.
            if (json.has("profile")) {
                json = json.getJSONObject("profile");
            }
            UserProfile profile = new UserProfile();
            profile.setTitle(json.optString("title"));
            profile.setSubtitle(json.optString("subtitle"));
            profile.setDescription(json.optString("description"));
            profile.setNotes(json.optString("notes"));
            profile.setCode(json.optString("code"));
            profile.setCount(json.optInt("count"));
            profile.setDuration(json.optLong("duration"));
            profile.setTimestamp(json.optLong("timestamp"));
            // active and enabled default to true; the other flags here to false.
            profile.setActive(json.optBoolean("active", true));
            profile.setEnabled(json.optBoolean("enabled", true));
            profile.setVerified(json.optBoolean("verified"));
            profile.setLocked(json.optBoolean("locked"));
            profile.setPending(json.optBoolean("pending"));
            profile.setArchived(json.optBoolean("archived"));
            profile.setExpired(json.optBoolean("expired"));
            profile.setCompleted(json.optBoolean("completed"));
            profile.setImageUrl(json.optString("imageUrl"));
            profile.setCanAddCredits(json.optBoolean("canAddCredits"));
            profile.setCanAwardBadges(json.optBoolean("canAwardBadges"));
            profile.setCanSendMessage(json.optBoolean("canSendMessage"));
            profile.setEditable(json.optBoolean("editable"));
            // These three objects are set only when present; otherwise the profile keeps its own
            // defaults.
            if (json.optJSONObject("status") != null) {
                profile.setStatus(ProfileBanner.fromJson(json.optJSONObject("status")));
            }
            if (json.optJSONObject("settings") != null) {
                profile.setSettings(RulesSummary.fromJson(json.optJSONObject("settings")));
            }
            if (json.optJSONObject("schedule") != null) {
                profile.setSchedule(BadgeInfo.fromJson(json.optJSONObject("schedule")));
            }
            ProfileSummary3 owner = new ProfileSummary3();
            // A missing "owner" is read as empty, so the owner is always set, with empty lists at
            // least.
            JSONObject ownerJson = json.optJSONObject("owner") != null ? json.optJSONObject("owner") : new JSONObject();
            owner.setPublic(ownerJson.optBoolean("public"));
            owner.setLevel(ownerJson.optInt("level"));
            owner.setLanguages(new ArrayList<Language>());
            owner.setBadges(new ArrayList<Certification>());
            JSONArray a = arrayOf(ownerJson, "languages");
            for (int i = 0; i < a.length(); i++) {
                // Here and in every list below, getJSONObject throws on an entry that is not an
                // object, and the whole profile comes back null.
                JSONObject o = a.getJSONObject(i);
                Language language = new Language();
                language.setName(o.optString("name"));
                // The language code is stored both as label and as code.
                language.setLabel(o.optString("code"));
                language.setCode(o.optString("code"));
                language.setLevel(o.optInt("level"));
                language.setSubtitle(o.optString("levelName"));
                language.setActive(o.optBoolean("active"));
                owner.getLanguages().add(language);
            }
            // The owner's "levels" are kept as Certification entries in its badges list.
            a = arrayOf(ownerJson, "levels");
            for (int i = 0; i < a.length(); i++) {
                Certification level = new Certification();
                level.setId(a.getJSONObject(i).optInt("id"));
                level.setName(a.getJSONObject(i).optString("name"));
                owner.getBadges().add(level);
            }
            profile.setOwner(owner);
            // the country, the visibility of each section and the sections' lists that the profile screen reads
            JSONObject country = json.optJSONObject("country") != null ? json.optJSONObject("country") : new JSONObject();
            ProfileEntry progress = new ProfileEntry();
            // The id is -1 when there is no country.
            progress.setId(country.optInt("id", -1));
            progress.setName(country.optString("name"));
            profile.setProgress(progress);
            JSONObject shown = json.optJSONObject("visibility") != null ? json.optJSONObject("visibility") : new JSONObject();
            ProfileOptions visibility = new ProfileOptions();
            // Each section's flag goes to a numbered option; a missing flag reads as false.
            visibility.setOption1(shown.optBoolean("certificates"));
            visibility.setOption2(shown.optBoolean("creditCertificates"));
            visibility.setOption3(shown.optBoolean("externalCertificates"));
            visibility.setOption4(shown.optBoolean("knowledge"));
            visibility.setOption5(shown.optBoolean("rankings"));
            visibility.setOption6(shown.optBoolean("badges"));
            visibility.setOption7(shown.optBoolean("about"));
            visibility.setOption10(shown.optBoolean("trainingCertificates"));
            visibility.setOption11(shown.optBoolean("credits"));
            visibility.setOption12(shown.optBoolean("units"));
            visibility.setOption13(shown.optBoolean("friends"));
            visibility.setOption14(shown.optBoolean("academyMembers"));
            // The visibility options are stored through setLevel.
            profile.setLevel(visibility);
            if (json.optJSONObject("score") != null) {
                ProfileSummary score = new ProfileSummary();
                // The score's label and numeric "value" fill a ProfileSummary.
                score.setLabel(json.getJSONObject("score").optString("label"));
                score.setCount(json.getJSONObject("score").optInt("value"));
                profile.setSummary(score);
            }
            if (json.optJSONObject("latestBadge") != null) {
                // The latest badge becomes a ProfileRole from its role number and image.
                profile.setCategory(ProfileRole.create(json.getJSONObject("latestBadge").optInt("role"), json.getJSONObject("latestBadge").optString("image")));
            }
            a = arrayOf(json, "education");
            for (int i = 0; i < a.length(); i++) {
                JSONObject o = a.getJSONObject(i);
                LessonData education = new LessonData();
                // An education entry keeps school in imageUrl, degree in title and year in
                // duration, with id -1 when missing.
                education.setId(o.optInt("id", -1));
                education.setImageUrl(o.optString("school"));
                education.setTitle(o.optString("degree"));
                education.setDescription(o.optString("description"));
                education.setDuration(o.optInt("year"));
                profile.getModules().add(education);
            }
            a = arrayOf(json, "experience");
            for (int i = 0; i < a.length(); i++) {
                JSONObject o = a.getJSONObject(i);
                UserStats experience = new UserStats();
                experience.setName(o.optString("company"));
                experience.setEmail(o.optString("title"));
                experience.setPhone(o.optString("description"));
                // Start and end dates are split by ymd: "2019-04-01" puts 2019, 4 and 1 in rating,
                // views and likes; an empty end puts zeros in followers, following and posts.
                // "current" goes to verified.
                int[] start = ymd(o.optString("start")), end = ymd(o.optString("end"));
                experience.setRating(start[0]);
                experience.setViews(start[1]);
                experience.setLikes(start[2]);
                experience.setFollowers(end[0]);
                experience.setFollowing(end[1]);
                experience.setPosts(end[2]);
                experience.setVerified(o.optBoolean("current"));
                profile.getLessons().add(experience);
            }
            a = arrayOf(json, "badges");
            for (int i = 0; i < a.length(); i++) {
                JSONObject o = a.getJSONObject(i);
                SkillItem badge = new SkillItem();
                badge.setLevel(o.optInt("id"));
                badge.setName(o.optString("name"));
                badge.setCode(o.optString("image"));
                // The badge count is text and defaults to "1".
                badge.setNote(o.optString("count", "1"));
                badge.setCategory(o.optString("category"));
                profile.getSkills().add(badge);
            }
            // The same reading serves both lists: friends go to checkpoints and members to
            // academyMembers.
            for (String key : new String[]{"friends", "members"}) {
                a = arrayOf(json, key);
                for (int i = 0; i < a.length(); i++) {
                    UserSummary user = new UserSummary();
                    user.setId(a.getJSONObject(i).optLong("id"));
                    user.setName(a.getJSONObject(i).optString("name"));
                    user.setImage(a.getJSONObject(i).optString("image"));
                    (key.equals("friends") ? profile.getCheckpoints() : profile.getAcademyMembers()).add(user);
                }
            }
            a = arrayOf(json, "units");
            for (int i = 0; i < a.length(); i++) {
                ContactInfo unit = new ContactInfo();
                // A unit row keeps the unit in email and the job in phone.
                unit.setEmail(a.getJSONObject(i).optString("unit"));
                unit.setPhone(a.getJSONObject(i).optString("job"));
                profile.getReviews().add(unit);
            }
            a = arrayOf(json, "knowledge");
            for (int i = 0; i < a.length(); i++) {
                ScoreGroup topic = new ScoreGroup();
                topic.setName(a.getJSONObject(i).optString("name"));
                topic.setEntries(new ArrayList<ScoreEntry>());
                // Each knowledge topic carries its own "entries"; a missing array gives a topic
                // with no entries.
                JSONArray entries = arrayOf(a.getJSONObject(i), "entries");
                for (int j = 0; j < entries.length(); j++) {
                    ScoreEntry entry = new ScoreEntry();
                    entry.setLabel(entries.getJSONObject(j).optString("label"));
                    entry.setScore(entries.getJSONObject(j).optDouble("score", 0));
                    entry.setCount(entries.getJSONObject(j).optInt("count"));
                    topic.getEntries().add(entry);
                }
                profile.getKnowledgeTopics().add(topic);
            }
            a = arrayOf(json, "rankings");
            for (int i = 0; i < a.length(); i++) {
                ProfileSection ranking = new ProfileSection();
                ranking.setName(a.getJSONObject(i).optString("name"));
                ranking.setCode(a.getJSONObject(i).optString("icon"));
                ranking.setItems(new ArrayList<ScoreItem>());
                JSONArray rows = arrayOf(a.getJSONObject(i), "items");
                for (int j = 0; j < rows.length(); j++) {
                    ScoreItem row = new ScoreItem();
                    row.setLabel(rows.getJSONObject(j).optString("name"));
                    // A ranking row keeps rank in score, points in maxScore and style in weight.
                    row.setScore(rows.getJSONObject(j).optInt("rank"));
                    row.setMaxScore(rows.getJSONObject(j).optInt("points"));
                    row.setWeight(rows.getJSONObject(j).optInt("style"));
                    row.setNote(rows.getJSONObject(j).optString("detail"));
                    ranking.getItems().add(row);
                }
                profile.getAttachments().add(ranking);
            }
            a = arrayOf(json, "customFields");
            for (int i = 0; i < a.length(); i++) {
                JSONObject o = a.getJSONObject(i);
                ProfileInfo field = new ProfileInfo();
                field.setId(o.optInt("id"));
                field.setName(o.optString("name"));
                // A custom field keeps its type in country and its value in bio; its options keep
                // their array position as sort order, so the first option gets 0.
                field.setCountry(o.optString("type"));
                field.setBio(o.optString("value"));
                field.setEditable(o.optBoolean("editable"));
                field.setVisible(o.optBoolean("visible"));
                field.setSkills(new ArrayList<CustomFieldValue>());
                JSONArray options = arrayOf(o, "options");
                for (int j = 0; j < options.length(); j++) {
                    CustomFieldValue option = new CustomFieldValue();
                    option.setId(options.getJSONObject(j).optInt("id"));
                    option.setValue(options.getJSONObject(j).optString("value"));
                    option.setSortOrder(j);
                    field.getSkills().add(option);
                }
                profile.getCustomFields().add(field);
            }
            return profile;
        } catch (JSONException e) {
            fail(e);
            return null;
        }
    }

    /** Year, month and day of a "yyyy-MM-dd" date; zeros when it is empty. */
    private static int[] ymd(String date) {
        // "" splits into one empty part and "2020-01" into two, so both give {0, 0, 0};
        // "2020-01-15" gives {2020, 1, 15}.
        String[] parts = date.split("-");
        return parts.length < 3 ? new int[3] : new int[]{Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2])};
    }

    /**
     * The certifications of one kind (typeText, e.g. "external") as profile items, read as My Certificates
     * reads its groups (CertificationGroup, types 1-5): {typeText: [{"name", "completed", "url", ...}]},
     * else {"certifications": [...]}.
     */
    public ProfileContainer parseCertifications(JSONObject json, String typeText) {
        ProfileContainer container = new ProfileContainer();
        // The array under typeText, else "certifications", is rewrapped under "certifications", so
        // CertificationGroup.parse always sees one shape.
        JSONObject group = new JSONObject(java.util.Collections.singletonMap("certifications", arrayOf(json, typeText, "certifications")));
        // The position in this list plus one gives the group type: "course" is 1 and
        // "externalCourse" 5; an unknown typeText gives 0.
        int type = java.util.Arrays.asList("course", "curriculum", "event", "external", "externalCourse").indexOf(typeText) + 1;
        container.setItems(core.schoox.my_certificates.CertificationGroup.parse(group, type).getCertifications());
        // "more" marks the container as expanded.
        container.setExpanded(json.optBoolean("more"));
        return container;
    }

    // ---------------------------------------------------------------- courses and curricula

    /**
     * A course card ({"course": {...}} or the object itself) with its flags, reviews, curricula and
     * steps; null when the body is not JSON.
     */
    public Course parseCourse(String body) {
        if (body == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(body);
            // If "course" is present but not an object, getJSONObject throws and the result is
            // null.
            if (json.has("course")) {
                json = json.getJSONObject("course");
            }
            Course course = new Course();
            course.setTitle(json.optString("title"));
            course.setSubtitle(json.optString("subtitle"));
            course.setDescription(json.optString("description"));
            course.setImageURL(json.optString("imageUrl"));
            course.setCoverUrl(json.optString("coverUrl"));
            course.setThumbnail(json.optString("thumbnail"));
            course.setUrl(json.optString("url"));
            course.setCode(json.optString("code"));
            course.setLanguage(json.optString("language"));
            course.setInstructorName(json.optString("instructorName"));
            course.setInstructorAvatar(json.optString("instructorAvatar"));
            course.setInstructorID(json.optLong("instructorId"));
            course.setCategoryTitle(json.optString("categoryTitle"));
            course.setCategoryId(json.optInt("categoryId"));
            // The course id is kept as parentKey.
            course.setParentKey(json.optInt("id"));
            course.setPrice(json.optInt("price"));
            course.setRating(json.optInt("rating"));
            course.setRatingCount(json.optInt("ratingCount"));
            course.setLecturesNum(json.optInt("lecturesNum"));
            course.setExamsNum(json.optInt("examsNum"));
            course.setMaterialsNum(json.optInt("materialsNum"));
            course.setReviewsNum(json.optInt("reviewsNum"));
            course.setCompletedLectures(json.optInt("completedLectures"));
            course.setProgress(json.optInt("progress"));
            // Duration is read as a double, while rating and the counts above are ints.
            course.setDuration(json.optDouble("duration", 0));
            course.setEnrolled(json.optBoolean("enrolled"));
            course.setMustEnroll(json.optBoolean("mustEnroll"));
            course.setMandatory(json.optBoolean("mandatory"));
            course.setCompleted(json.optBoolean("completed"));
            course.setLocked(json.optBoolean("locked"));
            course.setEnabled(json.optBoolean("enabled", true));
            course.setPaid(json.optBoolean("paid"));
            course.setCertified(json.optBoolean("certified"));
            course.setPrerequisite(json.optBoolean("prerequisite"));
            course.setGraded(json.optBoolean("graded"));
            course.setDraft(json.optBoolean("draft"));
            course.setExpired(json.optBoolean("expired"));
            course.setTracked(json.optBoolean("tracked"));
            course.setVisible(json.optBoolean("visible"));
            course.setHasQuiz(json.optBoolean("hasQuiz"));
            course.setDownloadable(json.optBoolean("downloadable"));
            course.setHasDiscussions(json.optBoolean("discussions"));
            course.setForumId(json.optInt("forumId"));
            course.setCanInvite(json.optBoolean("canInvite"));
            course.setDropdownPageParam(json.optString("dropdownPageParam"));
            course.setOfflineAvailable(json.optBoolean("offlineAvailable"));
            course.setIpRestricted(json.optBoolean("ipRestricted"));
            course.setHidden(json.optBoolean("isWaitingEnrollApproval")); // the card's Pending Approval, as the course list reads it
            course.setHasPrerequisites(json.optBoolean("hasPrerequisites")); // the Steps tab's prerequisites header
            if (json.has("ratingData")) {
                // The review summary is parsed from "ratingData" and kept as the course's
                // schedule.
                course.setSchedule(core.schoox.course_card.CourseReviewSummary.fromJson(json.getString("ratingData")));
            }
            JSONArray curricula = json.optJSONArray("curricula");
            for (int i = 0; curricula != null && i < curricula.length(); i++) {
                // Each curriculum entry becomes an AcademyRef in the lessons list; an entry that
                // is not an object throws and the course comes back null.
                course.getLessons().add(core.schoox.AcademyRef.fromJson(curricula.getJSONObject(i)));
            }
            JSONArray steps = json.optJSONArray("steps");
            for (int i = 0; steps != null && i < steps.length(); i++) {
                // Steps are added in reply order through addEnrollment.
                core.schoox.course_card.StepItem step = parseCourseStep(steps.getJSONObject(i));
                step.setIncrementedIndex(i + 1); // the step's place in the course, as the card numbers it
                // A lecture also takes its number as its name, so the third step is named "3".
                if (step instanceof core.schoox.course_card.LessonDetails) ((core.schoox.course_card.LessonDetails) step).setName(String.valueOf(i + 1));
                course.addEnrollment(step);
            }
            return course;
        } catch (JSONException e) {
            fail(e);
            return null;
        }
    }

    /**
     * One step of a course card by its "type": "exam", "poll", "vignette", "event", "training",
     * else a lecture.
     */
    private static core.schoox.course_card.StepItem parseCourseStep(JSONObject s) {
        String type = s.optString("type");
        core.schoox.course_card.StepItem step;
        // A poll or vignette returns here and skips the shared fields set at the end; a vignette
        // gets only its id and title.
        if ("poll".equals(type)) {
            return QuizSummary.fromJson(s);
        } else if ("vignette".equals(type)) {
            step = core.schoox.course_card.CourseLessonItem.fromJson(s);
            step.setStepId(s.optInt("id"));
            step.setTitle(s.optString("title"));
            return step;
        } else if ("exam".equals(type)) {
            core.schoox.course_card.CourseResultItem exam = new core.schoox.course_card.CourseResultItem();
            exam.setStatus(s.optString("status"));
            // An exam keeps its question count in score and its image in title2.
            exam.setScore(s.optInt("numOfQuestions"));
            exam.setTitle2(s.optString("image"));
            exam.setComment(s.optString("comment")); // the status of a passed exam
            exam.setNote(s.optString("note")); // the status of a failed exam
            step = exam;
        } else if ("event".equals(type)) {
            core.schoox.course_card.SelectionItem event = new core.schoox.course_card.SelectionItem();
            // An event keeps its image in label and its registration in optional2.
            event.setLabel(s.optString("image"));
            event.setOptional2(s.optBoolean("registered"));
            step = event;
        } else if ("training".equals(type)) {
            core.schoox.course_card.CourseOptionsItem training = new core.schoox.course_card.CourseOptionsItem();
            // A training keeps its image in title3 and the trainee flag in mandatory.
            training.setTitle3(s.optString("image"));
            training.setMandatory(s.optBoolean("trainee"));
            step = training;
        } else {
            // Any type not named above, including a missing one, becomes a lecture.
            core.schoox.course_card.LessonDetails lecture = new core.schoox.course_card.LessonDetails();
            lecture.setLectureId(s.optLong("id"));
            lecture.setLabel(s.optString("label"));
            lecture.setCategory(s.optString("category"));
            lecture.setUrl(s.optString("url"));
            // The lecture keeps documentUrl in message, image in iconUrl2 and lectureTime in
            // price.
            lecture.setMessage(s.optString("documentUrl"));
            lecture.setIconUrl2(s.optString("image"));
            lecture.setPrice(s.optDouble("lectureTime", 0));
            lecture.setSupplementalCount(s.optInt("materials"));
            // a lecture that may be kept offline: its file, and the keys its offline copy is stored under
            lecture.setHidden(s.optBoolean("offline"));
            lecture.setOfflineEnabled(s.optBoolean("offline"));
            lecture.setDownloadable(s.optBoolean("downloadable"));
            lecture.setCode(s.optString("file"));
            lecture.setIconUrl(s.optString("disabledReason")); // as a poll's: why the lecture is kept from use, empty when it is not
            // The step id is also kept as lesson count and as offline key.
            lecture.setLessonCount(s.optInt("id"));
            lecture.setOfflineKey(s.optLong("id"));
            lecture.setPageCount(s.optInt("pages"));
            // the size of its file, which the Downloads rows show (OfflineLecture keeps it until the download's own size replaces it)
            lecture.setAttachmentUrl(MediaFileUtils.formatFileSize(s.optLong("fileSize")));
            // enabled2 is true only for the "scorm" category.
            lecture.setEnabled2("scorm".equals(s.optString("category")));
            lecture.setSubtitle2(s.optString("registrationId"));
            lecture.setVisible(s.optBoolean("mobileCompatible", true)); // a SCORM lecture opens on mobile only then
            step = lecture;
        }
        // Shared fields for exams, events, trainings and lectures.
        step.setStepId(s.optInt("id"));
        step.setTitle(s.optString("title"));
        step.setCompleted(s.optBoolean("completed"));
        step.setProgress(s.optInt("progress"));
        step.setBlockMessage(s.optString("blockMessage"));
        return step;
    }

    private void fillCurriculum(Curriculum curriculum, JSONObject json) {
        // "id" wins over "curriculumId"; with neither the id is 0.
        curriculum.setCurriculumId(json.optInt("id", json.optInt("curriculumId")));
        curriculum.setTitle(json.optString("title"));
        curriculum.setSubtitle(json.optString("subtitle"));
        curriculum.setDescription(json.optString("description"));
        curriculum.setImageUrl(json.optString("imageUrl"));
        curriculum.setAuthor(json.optString("author"));
        curriculum.setCategoryId(json.optInt("categoryId"));
        curriculum.setCategoryName(json.optString("categoryName"));
        curriculum.setCourseCount(json.optInt("courseCount"));
        curriculum.setDurationSeconds(json.optInt("durationSeconds"));
        curriculum.setDueDate(json.optDouble("dueDate", 0));
        curriculum.setTimestamp(json.optLong("timestamp"));
        // Progress is read as a double and narrowed to float.
        curriculum.setProgress((float) json.optDouble("progress", 0));
        curriculum.setSettings(json.optInt("settings"));
        curriculum.setStarted(json.optBoolean("started"));
        curriculum.setCompleted(json.optBoolean("completed"));
        curriculum.setFinished(json.optBoolean("finished"));
        curriculum.setMandatory(json.optBoolean("mandatory"));
        curriculum.setRequired(json.optBoolean("required"));
        curriculum.setSequential(json.optBoolean("sequential"));
        curriculum.setAutoAdvance(json.optBoolean("autoAdvance"));
        curriculum.setEnrollable(json.optBoolean("enrollable"));
        curriculum.setEnabled(json.optBoolean("enabled", true));
        curriculum.setHidden(json.optBoolean("hidden"));
        curriculum.setLocked(json.optBoolean("locked"));
        curriculum.setFavorite(json.optBoolean("favorite"));
        curriculum.setDownloadable(json.optBoolean("downloadable"));
        curriculum.setHasPrerequisites(json.optBoolean("hasPrerequisites"));
        JSONArray steps = json.optJSONArray("steps");
        if (steps != null) {
            List<CurriculumStep> list = new ArrayList<>();
            for (int i = 0; i < steps.length(); i++) {
                JSONObject s = steps.optJSONObject(i);
                if (s == null) {
                    continue;
                }
                CurriculumStep step = new CurriculumStep();
                step.setStepId(s.optInt("id"));
                step.setTitle(s.optString("title"));
                // A step without "order" takes its position in the array, starting at 0.
                step.setStepOrder(s.optInt("order", i));
                step.setMandatory(s.optBoolean("mandatory"));
                step.setFinished(s.optBoolean("finished"));
                // Steps are unlocked unless the reply says otherwise.
                step.setUnlocked(s.optBoolean("unlocked", true));
                step.setHidden(s.optBoolean("hidden"));
                // the step's courses and polls, which its group lists
                JSONArray items = s.optJSONArray("items");
                for (int j = 0; items != null && j < items.length(); j++) {
                    JSONObject item = items.optJSONObject(j);
                    // Poll items become cards; any other item is read as a course from its own
                    // text, so a "course" wrapper inside it is unwrapped too.
                    if ("poll".equals(item.optString("type"))) step.addCard(QuizSummary.fromJson(item));
                    else {
                        Course course = parseCourse(item.toString());
                        course.setAuthorName(item.optString("materialsNum", "0")); // the row's Supplemental Material count (CurriculumItemAdapter)
                        step.getSessions().add(course);
                    }
                }
                list.add(step);
            }
            // stepsAvailable is true when at least one step was read.
            curriculum.setStepsAvailable(!list.isEmpty());
            // The last step read becomes the current step and is taken out of the list: with three
            // steps, the first two go to getSteps and the third is current.
            if (!list.isEmpty()) curriculum.setCurrentStep(list.remove(list.size() - 1));
            curriculum.getSteps().addAll(list);
        }
    }

    /**
     * A curriculum card; the values read fill card (a new curriculum when card is null). Null
     * when the body is not JSON.
     */
    public Curriculum parseCurriculumCard(String body, Curriculum card) {
        if (body == null) {
            return null;
        }
        try {
            String text = body.trim();
            // A bare array gives its first element; an empty array throws and the result is null.
            JSONObject json = text.startsWith("[") ? new JSONArray(text).getJSONObject(0) : new JSONObject(text);
            if (json.has("curriculum")) {
                json = json.getJSONObject("curriculum");
            }
            // With a card given, its fields are overwritten in place and that same object is
            // returned.
            Curriculum curriculum = card != null ? card : new Curriculum();
            fillCurriculum(curriculum, json);
            return curriculum;
        } catch (JSONException e) {
            fail(e);
            return null;
        }
    }

    public Curriculum parseCurriculum(String body, Curriculum card) {
        // Same parsing as parseCurriculumCard.
        return parseCurriculumCard(body, card);
    }

    // ---------------------------------------------------------------- polls

    /**
     * A poll with its questions ({"poll": {...}} or the object itself); null when json is null.
     */
    public PollInfo parsePoll(JSONObject json) {
        if (json == null) {
            return null;
        }
        try {
            // If "poll" is present but not an object, getJSONObject throws and the result is null.
            if (json.has("poll")) {
                json = json.getJSONObject("poll");
            }
            PollInfo poll = new PollInfo();
            poll.setId(json.optInt("id"));
            poll.setTitle(json.optString("title"));
            poll.setDescription(json.optString("description"));
            poll.setType(json.optInt("type"));
            poll.setMode(json.optInt("mode"));
            poll.setAnonymous(json.optBoolean("anonymous"));
            poll.setStarted(json.optBoolean("started"));
            poll.setLocked(json.optBoolean("locked"));
            poll.setShared(json.optBoolean("shared"));
            poll.setComplianceVisible(json.optBoolean("complianceVisible"));
            poll.setParticipantCount(json.optInt("participantCount"));
            // Questions are read from the same object, after any wrapper is removed.
            poll.setQuestions(parsePollQuestions(json));
            return poll;
        } catch (JSONException e) {
            fail(e);
            return null;
        }
    }

    /**
     * The questions of {"questions": [{"id", "text", "description", "required", "choices":
     * [{"id", "text", "subtitle"}]}]}.
     */
    public ArrayList<PollQuestion> parsePollQuestions(JSONObject json) {
        ArrayList<PollQuestion> questions = new ArrayList<>();
        // Questions that are not objects are skipped; a question without "choices" gets an empty
        // list.
        JSONArray array = arrayOf(json, "questions");
        for (int i = 0; i < array.length(); i++) {
            JSONObject q = array.optJSONObject(i);
            if (q == null) {
                continue;
            }
            PollQuestion question = new PollQuestion();
            question.setId(q.optInt("id"));
            question.setText(q.optString("text"));
            question.setDescription(q.optString("description"));
            question.setRequired(q.optBoolean("required"));
            ArrayList<PollChoice> choices = new ArrayList<>();
            JSONArray c = q.optJSONArray("choices");
            if (c != null) {
                for (int j = 0; j < c.length(); j++) {
                    JSONObject o = c.optJSONObject(j);
                    if (o == null) {
                        continue;
                    }
                    PollChoice choice = new PollChoice();
                    choice.setId(o.optInt("id"));
                    choice.setText(o.optString("text"));
                    choice.setSubtitle(o.optString("subtitle"));
                    choices.add(choice);
                }
            }
            question.setChoices(choices);
            questions.add(question);
        }
        return questions;
    }

    /**
     * The participation mode of the poll after an answer ("mode").
     */
    public int parsePollParticipants(String body) throws JSONException {
        // Like the readers below, this throws JSONException to the caller instead of logging it.
        return new JSONObject(body).optInt("mode");
    }

    /**
     * The status of a standalone poll ("poll").
     */
    public QuizSummary parsePollStatus(String body) throws JSONException {
        JSONObject json = new JSONObject(body);
        JSONObject poll = json.optJSONObject("poll");
        // Without a "poll" object the root itself is read.
        return QuizSummary.fromJson(poll != null ? poll : json);
    }

    /**
     * The course progress after a course poll: {"course": {"completed", "locked", "sequence"}}.
     */
    public CourseModule parseCourseStatus(String body) throws JSONException {
        JSONObject json = new JSONObject(body);
        JSONObject course = json.optJSONObject("course");
        // Without a "course" object the root itself is read, so an empty reply gives a module with
        // both flags false and sequence 0.
        if (course == null) {
            course = json;
        }
        CourseModule module = new CourseModule();
        module.setCompleted(course.optBoolean("completed"));
        module.setLocked(course.optBoolean("locked"));
        module.setSequence(course.optInt("sequence"));
        return module;
    }

    /**
     * The results per question: {"results": [{"id", "title", "openEnded", "showAnswers",
     * "answers": [{"id", "name", "participants", "percentage", "responses"}]}]}.
     */
    public ArrayList<Question> parsePollResults(String body) throws JSONException {
        ArrayList<Question> questions = new ArrayList<>();
        // The body must be a JSON object; a bare array throws to the caller.
        JSONArray array = arrayOf(new JSONObject(body), "results");
        for (int i = 0; i < array.length(); i++) {
            JSONObject q = array.optJSONObject(i);
            if (q == null) {
                continue;
            }
            Question question = new Question();
            question.setQuestionId(q.optInt("id"));
            question.setTitle(q.optString("title"));
            question.setOpenEnded(q.optBoolean("openEnded"));
            question.setShowAnswers(q.optBoolean("showAnswers"));
            ArrayList<Answer> answers = new ArrayList<>();
            JSONArray a = q.optJSONArray("answers");
            if (a != null) {
                for (int j = 0; j < a.length(); j++) {
                    JSONObject o = a.optJSONObject(j);
                    if (o == null) {
                        continue;
                    }
                    Answer answer = new Answer();
                    answer.setAnswerId(o.optInt("id"));
                    answer.setName(o.optString("name"));
                    answer.setParticipants(o.optInt("participants"));
                    // The percentage is kept as text.
                    answer.setPercentage(o.optString("percentage"));
                    answer.setResponsesPerAnswer(o.optInt("responses"));
                    answers.add(answer);
                }
            }
            question.setAnswers(answers);
            questions.add(question);
        }
        return questions;
    }
}
