/*
 * Home page section that shows the user's rank and the next user's rank on a chosen leaderboard. A
 * LeaderboardState with a LeaderboardGadget comes from the fragment arguments or from the saved
 * bundle, and onCreateView binds every view from it. Tapping the selector opens LeaderboardSheet;
 * a pick reaches onLeaderboardPicked, which runs LeaderboardTask. The task posts the academy id
 * and leaderboard id, rebinds both rows from the reply and writes the reply into state.gadget,
 * which onSaveInstanceState then stores. Only the latest task is kept: the previous one is
 * cancelled on each new pick and when the view is destroyed.
 */
package core.schoox.home_page.leaderboard;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.squareup.picasso.Picasso;

import core.schoox.ColorIds;
import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.leaderboard.Activity_LeaderboardDashboard;
import core.schoox.utils.ApiClient;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.CircleImageView;
import core.schoox.utils.SchooxUtils;
import core.schoox.utils.StringUtils;

import java.io.Serializable;
import java.util.HashMap;

import org.json.JSONObject;

public class LeaderboardFragment extends Fragment
  implements LeaderboardSheet.OnLeaderboardPickListener
{
  private TextView leaderboardSelector;
  private TextView myDirectionText;
  private CircleImageView myAvatar;
  private TextView myRankLabel;
  private TextView myRank;
  private TextView myScore;
  private CircleImageView nextAvatar;
  private TextView nextRankLabel;
  private TextView nextRank;
  private TextView nextScore;
  private ImageView nextRankIcon;
  private LinearLayout myRow;
  private LinearLayout nextRow;
  private CircleImageView myBadge;
  private CircleImageView nextBadge;
  private TextView myName;
  private TextView nextName;
  private TextView titleText;
  private ImageView titleIcon;
  private TextView showMoreLabel;
  private FrameLayout showMoreButton;
  private RelativeLayout headerLayout;
  /**
   * Shared by bindViews, which reads it; LeaderboardTask, which writes the new pick into it; and
   * onSaveInstanceState, which stores it.
   */
  private LeaderboardState state;
  /**
   * The most recent request. It is cancelled before being replaced, so two picks in a row only
   * bind the second reply.
   */
  private LeaderboardTask leaderboardTask;

  /**
   * Runs the POST off the main thread and returns the raw reply, or null when there is nothing to
   * use.
   */
  private class LeaderboardTask extends AsyncTask<String, Void, String> {
    private LeaderboardItem item;

    LeaderboardTask(LeaderboardItem leaderboardItem) {
      item = leaderboardItem;
    }

    @Override
    protected String doInBackground(String... params) {
      try {
        String url = SchooxUtils.mobileApiUrl +
          "gamification/actions/actions.php?action=getLeaderBoardGadget&page=homepage";
        // The academy id comes from the application, not from state.academyId.
        long academyId = Application_Schoox.getInstance().getAcademy().getId();

        HashMap<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("acadId", String.valueOf(academyId));
        requestParams.put("leaderboardId", String.valueOf(item.getId()));

        String postRequest = ApiClient.INSTANCE.postRequest(Application_Schoox.getInstance(),
          url, 1, requestParams, null, true);
        // Null and empty replies are both turned into null, so onPostExecute shows the network
        // error for either.
        return (postRequest == null || postRequest.equalsIgnoreCase("")) ? null : postRequest;
      } catch (NullPointerException e) {
        SchooxUtils.logError(e);
        return null;
      }
    }

    @Override
    protected void onPostExecute(String response) {
      // A reply of null or "" takes the else branch and only shows the network error, leaving the
      // rows and state as they were.
      if (response != null && !"".equalsIgnoreCase(response)) {
        try {
          // If "data" is absent, data is null and the next call throws; the catch below logs it
          // and shows the network error.
          JSONObject data = new JSONObject(response).optJSONObject("data");
          // The rows are bound before state is written, so if binding throws, state still holds
          // the previous pick. The true flag picks the badge form of the icon.
          bindRankings(UserRank.fromJson(data.optJSONObject("me")),
                UserRank.fromJson(data.optJSONObject("next")),
                item.getTitle(), item.getIconRes(true));
          // The pick is written into state.gadget, so saved state keeps it.
          state.gadget.setMyRank(UserRank.fromJson(data.optJSONObject("me")));
          state.gadget.setNextRank(UserRank.fromJson(data.optJSONObject("next")));
          // Storing the id lets getSelectedIconRes find this item's badge when the view is rebuilt
          // from state.
          state.gadget.setSelectedLeaderboardId(item.getId());
          state.gadget.setSelectedLeaderboardTitle(item.getTitle());
        } catch (Exception e) {
          SchooxUtils.logError(e);
          SchooxUtils.showNetworkError(getActivity());
        }
      } else {
        SchooxUtils.showNetworkError(getActivity());
      }
    }
  }

  /**
   * Produces "value unit", with the unit tinted and shrunk to 0.6 size. For "120" and "pt" the
   * spans cover indexes 0 to 3 and 4 to 6.
   */
  private Spannable buildPointsSpan(String value, String unit) {
    SpannableString spannableString = new SpannableString(value + " " + unit);
    int length = value.length();
    spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), ColorIds.points_value)), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    spannableString.setSpan(new RelativeSizeSpan(1.0f), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    // The +1 skips the joining space, which gets no span.
    int unitStart = length + 1;
    int unitEnd = unit.length() + unitStart;
    spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), ColorIds.points_unit)), unitStart, unitEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    spannableString.setSpan(new RelativeSizeSpan(0.6f), unitStart, unitEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    return spannableString;
  }

  /**
   * Joins rank and label with no space and shrinks the label to 0.7 size. For "3" and "rd" the
   * text is "3rd", with the full-size span on 0 to 1 and the smaller span on 1 to 3.
   */
  private Spannable buildRankSpan(String rank, String label) {
    SpannableString spannableString = new SpannableString(rank + label);
    int length = rank.length();
    spannableString.setSpan(new RelativeSizeSpan(1.0f), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    spannableString.setSpan(new RelativeSizeSpan(0.7f), length, label.length() + length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    return spannableString;
  }

  private void bindViews(View view) {
    // Any failure while binding is only logged; views after the failing step stay unbound, but
    // onCreateView still returns the view.
    try {
      titleText = (TextView)view.findViewById(ViewIds.section_title);
      titleIcon = (ImageView)view.findViewById(ViewIds.section_icon);
      showMoreLabel = (TextView)view.findViewById(ViewIds.show_more_text);
      showMoreLabel.setTypeface(SchooxUtils.typeface);
      showMoreButton = (FrameLayout)view.findViewById(ViewIds.show_more_button);
      headerLayout = (RelativeLayout)view.findViewById(ViewIds.container);

      // The show-more button appears only when the gadget JSON had a "showMore" object, and it
      // opens the dashboard.
      if (state.gadget.hasShowMore()) {
        showMoreButton.setVisibility(View.VISIBLE);
        showMoreLabel.setText(state.gadget.getShowMoreTitle());
        showMoreButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            openDashboard();
          }
        });
      } else {
        showMoreButton.setVisibility(View.GONE);
      }

      // A brand index of 6 selects the alternate text colour and background; every other index
      // gets the default pair.
      if (SchooxUtils.getBrandIndex(Application_Schoox.getInstance()) == 6) {
        showMoreLabel.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.show_more_text_alternate));
        showMoreButton.setBackground(ContextCompat.getDrawable(getActivity(), 
          DrawableIds.show_more_background_alternate));
      } else {
        showMoreLabel.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.show_more_text));
        showMoreButton.setBackground(ContextCompat.getDrawable(getActivity(), 
          DrawableIds.show_more_background));
      }

      myDirectionText = (TextView)view.findViewById(ViewIds.my_needs_text);
      leaderboardSelector = (TextView)view.findViewById(ViewIds.leaderboard_selector);
      
      // The down arrow is tinted and placed at the end side of the selector, so it follows the
      // layout direction.
      Drawable tintDrawable = SchooxUtils.tintDrawable(getContext(), 
            DrawableIds.ic_arrow_down, 
            ContextCompat.getColor(getContext(), ColorIds.selector_arrow));
      leaderboardSelector.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, tintDrawable, null);

      myAvatar = (CircleImageView)view.findViewById(ViewIds.my_avatar);
      myRankLabel = (TextView)view.findViewById(ViewIds.my_rank_label);
      myRankLabel.setText(SchooxUtils.translate("Rank:"));
      myRank = (TextView)view.findViewById(ViewIds.my_rank);
      myScore = (TextView)view.findViewById(ViewIds.my_score);
      nextAvatar = (CircleImageView)view.findViewById(ViewIds.next_avatar);
      nextRankLabel = (TextView)view.findViewById(ViewIds.next_rank_label);
      nextRankLabel.setText(SchooxUtils.translate("Rank:"));
      nextRank = (TextView)view.findViewById(ViewIds.next_rank);
      nextScore = (TextView)view.findViewById(ViewIds.next_score);
      nextRankIcon = (ImageView)view.findViewById(ViewIds.next_rank_icon);
      myRow = (LinearLayout)view.findViewById(ViewIds.my_row);
      nextRow = (LinearLayout)view.findViewById(ViewIds.next_row);
      myBadge = (CircleImageView)view.findViewById(ViewIds.my_badge);
      nextBadge = (CircleImageView)view.findViewById(ViewIds.next_badge);
      myName = (TextView)view.findViewById(ViewIds.my_name);
      nextName = (TextView)view.findViewById(ViewIds.next_name);
      
      // Both calls need every field found above, so they must stay after all the lookups.
      bindHeader();
      // The rows start from the pick held in state, so after re-creation the last pick shows again
      // without a new request.
      bindRankings(state.gadget.getMyRank(), state.gadget.getNextRank(),
            state.gadget.getSelectedLeaderboardTitle(), state.gadget.getSelectedIconRes());

      leaderboardSelector.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          // The sheet gets the gadget's list and this fragment as the pick listener, and is shown
          // under an empty tag.
          new LeaderboardSheet(state.gadget.getLeaderboards(), LeaderboardFragment.this)
            .show(getFragmentManager(), "");
        }
      });
    } catch (Exception e) {
      SchooxUtils.logError(e);
    }
  }

  /**
   * The state goes into the arguments under "state"; onCreate reads it from there when there is no
   * saved bundle.
   */
  public static LeaderboardFragment newInstance(LeaderboardState state) {
    LeaderboardFragment fragment = new LeaderboardFragment();
    Bundle args = new Bundle();
    args.putSerializable("state", state);
    fragment.setArguments(args);
    return fragment;
  }

  private void openDashboard() {
    Intent intent = new Intent(getActivity(), Activity_LeaderboardDashboard.class);
    Activity_LeaderboardDashboard.DashboardState dashboardState = 
            new Activity_LeaderboardDashboard.DashboardState();
    // The dashboard gets the academy id as group id, the member id as pathway id and the fixed
    // name "learner".
    dashboardState.groupId = Application_Schoox.getInstance().getAcademy().getId();
    dashboardState.pathwayId = Application_Schoox.getInstance().getMemberId();
    dashboardState.pathwayName = "learner";
    intent.putExtra(Activity_LeaderboardDashboard.STATE_KEY, dashboardState);
    startActivity(intent);
  }

  private void restoreState(Bundle bundle) {
    // Uses the same "state" key for both the arguments and the saved bundle.
    state = (LeaderboardState)bundle.getSerializable("state");
  }

  /**
   * myEntry is dereferenced throughout, so it must be non-null, while a null nextEntry hides the
   * next row and its icon. An empty or "-" rank shows "-", and an empty or "-" total shows "0 pt";
   * for example, total "" becomes "0" followed by the translated unit.
   */
  private void bindRankings(UserRank myEntry, UserRank nextEntry, String leaderboardTitle, int badgeResId) {
    // The selector reads as the translated "As" plus the leaderboard title.
    leaderboardSelector.setText(SchooxUtils.translate("As") + " " + leaderboardTitle);
    
    // The needs line is hidden when its text is empty or "-", so an old message does not stay
    // visible.
    if (!StringUtils.isNullOrEmpty(myEntry.getNeedsText()) && !"-".equalsIgnoreCase(myEntry.getNeedsText())) {
      myDirectionText.setVisibility(View.VISIBLE);
      myDirectionText.setText(myEntry.getNeedsText());
    } else {
      myDirectionText.setVisibility(View.GONE);
    }

    // The icon is only shown here; the else branch at the end hides it again when there is no next
    // entry.
    if (nextEntry != null) {
      nextRankIcon.setVisibility(View.VISIBLE);
    }

    myRow.setVisibility(View.VISIBLE);

    if (!StringUtils.isNullOrEmpty(myEntry.getRank()) && !"-".equalsIgnoreCase(myEntry.getRank())) {
      myRank.setText(buildRankSpan(myEntry.getRank(), myEntry.getRankLabel()));
    } else {
      myRank.setText("-");
    }

    if (!StringUtils.isNullOrEmpty(myEntry.getTotal()) && !"-".equalsIgnoreCase(myEntry.getTotal())) {
      myScore.setText(buildPointsSpan(myEntry.getTotal(), SchooxUtils.translate("pt")));
    } else {
      myScore.setText(buildPointsSpan("0", SchooxUtils.translate("pt")));
    }

    // The avatar's current image is used as the placeholder, so switching leaderboards keeps the
    // old photo until the new one loads; a failed load falls back to the placeholder avatar.
    Picasso.get().load(myEntry.getPhoto())
      .placeholder(myAvatar.getDrawable())
      .error(DrawableIds.avatar_placeholder)
      .into(myAvatar);

    // Both rows show the same badge, the one for the selected leaderboard.
    myBadge.setImageDrawable(ContextCompat.getDrawable(getContext(), badgeResId));
    // The parser defaults both names to "", so a user with no names shows a single space.
    myName.setText(myEntry.getFirstname() + " " + myEntry.getLastname());

    if (nextEntry != null) {
      nextRow.setVisibility(View.VISIBLE);

      if (!StringUtils.isNullOrEmpty(nextEntry.getRank()) && !"-".equalsIgnoreCase(nextEntry.getRank())) {
        nextRank.setText(buildRankSpan(nextEntry.getRank(), nextEntry.getRankLabel()));
      } else {
        nextRank.setText("-");
      }

      if (!StringUtils.isNullOrEmpty(nextEntry.getTotal()) && !"-".equalsIgnoreCase(nextEntry.getTotal())) {
        nextScore.setText(buildPointsSpan(nextEntry.getTotal(), SchooxUtils.translate("pt")));
      } else {
        nextScore.setText(buildPointsSpan("0", SchooxUtils.translate("pt")));
      }

      Picasso.get().load(nextEntry.getPhoto())
        .placeholder(nextAvatar.getDrawable())
        .error(DrawableIds.avatar_placeholder)
        .into(nextAvatar);

      nextBadge.setImageDrawable(ContextCompat.getDrawable(getContext(), badgeResId));
      nextName.setText(nextEntry.getFirstname() + " " + nextEntry.getLastname());
    } else {
      nextRow.setVisibility(View.GONE);
      nextRankIcon.setVisibility(View.GONE);
    }
  }

  private void bindHeader() {
    // The header icon is fixed; only the title comes from the gadget.
    int iconResId = DrawableIds.ic_leaderboard;
    String title = state.gadget.getTitle();
    titleText.setText(title);
    titleIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), iconResId));
  }

  @Override
  public void onLeaderboardPicked(LeaderboardItem leaderboardItem) {
    // With cancel(true) the old task's onPostExecute is not called, so its reply never overwrites
    // the new pick.
    if (leaderboardTask != null) leaderboardTask.cancel(true);
    leaderboardTask = new LeaderboardTask(leaderboardItem);
    // The params array is empty; doInBackground reads everything from the item.
    leaderboardTask.execute(new String[0]);
  }

  @Override
  public void onDestroyView() {
    // Cancelling here stops a late reply from binding views that no longer exist; onPostExecute is
    // skipped for cancelled tasks.
    if (leaderboardTask != null) leaderboardTask.cancel(true);
    leaderboardTask = null;
    super.onDestroyView();
  }

  @Override
  public void onCreate(Bundle bundle) {
    super.onCreate(bundle);
    // A saved bundle takes priority over the arguments, so a pick made after creation survives
    // re-creation.
    if (bundle == null) {
      bundle = getArguments();
    }
    restoreState(bundle);
  }

  @Override
  public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
    View view = layoutInflater.inflate(LayoutIds.homepage_section_leaderboard, viewGroup, false);
    bindViews(view);
    return view;
  }

  @Override
  public void onSaveInstanceState(Bundle bundle) {
    // Saving state here carries the current pick across re-creation, since the task writes each
    // pick into state.gadget.
    bundle.putSerializable("state", state);
    super.onSaveInstanceState(bundle);
  }

  /**
   * Goes into Bundles through Serializable, so the gadget and everything it holds must stay
   * Serializable too.
   */
  public static class LeaderboardState implements Serializable {
    final long academyId;
    final long userId;
    final LeaderboardGadget gadget;

    public LeaderboardState(long academyIdValue, long userIdValue, LeaderboardGadget leaderboardGadget) {
      academyId = academyIdValue;
      userId = userIdValue;
      gadget = leaderboardGadget;
    }
  }
}
