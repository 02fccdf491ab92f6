/*
 * Lists the reviewers of one section of a performance review, each row showing the reviewer's
 * type, name and role, and opens that section's detail screen for the reviewer when a row is
 * tapped. The owner must call setSectionType, setReviewIds and setEmployeeInfo before rows are
 * bound, because the click handlers copy those fields into the intent when tapped. sectionType
 * picks the screen: 1 opens the skills activity, 2 goals, 3 performance areas and 4 the general
 * comment activity. Every screen is started for a result, with request code 100, from the activity
 * given to the constructor.
 */
package core.schoox.dashboard.performance_reviews.reviewCard.ratings;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.dashboard.performance_reviews.reviewCard.review.general_comment.Activity_PerformanceReviewsGeneralComment;
import core.schoox.dashboard.performance_reviews.reviewCard.review.goals.Activity_PerformanceReviewsGoals;
import core.schoox.dashboard.performance_reviews.reviewCard.review.performanceAreas.Activity_PerformanceReviewsPerformanceAreas;
import core.schoox.dashboard.performance_reviews.reviewCard.review.skills.Activity_PerformanceReviewsSkills;

import java.util.ArrayList;

public class ReviewSectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    /**
     * Used both to inflate rows and to start the detail activities for a result.
     */
    private FragmentActivity activity;
    private int reviewId;
    private int reviewInstanceId;
    private int reviewProfileId;
    private long employeeId;
    private String employeePhoto;
    private String employeeName;
    private String employeeJobId;
    /**
     * Only the values 1 to 4 attach a click listener; any other value shows the role text but
     * leaves the row without a click handler.
     */
    private int sectionType;

    /**
     * Starts empty, so the adapter shows no rows until setItems is called.
     */
    private ArrayList<ReviewerInfo> items = new ArrayList<>();

    ReviewSectionAdapter(FragmentActivity activity)
    {
        this.activity = activity;
    }

    public void setSectionType(int type)
    {
        sectionType = type;
    }

    public void setReviewIds(int reviewProfileId, int reviewInstanceId, int reviewId)
    {
        this.reviewProfileId = reviewProfileId;
        this.reviewInstanceId = reviewInstanceId;
        this.reviewId = reviewId;
    }

    public void setEmployeeInfo(long employeeId, String employeePhoto,
                                      String employeeName, String employeeJobId)
    {
        this.employeeId = employeeId;
        this.employeePhoto = employeePhoto;
        this.employeeName = employeeName;
        this.employeeJobId = employeeJobId;
    }

    public void setItems(ArrayList<ReviewerInfo> reviewers)
    {
        // Replaces the list reference without calling notifyDataSetChanged, so the rows change
        // only when the caller notifies the adapter or when the adapter is first attached.
        items = reviewers;
    }

    @Override
    public int getItemCount()
    {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        if (holder instanceof SectionViewHolder)
        {
            final ReviewerInfo reviewer = items.get(position);
            SectionViewHolder viewHolder = (SectionViewHolder) holder;
            // The reviewer type becomes the row title followed by a colon and a space; for
            // example, the type Manager shows as "Manager: ".
            viewHolder.titleView.setText(reviewer.getType() + ": ");

            // getId is compared as text with employeeId; a value that is not numeric counts as
            // another reviewer.
            if (!String.valueOf(employeeId).equals(reviewer.getId()))
            {
                // Rows for the employee show no name.
                viewHolder.reviewerNameView.setText(reviewer.getName());
            }
            else
            {
                viewHolder.reviewerNameView.setText("");
            }
            // General comment rows hide the role line and open the comment screen instead.
            if(sectionType == 4)
            {
                viewHolder.contentView.setVisibility(View.GONE);
                viewHolder.itemLayout.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        Intent intent = new Intent(activity, Activity_PerformanceReviewsGeneralComment.class);
                        intent.putExtra("reviewId", reviewId);
                        // In this intent the "reviewProfileId" key carries reviewInstanceId, and
                        // the adapter's reviewProfileId field is not sent at all.
                        intent.putExtra("reviewProfileId", reviewInstanceId);
                        intent.putExtra("reviewerId", reviewer.getId());
                        intent.putExtra("reviewerPhoto", reviewer.getPhoto());
                        intent.putExtra("reviewerName", reviewer.getName());
                        intent.putExtra("reviewerType", reviewer.getType());
                        intent.putExtra("employeeId", employeeId);
                        intent.putExtra("employeeJobId", employeeJobId);
                        intent.putExtra("employeePhoto", employeePhoto);
                        intent.putExtra("employeeName", employeeName);

                        // All four section types use the same request code, 100.
                        activity.startActivityForResult(intent, 100);
                    }
                });
            }
            else
            {
                // For sections 1 to 3 the role line shows the reviewer's role before the row is
                // given its target screen.
                viewHolder.contentView.setText(reviewer.getRole());
                if(sectionType == 1)
                {
                    viewHolder.itemLayout.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {

                            Intent intent = new Intent(activity, Activity_PerformanceReviewsSkills.class);
                            intent.putExtra("reviewId", reviewId);
                            intent.putExtra("reviewInstanceId", reviewInstanceId);
                            intent.putExtra("reviewProfileId", reviewProfileId);
                            intent.putExtra("reviewerId", reviewer.getId());
                            intent.putExtra("reviewerPhoto", reviewer.getPhoto());
                            intent.putExtra("reviewerName", reviewer.getName());
                            intent.putExtra("reviewerType", reviewer.getType());
                            intent.putExtra("employeeId", employeeId);
                            intent.putExtra("employeeJobId", employeeJobId);
                            intent.putExtra("employeePhoto", employeePhoto);
                            intent.putExtra("employeeName", employeeName);

                            activity.startActivityForResult(intent, 100);
                        }
                    });
                }
                else if(sectionType == 2)
                {
                    viewHolder.itemLayout.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            // The goals screen receives only the ids: no reviewer photo, name or
                            // type and no employee photo or name, unlike the skills and
                            // performance areas intents.
                            Intent intent = new Intent(activity, Activity_PerformanceReviewsGoals.class);
                            intent.putExtra("reviewId",reviewId);
                            intent.putExtra("reviewInstanceId", reviewInstanceId);
                            intent.putExtra("reviewProfileId", reviewProfileId);
                            intent.putExtra("reviewerId",reviewer.getId());
                            intent.putExtra("employeeId", employeeId);
                            intent.putExtra("employeeJobId", employeeJobId);
                            activity.startActivityForResult(intent,100);
                        }
                    });
                }
                else if(sectionType == 3)
                {
                    viewHolder.itemLayout.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            Intent intent = new Intent(activity, Activity_PerformanceReviewsPerformanceAreas.class);
                            intent.putExtra("reviewId", reviewId);
                            intent.putExtra("reviewInstanceId", reviewInstanceId);
                            intent.putExtra("reviewProfileId", reviewProfileId);
                            intent.putExtra("reviewerId", reviewer.getId());
                            intent.putExtra("reviewerPhoto", reviewer.getPhoto());
                            intent.putExtra("reviewerName", reviewer.getName());
                            intent.putExtra("reviewerType", reviewer.getType());
                            intent.putExtra("employeeId", employeeId);
                            intent.putExtra("employeeJobId", employeeJobId);
                            intent.putExtra("employeePhoto", employeePhoto);
                            intent.putExtra("employeeName", employeeName);
                            activity.startActivityForResult(intent, 100);
                        }
                    });
                }
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // The inflater comes from the stored activity rather than from the parent's context.
        LayoutInflater inflater = LayoutInflater.from(activity);
        return new SectionViewHolder(inflater.inflate(LayoutIds.reviewerItem, parent, false));
    }

    /**
     * Looks up the row layout and its three text views once, when the holder is created.
     */
    public class SectionViewHolder extends RecyclerView.ViewHolder
    {
        private RelativeLayout itemLayout;
        private TextView titleView;
        private TextView reviewerNameView;
        private TextView contentView;

        public SectionViewHolder(View view)
        {
            super(view);

            // itemView is the view passed to super, so these lookups search the inflated row.
            itemLayout = (RelativeLayout) itemView.findViewById(ViewIds.reviewerLayout);
            titleView = (TextView) itemView.findViewById(ViewIds.reviewerType);
            reviewerNameView = (TextView) itemView.findViewById(ViewIds.reviewerName);
            contentView = (TextView) itemView.findViewById(ViewIds.reviewerRole);
        }
    }
}
