/*
 * Shows one course section as a titled header over a horizontal card list. newInstance stores
 * CourseArgs in the arguments under "state"; onCreate reads them back from the saved state or the
 * arguments, and onSaveInstanceState writes them under the same key so they survive recreation.
 * onCreateView points listener at the fragment before building the adapter. Clicks then come back
 * to onCourseClick, which opens the course screen, and to onShowMoreClick, which asks a
 * SectionActions callback to open a full or preview view depending on the section type.
 */
package core.schoox.home_page.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.course_card.Activity_CourseCard;
import core.schoox.utils.SchooxUtils;

import java.io.Serializable;

public class SectionFragment extends Fragment implements SectionAdapter.CardListener {

    private CourseArgs args;
    private RecyclerView recyclerView;
    private ImageView iconView;
    private TextView titleView;
    private SectionAdapter adapter;
    private LinearLayoutManager layoutManager;
    /**
     * Kept only in this field and not in the bundle. After recreation it is null until
     * onShowMoreClick looks one up.
     */
    private SectionActions callback;
    /**
     * Always this fragment once onCreateView has run. It is passed to the adapter as the card
     * listener.
     */
    private SectionFragment listener;

    /**
     * Any exception is logged and swallowed, so onCreateView may return a view that is only partly
     * set up.
     */
    private void setupViews(View v) {
        try {
            Context ctx = getContext();
            recyclerView = v.findViewById(ViewIds.sectionList);
            // The adapter's item list and its section come from the same args, so the count and
            // the hasMore test agree.
            adapter = new SectionAdapter(args.section.getItems(), args.section, this.listener);
            recyclerView.setAdapter(adapter);
            layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
            int spacePixels = SchooxUtils.dpToPxForContext(ctx, 6);
            // Adds a right-hand gap of 6 dp, converted to pixels, after each card.
            recyclerView.addItemDecoration(new SpacingDecoration(spacePixels));
            recyclerView.setLayoutManager(layoutManager);
            titleView = v.findViewById(ViewIds.sectionTitle);
            titleView.setTypeface(SchooxUtils.typeface, Typeface.BOLD);
            iconView = v.findViewById(ViewIds.sectionIcon);
            bindHeader(ctx);
        } catch (Exception e) {
            SchooxUtils.logError(e);
        }
    }

    /**
     * The callback cannot go into the Bundle, so it is set directly on the new instance.
     */
    public static SectionFragment newInstance(CourseArgs args, SectionActions callback) {
        Bundle f_args = new Bundle();
        f_args.putSerializable("state", args);
        SectionFragment fragment = new SectionFragment();
        fragment.setArguments(f_args);
        fragment.callback = callback;
        return fragment;
    }

    private void readArgs(Bundle bn) {
        // Uses the same "state" key that newInstance and onSaveInstanceState write.
        this.args = (CourseArgs) bn.getSerializable("state");
    }

    private void bindHeader(Context ctx) {
        int sectionIcon = DrawableIds.courseSectionIcon;
        titleView.setText(args.section.getTitle());
        titleView.setTypeface(SchooxUtils.typeface, Typeface.BOLD);
        iconView.setImageDrawable(ContextCompat.getDrawable(ctx, sectionIcon));
    }

    @Override
    public void onCourseClick(CourseItem course) {
        Intent intent = new Intent(getActivity(), Activity_CourseCard.class);
        Bundle bn = new Bundle();
        bn.putInt("courseId", course.getId());
        bn.putString("courseTitle", course.getName());
        bn.putString("imageUrl", course.getPhoto());
        // The progress text is truncated to an int. Mode is 1 only when the section type is 12,
        // and 2 for every other type.
        bn.putInt("progress", (int) Double.parseDouble(course.getProgress()));
        bn.putInt("mode", this.args.section.getType() == 12 ? 1 : 2);
        // The coupon extra is added only when the course carries one, so the receiver sees no key
        // rather than null.
        if (course.getCouponCode() != null) {
            bn.putString("coupon", course.getCouponCode());
        }
        intent.putExtras(bn);
        startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Prefers the saved state, which holds the same CourseArgs that onSaveInstanceState
        // stored.
        readArgs(savedInstanceState == null ? getArguments() : savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(LayoutIds.courseSection, null);
        // Must come before setupViews, which hands this field to the adapter as its listener.
        this.listener = this;
        setupViews(v);
        return v;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("state", args);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onShowMoreClick(CourseSection section) {
        // After recreation the callback is found from the parent fragment first, then the
        // activity. If neither implements SectionActions, the click does nothing.
        if (callback == null) {
            if (getParentFragment() instanceof SectionActions) {
                callback = (SectionActions) getParentFragment();
            } else if (getActivity() instanceof SectionActions) {
                callback = (SectionActions) getActivity();
            }
        }
        if (callback == null) {
            return;
        }
        // Types 12 and 33 open the full view and types 2 and 3 open the preview. Any other type
        // does nothing.
        if (this.args.section.getType() == 12 || this.args.section.getType() == 33) {
            callback.onOpenFull();
        } else if (this.args.section.getType() == 3 || this.args.section.getType() == 2){
            callback.onOpenPreview();
        }
    }

    private class SpacingDecoration extends RecyclerView.ItemDecoration {
        private final int spacing;

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view,
            @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            // Only the right offset is set, so every card, including the last, gets the gap on its
            // right.
            outRect.right = spacing;
        }

        private SpacingDecoration(int spacing) {
            this.spacing = spacing;
        }
    }

    public interface SectionActions {
        void onOpenPreview();

        void onOpenFull();
    }

    /**
     * Must stay Serializable to travel in the Bundle under "state", which also requires the
     * CourseSection it holds to be Serializable.
     */
    public static class CourseArgs implements Serializable {
        final long courseId;
        final long sectionId;
        final CourseSection section;

        public CourseArgs(long courseId, long sectionId, CourseSection section) {
            this.courseId = courseId;
            this.sectionId = sectionId;
            this.section = section;
        }
    }
}
