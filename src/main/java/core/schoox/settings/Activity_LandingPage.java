/*
 * Lists the application's academies in a grid under a "Change Landing Page" title, with the column
 * count and spacing derived from the screen width. LandingPageAdapter receives the academies, the
 * application and the activity. GridSpacingDecoration adds the same gap around each cell.
 */
package core.schoox.settings;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxActivity;
import core.schoox.utils.SchooxUtils;

public class Activity_LandingPage extends SchooxActivity {
    RecyclerView recyclerView;
    Application_Schoox app;
    private Activity_LandingPage activity;
    private int spanCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        app = (Application_Schoox) getApplication();
        setContentView(LayoutIds.activityLandingPage);

        setToolbarTitle(SchooxUtils.translate("Change Landing Page"));

        recyclerView = (RecyclerView) findViewById(ViewIds.landingPageList);
        // Columns are the number of whole 150 dp slots across the screen. For example, 1080 px at
        // 3 px per dp gives 1080 / 450 = 2. The layout manager below repeats the same division.
        spanCount = (SchooxUtils.getScreenWidth(activity) / SchooxUtils.dpToPxForContext(activity, 150));
        SchooxUtils.logDebug(spanCount + "spans");
        recyclerView.setLayoutManager(new GridLayoutManager(activity, SchooxUtils.getScreenWidth(activity) / SchooxUtils.dpToPxForContext(activity, 150)));
        LandingPageAdapter adapter = new LandingPageAdapter(app.getAcademies(), app, activity);
        recyclerView.setAdapter(adapter);
        // The width left after spanCount cells of 148 dp is split in three. With the numbers
        // above, (1080 - 2 * 444) / 3 = 64 px, used as the left padding and as every gap in the
        // decoration.
        int space = (SchooxUtils.getScreenWidth(this) - spanCount * SchooxUtils.dpToPxForContext(this, 148)) / 3;
        recyclerView.setPadding(space, 0, 0, 0);
        recyclerView.addItemDecoration(new GridSpacingDecoration(space, space));

    }


    private class GridSpacingDecoration extends RecyclerView.ItemDecoration {

        private final int topSpacing;
        private final int rightSpacing;

        GridSpacingDecoration(int topSpacing, int rightSpacing) {
            this.topSpacing = topSpacing;
            this.rightSpacing = rightSpacing;
        }


        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                                   RecyclerView.State state) {
            // only the first row gets top spacing
            if (parent.getChildAdapterPosition(view) < spanCount) {
                outRect.top = topSpacing;
            }
            // Every cell gets bottom and right spacing, so rows are separated by one spacing value
            // and the left edge comes from the list's padding.
            outRect.bottom = topSpacing;
            outRect.right = rightSpacing;
        }
    }


}
