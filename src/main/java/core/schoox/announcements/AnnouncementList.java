/*
 * Parses a page of announcements, plus a flag saying whether more exist, from a server response
 * string.
 */
package core.schoox.announcements;

import core.schoox.utils.SchooxUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AnnouncementList {
    private boolean more;
    private ArrayList<Announcement> announcements;

    /**
     * Expects {"data":{"announcements":{"more":...,"data":[...]}}}; if any level or the array is
     * missing, the whole call logs and returns null. Entries that Announcement.fromJson rejects
     * are skipped. For example, an array of three objects, one with a non-object "sender", yields
     * a list of two, with more as sent (false if absent).
     */
    public static AnnouncementList fromJson(String jsonString) {
        AnnouncementList announcementList = new AnnouncementList();
        try {
            JSONObject data = new JSONObject(jsonString).getJSONObject("data");
            JSONObject jsonObject = data.getJSONObject("announcements");
            announcementList.setMore(jsonObject.optBoolean("more", false));

            ArrayList<Announcement> announcements = new ArrayList<>();
            JSONArray jsonArray = jsonObject.getJSONArray("data");
            for (int i = 0; i < jsonArray.length(); i++) {
                Announcement announcement = Announcement.fromJson(jsonArray.getJSONObject(i));
                if (announcement != null) {
                    announcements.add(announcement);
                }
            }
            announcementList.setAnnouncements(announcements);

        } catch (Exception e) {
            SchooxUtils.logError(e);
            return null;
        }
        return announcementList;
    }

    public ArrayList<Announcement> getAnnouncements() {
        return announcements;
    }

    public boolean isMore() {
        return more;
    }

    public void setAnnouncements(ArrayList<Announcement> announcements) {
        this.announcements = announcements;
    }

    public void setMore(boolean more) {
        this.more = more;
    }
}
