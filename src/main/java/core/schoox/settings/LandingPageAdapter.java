/*
 * Lists academies and lets one be chosen as the landing academy, marked by a pressed button on its
 * row. The choice lives in selectedIndex, and each bound button carries a tag such as 1-3 or 0-3
 * that gives its selected state and position for the click listener to read. Tapping an unselected
 * row moves the selection at once, remembers the old index and sends the change request through
 * SetLandingTask. A reply with a success key starts Activity_LoggingIn for that academy; any other
 * outcome restores the old selection and shows a network error.
 */
package core.schoox.settings;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import core.schoox.Academy;
import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.login.Activity_LoggingIn;
import core.schoox.utils.ApiClient;
import core.schoox.utils.SchooxUtils;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.ImageLoader;

import java.util.List;

import org.json.JSONObject;

class LandingPageAdapter extends RecyclerView.Adapter<LandingPageAdapter.LandingViewHolder> {

    private final Application_Schoox context;
    private final List<Academy> academies;
    private final ImageLoader imageLoader;
    /**
     * Reference to this adapter, used by the listener and the task to call notifyDataSetChanged.
     */
    private final LandingPageAdapter self;
    private final Activity_LandingPage activity;
    private int selectedIndex;
    /**
     * Selection before the latest tap, kept so that a failed request can put it back.
     */
    private int previousIndex;

    LandingPageAdapter(List<Academy> academies, Application_Schoox context, Activity_LandingPage activity) {
        this.activity = activity;
        this.academies = academies;
        this.context = context;
        imageLoader = new ImageLoader(context, false);
        selectCurrentLanding();
        self = this;
    }

    /**
     * Picks the row whose academy id equals the stored landing value, which defaults to 0; e.g. if
     * it matches the academy at index 2, selectedIndex becomes 2, and if none matches, the first
     * row is selected.
     */
    private void selectCurrentLanding() {
        final SharedPreferences sharedPrefsAuth = SchooxUtils.getAuthPrefs(activity);
        for (int i = 0; i < this.academies.size(); i++) {
            if (this.academies.get(i).getAcademyId() == sharedPrefsAuth.getInt("landing", 0)) {
                selectedIndex = i;
                return;
            }
        }
        selectedIndex = 0;
    }

    @Override
    public void onBindViewHolder(LandingViewHolder landingViewHolder, int position) {
        // The placeholder is set first so a recycled row doesn't keep the previous academy's logo
        // while the loader fetches the new one.
        landingViewHolder.icon.setImageResource(DrawableIds.academy_placeholder);
        imageLoader.displayImage(this.academies.get(position).getLogo(), landingViewHolder.icon);
        landingViewHolder.titleView.setText(this.academies.get(position).getAcademyName());
        landingViewHolder.actionButton.setPressed(this.selectedIndex == position);
        // The tag is rewritten on every bind so it always matches the current selection and
        // position.
        if (this.selectedIndex == position) {
            landingViewHolder.actionButton.setTag("1-" + position);
        } else {
            landingViewHolder.actionButton.setTag("0-" + position);
        }

    }

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            boolean isPressed;
            int me;
            Button button = (Button) v;
            // A tag of 0-3 gives isPressed false and me 3, so the row at position 3 becomes
            // selected and a request is sent for its academy; tapping the already selected row,
            // tagged 1-n, sends nothing.
            isPressed = ((String) v.getTag()).split("-")[0].equals("1");
            me = Integer.parseInt(((String) v.getTag()).split("-")[1]);
            button.setPressed(true);
            // The selection moves before the server replies; previousIndex lets revertSelection
            // undo it.
            previousIndex = selectedIndex;
            selectedIndex = me;
            v.setTag("1-" + me);
            if (!isPressed) {
                String academyId = Integer.toString(academies.get(me).getAcademyId());
                String url = SchooxUtils.mobileApiUrl + "mobile/login.php?action=change_landing_page&acadId=" + academyId;
                new SetLandingTask().execute(url, academyId);
            }
            // Rebinds every row, which resets each button's pressed state and tag from the new
            // selectedIndex.
            self.notifyDataSetChanged();
        }
    };

    @Override
    public LandingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Whole rows pass a tap outside the button on to the row's button, which holds the tag.
        View v = LayoutInflater.from(context).inflate(LayoutIds.landing_page_row, null, false);
        final LandingViewHolder holder = new LandingViewHolder(v);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View row) {
                clickListener.onClick(holder.actionButton);
            }
        });
        return holder;
    }

    @Override
    public int getItemCount() {
        return academies.size();
    }

    public class LandingViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        Button actionButton;
        TextView titleView;

        public LandingViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(ViewIds.academy_logo);
            actionButton = (Button) itemView.findViewById(ViewIds.landing_button);
            titleView = (TextView) itemView.findViewById(ViewIds.academy_name);
            titleView.setTypeface(SchooxUtils.typeface);
            actionButton.setOnClickListener(clickListener);
        }
    }

    private class SetLandingTask extends AsyncTask<String, Void, String> {

        private int academyId;

        @Override
        protected String doInBackground(String... params) {
            // params holds the request url first and the academy id as a string second, as passed
            // by the click listener.
            String url = params[0];
            academyId = Integer.parseInt(params[1]);
            return ApiClient.INSTANCE.executeGet(activity, url, true);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Intent i;
            SchooxUtils.logDebug(result);
            if (result != null) {
                try {
                    JSONObject json = new JSONObject(result);
                    // Only the presence of the success key is checked, not its value; the light
                    // flag and academy id go to the logging-in screen.
                    if (json.has("success")) {
                        i = new Intent(activity, Activity_LoggingIn.class);
                        Bundle b = new Bundle();
                        b.putBoolean("light", true);
                        b.putInt("academyId", academyId);
                        i.putExtras(b);
                        activity.startActivity(i);
                    } else {
                        revertSelection();
                    }
                } catch (Exception e) {
                    revertSelection();
                }
            } else {
                revertSelection();
            }

        }

        /**
         * Used for a null reply, a reply without success or a parse failure: restores the index
         * saved before the tap and reports a network error.
         */
        private void revertSelection() {
            selectedIndex = previousIndex;
            self.notifyDataSetChanged();
            SchooxUtils.showNetworkError(activity);
        }

    }

}
