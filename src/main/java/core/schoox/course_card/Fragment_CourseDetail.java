/*
 * Shows a course's detail card (facts, description, instructor, license, activity counters and the
 * ratings-and-reviews block) and lets the user rate, review, reply and delete. onCreateView binds
 * and labels the views and keeps the content hidden behind a loading bar. The host, which must
 * implement DetailListener, receives the fragment in onActivityCreated, and setCourse then fills
 * everything through populateViews, which ends in updateLicense and updateRatingUi. User actions
 * open either CourseReviewDialog or an AlertDialogFragment confirmation, and confirmed or posted
 * changes go out as server tasks that take this fragment as their callback. Server replies arrive
 * in onStringReceived or onStringSent, which update the course's review summary and redraw the
 * rating UI, so course must be set before any rating, review or dialog action.
 */
package core.schoox.course_card;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Layout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.ColorIds;
import core.schoox.Course;
import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.utils.AlertDialogFragment;
import core.schoox.utils.CategoryFragment;
import core.schoox.utils.RoundedImageView12;
import core.schoox.utils.SchooxUtils;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens for server task results (CourseCardCallbacks), review row actions, the review dialog and
 * the confirm dialog; each interface method further down is one of those entry points.
 */
public class Fragment_CourseDetail extends CategoryFragment implements CourseCardCallbacks, ReviewAdapter.ReviewActionListener, CourseReviewDialog.ActionListener, AlertDialogFragment.OnDialogListener {
    /**
     * Bound in onCreateView, where the label views also get their translated text; the value views
     * are filled later by populateViews and updateRatingUi.
     */
    private TextView description, categoryLabel, categoryValue, languageLabel, languageValue, mobileLabel, mobileValue, durationLabel, durationValue,
            instructorLabel, instructorName, instructorBio, licenseLabel, licenseValue, averageRatingText, ratingsSummary, yourRatingLabel,
            ratingsTitle, noDetailsButton, viewsCount, commentsCount, likesCount, sharesCount;
    private Button postReviewButton;
    private ImageView licenseIcon, deleteRatingIcon, star1, star2, star3, star4, star5, viewsIcon, likesIcon, commentsIcon,
            sharesIcon;
    /**
     * infoRows and reviewRows are containers that rows are appended to at runtime; the other
     * layouts are only shown or hidden.
     */
    private LinearLayout infoRows, reviewRows, ratingRow, reviewHeaderRow, certificateRow, certificateHint, descriptionRow,
            priceRow, categoryRow, reviewActions;
    private ProgressBar averageRatingBar, myRatingBar, loadingBar;
    private RoundedImageView12 thumbnail;
    private RecyclerView reviewsList;
    private ReviewAdapter adapter;
    private View reviewsSection, licenseDivider;
    /**
     * Null until setCourse runs; every method that reads it after onCreateView expects it to be
     * set.
     */
    private Course course;
    private RelativeLayout ratingLayout, contentLayout;

    /**
     * Same object as this, assigned in onCreateView; the anonymous Runnable in saveRatingDelayed
     * uses it to hand the fragment, not itself, to ServerRequestTask.
     */
    private Fragment_CourseDetail fragment;

    /**
     * Created in onCreateView without a Looper, so it posts to the thread that builds the views
     * and the delayed save runs on that thread too.
     */
    private Handler handler;
    /**
     * Deadline in epoch milliseconds of the most recent star tap; each posted runnable compares
     * its own deadline with this to decide whether it sends.
     */
    private long pendingSaveTime;

    /**
     * Host activity, set in onAttach and cleared in onDetach.
     */
    private DetailListener listener;

    // Saves the rating only if no other star was tapped during the last second
    private void saveRatingDelayed() {
        // Each star tap pushes the deadline one second forward. A runnable posted by an earlier
        // tap still fires, finds a newer deadline has been set, and does nothing.
        // Only the runnable posted by the last tap sends the request.
        final long deadline = System.currentTimeMillis() + 1000;
        pendingSaveTime = deadline;

        // Example: taps at 0 ms and 400 ms set deadlines 1000 and 1400. At 1000 the first runnable
        // sees 1400 and skips; at 1400 the second matches and sends.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // The check compares this runnable's own deadline with the latest one, so the
                // runnable of the last tap always sends the request.
                if (deadline == pendingSaveTime) {
                    // The star listeners set progress to 20 through 100, so dividing by 20 gives a
                    // rating of 1 to 5. The review text is left empty, so only the star value is
                    // saved.
                    String[] params = {SchooxUtils.mobileApiUrl + "mobile/course_card.php?action=save_review&rating=" + (myRatingBar.getProgress() / 20) + "&review=&courseId=" + Integer.toString(course.getParentKey())};
                    // The response comes back through the CourseCardCallbacks methods on this fragment,
                    // which refresh the rating UI.
                    new ServerRequestTask(fragment).execute(params);
                }
            }
        }, 1000);
    }

    /**
     * Opens the review dialog in post_review mode with no preset text and id 0, under
     * CourseReviewDialog.TAG so updateRatingUi can find and dismiss it later.
     */
    private View.OnClickListener postReviewListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            showDialogWithTag(CourseReviewDialog.newInstance("post_review", "", 0), CourseReviewDialog.TAG);
        }
    };

    /**
     * Appends one horizontal row per TitledText: a bold title with an 8 dp gap to its right, then
     * the text, both at 13sp. A null list adds nothing. Existing rows are never cleared, so a
     * redraw must call removeAllViews first, as onDropoutFailed does.
     */
    private void addInfoRows(ArrayList<TitledText> infoRows) {
        if (infoRows != null) {
            for (TitledText row : infoRows) {
                LinearLayout rowLayout = new LinearLayout(getActivity());
                rowLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                rowLayout.setOrientation(LinearLayout.HORIZONTAL);
                rowLayout.setPadding(0, 0, 0, SchooxUtils.dpToPxForContext(getActivity(), 5));

                TextView title = new TextView(getActivity());
                title.setText(row.getTitle());
                title.setPadding(0, 0, SchooxUtils.dpToPxForContext(getActivity(), 8), 0);
                title.setTextColor(androidx.core.content.ContextCompat.getColor(getActivity(), ColorIds.titleText));
                title.setTypeface(SchooxUtils.typeface, Typeface.BOLD);
                title.setTextSize(13f);
                title.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));

                TextView description = new TextView(getActivity());
                description.setText(row.getText());
                description.setTextColor(androidx.core.content.ContextCompat.getColor(getActivity(), ColorIds.bodyText));
                description.setTextSize(13f);
                description.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));

                rowLayout.addView(title);
                rowLayout.addView(description);
                // The parameter shares the field's name, so this. is needed to reach the container
                // rather than the list.
                this.infoRows.addView(rowLayout);
            }
        }
    }

    /**
     * Appends one vertical block per item: a 30 dp header with the title on the header background,
     * then the about text, then one line per bullet. A null list adds nothing, and existing blocks
     * are not cleared.
     */
    private void addReviewRows(ArrayList<CourseOverview> items) {
        if (items != null) {
            for (CourseOverview item : items) {
                LinearLayout container = new LinearLayout(getActivity());
                container.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                container.setOrientation(LinearLayout.VERTICAL);
                container.setPadding(0, 0, 0, SchooxUtils.dpToPxForContext(getActivity(), 10));
                TextView title = new TextView(getActivity());
                title.setText(item.getTitle());
                title.setPadding(SchooxUtils.dpToPxForContext(getActivity(), 10), 0, 0, 0);
                title.setTextColor(androidx.core.content.ContextCompat.getColor(getActivity(), ColorIds.headerText));
                title.setTextSize(13f);
                title.setBackground(androidx.core.content.ContextCompat.getDrawable(getActivity(), DrawableIds.headerBackground));
                title.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, SchooxUtils.dpToPxForContext(getActivity(), 30)));
                title.setGravity(Gravity.CENTER_VERTICAL);
                TextView about = new TextView(getActivity());
                about.setText(item.getAbout());
                about.setPadding(SchooxUtils.dpToPxForContext(getActivity(), 10), SchooxUtils.dpToPxForContext(getActivity(), 10), 0, 0);
                about.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                about.setTextColor(androidx.core.content.ContextCompat.getColor(getActivity(), ColorIds.bodyText));
                about.setTextSize(13f);
                container.addView(title);
                container.addView(about);
                // Each bullet string is rendered as linked HTML, prefixed with a bullet character
                // entity and four non-breaking spaces that indent it. getBullets must not be null,
                // or the loop throws.
                for (String string : item.getBullets()) {
                    TextView bullet = new TextView(getActivity());
                    SchooxUtils.setHtmlTextLinked(bullet, "&#8226&nbsp;&nbsp;&nbsp;&nbsp;" + string);
                    bullet.setPadding(SchooxUtils.dpToPxForContext(getActivity(), 10), SchooxUtils.dpToPxForContext(getActivity(), 10), 0, 0);
                    bullet.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                    bullet.setTextColor(androidx.core.content.ContextCompat.getColor(getActivity(), ColorIds.bodyText));
                    bullet.setTextSize(13f);
                    container.addView(bullet);
                }
                reviewRows.addView(container);
            }
        }
    }

    /**
     * Joins the two counts as "N Rating(s), M Review(s)" with translated words. Only an exact
     * count of 1 takes the singular, so 0 gives the plural. Example: (1, 3) gives "1 Rating, 3
     * Reviews".
     */
    private String buildRatingSummary(int ratingCount, int reviewCount) {
        StringBuilder result = new StringBuilder();
        if (ratingCount == 1) {
            result.append(ratingCount);
            result.append(" ");
            result.append(SchooxUtils.translate("Rating"));
        } else {
            result.append(ratingCount);
            result.append(" ");
            result.append(SchooxUtils.translate("Ratings"));
        }
        result.append(", ");
        if (reviewCount == 1) {
            result.append(reviewCount);
            result.append(" ");
            result.append(SchooxUtils.translate("Review"));
        } else {
            result.append(reviewCount);
            result.append(" ");
            result.append(SchooxUtils.translate("Reviews"));
        }
        return result.toString();
    }

    public static Fragment_CourseDetail newInstance() {
        return new Fragment_CourseDetail();
    }

    /**
     * This runs after onCreateView, so the host receives the fragment once every view field is
     * bound. listener was set in onAttach.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        listener.onDetailAttached(this);
    }

    /**
     * The host context must implement DetailListener; otherwise attaching fails with a
     * RuntimeException.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof DetailListener) {
            listener = (DetailListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnDetailFragmentInteraction");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View v = inflater.inflate(LayoutIds.fragmentCourseDetail, container, false);
        this.fragment = this;
        this.handler = new Handler();
        loadingBar = (ProgressBar) v.findViewById(ViewIds.loadingBar);
        contentLayout = (RelativeLayout) v.findViewById(ViewIds.contentLayout);
        // The content stays hidden until populateViews shows it and hides the loading bar;
        // setCourse(null) instead hides the bar and shows noDetailsButton.
        contentLayout.setVisibility(View.GONE);
        loadingBar.setVisibility(View.VISIBLE);
        ratingLayout = (RelativeLayout) v.findViewById(ViewIds.ratingLayout);
        deleteRatingIcon = (ImageView) v.findViewById(ViewIds.deleteRatingIcon);
        yourRatingLabel = (TextView) v.findViewById(ViewIds.yourRatingLabel);
        yourRatingLabel.setText("(" + SchooxUtils.translate("Your rating") + ")");
        averageRatingText = (TextView) v.findViewById(ViewIds.averageRatingText);
        averageRatingText.setTypeface(SchooxUtils.typeface, Typeface.BOLD);
        ratingsSummary = (TextView) v.findViewById(ViewIds.ratingsSummary);
        viewsCount = (TextView) v.findViewById(ViewIds.viewsCount);
        commentsCount = (TextView) v.findViewById(ViewIds.commentsCount);
        likesCount = (TextView) v.findViewById(ViewIds.likesCount);
        sharesCount = (TextView) v.findViewById(ViewIds.sharesCount);
        categoryLabel = (TextView) v.findViewById(ViewIds.categoryLabel);
        categoryLabel.setTypeface(SchooxUtils.typeface, Typeface.BOLD);
        categoryLabel.setText(SchooxUtils.translate("Category"));
        categoryValue = (TextView) v.findViewById(ViewIds.categoryValue);
        languageLabel = (TextView) v.findViewById(ViewIds.languageLabel);
        languageLabel.setTypeface(SchooxUtils.typeface, Typeface.BOLD);
        languageLabel.setText(SchooxUtils.translate("Language"));
        languageValue = (TextView) v.findViewById(ViewIds.languageValue);
        mobileLabel = (TextView) v.findViewById(ViewIds.mobileLabel);
        mobileLabel.setTypeface(SchooxUtils.typeface, Typeface.BOLD);
        mobileLabel.setText(SchooxUtils.translate("Mobile Compatibility"));
        mobileValue = (TextView) v.findViewById(ViewIds.mobileValue);
        priceRow = (LinearLayout) v.findViewById(ViewIds.priceRow);
        durationLabel = (TextView) v.findViewById(ViewIds.durationLabel);
        durationLabel.setTypeface(SchooxUtils.typeface, Typeface.BOLD);
        durationLabel.setText(SchooxUtils.translate("Duration"));
        durationValue = (TextView) v.findViewById(ViewIds.durationValue);
        infoRows = (LinearLayout) v.findViewById(ViewIds.infoRows);
        description = (TextView) v.findViewById(ViewIds.description);
        // Justification is API 26+ only. The check keeps older devices from calling a method they
        // lack.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            description.setJustificationMode(Layout.JUSTIFICATION_MODE_INTER_WORD);
        }
        instructorLabel = (TextView) v.findViewById(ViewIds.instructorLabel);
        instructorLabel.setText(SchooxUtils.translate("About the instructor"));
        instructorName = (TextView) v.findViewById(ViewIds.instructorName);
        instructorName.setTypeface(SchooxUtils.typeface, Typeface.BOLD);
        instructorBio = (TextView) v.findViewById(ViewIds.instructorBio);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            instructorBio.setJustificationMode(Layout.JUSTIFICATION_MODE_INTER_WORD);
        }
        licenseLabel = (TextView) v.findViewById(ViewIds.licenseLabel);
        licenseLabel.setText(SchooxUtils.translate("License"));
        licenseValue = (TextView) v.findViewById(ViewIds.licenseValue);
        licenseIcon = (ImageView) v.findViewById(ViewIds.licenseIcon);
        licenseDivider = (View) v.findViewById(ViewIds.licenseDivider);
        reviewRows = (LinearLayout) v.findViewById(ViewIds.reviewRows);
        ratingsTitle = (TextView) v.findViewById(ViewIds.ratingsTitle);
        ratingsTitle.setText(SchooxUtils.translate("Ratings & Reviews"));
        thumbnail = (RoundedImageView12) v.findViewById(ViewIds.thumbnail);
        averageRatingBar = (ProgressBar) v.findViewById(ViewIds.averageRatingBar);
        myRatingBar = (ProgressBar) v.findViewById(ViewIds.myRatingBar);
        reviewsList = (RecyclerView) v.findViewById(ViewIds.reviewsList);
        // The list starts hidden; updateReviews shows it only when the summary has reviews.
        reviewsList.setLayoutManager(new LinearLayoutManager(getActivity()));
        reviewsList.setVisibility(View.GONE);
        reviewsSection = v.findViewById(ViewIds.reviewsSection);
        reviewsSection.setVisibility(View.GONE);
        postReviewButton = (Button) v.findViewById(ViewIds.postReviewButton);
        postReviewButton.setOnClickListener(postReviewListener);
        postReviewButton.setText(SchooxUtils.translate("Post a review"));
        postReviewButton.setEnabled(true);
        ratingRow = (LinearLayout) v.findViewById(ViewIds.ratingRow);
        reviewHeaderRow = (LinearLayout) v.findViewById(ViewIds.reviewHeaderRow);
        reviewActions = (LinearLayout) v.findViewById(ViewIds.reviewActions);
        reviewActions.setClickable(true);
        certificateRow = (LinearLayout) v.findViewById(ViewIds.certificateRow);
        certificateHint = (LinearLayout) v.findViewById(ViewIds.certificateHint);
        star1 = (ImageView) v.findViewById(ViewIds.star1);
        star2 = (ImageView) v.findViewById(ViewIds.star2);
        star3 = (ImageView) v.findViewById(ViewIds.star3);
        star4 = (ImageView) v.findViewById(ViewIds.star4);
        star5 = (ImageView) v.findViewById(ViewIds.star5);
        sharesIcon = (ImageView) v.findViewById(ViewIds.sharesIcon);
        likesIcon = (ImageView) v.findViewById(ViewIds.likesIcon);
        commentsIcon = (ImageView) v.findViewById(ViewIds.commentsIcon);
        viewsIcon = (ImageView) v.findViewById(ViewIds.viewsIcon);
        // Each star sets myRatingBar to its count times 20 (star1 = 20 up to star5 = 100) and
        // restarts the one-second save delay. The bar shows the choice at once, while the request
        // waits until the taps stop.
        star1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                myRatingBar.setProgress(20);
                saveRatingDelayed();
            }
        });
        star2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                myRatingBar.setProgress(40);
                saveRatingDelayed();
            }
        });
        star3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                myRatingBar.setProgress(60);
                saveRatingDelayed();
            }
        });
        star4.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                myRatingBar.setProgress(80);
                saveRatingDelayed();
            }
        });
        star5.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                myRatingBar.setProgress(100);
                saveRatingDelayed();
            }
        });
        descriptionRow = (LinearLayout) v.findViewById(ViewIds.descriptionRow);
        noDetailsButton = (Button) v.findViewById(ViewIds.noDetailsButton);
        noDetailsButton.setText(SchooxUtils.translate("No details to show"));
        categoryRow = (LinearLayout) v.findViewById(ViewIds.categoryRow);
        // Deleting the rating asks for confirmation first. The payload 0 goes unused, since
        // onDialogAction builds RemoveRatingTask from the course key alone.
        deleteRatingIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showDeleteConfirm("onDeleteRating", 0);
            }
        });
        return v;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    protected void onBeforeDataLoad() {
    }

    @Override
    protected void onAfterDataLoad() {
    }

    /** The drop-out request failed: the course still stands as it was, so it is shown again. */
    protected void onDropoutFailed() {
        if (course != null) {
            // addInfoRows only appends, so without this clear every info row would appear twice
            // after the redraw.
            infoRows.removeAllViews();
            populateViews();
        }
    }

    private void updateLicense() {
        if (course.getSummary() == null || course.getSummary().equals("")) {
            licenseLabel.setVisibility(View.GONE);
            licenseValue.setVisibility(View.GONE);
            licenseDivider.setVisibility(View.GONE);
        } else {
            licenseLabel.setVisibility(View.VISIBLE);
            licenseValue.setVisibility(View.VISIBLE);
            licenseDivider.setVisibility(View.VISIBLE);
            if (course.getThumbnail().toLowerCase().contains("copyright")) {
                licenseValue.setText(SchooxUtils.translate("© Copyright. All rights reserved"));
                licenseIcon.setVisibility(View.GONE);
                addReviewRows(course.getItems());
            } else {
                licenseValue.setText(SchooxUtils.translate("Creative Commons"));
                licenseIcon.setVisibility(View.VISIBLE);
                // the digit five characters from the end of the license string selects the icon
                int length = course.getSummary().length();
                // Example: a summary whose fifth character from the end is '4' picks ccIcon4,
                // while digits 0, 1, 8 and 9 fall to default and hide the icon. The summary needs
                // at least five characters and a digit at that spot, or charAt or parseInt throws.
                int code = Integer.parseInt(course.getSummary().charAt(length - 5) + "");
                switch (code) {
                    case 2:
                        licenseIcon.setBackgroundResource(DrawableIds.ccIcon2);
                        break;
                    case 3:
                        licenseIcon.setBackgroundResource(DrawableIds.ccIcon3);
                        break;
                    case 4:
                        licenseIcon.setBackgroundResource(DrawableIds.ccIcon4);
                        break;
                    case 5:
                        licenseIcon.setBackgroundResource(DrawableIds.ccIcon5);
                        break;
                    case 6:
                        licenseIcon.setBackgroundResource(DrawableIds.ccIcon6);
                        break;
                    case 7:
                        licenseIcon.setBackgroundResource(DrawableIds.ccIcon7);
                        break;
                    default:
                        licenseIcon.setVisibility(View.GONE);
                }
                // A tap opens getThumbnail parsed as a Uri with an ACTION_VIEW intent, so whatever
                // app handles that link shows it.
                licenseIcon.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(course.getThumbnail()));
                        startActivity(i);
                    }
                });
            }
        }
    }

    /**
     * Fills every section from course, then shows the content layout, hides the loading bar and
     * finishes with updateLicense and updateRatingUi. It needs the views from onCreateView and a
     * non-null course.
     */
    public void populateViews() {
        categoryRow.setVisibility(course.getCertifiedFlag() ? View.VISIBLE : View.GONE);
        // getProgress is read as minutes. Example: 125 gives "2 hours 5 minutes", 45 gives "45
        // minutes", and 60 gives "1 hour " with a trailing space. 0 hides both duration views. The
        // unit words are not translated.
        int duration = course.getProgress();
        if (duration == 0) {
            durationLabel.setVisibility(View.GONE);
            durationValue.setVisibility(View.GONE);
        } else {
            durationValue.setVisibility(View.VISIBLE);
            durationLabel.setVisibility(View.VISIBLE);
            int hours = duration / 60;
            int minutes = duration % 60;
            StringBuilder durationString = new StringBuilder();
            if (hours > 0) {
                durationString.append(Integer.toString(hours));
                durationString.append(hours == 1 ? " hour" : " hours");
                durationString.append(" ");
            }
            if (minutes > 0) {
                durationString.append(Integer.toString(minutes));
                durationString.append(minutes == 1 ? " minute" : " minutes");
            }
            durationValue.setText(durationString.toString());
        }
        // Paid and enrolled: the rating layout and rows are shown, and the delete icon appears
        // only when the user's rating is above 0. Paid but not enrolled: the rows are hidden and
        // ratingLayout keeps its earlier visibility. Not paid: ratingLayout becomes INVISIBLE, so
        // it still takes its space in the layout.
        if (course.isPaidFlag()) {
            if (course.isEnrolled()) {
                ratingLayout.setVisibility(View.VISIBLE);
                ratingRow.setVisibility(View.VISIBLE);
                reviewHeaderRow.setVisibility(View.VISIBLE);
                deleteRatingIcon.setVisibility(course.getSchedule() != null && course.getSchedule().getRating() > 0 ? View.VISIBLE : View.GONE);
            } else {
                ratingRow.setVisibility(View.GONE);
                reviewHeaderRow.setVisibility(View.GONE);
                deleteRatingIcon.setVisibility(View.GONE);
            }
        } else {
            ratingLayout.setVisibility(View.INVISIBLE);
            ratingRow.setVisibility(View.GONE);
            reviewHeaderRow.setVisibility(View.GONE);
            deleteRatingIcon.setVisibility(View.GONE);
        }
        if (course.isAvailable()) {
            certificateRow.setVisibility(View.VISIBLE);
            certificateHint.setVisibility(View.VISIBLE);
        } else {
            certificateRow.setVisibility(View.GONE);
            certificateHint.setVisibility(View.GONE);
        }
        // Review actions are shown when either the actions flag or the quiz flag is set;
        // updateReviews repeats this same check.
        reviewActions.setVisibility((course.hasActionsFlag() || course.hasQuizFlag()) ? View.VISIBLE : View.GONE);
        contentLayout.setVisibility(View.VISIBLE);
        loadingBar.setVisibility(View.GONE);
        // The counters map getLecturesNum to views, getExamsNum to likes, getMaterialsNum to
        // comments and getLevel to shares. Each count and its icon show only when the value is
        // above 0, so 0 lectures hides the views pair.
        viewsCount.setText(Integer.toString(course.getLecturesNum()));
        likesCount.setText(Integer.toString(course.getExamsNum()));
        commentsCount.setText(Integer.toString(course.getMaterialsNum()));
        sharesCount.setText(Integer.toString(course.getLevel()));
        viewsIcon.setVisibility(course.getLecturesNum() > 0 ? View.VISIBLE : View.GONE);
        viewsCount.setVisibility(course.getLecturesNum() > 0 ? View.VISIBLE : View.GONE);
        likesIcon.setVisibility(course.getExamsNum() > 0 ? View.VISIBLE : View.GONE);
        likesCount.setVisibility(course.getExamsNum() > 0 ? View.VISIBLE : View.GONE);
        commentsIcon.setVisibility(course.getMaterialsNum() > 0 ? View.VISIBLE : View.GONE);
        commentsCount.setVisibility(course.getMaterialsNum() > 0 ? View.VISIBLE : View.GONE);
        sharesIcon.setVisibility(course.getLevel() > 0 ? View.VISIBLE : View.GONE);
        sharesCount.setVisibility(course.getLevel() > 0 ? View.VISIBLE : View.GONE);
        // Module titles are joined with ", " and no separator after the last one, so modules "A"
        // and "B" give "A, B". With no modules, the course's category title is used instead.
        if (course.getModules() != null && !course.getModules().isEmpty()) {
            String cat = "";
            for (int i = 0; i < course.getModules().size(); i++) {
                cat += course.getModules().get(i).getTitle() + (i == course.getModules().size() - 1 ? "" : ", ");
            }
            categoryValue.setText(cat);
        } else {
            categoryValue.setText(course.getCategoryTitleValue());
        }
        languageValue.setText(course.getLanguage());
        mobileValue.setText(SchooxUtils.translate(course.isFeatured() ? "Yes" : "No"));
        // This appends to the info rows without clearing them; onDropoutFailed clears them before
        // calling populateViews again.
        addInfoRows(course.getInfoRows());
        // getDescription must not be null. An empty value hides the row; otherwise the text is
        // rendered as linked HTML.
        if (course.getDescription().equals("")) {
            descriptionRow.setVisibility(View.GONE);
        } else {
            SchooxUtils.setHtmlTextLinked(description, course.getDescription());
            descriptionRow.setVisibility(View.VISIBLE);
        }
        // The instructor block is hidden only when both the name and getUrl are null or empty. The
        // bio view shows the getUrl text.
        if ((course.getInstructorName() == null || course.getInstructorName().equals("")) && (course.getUrl() == null || course.getUrl().equals(""))) {
            instructorName.setVisibility(View.GONE);
            instructorBio.setVisibility(View.GONE);
        } else {
            instructorName.setVisibility(View.VISIBLE);
            instructorBio.setVisibility(View.VISIBLE);
            instructorName.setText(course.getInstructorName());
            instructorBio.setText(course.getUrl());
        }
        updateLicense();
        updateRatingUi();
    }

    /**
     * Redraws the rating block from the course's review summary. With no summary it returns at
     * once, and the block keeps whatever it showed before.
     */
    private void updateRatingUi() {
        if (course.getSchedule() == null) return;
        if (course.getSchedule() != null) {
            // The average times 20, rounded, gives a 0–100 bar, so 3.7 becomes 74. The "0.#"
            // format shows at most one decimal, so 3.7 reads "3.7" and 4.0 reads "4".
            int width = (int) Math.round(course.getSchedule().getRatingAverage() * 20f);
            DecimalFormat df = new DecimalFormat("0.#");
            averageRatingText.setText(df.format(course.getSchedule().getRatingAverage()));
            averageRatingBar.setProgress(width);
            ratingsSummary.setText(buildRatingSummary(course.getSchedule().getRatingCount(), course.getSchedule().getReviewCount()));
            // The user's own rating times 20 puts it on the same 0–100 scale the star taps use.
            myRatingBar.setProgress(course.getSchedule().getRating() * 20);
            // The user's avatar URL comes from the auth preferences under "imageUrl" and is loaded
            // into the thumbnail by Picasso, which shows the placeholder until the image arrives.
            String imageUrl = SchooxUtils.getAuthPrefs(getContext()).getString("imageUrl", "");
            // The post button disappears once the summary says the user has reviewed.
            postReviewButton.setVisibility(course.getSchedule().hasReviewed() ? View.GONE : View.VISIBLE);
            deleteRatingIcon.setVisibility(course.getSchedule() != null && course.getSchedule().getRating() > 0 ? View.VISIBLE : View.GONE);
            com.squareup.picasso.Picasso.get().load(imageUrl).placeholder(DrawableIds.avatarPlaceholder).into(thumbnail);
            updateReviews(course.getSchedule().getReviews());
            // Fresh data closes any open review dialog, found by CourseReviewDialog.TAG. A failure
            // in that lookup is only logged, so the redraw still counts as done.
            try {
                CourseReviewDialog dialog = (CourseReviewDialog) getChildFragmentManager().findFragmentByTag(CourseReviewDialog.TAG);
                if (dialog != null) {
                    dialog.dismiss();
                }
            } catch (Exception e) {
                SchooxUtils.logError(e);
            }
        }
    }

    /**
     * A null or empty list hides the section and the list. Otherwise the section, list and header
     * row are shown (even where populateViews hid the header), and a new ReviewAdapter is built on
     * every call with this fragment as its action listener.
     */
    private void updateReviews(ArrayList<CourseReview> reviews) {
        if (reviews == null || reviews.isEmpty()) {
            reviewsSection.setVisibility(View.GONE);
            reviewsList.setVisibility(View.GONE);
        } else {
            reviewsSection.setVisibility(View.VISIBLE);
            reviewsList.setVisibility(View.VISIBLE);
            reviewHeaderRow.setVisibility(View.VISIBLE);
            reviewActions.setVisibility((course.hasActionsFlag() || course.hasQuizFlag()) ? View.VISIBLE : View.GONE);
            adapter = new ReviewAdapter(getActivity(), reviews, this);
            reviewsList.setAdapter(adapter);
            // With nested scrolling off, the list scrolls along with the enclosing page instead of
            // on its own.
            reviewsList.setNestedScrollingEnabled(false);
        }
    }

    /**
     * The action string serves both as the dialog id and as the key for the message. The payload
     * is stored as dialog data and comes back to onDialogAction. An unknown action leaves the
     * message empty.
     */
    private void showDeleteConfirm(String action, long payload) {
        String message = "";
        switch (action) {
            case "onDeleteReview":
                message = SchooxUtils.translate("The review will be deleted. Continue?");
                break;
            case "onDeleteReply":
                message = SchooxUtils.translate("The reply will be deleted. Continue?");
                break;
            case "onDeleteRating":
                message = SchooxUtils.translate("The rating will be deleted. Continue?");
                break;
        }
        new AlertDialogFragment.Builder()
                .setId(action)
                .setMessage(message)
                .setOkText(SchooxUtils.translate("OK"))
                .setCancelText(SchooxUtils.translate("Cancel"))
                .setData(payload)
                .build()
                .show(getChildFragmentManager(), "SchooxAlertDialogFragment");
    }

    @Override
    public void onDialogAction(String action, boolean okPressed, Serializable data) {
        if (okPressed) {
            switch (action) {
                case "onDeleteReview":
                    // Each task gets this fragment as its callback, along with the review id where
                    // needed and the course's parent key.
                    new DeleteReviewTask(this, (Long) data, course.getParentKey()).execute();
                    break;
                case "onDeleteReply":
                    new DeleteReplyTask(this, (Long) data, course.getParentKey()).execute();
                    break;
                case "onDeleteRating":
                    new RemoveRatingTask(this, course.getParentKey()).execute();
                    break;
            }
        }
    }

    @Override
    public void onEditReview(CourseReview review) {
        showDeleteConfirm("onDeleteReview", review.getId());
    }

    @Override
    public void onVoteDown(CourseReview review) {
        showDeleteConfirm("onDeleteReply", review.getId());
    }

    @Override
    public void onReply(CourseReview review) {
        showDialogWithTag(CourseReviewDialog.newInstance("reply", "", review.getId()), CourseReviewDialog.TAG);
    }

    @Override
    public void onVoteUp(CourseReview review) {
        showDialogWithTag(CourseReviewDialog.newInstance("edit_reply", review.getReply().getText(), review.getId()), CourseReviewDialog.TAG);
    }

    /**
     * Must run after onCreateView, because both branches touch views. A null course leaves the
     * content hidden and shows noDetailsButton in place of the loading bar.
     */
    protected void setCourse(Course course) {
        this.course = course;
        if (course != null) {
            populateViews();
        } else {
            loadingBar.setVisibility(View.GONE);
            noDetailsButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Implemented by the host activity, which receives the fragment in onActivityCreated.
     */
    protected interface DetailListener {
        public void onDetailAttached(Fragment_CourseDetail fragment);
    }

    @Override
    public void onStringReceived(String res) {
        if (res != null) {
            try {
                JSONObject jobj = new JSONObject(res);
                CourseReviewSummary schedule = course.getSchedule();
                schedule.setRating(jobj.optInt("myRating", 0));
                schedule.setRatingAverage(jobj.optDouble("avgRating", 0));
                schedule.setRatingCount(jobj.optInt("nrOfRatings", 0));
                course.setSchedule(schedule);
                updateRatingUi();
            } catch (JSONException e) {
                SchooxUtils.logError(e);
            }
        }
    }

    @Override
    public void onStringSent(String res) {
        if (res != null) {
            try {
                JSONObject jobj = new JSONObject(res);
                CourseReviewSummary schedule = CourseReviewSummary.fromJson(jobj.getString("ratingData"));
                course.setSchedule(schedule);
                updateRatingUi();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onReviewPosted(String text) {
        // Posting a review sends rating=0 with the encoded text appended to the URL.
        String[] params = {SchooxUtils.mobileApiUrl + "mobile/course_card.php?action=save_review&rating=0&review=" + Uri.encode(text) + "&courseId=" + Integer.toString(course.getParentKey())};
        // Uses the same task and callback as the star rating save, so the reply refreshes the
        // rating block in the same way.
        new ServerRequestTask(fragment).execute(params);
    }

    @Override
    public void onReplyUpdated(String text, long id) {
        new PostReplyTask(this, id, text, course.getParentKey()).execute();
    }
}
