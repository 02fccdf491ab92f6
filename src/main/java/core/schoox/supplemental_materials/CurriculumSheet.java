/*
 * Presents FilterOption entries in a bottom sheet and reports the chosen one to an
 * ItemSelectListener before dismissing itself. The options and the selected id are read back from
 * the arguments in onCreateView, and a CurriculumAdapter is built with the sheet itself as the
 * click listener.
 */
package core.schoox.supplemental_materials;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import core.schoox.LayoutIds;
import core.schoox.ViewIds;

import java.util.ArrayList;

public class CurriculumSheet extends BottomSheetDialogFragment implements CurriculumAdapter.OnCurriculumClickListener
{
    private RecyclerView recyclerView;
    
    private ItemSelectListener selectListener;
    private ArrayList<FilterOption> items;
    private String selectedId;
    
    /**
     * The system uses this constructor when it recreates the sheet; it sets neither a listener nor
     * arguments.
     */
    public CurriculumSheet()
    {
    }
    
    /**
     * The options and the selected id travel in the arguments, so a sheet recreated by the system
     * keeps them; the listener is only a field, so a recreated sheet takes the parent fragment.
     */
    CurriculumSheet(ItemSelectListener selectListener, ArrayList<FilterOption> items, String selectedId)
    {
        this.selectListener = selectListener;
        Bundle args = new Bundle();
        args.putSerializable("items", items);
        args.putString("selectedId", selectedId);
        setArguments(args);
    }
    
    /**
     * Looks up the list view from the inflated sheet layout.
     */
    private void bindViews(View view)
    {
        recyclerView    = (RecyclerView) view.findViewById(ViewIds.curriculumList);
    }
    
    @Override
    public void onItemClick(FilterOption curriculum)
    {
        // The selection is reported before dismiss, so the listener sees it while the sheet is
        // still attached.
        selectListener.onItemSelected(curriculum);
        dismiss();
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(LayoutIds.curriculumBottomSheet, container, false);
        bindViews(view);
        // Requires arguments, which only the three-argument constructor sets.
        items = (ArrayList<FilterOption>) getArguments().getSerializable("items");
        selectedId = getArguments().getString("selectedId");
        // The parent fragment is used only when no listener was passed, as happens after
        // recreation.
        if (selectListener == null && getParentFragment() instanceof ItemSelectListener)
            selectListener = (ItemSelectListener) getParentFragment();
        
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        // The sheet is its own click target, so every tap goes through onItemClick.
        CurriculumAdapter curriculumAdapter = new CurriculumAdapter(this, items, selectedId);
        recyclerView.setAdapter(curriculumAdapter);
        
        return view;
    }
    
    /**
     * Implemented by whoever shows the sheet, or by its parent fragment after recreation.
     */
    public interface ItemSelectListener 
    {
        void onItemSelected(FilterOption filterOption);
    }
}
