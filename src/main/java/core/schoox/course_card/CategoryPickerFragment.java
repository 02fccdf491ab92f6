/*
 * Shows a list of course categories and reports the picked one to a CategoryChoiceListener.
 * newInstance packs the categories, the create flag and the course being edited into the
 * arguments, and onCreateView reads them back. onCreateView then hands the list and any
 * preselected item to a SkillAssessmentAdapter, which calls back onSkillSelected on a tap. When
 * editing, the course's current category is preselected and reported to the listener at once,
 * before any tap.
 */
package core.schoox.course_card;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.skillsManualAssessment.ItemSpinnerAdapter;
import core.schoox.utils.SchooxUtils;

import java.util.ArrayList;

public class CategoryPickerFragment extends Fragment implements SkillAssessmentAdapter.SkillSelectListener {

    ItemSpinnerAdapter.SpinnerItem selectedCategory;
    private ArrayList<ItemSpinnerAdapter.SpinnerItem> categories;
    private CourseInfo editCourse;
    private boolean isCreate;

    private CategoryChoiceListener listener;
    private RecyclerView categoriesRecycler;


    public static CategoryPickerFragment newInstance(boolean isCreate, ArrayList<ItemSpinnerAdapter.SpinnerItem> categories, CourseInfo editCourse,
                                                     CategoryChoiceListener callback) {
        Bundle args = new Bundle();

        args.putSerializable("categories", categories);
        args.putBoolean("isCreate", isCreate);
        args.putSerializable("editCourse", editCourse);

        CategoryPickerFragment fragment = new CategoryPickerFragment();
        fragment.setArguments(args);
        // The listener is stored on the instance, not in the arguments, so a fragment the system
        // recreates from its arguments has no listener, and its selections reach nobody.
        fragment.listener = callback;
        return fragment;
    }

    @Override
    public void onSkillSelected(ItemSpinnerAdapter.SpinnerItem category) {
        SchooxUtils.logDebug("onCategorySelected");
        if (listener != null) {
            // Every tap is reported with refreshData set to true.
            listener.onCategoryChosen(true, category);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(LayoutIds.fragmentCategoryList, null);
        categoriesRecycler = (RecyclerView) rootView.findViewById(ViewIds.recyclerView);
        categoriesRecycler.setLayoutManager(new LinearLayoutManager(getContext()));

        // Arguments are read again on every view creation, and selectedCategory is reset first so
        // a create-mode view never keeps an earlier selection.
        categories = (ArrayList<ItemSpinnerAdapter.SpinnerItem>) getArguments().getSerializable("categories");
        isCreate = getArguments().getBoolean("isCreate");
        selectedCategory = null;
        if (!isCreate) {
            editCourse = (CourseInfo) getArguments().getSerializable("editCourse");
            // The id is matched as decimal text together with the course's category name, e.g.
            // category 12 becomes "12".
            String category = Integer.toString(editCourse.getCategoryId());
            // The lookup relies on SpinnerItem equality; if no item matches, nothing is
            // preselected.
            int selectedIndex = categories.indexOf(new ItemSpinnerAdapter.SpinnerItem(category, editCourse.getCategoryName(), true));
            if (selectedIndex >= 0) {
                selectedCategory = categories.get(selectedIndex);
                if (listener != null) {
                    listener.onCategoryChosen(true, selectedCategory);
                }
            }
        }

        // selectedCategory may be null here, in create mode or when no item matched.
        categoriesRecycler.setAdapter(new SkillAssessmentAdapter(getActivity(), categories, selectedCategory, CategoryPickerFragment.this));

        return rootView;
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Adds nothing to the saved state; the categories and the course come back from the
        // arguments instead.
        super.onSaveInstanceState(outState);
    }

    /**
     * category_id carries the whole chosen SpinnerItem, not just an id.
     */
    protected interface CategoryChoiceListener {
        void onCategoryChosen(boolean refreshData, ItemSpinnerAdapter.SpinnerItem category_id);
    }
}
