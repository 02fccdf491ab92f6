package core.schoox.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import core.schoox.Activity_Home;
import core.schoox.AppDriver;
import core.schoox.R;
import core.schoox.ViewIds;
import core.schoox.prerequisites.PrerequisitesTest;
import core.schoox.quick_tour.ImageFragment;
import core.schoox.utils.StorageUploadTest;
import core.schoox.wall.Activity_SingleWallPost;

/**
 * My Profile from the drawer (get_profile),
 * its sections and what they open (photo, languages, knowledge chart, all units), a second opening from the
 * cached copy, another member's profile reached from its strips, with its friend button (add_friend,
 * acceptFriendship), and a post's images full screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /** The drawer's My Profile of the user, once its profile has loaded. */
    static ProfileFragment myProfile(Activity_Home home, String fullName) {
        AppDriver.clickMenu(home, "My Profile");
        ProfileFragment[] profile = new ProfileFragment[1];
        AppDriver.await(() -> {
            for (Fragment f : home.getSupportFragmentManager().getFragments()) {
                if (f instanceof ProfileFragment) profile[0] = (ProfileFragment) f;
            }
            return profile[0] != null && profile[0].getView() != null
                    && fullName.contentEquals(((TextView) profile[0].getView().findViewById(R.id.full_name_text)).getText())
                    && profile[0].getView().findViewById(R.id.loading_spinner).getVisibility() == View.GONE;
        });
        return profile[0];
    }

    static List<String> rows(View root, int listId) {
        return PrerequisitesTest.rowTexts(root.findViewById(listId));
    }

    /** The texts of a vertical list's rows as the list shows them at once, each row laid out within the list's height. */
    static List<String> shown(RecyclerView list) {
        List<String> out = new java.util.ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(i);
            assertTrue("row " + i + " is not shown", row != null && row.itemView.getHeight() > 0 && row.itemView.getBottom() <= list.getHeight());
            out.add(String.join(" | ", AppDriver.texts(row.itemView)));
        }
        return out;
    }

    /** Taps the row of a profile's list that shows the text, as it stands on the screen, scrolled into sight. */
    static void tapRow(View root, int listId, String text) {
        AppDriver.touch(AppDriver.row(root.findViewById(listId), text));
    }

    @Test
    public void myProfileShowsItsSectionsAndOpensThem() throws Exception {
        Activity_Home home = AppDriver.home(AppDriver.LEARNER);
        ProfileFragment profile = myProfile(home, "Lena Learner");
        View root = profile.getView();
        List<String> texts = AppDriver.texts(root);
        for (String shown : new String[]{"Sales Associate at Example Store", "United States", "Sales associate, learning every day.",
                "EN | ES", "Silver Learner", "View More(1)"}) {
            assertTrue(shown + " in " + texts, texts.contains(shown));
        }
        assertEquals("000940", ((TextView) root.findViewById(R.id.academy_score_text)).getText().toString());
        // the toolbar's home and menu buttons each show a picture of their own
        assertTrue(core.schoox.wall.WallTest.apart(home.findViewById(R.id.homeButton), home.findViewById(R.id.toolbar_action_button)));
        // the vertical lists show every row
        assertTrue(shown(root.findViewById(R.id.education_list)).get(1).contains("Riverside High School"));
        assertTrue(shown(root.findViewById(R.id.experience_list)).get(0).contains("Present"));
        assertTrue(shown(root.findViewById(R.id.experience_list)).get(1).contains("Corner Cafe"));
        assertTrue(rows(root, R.id.badges_list).toString().contains("Fast Learner"));
        assertTrue(shown(root.findViewById(R.id.custom_fields_list)).get(2).contains("Start Date"));
        assertEquals(3, shown(root.findViewById(R.id.knowledge_list)).size());
        assertTrue(rows(root, R.id.friends_list).get(0).contains("Sam Seller"));
        // a badge's and a friend's pictures are 40 dp
        int picture = AppDriver.dp(40);
        assertEquals(picture, AppDriver.row(root.findViewById(R.id.badges_list), "Fast Learner").findViewById(R.id.badgeImage).getWidth());
        assertEquals(picture, AppDriver.row(root.findViewById(R.id.friends_list), "Sam Seller").findViewById(R.id.user_image).getWidth());
        assertTrue(rows(root, R.id.academy_members_list).toString().contains("Marco Manager"));
        // the badges' and members' strips show their first two items side by side, each whole on the
        // screen, parted by at most a thin line; the friends' one item (Sam Seller) is as wide as its content, not the strip's width
        for (int strip : new int[]{R.id.badges_list, R.id.academy_members_list, R.id.friends_list}) {
            RecyclerView list = root.findViewById(strip);
            list.requestRectangleOnScreen(new android.graphics.Rect(0, 0, list.getWidth(), list.getHeight()), true);
            AppDriver.settle();
            View first = list.findViewHolderForAdapterPosition(0).itemView;
            assertTrue(first.getWidth() + " of " + list.getWidth(), first.getWidth() < list.getWidth() / 2);
            if (strip == R.id.friends_list) continue;
            View second = list.findViewHolderForAdapterPosition(1).itemView;
            android.graphics.Rect a = new android.graphics.Rect(), b = new android.graphics.Rect();
            assertTrue("items seen at " + a + " and " + b, first.getGlobalVisibleRect(a) && second.getGlobalVisibleRect(b)
                    && a.width() == first.getWidth() && b.width() == second.getWidth() && b.top == a.top);
            // with at most a 1 dp line between them
            assertTrue("items seen at " + a + " and " + b, b.left >= a.right && b.left - a.right <= AppDriver.dp(1));
        }
        assertTrue(shown(root.findViewById(R.id.rankings_list)).toString().contains("Exams"));
        assertEquals(3, shown(root.findViewById(R.id.units_list)).size());
        // a line parts each list's rows
        for (int[] list : new int[][]{{R.id.education_list, 0, R.id.entry_divider}, {R.id.experience_list, 0, R.id.entry_divider},
                {R.id.knowledge_list, 0, R.id.insightDivider}, {R.id.rankings_list, 0, R.id.divider}, {R.id.rankings_list, 1, R.id.divider}, {R.id.units_list, 0, R.id.divider}}) {
            View line = ((RecyclerView) root.findViewById(list[0])).findViewHolderForAdapterPosition(list[1]).itemView.findViewById(list[2]);
            assertTrue(line.isShown() && line.getHeight() > 0 && line.getHeight() <= AppDriver.dp(1) && line.getBackground() != null);
        }

        // the languages row: the languages with their levels
        AppDriver.touch(root.findViewById(R.id.languages_row));
        ProfileInfoDialog languages = (ProfileInfoDialog) profile.getChildFragmentManager().findFragmentByTag(ProfileInfoDialog.TAG);
        assertTrue(AppDriver.texts(languages.getDialog().getWindow().getDecorView()).contains("Your Languages"));
        List<String> levels = PrerequisitesTest.rowTexts(languages.getDialog().findViewById(ViewIds.languages_list));
        assertTrue(levels.toString(), levels.get(0).contains("EN") && levels.get(0).contains("Native") && levels.get(1).contains("Intermediate"));
        // each level drawn as a bar's length: Native the whole bar, Intermediate half of it
        RecyclerView languageList = languages.getDialog().findViewById(ViewIds.languages_list);
        android.widget.ProgressBar native_ = languageList.findViewHolderForAdapterPosition(0).itemView.findViewById(ViewIds.progress_bar);
        android.widget.ProgressBar intermediate = languageList.findViewHolderForAdapterPosition(1).itemView.findViewById(ViewIds.progress_bar);
        assertFalse(native_.isIndeterminate() || intermediate.isIndeterminate());
        assertTrue(native_.getProgress() == native_.getMax() && intermediate.getProgress() * 2 == intermediate.getMax());
        languages.dismiss();

        // the units' View More: all four
        AppDriver.touch(root.findViewById(R.id.units_view_more_button));
        Activity_AllUnits units = AppDriver.next(Activity_AllUnits.class);
        RecyclerView unitList = units.findViewById(ViewIds.recycler_view);
        assertEquals(4, unitList.getAdapter().getItemCount());
        assertTrue(PrerequisitesTest.rowTexts(unitList).get(3).contains("Outlet Store"));

        // a knowledge topic: its chart and legend
        tapRow(root, R.id.knowledge_list, "Learning Focus");
        Activity_KnowledgeChart chart = AppDriver.next(Activity_KnowledgeChart.class);
        assertTrue(AppDriver.shows(chart, "Learning Focus"));
        assertTrue(PrerequisitesTest.rowTexts(chart.findViewById(ViewIds.legendList)).get(0).contains("Safety"));
        // each legend entry's swatch in its own colour, the colour of its share, and a line between entries
        RecyclerView legend = chart.findViewById(ViewIds.legendList);
        for (int i = 0; i < legend.getAdapter().getItemCount(); i++) {
            View entry = legend.findViewHolderForAdapterPosition(i).itemView;
            int colour = ((TextView) entry.findViewById(ViewIds.colorCode)).getCurrentTextColor();
            assertEquals(new android.graphics.PorterDuffColorFilter(colour, android.graphics.PorterDuff.Mode.SRC_ATOP),
                    entry.findViewById(ViewIds.colorSwatch).getBackground().getColorFilter());
        }
        assertEquals(AppDriver.dp(1), legend.findViewHolderForAdapterPosition(1).itemView.getTop() - legend.findViewHolderForAdapterPosition(0).itemView.getBottom());

        // the photo, full screen
        AppDriver.touch(root.findViewById(R.id.avatar_image));
        Fragment image = home.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof ImageFragment).findFirst().get();
        assertTrue(image.getArguments().getString("url").endsWith("/img/user1001.png"));
        // it covers the profile's place, and a touch on it closes it
        View photo = image.getView().findViewById(R.id.photoRoot), place = home.findViewById(R.id.coordinator);
        assertTrue(photo.getWidth() == place.getWidth() && photo.getHeight() == place.getHeight());
        AppDriver.touch(photo);
        AppDriver.await(() -> !image.isAdded());

        // the toolbar's menu button opens the app's menu, with its rows whole on the screen, not the library's Categories
        AppDriver.touch(home.findViewById(R.id.toolbar_action_button));
        AppDriver.frames();
        View menu = home.findViewById(ViewIds.navigationMenuList);
        android.graphics.Rect seen = new android.graphics.Rect();
        assertTrue("the menu shows at " + seen, menu.isShown() && menu.getGlobalVisibleRect(seen) && seen.width() == menu.getWidth());
        assertTrue(AppDriver.texts(menu).contains("My Profile"));
        assertEquals(null, AppDriver.label(home.getWindow().getDecorView(), "Categories"));
        // left by the menu's Home, My Profile's menu button leaves the toolbar with it
        AppDriver.clickMenu(home, "Home");
        AppDriver.await(() -> "Home".contentEquals(((TextView) home.findViewById(R.id.titleText)).getText()));
        assertFalse(home.findViewById(R.id.toolbar_action_button).isShown());

        // opened again, the cached copy shows first and the profile loads over it
        Activity_Home again = AppDriver.home(AppDriver.LEARNER);
        myProfile(again, "Lena Learner");
    }

    /** The picture at the address, as the stand-in serves it. */
    static android.graphics.Bitmap picture(String url) throws java.io.IOException {
        return android.graphics.BitmapFactory.decodeStream(new java.net.URL(url).openConnection().getInputStream());
    }

    /** The image view holds the picture (a bitmap the same as it). */
    public static boolean holds(android.widget.ImageView view, android.graphics.Bitmap picture) {
        return view.getDrawable() instanceof android.graphics.drawable.BitmapDrawable
                && core.schoox.wall.WallTest.icon(view).sameAs(picture);
    }

    /** The part of the image view that its picture covers as it is drawn; the view's whole bounds when it fills the view. */
    static android.graphics.Rect drawn(android.widget.ImageView view) {
        android.graphics.RectF drawn = new android.graphics.RectF(view.getDrawable().getBounds());
        view.getImageMatrix().mapRect(drawn);
        drawn.intersect(0, 0, view.getWidth(), view.getHeight());
        android.graphics.Rect out = new android.graphics.Rect();
        drawn.round(out);
        return out;
    }

    /**
     * A member's photo: the image view holds the picture at the address as a square of its set size in dp, the size
     * of a placeholder in it, with the picture drawn over the whole of it, not a dot of the picture's own pixels.
     */
    public static void showsPhoto(android.widget.ImageView view, String url, int dp) throws java.io.IOException {
        android.graphics.Bitmap photo = picture(url);
        AppDriver.await(() -> holds(view, photo));
        AppDriver.settle();
        assertTrue(view.isShown());
        assertEquals("the photo's size", AppDriver.dp(dp) + "x" + AppDriver.dp(dp), view.getWidth() + "x" + view.getHeight());
        assertEquals(new android.graphics.Rect(0, 0, view.getWidth(), view.getHeight()), drawn(view));
    }

    /**
     * My Profile's header shows my photo, the one the phone keeps for me, each time My Profile is opened, and the
     * academy's cover across the screen and its logo, each of a size a user sees and filled with its picture.
     */
    @Test
    public void myProfileShowsMyPhoto() throws Exception {
        for (int opened = 0; opened < 2; opened++) {
            Activity_Home home = AppDriver.home(AppDriver.LEARNER);
            View root = myProfile(home, "Lena Learner").getView();
            android.widget.ImageView avatar = root.findViewById(R.id.avatar_image);
            android.graphics.Bitmap mine = picture(core.schoox.utils.SchooxUtils.getAuthPrefs(home).getString("imageUrl", ""));
            AppDriver.await(() -> holds(avatar, mine));
            core.schoox.Academy academy = core.schoox.utils.Application_Schoox.getInstance().getAcademy();
            android.widget.ImageView cover = root.findViewById(R.id.cover_image), logo = root.findViewById(R.id.academy_logo);
            android.graphics.Bitmap coverPicture = picture(academy.getCoverUrl()), logoPicture = picture(academy.getLogo());
            AppDriver.await(() -> holds(cover, coverPicture) && holds(logo, logoPicture));
            assertTrue(cover.isShown() && logo.isShown());
            // the cover spans the screen at least 100 dp high, the logo is at least 48 dp square, and each picture
            // fills its view (the cover's cropped), not a dot within it
            assertEquals(home.getWindow().getDecorView().getWidth(), cover.getWidth());
            assertTrue("the cover is " + cover.getHeight() + " px high", cover.getHeight() >= AppDriver.dp(100));
            assertTrue("the logo is " + logo.getWidth() + "x" + logo.getHeight() + " px", logo.getWidth() >= AppDriver.dp(48) && logo.getHeight() >= AppDriver.dp(48));
            assertEquals(new android.graphics.Rect(0, 0, cover.getWidth(), cover.getHeight()), drawn(cover));
            assertEquals(new android.graphics.Rect(0, 0, logo.getWidth(), logo.getHeight()), drawn(logo));
        }
    }

    /** My Profile's rankings View More and its leaderboard picture open my academy's Leaderboard: my rank, its top user and units. */
    @Test
    public void myProfileOpensMyLeaderboard() {
        for (String[] user : new String[][]{{AppDriver.LEARNER, "Lena Learner", "2"}, {AppDriver.MANAGER, "Marco Manager", "1"}}) {
            View root = myProfile(AppDriver.home(user[0]), user[1]).getView();
            for (int button : new int[]{R.id.rankings_view_more_text, R.id.leaderboard_button}) {
                AppDriver.touch(root.findViewById(button));
                core.schoox.leaderboard.Activity_LeaderboardDashboard board = AppDriver.next(core.schoox.leaderboard.Activity_LeaderboardDashboard.class);
                TextView rank = board.findViewById(ViewIds.hg);
                RecyclerView units = board.findViewById(ViewIds.Db);
                AppDriver.await(() -> user[2].contentEquals(rank.getText()) && rank.isShown() && units.getAdapter() != null);
                assertEquals("Marco Manager", ((TextView) board.findViewById(ViewIds.lg)).getText().toString());
                assertTrue(PrerequisitesTest.rowTexts(units).contains("Downtown Store"));
                board.finish();
            }
        }
    }

    @Test
    public void anotherMembersProfileSendsAFriendRequest() throws Exception {
        StorageUploadTest.clearSnackbars();
        Activity_Home home = AppDriver.home(AppDriver.MANAGER);
        View root = myProfile(home, "Marco Manager").getView();
        // four entries each: the education and experience toggles show, reading View More before any touch
        assertEquals("View More", ((TextView) root.findViewById(R.id.education_view_more_button)).getText().toString());
        assertEquals("View More", ((TextView) root.findViewById(R.id.experience_view_more_button)).getText().toString());
        assertTrue(root.findViewById(R.id.education_view_more_button).isShown() && root.findViewById(R.id.experience_view_more_button).isShown());
        tapRow(root, R.id.academy_members_list, "Sam Seller");
        Activity_Profile sam = AppDriver.next(Activity_Profile.class);
        AppDriver.awaitText(sam, "Sam Seller");
        assertTrue(AppDriver.shows(sam, "Send Message") && AppDriver.shows(sam, "Award a Badge"));
        TextView friend = sam.findViewById(R.id.friend_status_text);
        assertEquals("Add as a Friend", friend.getText().toString());

        AppDriver.touch(friend);
        FriendRequestDialog dialog = (FriendRequestDialog) sam.getSupportFragmentManager().findFragmentByTag("Profile")
                .getChildFragmentManager().findFragmentByTag(FriendRequestDialog.TAG);
        ((TextView) dialog.getView().findViewById(ViewIds.message_input)).setText("Welcome to the team");
        AppDriver.touch(dialog.getView().findViewById(ViewIds.send_button));
        AppDriver.await(() -> "Pending friendship request".contentEquals(friend.getText()));
        List<JsonObject> sent = AppDriver.server().store().where("friendRequests", o -> o.get("fromUserId").getAsString().equals("1002")
                && o.get("toUserId").getAsString().equals("1003"));
        assertEquals(1, sent.size());
        assertEquals("Welcome to the team", sent.get(0).get("message").getAsString());
        assertEquals("pending", sent.get(0).get("status").getAsString());
    }

    @Test
    public void friendRequestIsAcceptedOnTheSendersProfile() throws Exception {
        Activity_Home home = AppDriver.home(AppDriver.LEARNER);
        View root = myProfile(home, "Lena Learner").getView();
        // a friend's profile offers no friendship action
        tapRow(root, R.id.friends_list, "Sam Seller");
        Activity_Profile sam = AppDriver.next(Activity_Profile.class);
        AppDriver.awaitText(sam, "Sam Seller");
        AppDriver.settle();
        assertEquals(View.GONE, sam.findViewById(R.id.friend_action_container).getVisibility());
        assertFalse(sam.findViewById(R.id.friend_status_text).isShown());
        tapRow(root, R.id.academy_members_list, "Marco Manager");
        Activity_Profile marco = AppDriver.next(Activity_Profile.class);
        AppDriver.awaitText(marco, "Accept friendship request");
        AppDriver.touch(marco.findViewById(R.id.friend_status_text));
        AppDriver.await(() -> marco.findViewById(R.id.friend_action_container).getVisibility() == View.GONE);
        assertEquals("accepted", AppDriver.server().store().find("friendRequests", "fromUserId", "1002").get("status").getAsString());
    }

    @Test
    public void postImagesAreShownFullScreen() {
        // the home page's wall card of the post with two images, then its second image
        Activity_SingleWallPost post = core.schoox.wall.WallTest.planPost(AppDriver.LEARNER);
        AppDriver.touch(post.findViewById(ViewIds.imagesContainer).findViewById(1));
        Activity_ImageViewing viewer = AppDriver.next(Activity_ImageViewing.class);
        assertTrue(AppDriver.shows(viewer, "Tap image to close"));
        androidx.viewpager.widget.ViewPager pager = viewer.findViewById(ViewIds.imagePager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        Fragment page = viewer.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f.getArguments() != null && f.getArguments().getString("url", "").endsWith("wall-store.png")).findFirst().orElse(null);
        assertTrue(page != null && page.isAdded());
    }
}
