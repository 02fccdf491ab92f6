/*
 * Shows a one-off gamification message as a dialog whose look and action depend on a type string.
 * newInstance packs type, message, points type, academy id and game id into arguments.
 * onCreateDialog reads them back, either from those arguments or from the state saved by
 * onSaveInstanceState, under the same keys. It then binds the views and fills them per type. The
 * action button either opens the leaderboard dashboard or the system badges screen and dismisses
 * the dialog, while tapping the body only dismisses it.
 */
package core.schoox.push_notifications;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.core.content.ContextCompat;

import core.schoox.ColorIds;
import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.StyleIds;
import core.schoox.ViewIds;
import core.schoox.leaderboard.Activity_LeaderboardDashboard;
import core.schoox.profile.Activity_SystemBadges;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxUtils;

public class GamificationDialog extends AppCompatDialogFragment {

    // Views
    private LinearLayout bodyContainer;
    private TextView hintText;
    private ImageView iconView;
    private TextView titleText;
    private ImageView badgeImage;
    private TextView messageText;
    private Button actionButton;

    // Data
    private String type;
    private String message;
    private String pointsType;//only for "earned points" type
    /**
     * Sent to both target screens, as "acadId" for badges and as the group id in the leaderboard
     * state.
     */
    private long academyId;
    /**
     * Only the leaderboard route uses it, passed as "leaderboardId".
     */
    private long gameId;

    /**
     * Must run before bindContent and applyTheme, which dereference every one of these fields.
     */
    private void bindViews(View view){
        bodyContainer = view.findViewById(ViewIds.gamification_container);
        hintText = view.findViewById(ViewIds.gamification_hint);
        iconView = view.findViewById(ViewIds.gamification_icon);
        titleText = view.findViewById(ViewIds.gamification_title);
        badgeImage = view.findViewById(ViewIds.gamification_badge);
        messageText = view.findViewById(ViewIds.gamification_message);
        actionButton = view.findViewById(ViewIds.gamification_action);
    }

    /**
     * The keys written here must match those read in onCreateDialog and written in
     * onSaveInstanceState, or the values come back as null or 0.
     */
    public static GamificationDialog newInstance(String type, String message, long academyId, String points_type, long gameId) {
        GamificationDialog dialog = new GamificationDialog();
        Bundle args = new Bundle();
        args.putString("type", type);
        args.putString("message", message);
        args.putString("points_type", points_type);
        args.putLong("academy_id", academyId);
        args.putLong("gameId", gameId);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * The int user id is widened back to long under "userId", and "games" is always true on this
     * route.
     */
    private void openSystemBadges(int userId){
        Intent i = new Intent(getActivity(), Activity_SystemBadges.class);
        Bundle b = new Bundle();
        b.putLong("userId", userId);
        b.putLong("acadId", academyId);
        b.putBoolean("games", true);
        i.putExtras(b);
        startActivity(i);

        // Dismissing after startActivity closes the dialog as the badges screen opens, so
        // returning does not show it again.
        dismiss();
    }

    /**
     * Builds a DashboardState whose group is the academy, whose pathway id is the current user id
     * and whose pathway name is the literal "learner", then adds the game id as "leaderboardId".
     */
    private void openLeaderboard(int userId){
        Intent i = new Intent(getActivity(), Activity_LeaderboardDashboard.class);

        Activity_LeaderboardDashboard.DashboardState state = new Activity_LeaderboardDashboard.DashboardState();
        state.groupId = academyId;
        state.pathwayId = userId;
        state.pathwayName = "learner";
        i.putExtra(Activity_LeaderboardDashboard.STATE_KEY, state);

        Bundle b = new Bundle();
        b.putLong("leaderboardId", gameId);
        // putExtras merges the bundle into the extras already on the intent, so the state extra
        // put above is kept.
        i.putExtras(b);

        startActivity(i);

        dismiss();
    }

    /**
     * Only "blue", ignoring case, picks the blue colour, icon and button background; any other
     * string falls to the green set.
     */
    private void applyTheme(Context context, String theme){
        if(theme.equalsIgnoreCase("blue")){
            hintText.setTextColor(ContextCompat.getColor(context, ColorIds.gamification_blue));
            iconView.setImageDrawable(ContextCompat.getDrawable(context, DrawableIds.ic_gamification_blue));
            actionButton.setBackground(ContextCompat.getDrawable(context, DrawableIds.bg_button_blue));
        }else{//green
            hintText.setTextColor(ContextCompat.getColor(context, ColorIds.gamification_green));
            iconView.setImageDrawable(ContextCompat.getDrawable(context, DrawableIds.ic_gamification_green));
            actionButton.setBackground(ContextCompat.getDrawable(context, DrawableIds.bg_button_green));
        }
    }

    /**
     * Fills title, badge, button label and theme from type; message, hint and the click listener
     * are set for every type. A type matching no case leaves title, badge, button label and theme
     * as the layout defines them. A null type throws, since a switch on a String dereferences it.
     */
    private void bindContent() {
        Context context = getContext();
        // The stored user name, or "0" when the preference is missing, becomes the title for the
        // earned-points and back-to-top types.
        String name = SchooxUtils.getAuthPrefs(context).getString("name", "0");

        // Cases match exactly and are case-sensitive, while the click handler compares ignoring
        // case, so a type differing only in case gets no content here but still routes on click.
        switch (type){
            case "gamification_game_level_unlocked_end":
                applyTheme(context,"green");

                titleText.setText(SchooxUtils.translate("Congratulations!"));
                badgeImage.setImageDrawable(ContextCompat.getDrawable(context, DrawableIds.img_level_unlocked));
                actionButton.setText(SchooxUtils.translate("Go to game badges"));
                break;
            case "gamification_game_level_unlocked":
                applyTheme(context,"green");

                titleText.setText(SchooxUtils.translate("Congratulations!"));
                badgeImage.setImageDrawable(ContextCompat.getDrawable(context, DrawableIds.img_level_unlocked));
                actionButton.setText(SchooxUtils.translate("Go to game badges"));
                break;
            case "gamification_game_motivation_to_unlock_next":
                applyTheme(context,"blue");

                titleText.setText(SchooxUtils.translate("You can make it!"));
                badgeImage.setImageDrawable(ContextCompat.getDrawable(context, DrawableIds.img_motivation));
                actionButton.setText(SchooxUtils.translate("Go to game badges"));
                break;
            // The button label follows pointsType the same way the click handler does:
            // "leaderboard" ignoring case gives the leaderboard label, anything else, null
            // included, gives the badges label.
            case "gamification_earned_points":
                badgeImage.setImageDrawable(ContextCompat.getDrawable(context, DrawableIds.img_motivation));

                applyTheme(context,"blue");
                titleText.setText(name);

                if("leaderboard".equalsIgnoreCase(pointsType)){
                    actionButton.setText(SchooxUtils.translate("Check Leaderboard"));
                }else{
                    actionButton.setText(SchooxUtils.translate("Go to game badges"));
                }
                break;
            case "gamification_enter_leader":
                applyTheme(context,"blue");

                titleText.setText(SchooxUtils.translate("Congratulations!"));
                badgeImage.setImageDrawable(ContextCompat.getDrawable(context, DrawableIds.img_enter_leader));
                actionButton.setText(SchooxUtils.translate("Check Leaderboard"));
                break;
            case "gamification_top_leader":
                applyTheme(context,"green");

                titleText.setText(SchooxUtils.translate("Congratulations!"));
                badgeImage.setImageDrawable(ContextCompat.getDrawable(context, DrawableIds.img_top_leader));
                actionButton.setText(SchooxUtils.translate("Check Leaderboard"));
                break;
            case "gamification_motivation_enter_leader":
                applyTheme(context,"blue");

                titleText.setText(SchooxUtils.translate("You can make it!"));
                badgeImage.setImageDrawable(ContextCompat.getDrawable(context, DrawableIds.img_motivation));
                actionButton.setText(SchooxUtils.translate("Check Leaderboard"));
                break;
            case "gamification_motivation_top_leader":
                applyTheme(context,"blue");

                titleText.setText(SchooxUtils.translate("You can make it!"));
                badgeImage.setImageDrawable(ContextCompat.getDrawable(context, DrawableIds.img_motivation));
                actionButton.setText(SchooxUtils.translate("Check Leaderboard"));
                break;
            case "gamification_motivation_back_to_top":
                applyTheme(context,"green");

                titleText.setText(name);
                badgeImage.setImageDrawable(ContextCompat.getDrawable(context, DrawableIds.img_back_to_top));
                actionButton.setText(SchooxUtils.translate("Check Leaderboard"));
                break;
            case "gamification_back_to_leaderboard":
                applyTheme(context,"green");

                // This type shows an empty title instead of the user name.
                titleText.setText("");
                badgeImage.setImageDrawable(ContextCompat.getDrawable(context, DrawableIds.img_back_to_top));
                actionButton.setText(SchooxUtils.translate("Check Leaderboard"));
                break;
        }

        messageText.setText(message);
        hintText.setText(SchooxUtils.translate("Check Later in Notifications"));

        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The member id is narrowed to int here, and openSystemBadges widens it to long
                // again.
                int userId = (int) Application_Schoox.getInstance().getMemberId();

                // The three branches mirror the button labels set above. A type matching none of
                // them does nothing on click and the dialog stays open.
                if("gamification_top_leader".equalsIgnoreCase(type)
                        || "gamification_enter_leader".equalsIgnoreCase(type)
                        || "gamification_motivation_enter_leader".equalsIgnoreCase(type)
                        || "gamification_motivation_top_leader".equalsIgnoreCase(type)
                        || "gamification_motivation_back_to_top".equalsIgnoreCase(type)
                        || "gamification_back_to_leaderboard".equalsIgnoreCase(type)){

                    openLeaderboard(userId);

                }else if("gamification_game_level_unlocked".equalsIgnoreCase(type)
                        || "gamification_game_level_unlocked_end".equalsIgnoreCase(type)
                        || "gamification_game_motivation_to_unlock_next".equalsIgnoreCase(type)){

                    openSystemBadges(userId);

                }else if("gamification_earned_points".equalsIgnoreCase(type)){
                    if("leaderboard".equalsIgnoreCase(pointsType)){
                        openLeaderboard(userId);
                    }else{
                        openSystemBadges(userId);
                    }
                }
            }
        });
    }

    /**
     * With no saved state the values come from the newInstance arguments. After recreation they
     * come from onSaveInstanceState. A missing long key reads as 0 either way.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = getContext();
        // The layout is inflated without a parent because AlertDialog.Builder later hosts it
        // through setView.
        View rootView = LayoutInflater.from(context).inflate(LayoutIds.dialog_gamification, null);

        if(savedInstanceState == null){
            type = getArguments().getString("type");
            message = getArguments().getString("message");
            pointsType = getArguments().getString("points_type");
            academyId = getArguments().getLong("academy_id", 0);
            gameId = getArguments().getLong("gameId", 0);
        }else{
            type = savedInstanceState.getString("type");
            message = savedInstanceState.getString("message");
            pointsType = savedInstanceState.getString("points_type");
            academyId = savedInstanceState.getLong("academy_id", 0);
            gameId = savedInstanceState.getLong("gameId", 0);
        }

        // Binding the views first is required because bindContent writes into them immediately.
        bindViews(rootView);

        bindContent();

        // Build dialog
        AlertDialog.Builder b = new AlertDialog.Builder(context, StyleIds.gamification_dialog);
        b.setView(rootView);

        // Tapping the body container closes the dialog without navigating anywhere.
        bodyContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        Dialog dialog = b.create();

        // The title feature is dropped and the window background made transparent so only the
        // inflated layout is drawn, styled by the gamification dialog theme.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        return dialog;
    }

    /**
     * Writes the same five keys onCreateDialog reads, so a recreated dialog shows the same type,
     * message and targets.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString("type", type);
        outState.putString("message", message);
        outState.putString("points_type", pointsType);
        outState.putLong("academy_id", academyId);
        outState.putLong("gameId", gameId);
    }
}
