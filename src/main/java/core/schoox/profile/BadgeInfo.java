/*
 * Turns a JSON badge row into a serializable value holding a title, a path and two drawable ids,
 * and maps an icon key string to those drawable ids. fromJson passes the same "icon" value to
 * resolveIconRes twice, once for the full-size image and once for the thumbnail, so both ids
 * always come from one key. resolveIconRes is public and static and is also called on its own to
 * get a thumbnail for a section code. Keys it does not list resolve to the free-trial-employee
 * pair, so a row never ends up without an image.
 */
package core.schoox.profile;

import java.io.Serializable;

import org.json.JSONObject;

import core.schoox.DrawableIds;

/**
 * The constructor is private, so fromJson is the only way to get an instance; the fields have no
 * setters and do not change after that.
 */
public class BadgeInfo implements Serializable {

    private int iconRes;
    private String path;
    private String title;
    private int thumbRes;

    private BadgeInfo() {}

    public static BadgeInfo fromJson(JSONObject row) {
        BadgeInfo item = new BadgeInfo();
        // optString returns an empty string for a missing "icon" key, which matches no case and
        // yields the fallback drawables; for example, a row without an icon gets
        // badge_free_trial_employee and its thumbnail.
        item.iconRes = resolveIconRes(row.optString("icon"), true);
        item.thumbRes = resolveIconRes(row.optString("icon"), false);
        // Missing title or path keys become empty strings, not null.
        item.title = row.optString("title");
        item.path = row.optString("path");
        return item;
    }

    /**
     * Maps a key such as "schoox-exam" to badge_exam when full is true and to badge_exam_thumb
     * when false. The key must not be null, because a switch on a null String throws
     * NullPointerException; matching is exact and case-sensitive, so "Schoox-exam" falls through
     * to the default.
     */
    public static int resolveIconRes(String icon, boolean full) {
        if(full)
        {
            switch (icon)
            {
                case "schoox-academies":
                    return DrawableIds.badge_academies;

                case "schoox-accomplishments":
                    return DrawableIds.badge_accomplishments;

                case "schoox-certifications":
                    return DrawableIds.badge_certifications;

                case "schoox-collector":
                    return DrawableIds.badge_collector;

                case "schoox-community_builder":
                    return DrawableIds.badge_community_builder;

                case "schoox-contributor":
                    return DrawableIds.badge_contributor;

                case "schoox-course":
                    return DrawableIds.badge_course;

                case "schoox-curriculum":
                    return DrawableIds.badge_curriculum;

                case "schoox-discoverer":
                    return DrawableIds.badge_discoverer;

                case "schoox-exam":
                    return DrawableIds.badge_exam;

                case "schoox-free_trial_employee":
                    return DrawableIds.badge_free_trial_employee;

                case "schoox-free_trial_manager":
                    return DrawableIds.badge_free_trial_manager;

                case "schoox-gamification":
                    return DrawableIds.badge_gamification;

                case "schoox-goal_management":
                    return DrawableIds.badge_goal_management;

                case "schoox-influencer":
                    return DrawableIds.badge_influencer;

                case "schoox-instructor":
                    return DrawableIds.badge_instructor;

                case "schoox-knowledge_profile":
                    return DrawableIds.badge_knowledge_profile;

                case "schoox-learner":
                    return DrawableIds.badge_learner;

                case "schoox-social_folk":
                    return DrawableIds.badge_social_folk;

                case "schoox-team_builder":
                    return DrawableIds.badge_team_builder;

                case "schoox-training":
                    return DrawableIds.badge_training;
            }
            // Any unlisted key, including the empty string, ends up here.
            return DrawableIds.badge_free_trial_employee;
        }
        else
        {
            // Same keys as the branch above, in the same order; a key added to one branch needs a
            // matching case here, or its thumbnail falls back while its full image does not.
            switch (icon)
            {
                case "schoox-academies":
                    return DrawableIds.badge_academies_thumb;

                case "schoox-accomplishments":
                    return DrawableIds.badge_accomplishments_thumb;

                case "schoox-certifications":
                    return DrawableIds.badge_certifications_thumb;

                case "schoox-collector":
                    return DrawableIds.badge_collector_thumb;

                case "schoox-community_builder":
                    return DrawableIds.badge_community_builder_thumb;

                case "schoox-contributor":
                    return DrawableIds.badge_contributor_thumb;

                case "schoox-course":
                    return DrawableIds.badge_course_thumb;

                case "schoox-curriculum":
                    return DrawableIds.badge_curriculum_thumb;

                case "schoox-discoverer":
                    return DrawableIds.badge_discoverer_thumb;

                case "schoox-exam":
                    return DrawableIds.badge_exam_thumb;

                case "schoox-free_trial_employee":
                    return DrawableIds.badge_free_trial_employee_thumb;

                case "schoox-free_trial_manager":
                    return DrawableIds.badge_free_trial_manager_thumb;

                case "schoox-gamification":
                    return DrawableIds.badge_gamification_thumb;

                case "schoox-goal_management":
                    return DrawableIds.badge_goal_management_thumb;

                case "schoox-influencer":
                    return DrawableIds.badge_influencer_thumb;

                case "schoox-instructor":
                    return DrawableIds.badge_instructor_thumb;

                case "schoox-knowledge_profile":
                    return DrawableIds.badge_knowledge_profile_thumb;

                case "schoox-learner":
                    return DrawableIds.badge_learner_thumb;

                case "schoox-social_folk":
                    return DrawableIds.badge_social_folk_thumb;

                case "schoox-team_builder":
                    return DrawableIds.badge_team_builder_thumb;

                case "schoox-training":
                    return DrawableIds.badge_training_thumb;
            }
            // Thumbnail fallback, paired with the full-size one above.
            return DrawableIds.badge_free_trial_employee_thumb;
        }
    }

    public int getThumbRes() {
        return thumbRes;
    }

    public String getPath() {
        return path;
    }

    public String getTitle() {
        return title;
    }

    public int getIconRes() {
        return iconRes;
    }
}
