/*
 * Chart marker that writes the highlighted entry's Y value into its markerValue label, then lets
 * the base MarkerView refresh itself.
 */
package core.schoox.profile;

import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.data.Entry;

public class ChartMarkerView extends com.github.mikephil.charting.components.MarkerView{

    private TextView valueLabel;

    public ChartMarkerView(Context context, int layoutResource) {
        super(context, layoutResource);
        valueLabel = findViewById(core.schoox.ViewIds.markerValue);
    }

    @Override
    public void refreshContent(Entry e, com.github.mikephil.charting.highlight.Highlight highlight) {
        // The int cast truncates, so 7.9 shows as 7.
        valueLabel.setText(String.valueOf((int) e.getY()));
        super.refreshContent(e, highlight);
    }
}
