/*
 * Shows a searchable list of categories passed in through the arguments bundle, with the first one
 * preselected when there is more than one. SearchableItemAdapter handles filtering and selection
 * and calls back into this fragment. The fragment forwards each selection or deselection, as name
 * and id, to the CategorySelectListener. Every change in the search field reapplies the filter,
 * and when the adapter reports an empty result the empty-state view appears and the listener
 * learns the list is hidden.
 */
package core.schoox.content_library;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.utils.SchooxUtils;

import java.util.ArrayList;

public class CategoryListFragment extends Fragment implements SearchableItemAdapter.PickerListener {
    private SearchableItemAdapter categoryAdapter;
    private LinearLayout emptyState;
    private TextView searchInput;
    private CategorySelectListener listener;

    /**
     * The categories go through the arguments bundle and so must be Serializable. The listener is
     * set directly on the instance instead, and each callback checks it for null.
     */
    public static CategoryListFragment newInstance(ArrayList<Category> categories, CategorySelectListener listener) {
        Bundle args = new Bundle();
        args.putSerializable("categories", categories);
        CategoryListFragment categoryListFragment = new CategoryListFragment();
        categoryListFragment.setArguments(args);
        categoryListFragment.listener = listener;
        return categoryListFragment;
    }

    @Override
    public void onItemDeselected(Category item) {
        if (listener != null) {
            listener.onCategorySelected(false, item.getName(), item.getId());
        }
    }

    @Override
    public void onEmptyStateChanged(boolean isEmpty) {
        // The flag is inverted for the listener: an empty filtered list is reported as the
        // category list not being visible.
        emptyState.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        if (listener != null) {
            listener.onCategoryListVisibilityChanged(!isEmpty);
        }
    }

    @Override
    public void onItemSelected(Category item) {
        if (listener != null) {
            listener.onCategorySelected(true, item.getName(), item.getId());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.fragment_category_list, null);
        RecyclerView recyclerView = view.findViewById(ViewIds.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Reads back the list stored by newInstance; the cast relies on it having been put in as
        // an ArrayList<Category>.
        ArrayList<Category> allCategories = (ArrayList<Category>) getArguments().getSerializable("categories");
        ArrayList<Category> selectedCategories = new ArrayList<>();
        // With two or more categories the first starts selected, so three categories preselect
        // index 0; a single category starts with nothing selected.
        if (allCategories.size() > 1) {
            selectedCategories.add(allCategories.get(0));
        }
        categoryAdapter = new SearchableItemAdapter(getActivity(), allCategories, selectedCategories, this, true);
        recyclerView.setAdapter(categoryAdapter);


        emptyState = view.findViewById(ViewIds.empty_state);

        ((TextView) view.findViewById(ViewIds.empty_text)).setText(SchooxUtils.translate("No category to show"));
        searchInput = view.findViewById(ViewIds.search_input);
        searchInput.setHint(SchooxUtils.translate("Search"));
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Reads the field's whole current text and refilters on every change, deletions
                // included.
                if (categoryAdapter != null)
                    categoryAdapter.applyFilter(searchInput.getText().toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        return view;
    }

    protected interface CategorySelectListener {
        void onCategoryListVisibilityChanged(boolean visible);

        void onCategorySelected(boolean selected, String categoryName, int categoryId);
    }
}
