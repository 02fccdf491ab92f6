/*
 * Pairs a role number with its display name and icon drawable from a fixed table, plus a free-text
 * note. It is built only through create.
 */
package core.schoox.profile;

import androidx.collection.SparseArrayCompat;
import androidx.core.util.Pair;

import core.schoox.DrawableIds;

import java.io.Serializable;

public class ProfileRole implements Serializable{

    /**
     * Keys are 0 to 6, 8, 10 and 11; key 0 maps to an empty name with the learner icon.
     */
    private static final SparseArrayCompat<Pair<String, Integer>> roles = new SparseArrayCompat<>();
    static{
        roles.put(0, new Pair<>("", DrawableIds.ic_role_learner));
        roles.put(1, new Pair<>("Learner", DrawableIds.ic_role_learner));
        roles.put(2, new Pair<>("Instructor", DrawableIds.ic_role_instructor));
        roles.put(3, new Pair<>("Discoverer", DrawableIds.ic_role_discoverer));
        roles.put(4, new Pair<>("Collector", DrawableIds.ic_role_collector));
        roles.put(5, new Pair<>("Social Folk", DrawableIds.ic_role_social_folk));
        roles.put(6, new Pair<>("Team Builder", DrawableIds.ic_role_team_builder));
        roles.put(8, new Pair<>("Influencer", DrawableIds.ic_role_influencer));
        roles.put(10, new Pair<>("Community Builder", DrawableIds.ic_role_community_builder));
        roles.put(11, new Pair<>("Contributor", DrawableIds.ic_role_contributor));
    }
    public final int iconRes;
    public final String name;
    public final String note;

    /**
     * roleNum must be a key of roles. For any other number, such as 7, get returns null and
     * reading its first element throws NullPointerException.
     */
    private ProfileRole(int roleNum, String note){
        Pair<String, Integer> nameIcon = roles.get(roleNum);
        name = nameIcon.first;
        iconRes = nameIcon.second;
        this.note = note;
    }
    public static ProfileRole create(int roleNum, String note){
        return new ProfileRole(roleNum, note);
    }
}
