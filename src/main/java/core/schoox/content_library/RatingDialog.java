/*
 * Lets the user pick one to five stars, submits that rating for one library item, then reports the
 * server's new average. Each star sets the progress bar to a multiple of 20, and the submit text
 * turns that back into a star count for the set_rating request sent by SubmitRatingTask.
 * setRatingTarget supplies the item id and the listener and must be called before submit. onCreate
 * sets the layout and wires up the star and submit views. When the reply can be parsed, the
 * listener gets the id and the average and the dialog closes.
 */
package core.schoox.content_library;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.utils.ApiClient;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxUtils;

import org.json.JSONObject;

public class RatingDialog extends Dialog {
    private TextView submitView;
    private TextView titleView;
    private ProgressBar ratingBar;
    private RatingListener listener;
    private int itemId;
    /**
     * Holds this dialog so that the rating task can dismiss it; set in onCreate.
     */
    private RatingDialog ratingDialog;

    public interface RatingListener {
        void onRatingSubmitted(int id, double ratingValue);
    }

    public RatingDialog(Context context) {
        super(context);
    }

    /**
     * Marks the submit text as active once any star has been picked.
     */
    private void activateSubmit() {
        submitView.setActivated(true);
    }

    private void initViews() {
        ratingBar = (ProgressBar) findViewById(ViewIds.ratingProgress);
        ImageView star1 = (ImageView) findViewById(ViewIds.star1);
        ImageView star2 = (ImageView) findViewById(ViewIds.star2);
        ImageView star3 = (ImageView) findViewById(ViewIds.star3);
        ImageView star4 = (ImageView) findViewById(ViewIds.star4);
        ImageView star5 = (ImageView) findViewById(ViewIds.star5);
        submitView = (TextView) findViewById(ViewIds.rateText);
        submitView.setTypeface(SchooxUtils.typeface);
        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each star is worth 20 progress points
                if (ratingBar.getProgress() >= 20) {
                    // Converts progress back to stars: progress 60 (the third star) sends
                    // rating=3. Below 20 no star has been picked, so the tap is ignored.
                    String url = SchooxUtils.mobileApiUrl + "library/ajax/v2/set_rating.php?id=" + itemId + "&rating=" + (ratingBar.getProgress() / 20);
                    new SubmitRatingTask().execute(url);
                }
            }
        });
        star1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ratingBar.setProgress(20);
                activateSubmit();
            }
        });
        star2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ratingBar.setProgress(40);
                activateSubmit();
            }
        });
        star3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ratingBar.setProgress(60);
                activateSubmit();
            }
        });
        star4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ratingBar.setProgress(80);
                activateSubmit();
            }
        });
        star5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ratingBar.setProgress(100);
                activateSubmit();
            }
        });
    }

    /**
     * Must be called before a rating is submitted: itemId goes into the request URL and the
     * listener receives the new average. Returns this so calls can be chained.
     */
    public RatingDialog setRatingTarget(RatingListener listener, int id) {
        itemId = id;
        this.listener = listener;
        return this;
    }

    private class SubmitRatingTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... url) {
            // Runs the GET off the UI thread and returns the raw reply.
            return ApiClient.INSTANCE.getRequest(Application_Schoox.getInstance(), url[0], true);
        }

        @Override
        protected void onPostExecute(String response) {
            SchooxUtils.logDebug(response);
            try {
                // Reads the new average from the avg field. If the field is missing or the reply
                // cannot be parsed, the error is logged and the dialog stays open.
                double avg = new JSONObject(response).getDouble("avg");
                listener.onRatingSubmitted(itemId, avg);
                ratingDialog.dismiss();
            } catch (Exception e) {
                SchooxUtils.logError(e);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout must be set before any findViewById call, both here and in initViews.
        setContentView(LayoutIds.dialogRating);
        ratingDialog = this;
        titleView = (TextView) findViewById(ViewIds.rateText);
        titleView.setTypeface(SchooxUtils.typeface);
        titleView.setText(SchooxUtils.translate("Rate"));
        initViews();
    }
}
