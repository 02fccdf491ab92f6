/*
 * Shows the academy's enabled "my learning" lists (courses, curricula, events, external courses)
 * as pages of a view pager with swiping disabled. onCreate builds the ordered feature keys, and
 * onCreateView creates the adapter that turns each key into a list fragment. Dialog title,
 * action-button visibility and category changes are delegated to the fragment at currentPosition.
 * Scrolling copies the page's category block and library category into this fragment.
 * selectFeature switches pages directly once the pager exists; before that, it stores the index in
 * pendingPosition for onCreateView to apply.
 */
package core.schoox;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import core.schoox.content_library.Category;
import core.schoox.content_library.ContentItem;
import core.schoox.courses.CourseListFragment;
import core.schoox.courses2.CurriculaFragment;
import core.schoox.events2.EventsFragment;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.CategoryFragment;
import core.schoox.utils.NonSwipeViewPager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

public class MyLearningPagerFragment extends CategoryFragment {

    private NonSwipeViewPager viewPager;
    /**
     * The same list instance is handed to the adapter, so the order built in onCreate is the page
     * order.
     */
    private List<String> featureKeys;
    private Academy academy;
    /**
     * Updated only in onPageSelected and starts at 0.
     */
    private int currentPosition;
    private FeaturePagerAdapter pagerAdapter;
    /**
     * A value of -1 means nothing is pending. The initial 0 makes onCreateView open the first page
     * unless selectFeature ran earlier.
     */
    private int pendingPosition = 0;

    public static MyLearningPagerFragment newInstance(Academy academy, String visibleFeature) {
        MyLearningPagerFragment myLearningFragment = new MyLearningPagerFragment();
        Bundle args = new Bundle();
        args.putSerializable("academy", academy);
        args.putString("visibleFeature", visibleFeature);

        myLearningFragment.setArguments(args);
        return myLearningFragment;
    }


    @Override
    public String getDialogTitle() {
        // instantiateItem returns the fragment already held for that position or creates one
        // through the adapter. viewPager must already exist, so this works only after
        // onCreateView.
        CategoryFragment categoryFragment = (CategoryFragment) viewPager.getAdapter().instantiateItem(viewPager, currentPosition);
        return categoryFragment.getDialogTitle();

    }

    @Override
    public boolean shouldShowActionButton() {
        CategoryFragment categoryFragment = (CategoryFragment) viewPager.getAdapter().instantiateItem(viewPager, currentPosition);
        return categoryFragment.shouldShowActionButton();

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        academy = (Academy) getArguments().getSerializable("academy");
        String visibleFeature = getArguments().getString("visibleFeature");

        featureKeys = new ArrayList<>();
        // Before any swap, the order is courses, curricula, events, external courses, limited to
        // what the academy enables. If none is enabled the list is empty and the pager has no
        // pages.
        if (academy.getHasMyTrainingCourses()) {
            featureKeys.add("myCourses");
        }
        if (academy.getHasMyTrainingCurricula()) {
            featureKeys.add("myCurricula");
        }
        if (academy.getHasMyTrainingEvents()) {
            featureKeys.add("myEvents");
        }
        if (academy.getHasMyTrainingExternalCourses()) {
            featureKeys.add("myExternalCourses");
        }
        // Moves the requested feature to page 0. indexOf gives -1 if visibleFeature isn't enabled
        // or is null, and then no page is moved. Page 0 is also displaced,
        // e.g. [courses, curricula, events] with "myEvents" becomes [events, curricula, courses].
        int visibleIndex = featureKeys.indexOf(visibleFeature);
        if (visibleIndex > -1) {
            Collections.swap(featureKeys, 0, visibleIndex);
        }


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.myLearningPager, null);

        viewPager = view.findViewById(ViewIds.viewPager);
        viewPager.setSwipeDisabled(true);
        // With at most four pages, a limit of 3 on each side keeps every page alive from any
        // position; from page 0, for example, pages 1 to 3 are all within reach.
        viewPager.setOffscreenPageLimit(3);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // The fragment is looked up through the map filled by instantiateItem, keyed by
                // the feature at this position. Its category state then becomes this fragment's
                // state and the categories are refreshed.
                CategoryFragment scrolledFragment = pagerAdapter.fragmentsByFeature.get(pagerAdapter.featureKeys.get(position));
                setCategoryBlock(scrolledFragment.getCategoryBlock());
                setLibraryCategory(scrolledFragment.getLibraryCategory());
                refreshCategories();
            }

            @Override
            public void onPageSelected(int position) {
                MyLearningPagerFragment.this.currentPosition = position;
            }


            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        pagerAdapter = new FeaturePagerAdapter(getChildFragmentManager(), featureKeys);

        viewPager.setAdapter(pagerAdapter);
        // This applies a selection made by selectFeature before the view existed. It is skipped
        // when the feature was not found (-1) or was already applied directly.
        if (pendingPosition > -1) {
            viewPager.setCurrentItem(pendingPosition);
        }
        return view;
    }

    @Override
    public void onBlockCategoryChanged(ContentItem contentItem, Category category, int academyId) {
        super.onBlockCategoryChanged(contentItem, category, academyId);
        // super runs first, then the change is forwarded to the page currently shown.
        CategoryFragment categoryFragment = (CategoryFragment) viewPager.getAdapter().instantiateItem(viewPager, currentPosition);
        categoryFragment.onBlockCategoryChanged(contentItem, category, academyId);
    }

    /**
     * If the pager is ready, it jumps without animation, ignores unknown features and clears any
     * pending value. Otherwise it stores the index for later. For example, with keys [myCourses,
     * myEvents], calling it with "myEvents" before the view exists sets pendingPosition to 1.
     */
    public void selectFeature(String myLearningFeature) {


        if (viewPager != null && pagerAdapter != null && pagerAdapter.featureKeys != null && !pagerAdapter.featureKeys.isEmpty()) {
            int featureIndex = featureKeys.indexOf(myLearningFeature);
            if (featureIndex > -1) {
                viewPager.setCurrentItem(featureIndex, false);
            }
            pendingPosition = -1;
        } else {
            pendingPosition = featureKeys.indexOf(myLearningFeature);

        }
    }


    /**
     * getItem builds a page fragment for a key, and instantiateItem records every fragment it
     * returns by key so onPageScrolled can reach it. Entries are replaced but not removed here.
     */
    public static class FeaturePagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {


        private final List<String> featureKeys;
        private LinkedHashMap<String, CategoryFragment> fragmentsByFeature = new LinkedHashMap<>();

        public FeaturePagerAdapter(FragmentManager fm, List<String> featureKeys) {
            super(fm);
            this.featureKeys = featureKeys;
        }

        @Override
        public int getCount() {
            return featureKeys.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // super returns a restored or a new fragment, and the cast requires every page to be a
            // CategoryFragment.
            CategoryFragment fragment = (CategoryFragment) super.instantiateItem(container, position);
            fragmentsByFeature.put(featureKeys.get(position), fragment);
            return fragment;
        }

        @Override
        public Fragment getItem(int position) {

            Fragment fragment = null;
            // The academy comes from the application singleton, not from the fragment's argument.
            // Only the four keys added in onCreate are handled. myExternalCourses uses the same
            // course list as myCourses, but with 4 in place of 2 in its ListState.
            Academy academy = Application_Schoox.getInstance().getAcademy();
            long userId = Application_Schoox.getInstance().getMemberId();
            String featureKey = featureKeys.get(position);
            switch (featureKey) {
                case "myCourses":
                    fragment = CourseListFragment.newInstance(new CourseListFragment.ListState(academy, userId, 2));
                    break;
                case "myCurricula":
                    fragment = CurriculaFragment.newInstance(new CurriculaFragment.ListState(academy, userId, 2));
                    break;
                case "myEvents":
                    fragment = EventsFragment.newInstance(new EventsFragment.SearchState(academy, userId, 2));
                    break;
                case "myExternalCourses":
                    fragment = CourseListFragment.newInstance(new CourseListFragment.ListState(academy, userId, 4));
                    break;
            }
            return fragment;
        }
    }
}
