/*
 * Turns the home page response JSON into a status code, a search flag and a list of HomeSection
 * blocks. parse reads the top-level "status" and the "data" object, and hands the
 * "homepage.blocks" array to parseBlocks. parseBlocks dispatches each entry on its numeric "type"
 * to a section-specific parser, then copies the shared fields onto the result. An exception that
 * reaches parse makes the whole response null, while a JSONException inside the block loop only
 * drops that one block.
 */
package core.schoox.home_page;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomePageResponse implements Serializable{
    private int status;
    private boolean searchEnabled;
    private List<HomeSection> blocks;

    /**
     * blocks starts as an empty list, so getBlocks is not null when "data" or "homepage" is
     * missing.
     */
    public HomePageResponse(){
        blocks = new ArrayList<HomeSection>();
    }
    public static HomePageResponse parse(String input){
        if (input == null)
            return null;
        HomePageResponse homePageResponse = new HomePageResponse();
        try {
            // Text that is not a JSON object throws here; the catch below swallows it without
            // logging and parse returns null.
            JSONObject obj = new JSONObject(input);
            // optInt gives 0 when "status" is absent.
            homePageResponse.setStatus(obj.optInt("status"));
            if (obj.has("data")){
                JSONObject data = obj.optJSONObject("data");
                if (data != null && data.has("homepage")) {
                    // If "homepage" is present but is not an object, optJSONObject returns null
                    // and the chained call throws; the outer catch then makes parse return null. A
                    // missing "blocks" array reaches parseBlocks as null and yields an empty list.
                    homePageResponse.setBlocks(parseBlocks(data.optJSONObject("homepage").optJSONArray("blocks")));
                }
                if (data != null && data.has("search")) {
                    JSONObject search = data.optJSONObject("search");
                    if (search != null) {
                        // optBoolean gives false when "enabled" is missing, so search stays off
                        // unless the server sets it.
                        homePageResponse.setSearchEnabled(search.optBoolean("enabled"));
                    }
                }
            }
            return homePageResponse;
        }
        catch (Exception ignored){

        }
        return null;
    }
    /**
     * Always returns a new list, possibly empty, and never null; entries keep their array order.
     */
    private static List<HomeSection> parseBlocks(JSONArray jsonArray){
        List<HomeSection> homePageContentList = new ArrayList<HomeSection>();
        if (jsonArray != null && jsonArray.length() > 0){
            for (int i = 0; i < jsonArray.length(); i++){
                try {
                    HomeSection homeSection = null;
                    // A non-object entry throws JSONException here and is skipped by the catch at
                    // the bottom of the loop.
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    // Types with no case (7, 19, 21 to 23, and any value above 33) leave
                    // homeSection null, so the entry is dropped. Some parsers serve several types:
                    // 1 and 24 go to AnnouncementBlock; 2, 3, 12 and 33 go to ui.CourseSection; 4,
                    // 15, 16, 17 and 27 go to ContentSection; 5 and 32 go to SectionGroups; 11 and
                    // 29 go to course.CourseSection.
                    switch (jsonObject.optInt("type")){
                        case 1:
                            homeSection = core.schoox.home_page.announcement.AnnouncementBlock.parse(jsonArray.getJSONObject(i).toString());
                            break;
                        case 2:
                            homeSection = core.schoox.home_page.ui.CourseSection.parse(jsonArray.getJSONObject(i).toString());
                            break;
                        case 3:
                            homeSection = core.schoox.home_page.ui.CourseSection.parse(jsonArray.getJSONObject(i).toString());
                            break;
                        case 4:
                            homeSection = core.schoox.home_page.model.ContentSection.parseSection(jsonArray.getJSONObject(i).toString());
                            break;
                        case 5:
                            homeSection = core.schoox.home_page.groups.SectionGroups.fromJson(jsonArray.getJSONObject(i).toString());
                            break;
                        case 6:
                            homeSection = core.schoox.home_page.calendar.CalendarSettings.parse(jsonArray.getJSONObject(i).toString());
                            break;
                        case 8:
                            homeSection = core.schoox.home_page.polls.PollsResponse.fromJson(jsonArray.getJSONObject(i).toString());
                            break;
                        case 9:
                            homeSection = core.schoox.home_page.course_stats.CourseStatsData.parse(jsonArray.getJSONObject(i).toString());
                            break;
                        case 10:
                            homeSection = core.schoox.home_page.certifications.CertificationsSection.fromJson(jsonArray.getJSONObject(i).toString());
                            break;
                        case 11:
                            homeSection = core.schoox.home_page.course.CourseSection.fromJson(jsonArray.getJSONObject(i).toString());
                            break;
                        case 12:
                            homeSection = core.schoox.home_page.ui.CourseSection.parse(jsonArray.getJSONObject(i).toString());
                            break;
                        case 13:
                            homeSection = core.schoox.home_page.inbox.InboxSection.fromJson(jsonArray.getJSONObject(i).toString());
                            break;
                        case 14:
                            homeSection = core.schoox.home_page.viewmodel.WallSection.fromJson(jsonArray.getJSONObject(i).toString());
                            break;
                        case 15:
                            homeSection = core.schoox.home_page.model.ContentSection.parseSection(jsonArray.getJSONObject(i).toString());
                            break;
                        case 16:
                            homeSection = core.schoox.home_page.model.ContentSection.parseSection(jsonArray.getJSONObject(i).toString());
                            break;
                        case 17:
                            homeSection = core.schoox.home_page.model.ContentSection.parseSection(jsonArray.getJSONObject(i).toString());
                            break;
                        case 18:
                            homeSection = core.schoox.home_page.team_stats.TeamStatsData.parse(jsonArray.getJSONObject(i).toString());
                            break;
                        case 20:
                            // Types 20 and 25 pass only the nested "data" object. If "data" is
                            // missing, toString on null throws a NullPointerException, which this
                            // loop's JSONException catch does not handle; parse's outer catch then
                            // returns null for the whole response.
                            homeSection = core.schoox.home_page.tiles.HomeLinks.parse(jsonArray.getJSONObject(i).optJSONObject("data").toString());
                            break;
                        case 24:
                            homeSection = core.schoox.home_page.announcement.AnnouncementBlock.parse(jsonArray.getJSONObject(i).toString());
                            break;
                        case 25:
                            homeSection = core.schoox.home_page.html.HtmlBlock.fromJson(jsonArray.getJSONObject(i).optJSONObject("data").toString());
                            break;
                        case 26:
                            homeSection = core.schoox.home_page.training.ShowMoreSection.fromJson(jsonArray.getJSONObject(i).toString());
                            break;
                        case 27:
                            homeSection = core.schoox.home_page.model.ContentSection.parseSection(jsonArray.getJSONObject(i).toString());
                            break;
                        case 28:
                            homeSection = core.schoox.home_page.summary.SummaryResponse.fromJson(jsonArray.getJSONObject(i).toString());
                            break;
                        case 29:
                            homeSection = core.schoox.home_page.course.CourseSection.fromJson(jsonArray.getJSONObject(i).toString());
                            break;
                        case 30:
                            homeSection = core.schoox.home_page.leaderboard.LeaderboardGadget.fromJson(jsonArray.getJSONObject(i).toString());
                            break;
                        case 31:
                            homeSection = core.schoox.home_page.gamification.GamesGadget.parse(jsonArray.getJSONObject(i).toString());
                            break;
                        case 32:
                            homeSection = core.schoox.home_page.groups.SectionGroups.fromJson(jsonArray.getJSONObject(i).toString());
                            break;
                        case 33:
                            homeSection = core.schoox.home_page.ui.CourseSection.parse(jsonArray.getJSONObject(i).toString());
                            break;
                    }
                    // Common fields are copied from the raw entry after the type-specific parse
                    // and overwrite anything that parser set; "mobile" goes to enabled.
                    if (homeSection != null) {
                        homeSection.setIcon(jsonObject.optString("icon"));
                        homeSection.setEnabled(jsonObject.optBoolean("mobile"));
                        homeSection.setPosition(jsonObject.optInt("position"));
                        homeSection.setExpanded(jsonObject.optBoolean("expanded"));
                        homeSection.setTitle(jsonObject.optString("title"));
                        // type is copied from the raw entry, so a section that serves several
                        // types still records the type it was dispatched on.
                        homeSection.setType(jsonObject.optInt("type"));
                        homeSection.setTemplate(jsonObject.optString("template"));
                        // Sections are added in array order; "position" is only stored on each
                        // section and the list is never sorted by it.
                        homePageContentList.add(homeSection);
                    }
                }catch (JSONException e) {
                    // A JSONException skips only the current entry, and the loop goes on with the
                    // next index.
                    e.printStackTrace();
                }
            }
        }
        return homePageContentList;
    }

    /**
     * Returns the stored list itself, so callers that change it change this response.
     */
    public List<HomeSection> getBlocks() {
        return blocks;
    }

    public boolean isSearchEnabled() {
        return searchEnabled;
    }

    public void setBlocks(List<HomeSection> blocks) {
        this.blocks = blocks;
    }

    public void setSearchEnabled(boolean searchEnabled) {
        this.searchEnabled = searchEnabled;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
