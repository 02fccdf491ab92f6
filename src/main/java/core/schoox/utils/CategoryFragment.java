/*
 * A screen fragment that records the selected content block and library category it receives
 * through the ContentCategoryFragment.CategoryListener callbacks. On the first resume of its life
 * it calls refreshCategories, which finds the ContentCategoryFragment by tag and passes it the
 * selection. When getDialogTitle returns non-empty text, it also asks that fragment to load a
 * section and shows the categories button of a CategoryHostActivity. Subclasses override
 * getDialogTitle, shouldShowActionButton and the data-load hooks; the default empty title hides
 * the button. It also shows child dialogs under a tag.
 */
package core.schoox.utils;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import java.util.List;

import core.schoox.CategoryHostActivity;
import core.schoox.R;
import core.schoox.content_library.Category;
import core.schoox.content_library.ContentCategoryFragment;
import core.schoox.content_library.ContentItem;

/**
 * Base fragment that keeps the selected block and category across recreation and pushes them into
 * the ContentCategoryFragment.
 */
public class CategoryFragment extends Fragment implements ContentCategoryFragment.CategoryListener {

    private ContentItem categoryBlock;
    private Category libraryCategory;

    /**
     * Set after the first refresh and saved with the instance state, so a recreated fragment does
     * not load the section again.
     */
    private boolean initialized;

    public ContentItem getCategoryBlock() {
        return categoryBlock;
    }

    /**
     * Returns the id of the selected library category, or 0 when none is selected; in that case
     * the null access is caught.
     */
    public int getCategoryCount() {
        int count = 0;
        try {
            count = getLibraryCategory().getId();
        } catch (NullPointerException ignored) {
        }
        return count;
    }

    public Category getLibraryCategory() {
        return libraryCategory;
    }

    /**
     * Default empty title; with it, updateCategories hides the categories button and never loads a
     * section.
     */
    public String getDialogTitle() {
        return "";
    }

    /**
     * Hooks that a screen overrides to act before and after it loads its data.
     */
    protected void onBeforeDataLoad() {
    }

    protected void onAfterDataLoad() {
    }

    /**
     * The screen's name in analytics events.
     */
    public String getScreenName() {
        return getClass().getSimpleName();
    }

    public SchooxActivity getSchooxActivity() {
        return (SchooxActivity) getActivity();
    }

    /**
     * Dismisses the child dialog shown under this tag; does nothing when no fragment has that tag.
     */
    public void dismissChildDialog(String tag) {
        Fragment fragment = getChildFragmentManager().findFragmentByTag(tag);
        DialogFragment dialogFragment = (DialogFragment) fragment;
        if (fragment != null) dialogFragment.dismiss();
    }

    /**
     * Only records the new selection; it reaches the category fragment the next time
     * updateCategories runs.
     */
    @Override
    public void onBlockCategoryChanged(ContentItem categoryBlock, Category libraryCategory, int hiddenCategoryCount) {
        this.categoryBlock = categoryBlock;
        this.libraryCategory = libraryCategory;
    }

    @SuppressLint("WrongConstant")
    protected void refreshCategories() {
        updateCategories(true);
    }

    @SuppressLint("WrongConstant")
    protected void updateCategories(boolean refresh) {
        // Only a top-level fragment drives the category UI; a nested fragment returns at once.
        if (getParentFragment() != null) return;
        ImageButton imageButton = null;
        if (getActivity() instanceof CategoryHostActivity) {
            imageButton = getActivity().findViewById(R.id.categoriesButton);
            // The button is shown first and hidden again later when there is no title or the
            // lookup fails; if no ContentCategoryFragment exists, the method returns with the
            // button still visible.
            imageButton.setVisibility(View.VISIBLE);
            imageButton.setImageDrawable(SchooxUtils.getTextIcon());
        }
        try {
            ContentCategoryFragment contentFragment = (ContentCategoryFragment) getFragmentManager().findFragmentByTag(ContentCategoryFragment.TAG);
            if (contentFragment == null) return;
            contentFragment.setSelectedBlock(categoryBlock);
            contentFragment.setSelectedCategory(libraryCategory);
            if (!TextUtils.isEmpty(getDialogTitle())) {
                // With refresh false, only the selection and the button are synced and the section
                // is not reloaded.
                if (refresh) {
                    contentFragment.loadSection(getDialogTitle(), shouldShowActionButton(), this);
                }

                if (imageButton != null) {
                    imageButton.setVisibility(View.VISIBLE);
                    imageButton.setImageDrawable(SchooxUtils.getTextIcon());
                }
            } else {
                if (imageButton != null) imageButton.setVisibility(View.GONE);
            }
        } catch (ClassCastException | NullPointerException e) {
            // Reached when the fragment under the tag is not a ContentCategoryFragment or the
            // fragment manager is null; the error is logged and the button hidden.
            SchooxUtils.logError(e);
            if (imageButton != null) imageButton.setVisibility(View.GONE);
        }
    }



    public boolean shouldShowActionButton() {
        return false;
    }


    public void setCategoryBlock(ContentItem categoryBlock) {
        this.categoryBlock = categoryBlock;
    }

    @Override
    public void onBlocksUpdated(List<ContentItem> blocks) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the state written by onSaveInstanceState; with no saved state, both selections
        // stay null and initialized stays false.
        if (savedInstanceState != null) {
            categoryBlock = (ContentItem) savedInstanceState.getSerializable("categoryBlock");
            libraryCategory = (Category) savedInstanceState.getSerializable("libraryCategory");
            initialized = savedInstanceState.getBoolean("categoriesInitialized");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes once per fragment life, even across recreation, because the flag is saved and
        // restored.
        if (!initialized) {
            refreshCategories();
            initialized = true;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        bundle.putSerializable("categoryBlock", categoryBlock);
        bundle.putSerializable("libraryCategory", libraryCategory);
        bundle.putBoolean("categoriesInitialized", initialized);
        super.onSaveInstanceState(bundle);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    public void setLibraryCategory(Category libraryCategory) {
        this.libraryCategory = libraryCategory;
    }

    public void showDialog(AppCompatDialogFragment dialog) {
        // Uses the current time in milliseconds as the tag; use showDialogWithTag when the dialog
        // must later be found by dismissChildDialog.
        showDialogWithTag(dialog, String.valueOf(System.currentTimeMillis()));
    }

    public void showDialogWithTag(AppCompatDialogFragment dialog, String tag) {
        dialog.show(getChildFragmentManager(), tag);
    }
}
