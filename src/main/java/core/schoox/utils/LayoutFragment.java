/*
 * Fragment whose whole view is one fixed layout, inflated on each view creation and kept in a
 * field.
 */
package core.schoox.utils;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import core.schoox.LayoutIds;

public class LayoutFragment extends Fragment {

    private View layoutView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Passing false leaves attaching the view to the fragment framework, which adds the
        // returned view itself.
        layoutView = inflater.inflate(LayoutIds.fragmentContent, container, false);

        return layoutView;
    }

}
