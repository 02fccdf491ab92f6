/*
 * Shows a titled header and a horizontal list of curricula built from a serializable
 * CurriculaState. The state comes from the arguments on first creation and from saved state
 * afterwards. The fragment is its own adapter listener: tapping a card opens
 * Activity_CurriculumCard for that course. The show-more tile is forwarded to an ActionListener,
 * looked up in the order given callback, then parent fragment, then host activity.
 */
package core.schoox.home_page.curricula;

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

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.curricula.Activity_CurriculumCard;
import core.schoox.home_page.course.CourseCard;
import core.schoox.home_page.course.CourseSection;
import core.schoox.utils.SchooxUtils;

import java.io.Serializable;

public class CurriculaFragment extends Fragment implements CurriculaAdapter.ItemListener {
    /**
     * Set to this in onCreateView before initViews, so the adapter's taps come back to this
     * fragment.
     */
    private CurriculaFragment listener;
    private CurriculaState state;
    private TextView titleView;
    private ImageView iconView;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private CurriculaAdapter adapter;
    private ActionListener callback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state takes priority over the arguments; both store the state under the same
        // "state" key.
        if (savedInstanceState == null) savedInstanceState = getArguments();
        restoreState(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(LayoutIds.fragment_curricula, null);
        // Must run before initViews, which passes this field to the adapter.
        listener = this;
        initViews(root);
        return root;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The state and the section it holds are serialized here, so every object inside them must
        // be Serializable or saving throws.
        outState.putSerializable("state", state);
        super.onSaveInstanceState(outState);
    }

    private void initViews(View root) {
        // Any failure while building views, such as a null state, is logged and leaves the view
        // partly bound instead of crashing.
        try {
            Context context = getContext();

            recyclerView = root.findViewById(ViewIds.curricula_list);
            // The adapter receives the section itself, so its show-more tile follows
            // section.isShowMore().
            adapter = new CurriculaAdapter(state.section.getCourses(), state.section, listener);
            recyclerView.setAdapter(adapter);

            layoutManager = new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false);
            // Converts 6 dp to pixels for the current screen density.
            recyclerView.addItemDecoration(new SpacingDecoration(SchooxUtils.dpToPxForContext(context, 6)));
            recyclerView.setLayoutManager(layoutManager);

            titleView = root.findViewById(ViewIds.header_title);
            titleView.setTypeface(SchooxUtils.typeface, Typeface.BOLD);

            iconView = root.findViewById(ViewIds.header_icon);

            bindHeader(context);
        } catch (Exception e) {
            SchooxUtils.logError(e);
        }
    }

    public static CurriculaFragment newInstance(CurriculaState state, ActionListener callback) {
        Bundle args = new Bundle();
        args.putSerializable("state", state);
        CurriculaFragment fragment = new CurriculaFragment();
        fragment.setArguments(args);
        // The callback is held in a plain field and not in the bundle, so a fragment rebuilt by
        // the system after a restore falls back to a host that implements ActionListener.
        fragment.callback = callback;
        return fragment;
    }

    private void restoreState(Bundle arguments) {
        // Reads the key written by newInstance and onSaveInstanceState; the cast assumes a
        // CurriculaState was stored there.
        state = (CurriculaState) arguments.getSerializable("state");
    }

    private void bindHeader(Context context) {
        String title = state.section.getTitle();
        int iconRes = DrawableIds.i_curricula_2;

        titleView.setText(title);
        titleView.setTypeface(SchooxUtils.typeface, Typeface.BOLD);
        iconView.setImageDrawable(ContextCompat.getDrawable(context, iconRes));
    }

    @Override
    public void onMoreClick(CourseSection section) {
        // The callback from newInstance is tried first. When it is null, the parent fragment and
        // then the activity are checked, and if neither implements ActionListener the tap does
        // nothing.
        ActionListener target = callback;
        if (target == null && getParentFragment() instanceof ActionListener) {
            target = (ActionListener) getParentFragment();
        } else if (target == null && getActivity() instanceof ActionListener) {
            target = (ActionListener) getActivity();
        }
        if (target != null) target.onAction();
    }

    @Override
    public void onCurriculumClick(CourseCard curriculum) {
        // The card screen receives the course id, the academy id from the state, the card photo
        // and available set to true.
        Intent intent = new Intent(getActivity(), Activity_CurriculumCard.class);
        intent.putExtra("id", curriculum.getCourseId());
        intent.putExtra("academyId", state.academyId);
        intent.putExtra("available", true);
        intent.putExtra("image", curriculum.getPhoto());
        startActivity(intent);
    }

    public interface ActionListener {
        void onAction();
    }

    private class SpacingDecoration extends RecyclerView.ItemDecoration {

        /**
         * Gap in pixels, already converted from dp by the caller.
         */
        private final int spacing;

        private SpacingDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Only the right edge is padded, so every item, the last one included, gets the gap
            // after it.
            outRect.right = spacing;
        }
    }

    /**
     * Carries the academy, user and section through both the argument bundle and the saved-state
     * bundle.
     */
    public static class CurriculaState implements Serializable {
        final long academyId;
        final long userId;
        final CourseSection section;

        public CurriculaState(long academyId, long userId, CourseSection section) {
            this.academyId = academyId;
            this.userId = userId;
            this.section = section;
        }
    }
}
