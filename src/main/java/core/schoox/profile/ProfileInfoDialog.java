/*
 * Builds an AlertDialog around one of two layouts, chosen by the "type" argument. Type 0 lists
 * languages through ProgressAdapter; any other type shows a single SkillItem badge with image,
 * category and award count. onCreateDialog reads the arguments into fields, inflates the matching
 * layout and calls populateDetails, which finds its views in that layout.
 */
package core.schoox.profile;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.utils.SchooxUtils;

import java.util.ArrayList;
import java.util.List;

public class ProfileInfoDialog extends AppCompatDialogFragment {

    public static final String TAG = ProfileInfoDialog.class.getSimpleName();

    /**
     * 0 selects the languages layout; any other value selects the badge layout.
     */
    private int type;
    private List<Language> languages;
    private SkillItem badge;

    /**
     * Always sets type 0 and stores no badge, so the badge field stays null for dialogs built
     * here.
     */
    public static ProfileInfoDialog newInstance(ArrayList<Language> languages) {
        ProfileInfoDialog dialog = new ProfileInfoDialog();
        Bundle args = new Bundle();
        args.putInt("type", 0);
        args.putSerializable("languages",languages);
        dialog.setArguments(args);

        return dialog;
    }

    /**
     * type must match the layout inflated in onCreateDialog, since each branch looks up view ids
     * that exist only in its own layout.
     */
    private void populateDetails(int type, View view) {
        Context context = getContext();

        TextView title = (TextView) view.findViewById(ViewIds.title);
        title.setBackgroundColor(SchooxUtils.getPrimaryColor());
        title.setTextColor(SchooxUtils.getTextColor());
        title.setTypeface(SchooxUtils.typeface);

        if (type == 0) {
            title.setText(SchooxUtils.translate("Your Languages"));
            RecyclerView languagesRecyclerView = (RecyclerView) view.findViewById(ViewIds.languages_list);
            ProgressAdapter languagesAdapter = new ProgressAdapter(languages);
            languagesRecyclerView.setLayoutManager(new LinearLayoutManager(context,LinearLayoutManager.VERTICAL,false));
            languagesRecyclerView.setAdapter(languagesAdapter);

        }
        else{
            title.setText(badge.getName());
            TextView category = (TextView) view.findViewById(ViewIds.badge_category);
            ImageView badgeView = (ImageView) view.findViewById(ViewIds.badge_image);
            TextView badgeDone = (TextView) view.findViewById(ViewIds.badge_awarded);
            badgeDone.setTypeface(SchooxUtils.typeface);

            Picasso.get().load(badge.getCode()).placeholder(DrawableIds.badge_detail_default).into(badgeView);

            category.setTypeface(SchooxUtils.typeface);
            // An empty category hides the view. getCategory() must not be null, because equals is
            // called on it.
            if (badge.getCategory().equals("")) // Hide
                category.setVisibility(View.GONE);
            else
                category.setText(badge.getCategory()); // Category name

            // A note of "1" selects "time" and any other value selects "times", e.g. note "3"
            // gives "Awarded 3 times" after translation.
            String times = SchooxUtils.translate(badge.getNote().equalsIgnoreCase("1") ? "time" : "times");
            badgeDone.setText(SchooxUtils.translate("Awarded") + " " + badge.getNote() + " " +  times);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = getContext();

        final Bundle arguments = getArguments();
        type = arguments.getInt("type");
        // Unchecked casts; getSerializable returns null for an absent key, as "badge" is for type
        // 0.
        languages = (List<Language>) arguments.getSerializable("languages");
        badge = (SkillItem) arguments.getSerializable("badge");

        // Inflated without a parent because the AlertDialog supplies the container through
        // setView.
        View view = LayoutInflater.from(context).inflate(type==0 ? LayoutIds.dialog_languages : LayoutIds.dialog_badge, null);

        AlertDialog dialog = new AlertDialog.Builder(context).setView(view).create();

        // Fills the view after the dialog is created; the dialog already holds this view, so the
        // changes show when it opens.
        populateDetails(type, view);

        return dialog;
    }

}
