/*
 * Shows the user's current and next level in a chosen game, with a header, an optional action
 * button and a game selector. State arrives as a serializable LevelsState holding a GamesGadget,
 * and initViews binds the header and the gadget's levels once. Picking a game in GameChoiceSheet
 * calls onChoiceSelected, which starts a LevelsLoader. The loader posts the academy and game ids,
 * writes the returned needs text and levels back into state.gadget and rebinds the level views.
 * Only the latest loader can deliver a result, because a new choice or onDestroyView cancels the
 * previous one.
 */
package core.schoox.home_page.gamification;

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
import core.schoox.home_page.leaderboard.LeaderboardItem;
import core.schoox.utils.ApiClient;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxUtils;
import core.schoox.utils.StringUtils;

import java.io.Serializable;
import java.util.HashMap;

import org.json.JSONObject;

public class LevelsFragment extends Fragment implements GameChoiceSheet.ChoiceListener {
    private LevelsState state;

    private FrameLayout actionButton;
    private RelativeLayout headerLayout;
    private TextView nameView, selectedTitle, gameSelector, needsView;
    private ImageView iconView;
    private ImageView currentLevelIcon, nextLevelIcon, arrowIcon;
    private TextView currentLevelName, currentLevelSubtitle, currentLevelPoints, currentLevelLabel;
    private TextView nextLevelName, nextLevelSubtitle, nextLevelPoints, nextLevelLabel;
    private LinearLayout currentLevelLayout, nextLevelLayout;

    /**
     * Called when the action button is tapped; it comes from newInstance or, failing that, from
     * the parent fragment in onCreate.
     */
    private RefreshListener refreshListener;

    /**
     * The request in flight, or null; kept so that it can be cancelled.
     */
    private LevelsLoader levelsLoader;

    private void initViews(View root) {
        // Any exception while finding or binding views is logged, and whatever comes after it
        // stays unbound.
        try {
            nameView = root.findViewById(ViewIds.header_title);
            iconView = root.findViewById(ViewIds.header_icon);

            selectedTitle = root.findViewById(ViewIds.show_more_text);
            selectedTitle.setTypeface(SchooxUtils.typeface);
            actionButton = root.findViewById(ViewIds.show_more_button);
            headerLayout = root.findViewById(ViewIds.root_layout);

            // The action button appears only when the gadget has show-more. Its tap only calls the
            // refresh listener and does nothing when none is set.
            if (state.gadget.isShowMore()) {
                actionButton.setVisibility(View.VISIBLE);
                selectedTitle.setText(state.gadget.getShowMoreTitle());
                actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (refreshListener != null) refreshListener.onRefresh();
                    }
                });
            } else {
                actionButton.setVisibility(View.GONE);
            }

            // Brand index 6 gets the brand text color and brand button background; every other
            // index gets the grey pair.
            if (SchooxUtils.getBrandIndex(Application_Schoox.getInstance()) == 6) {
                selectedTitle.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.brand_text));
                actionButton.setBackground(ContextCompat.getDrawable(getActivity(), DrawableIds.round_brand_button));
            } else {
                selectedTitle.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.dark_grey));
                actionButton.setBackground(ContextCompat.getDrawable(getActivity(), DrawableIds.round_grey_button));
            }

            gameSelector = (TextView) root.findViewById(ViewIds.game_selector);
            // The tinted caret is placed at the end of the selector text.
            Drawable dd = SchooxUtils.tintDrawable(getContext(), DrawableIds.caret_down, ContextCompat.getColor(getContext(), ColorIds.caret_tint));
            gameSelector.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, dd, null);

            needsView = (TextView) root.findViewById(ViewIds.needs_text);

            currentLevelLayout = (LinearLayout) root.findViewById(ViewIds.current_level_layout);
            currentLevelIcon = (ImageView) root.findViewById(ViewIds.current_level_icon);
            currentLevelName = (TextView) root.findViewById(ViewIds.current_level_name);
            currentLevelLabel = (TextView) root.findViewById(ViewIds.current_level_label);
            // Both level cards use the same translated "Level:" label.
            currentLevelLabel.setText(SchooxUtils.translate("Level:"));
            currentLevelSubtitle = (TextView) root.findViewById(ViewIds.current_level_subtitle);
            currentLevelPoints = (TextView) root.findViewById(ViewIds.current_level_points);

            nextLevelLayout = (LinearLayout) root.findViewById(ViewIds.next_level_layout);
            nextLevelIcon = (ImageView) root.findViewById(ViewIds.next_level_icon);
            nextLevelName = (TextView) root.findViewById(ViewIds.next_level_name);
            nextLevelLabel = (TextView) root.findViewById(ViewIds.next_level_label);
            nextLevelLabel.setText(SchooxUtils.translate("Level:"));
            nextLevelSubtitle = (TextView) root.findViewById(ViewIds.next_level_subtitle);
            nextLevelPoints = (TextView) root.findViewById(ViewIds.next_level_points);

            arrowIcon = (ImageView) root.findViewById(ViewIds.level_arrow);

            // Binding comes after every view is found, because bindLevels touches the needs view,
            // the arrow and both level cards.
            bindHeader();
            bindLevels(state.gadget.getCurrentLevel(), state.gadget.getNextLevel(), state.gadget.getSelectedGameTitle());

            gameSelector.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The sheet receives the gadget's game list and this fragment as its
                    // ChoiceListener, so a pick comes back to onChoiceSelected.
                    GameChoiceSheet sheet = new GameChoiceSheet(state.gadget.getGames(), LevelsFragment.this);
                    sheet.show(getFragmentManager(), "");
                }
            });
        } catch (Exception e) {
            SchooxUtils.logError(e);
        }
    }

    public static LevelsFragment newInstance(LevelsState state, RefreshListener callback) {
        LevelsFragment fragment = new LevelsFragment();
        Bundle args = new Bundle();
        args.putSerializable("state", state);
        fragment.setArguments(args);
        // The refresh callback is kept only in a field and not in the bundle; after the system
        // recreates the fragment, onCreate takes the hosting fragment when it implements it.
        fragment.refreshListener = callback;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state takes priority over the arguments, so a game chosen before rotation is kept,
        // since onPostExecute writes its needs text, levels and title into state.gadget.
        if (savedInstanceState == null) savedInstanceState = getArguments();
        restoreState(savedInstanceState);
        // The parent fragment is used only when no callback came from newInstance; a host activity
        // is not checked.
        if (refreshListener == null && getParentFragment() instanceof RefreshListener) refreshListener = (RefreshListener) getParentFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(LayoutIds.fragment_levels, container, false);

        initViews(root);

        return root;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the gadget as it stands, including any levels written by a finished loader, so the
        // next onCreate restores it.
        outState.putSerializable("state", state);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroyView() {
        // Cancelling here keeps a late response from binding into views that are gone, since a
        // cancelled AsyncTask runs onCancelled instead of onPostExecute.
        if (levelsLoader != null) {
            levelsLoader.cancel(true);
            levelsLoader = null;
        }
        super.onDestroyView();
    }

    private void restoreState(Bundle arguments) {
        state = (LevelsState) arguments.getSerializable("state");
    }

    private void bindLevels(LevelInfo current, LevelInfo next, String selectedGame) {
        // A null title leaves the selector showing empty text.
        gameSelector.setText(selectedGame);

        // The needs text is read from the gadget, not passed in, so a caller must store it there
        // before calling. It is hidden when null, empty or exactly "-".
        if (!StringUtils.isNullOrEmpty(state.gadget.getNeedsText()) && !"-".equalsIgnoreCase(state.gadget.getNeedsText())) {
            needsView.setVisibility(View.VISIBLE);
            needsView.setText(state.gadget.getNeedsText());
        } else {
            needsView.setVisibility(View.GONE);
        }

        // The arrow is turned on only when both levels exist, and the else branches below turn it
        // off when either is missing. For example, with current set and next null, the current
        // card shows while the next card and the arrow are hidden.
        if (current != null && next != null) {
            arrowIcon.setVisibility(View.VISIBLE);
        }

        if (current != null) {
            currentLevelLayout.setVisibility(View.VISIBLE);

            // A title or level that is null, empty or "-" is shown as "-", and such points are
            // shown as "0", so no field is left blank.
            if (!StringUtils.isNullOrEmpty(current.getTitle()) && !"-".equalsIgnoreCase(current.getTitle())) {
                currentLevelName.setText(current.getTitle());
            } else {
                currentLevelName.setText("-");
            }

            if (!StringUtils.isNullOrEmpty(current.getLvl()) && !"-".equalsIgnoreCase(current.getLvl())) {
                currentLevelSubtitle.setText(current.getLvl());
            } else {
                currentLevelSubtitle.setText("-");
            }

            if (!StringUtils.isNullOrEmpty(current.getTotal()) && !"-".equalsIgnoreCase(current.getTotal())) {
                currentLevelPoints.setText(buildPointsText(current.getTotal(), SchooxUtils.translate("pt"), false));
            } else {
                currentLevelPoints.setText(buildPointsText("0", SchooxUtils.translate("pt"), false));
            }

            // Using the icon's present drawable as the placeholder keeps the old image visible
            // while the new one loads after a game change; a failed load shows the no-photo image.
            Picasso.get().load(current.getImg()).placeholder(currentLevelIcon.getDrawable()).error(DrawableIds.no_photo_placeholder).into(currentLevelIcon);
        } else {
            currentLevelLayout.setVisibility(View.GONE);
            arrowIcon.setVisibility(View.GONE);
        }

        // The next card mirrors the current one, except that its points are orange.
        if (next != null) {
            nextLevelLayout.setVisibility(View.VISIBLE);

            if (!StringUtils.isNullOrEmpty(next.getTitle()) && !"-".equalsIgnoreCase(next.getTitle())) {
                nextLevelName.setText(next.getTitle());
            } else {
                nextLevelName.setText("-");
            }

            if (!StringUtils.isNullOrEmpty(next.getLvl()) && !"-".equalsIgnoreCase(next.getLvl())) {
                nextLevelSubtitle.setText(next.getLvl());
            } else {
                nextLevelSubtitle.setText("-");
            }

            if (!StringUtils.isNullOrEmpty(next.getTotal()) && !"-".equalsIgnoreCase(next.getTotal())) {
                // Passing true colors both the number and the unit orange.
                nextLevelPoints.setText(buildPointsText(next.getTotal(), SchooxUtils.translate("pt"), true));
            } else {
                nextLevelPoints.setText(buildPointsText("0", SchooxUtils.translate("pt"), true));
            }

            Picasso.get().load(next.getImg()).placeholder(nextLevelIcon.getDrawable()).error(DrawableIds.no_photo_placeholder).into(nextLevelIcon);
        } else {
            nextLevelLayout.setVisibility(View.GONE);
            arrowIcon.setVisibility(View.GONE);
        }
    }

    private void bindHeader() {
        int iconRes = DrawableIds.i_levels;
        // The title comes from the HomeSection base class; parse does not set it.
        String title = state.gadget.getTitle();

        nameView.setText(title);
        iconView.setImageDrawable(ContextCompat.getDrawable(getContext(), iconRes));
    }

    @Override
    public void onChoiceSelected(LeaderboardItem game) {
        // The previous request is cancelled first, so its result cannot overwrite a newer choice.
        if (levelsLoader != null) levelsLoader.cancel(true);
        levelsLoader = new LevelsLoader(game);
        levelsLoader.execute();
    }

    private Spannable buildPointsText(String points, String pt, boolean orange) {
        // Builds "<points> <unit>" with separate spans. For points "120" and unit "pt" the text is
        // "120 pt": the number covers 0 to 3, the unit 4 to 6, and the space at 3 is left
        // unstyled.
        Spannable str = new SpannableString(points + " " + pt);
        if (orange) {
            str.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), ColorIds.orange)), 0, points.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            str.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), ColorIds.level_points)), 0, points.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // A size of 1f keeps the number at normal size, set against the unit's 0.6 scale.
        str.setSpan(new RelativeSizeSpan(1f), 0, points.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (orange) {
            str.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), ColorIds.orange)), points.length() + 1, points.length() + pt.length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            str.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), ColorIds.level_points_unit)), points.length() + 1, points.length() + pt.length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // The unit is drawn at 60% of the text size.
        str.setSpan(new RelativeSizeSpan(.6f), points.length() + 1, points.length() + pt.length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return str;
    }

    //region Inner Classes / Interfaces
    public static class LevelsState implements Serializable {
        /**
         * Serialized whole together with the gadget, so GamesGadget and everything it holds must
         * be Serializable for saving to succeed.
         */
        final long academyId;
        final long userId;
        final GamesGadget gadget;

        public LevelsState(long academyId, long userId, GamesGadget gadget) {
            this.academyId = academyId;
            this.userId = userId;
            this.gadget = gadget;
        }
    }

    public interface RefreshListener {
        void onRefresh();
    }

    private class LevelsLoader extends AsyncTask<String, Void, String> {
        private LeaderboardItem item;

        LevelsLoader(LeaderboardItem item) {
            this.item = item;
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                // Posts acadId, taken from the application's current academy, and the id of the
                // chosen item as gameId.
                String url = SchooxUtils.mobileApiUrl + "gamification/actions/actions.php?action=getGamesGadget&page=homepage";
                long acadId = Application_Schoox.getInstance().getAcademy().getId();
                HashMap<String, String> map = new HashMap<>();
                map.put("acadId", String.valueOf(acadId));
                map.put("gameId", String.valueOf(item.getId()));

                String result = ApiClient.INSTANCE.postRequest(Application_Schoox.getInstance(), url, 1, map, null, true);
                // A null or empty body becomes null, which onPostExecute reports as a network
                // error.
                if (result != null && !result.equalsIgnoreCase("")) {
                    return result;
                } else {
                    return null;
                }
            } catch (NullPointerException e) {
                // Only a NullPointerException is caught here; it is logged and returned as a null
                // result.
                SchooxUtils.logError(e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            if (result != null && !"".equalsIgnoreCase(result)) {
                try {
                    JSONObject response = new JSONObject(result);
                    JSONObject data = response.optJSONObject("data");

                    // Expects data, then levels, then needs. If any of them is missing, a
                    // dereference throws and the catch logs it and shows the network error,
                    // leaving the gadget and views unchanged.
                    data = data.optJSONObject("levels");

                    // Writing into state.gadget means the new needs text, levels and game title are
                    // kept in saved state.
                    state.gadget.setNeedsText(data.optJSONObject("needs").optString("needsText", ""));
                    final LevelInfo current = LevelInfo.fromJson(data.optJSONObject("current"));
                    final LevelInfo next = LevelInfo.fromJson(data.optJSONObject("next"));
                    state.gadget.setCurrentLevel(current);
                    state.gadget.setNextLevel(next);
                    // The game title comes from the tapped item, not from the response.
                    state.gadget.setSelectedGameTitle(item.getTitle());
                    // bindLevels reads the needs text from the gadget, which was set just above.
                    bindLevels(current, next, item.getTitle());
                } catch (Exception e) {
                    SchooxUtils.logError(e);
                    SchooxUtils.showNetworkError(getActivity());
                }
            } else {
                SchooxUtils.showNetworkError(getActivity());
            }
        }
    }
    //endregion
}
