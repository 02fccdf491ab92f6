/*
 * Shows a knowledge score group as a radar or pie chart with a tappable legend list below it.
 * onCreate takes the ScoreGroup from the launch extras or the saved state under KEY_PROFILE.
 * setupViews then sets the titles and creates the legend adapter, and only after that loadChart
 * picks the chart by the group's name and fills both chart and legend. Tapping a legend row calls
 * onColorSelected, which highlights the chart entry at the same index.
 */
package core.schoox.profile;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.charts.RadarChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.data.RadarData;
import com.github.mikephil.charting.data.RadarDataSet;
import com.github.mikephil.charting.data.RadarEntry;

import core.schoox.ColorIds;
import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.utils.SchooxUtils;
import core.schoox.utils.ColorPalette;
import core.schoox.utils.SchooxActivity;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Registers itself as the legend adapter's listener so legend taps reach onColorSelected.
 */
public class Activity_KnowledgeChart extends SchooxActivity
        implements ColorPickerAdapter.ColorListener {

    /**
     * Zero-score entries are skipped, so the legend colour index only advances for shown entries.
     * createPieData skips zero entries the same way, so legend colours and indexes match the
     * slices. Scores print with up to two decimals, for example 12.5
     * becomes "12.5%".
     */
    public static List<LegendItem> buildPieLegend(ScoreGroup profile) {
        List<LegendItem> legendItems = new ArrayList<>();
        DecimalFormat decimalFormat = new DecimalFormat("#.##");
        int i = 0;
        for (ScoreEntry e : profile.getEntries()) {
            // Only an exact zero is dropped; negative scores stay in the legend.
            if (e.getScore() == 0)
                continue;

            legendItems.add(new LegendItem(ColorPalette.PALETTE_COLORS[i++],
                    e.getLabel(), decimalFormat.format(e.getScore()) + "%"));
        }
        return legendItems;
    }

    /**
     * Builds one pie dataset in which each non-zero score becomes a slice sized by the score as a
     * float and labelled with the entry label. Values are not drawn on the slices, since the
     * legend list and the centre text show them; selection shift 10 moves a tapped slice outward,
     * and slice space 0 leaves no gaps.
     */
    private PieData createPieData(
            List<ScoreEntry> scoreGroups) {
        int i = 0;
        ArrayList<PieEntry> entries = new ArrayList<>();
        List<Integer> colors = new ArrayList<>();
        // Each non-zero entry takes the palette colour at its shown position, matching the pie legend order.
        for (ScoreEntry e : scoreGroups) {
            if (e.getScore() == 0)
                continue;
            entries.add(new PieEntry((float)  e.getScore(), e.getLabel()));
            colors.add(ColorPalette.PALETTE_COLORS[i++]);
        }

        PieDataSet dataSet = new PieDataSet(entries, "");

        dataSet.setColors(colors);
        dataSet.setDrawIcons(false);
        dataSet.setSliceSpace(0);
        dataSet.setSelectionShift(10);

        PieData data =
                new PieData(dataSet);

        data.setDrawValues(false);

        return data;
    }

    /**
     * Lists every entry, zero counts included, because the radar gives each entry an axis, so the
     * colour index equals the entry index. A count of 5 reads "5 Points".
     */
    public static List<LegendItem> buildRadarLegend(ScoreGroup profile) {
        List<LegendItem> legendItems = new ArrayList<>();
        int i = 0;
        for (ScoreEntry e : profile.getEntries()) {
            legendItems.add(new LegendItem(ColorPalette.PALETTE_COLORS[i++],
                    e.getLabel(), e.getCount() + " Points"));
        }
        return legendItems;
    }

    /**
     * Builds a single radar dataset with one point per entry, in list order, valued by its count,
     * with the entry attached as the point's data. The list index becomes the point's x value,
     * which the x axis formatter in setupRadarChart maps back to a label.
     */
    private RadarData createRadarData(
            List<ScoreEntry> scoreGroups) {
        List<RadarEntry> entries = new ArrayList<RadarEntry>();

        for (int i = 0; i < scoreGroups.size(); i++) {
            ScoreEntry e = scoreGroups.get(i);

            entries.add(new RadarEntry(e.getCount(), e));
        }

        // Line, fill and highlight circle share one grey, and fill alpha 180 of 255 leaves the
        // fill partly see-through.
        int color = Color.rgb(103, 110, 129);

        RadarDataSet set1 = new RadarDataSet(
                entries, "");
        set1.setColor(color);
        set1.setFillColor(color);
        set1.setDrawFilled(true);
        set1.setFillAlpha(180);
        set1.setLineWidth(2F);
        set1.setDrawHighlightCircleEnabled(true);
        set1.setHighlightCircleFillColor(color);
        set1.setDrawHighlightIndicators(false);

        List<com.github.mikephil.charting.interfaces.datasets.IRadarDataSet> sets = new ArrayList<>();
        sets.add(set1);

        RadarData data =
                new RadarData(sets);
        data.setValueTextSize(8f);
        data.setDrawValues(false);
        data.setValueTextColor(Color.BLACK);

        return data;
    }

    /**
     * Bundle key for the ScoreGroup, used both for the launch extra and for the saved state.
     */
    public static String KEY_PROFILE = "knowledgeProfile";

    private ScoreGroup chartData;

    private TextView titleView;
    private TextView subtitleView;
    private RadarChart radarChart;
    private PieChart pieChart;

    private RecyclerView legendList;
    private ColorPickerAdapter legendAdapter;

    /**
     * Hides both charts first so that only the one chosen by the group name shows. profileGraph
     * gets the radar and the other three names a pie, with courseStructure alone drawn without a
     * hole. An unknown name leaves both charts hidden and the legend empty.
     */
    private void loadChart() {

        pieChart.setVisibility(View.GONE);
        radarChart.setVisibility(View.GONE);

        switch (chartData.getName()) {
            case "profileGraph":
                setupRadarChart(chartData.getEntries());
                break;
            case "socialGraph":
                setupPieChart(chartData.getEntries(), false);
                break;
            case "courseStructure":
                setupPieChart(chartData.getEntries(), true);
                break;
            case "learningFocus":
                setupPieChart(chartData.getEntries(), false);
                break;
        }
    }

    /**
     * The chart's own legend is turned off because the legend list takes its place. With
     * doughnutOnly false the pie has a hole whose centre text shows the tapped slice; with true it
     * is a full pie with no centre text.
     */
    private void setupPieChart(List<ScoreEntry> entries,
                               boolean doughnutOnly) {
        pieChart.setVisibility(View.VISIBLE);

        pieChart.setBackgroundColor(Color.TRANSPARENT);
        pieChart.setRotationEnabled(false);

        pieChart.getLegend().setEnabled(false);

        pieChart.setHighlightPerTapEnabled(true);
        pieChart.getDescription().setEnabled(false);
        pieChart.animateY(800, com.github.mikephil.charting.animation.Easing.EasingOption.EaseInOutQuad);
        pieChart.setDrawSliceText(false);
        pieChart.setTransparentCircleAlpha(0);
        pieChart.setCenterTextSize(18);

        if (!doughnutOnly) {
            pieChart.setDrawHoleEnabled(true);
            pieChart.setDrawCenterText(true);

            pieChart.setOnChartValueSelectedListener(new com.github.mikephil.charting.listener.OnChartValueSelectedListener() {
                @Override
                public void onValueSelected(Entry entry, com.github.mikephil.charting.highlight.Highlight h) {
                    // The centre text shows the slice value with up to two decimals, so 33.333
                    // becomes "33.33%", in that slice's colour, found through its index in the
                    // dataset.
                    DecimalFormat decimalFormat = new DecimalFormat("#.##");
                    pieChart.setCenterText(decimalFormat.format(entry.getY()) + "%");

                    int index = pieChart
                            .getData()
                            .getDataSet().getEntryIndex((PieEntry) entry);
                    pieChart.setCenterTextColor(pieChart
                            .getData().getDataSet().getColor(index));
                }

                @Override
                public void onNothingSelected() {

                }
            });
        } else {
            pieChart.setDrawHoleEnabled(false);
            pieChart.setDrawCenterText(false);
        }

        pieChart.setData(createPieData(entries));
        pieChart.invalidate();

        // The legend is rebuilt from chartData and not from the entries argument; loadChart passes
        // chartData's own entries, so both describe the same list.
        legendAdapter.setItems(buildPieLegend(chartData));
        legendAdapter.notifyDataSetChanged();
    }

    /**
     * Setup the Radar Layout
     */
    private void setupRadarChart(List<ScoreEntry> values) {
        radarChart.setVisibility(View.VISIBLE);

        radarChart.setBackgroundColor(Color.TRANSPARENT);
        radarChart.setRotationEnabled(false);

        radarChart.getDescription().setEnabled(false);

        ChartMarkerView mv = new ChartMarkerView(this,
                LayoutIds.chartMarker);
        mv.setChartView(radarChart); // For bounds control
        radarChart.setMarker(mv); // Set the marker to the chart

        radarChart.setWebLineWidth(1f);
        radarChart.setWebColor(Color.LTGRAY);
        radarChart.setWebLineWidthInner(1f);
        radarChart.setWebColorInner(Color.LTGRAY);
        radarChart.setWebAlpha(100);

        radarChart.getLegend().setEnabled(false);

        radarChart.setHighlightPerTapEnabled(true);

        radarChart.animateXY(800, 800,
                com.github.mikephil.charting.animation.Easing.EasingOption.EaseInOutQuad,
                com.github.mikephil.charting.animation.Easing.EasingOption.EaseInOutQuad);

        // Radar x values are entry indexes, so a value of 2.0 shows the label of the third entry.
        com.github.mikephil.charting.components.XAxis xAxis = radarChart.getXAxis();
        xAxis.setValueFormatter(new com.github.mikephil.charting.formatter.IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, com.github.mikephil.charting.components.AxisBase axis) {
                return values.get((int) value).getLabel();
            }
        });
        xAxis.setTextColor(Color.BLACK);

        com.github.mikephil.charting.components.YAxis yAxis = radarChart.getYAxis();
        // Y labels drop the fraction, so 3.7 shows as "3", and the topmost label is hidden.
        yAxis.setValueFormatter(new com.github.mikephil.charting.formatter.IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, com.github.mikephil.charting.components.AxisBase axis) {
                return String.valueOf((int) value);
            }
        });
        yAxis.setDrawTopYLabelEntry(false);

        radarChart.setData(createRadarData(values));
        radarChart.invalidate();

        legendAdapter.setItems(buildRadarLegend(chartData));
        legendAdapter.notifyDataSetChanged();
    }

    private void setupViews() {
        String title = "";
        String subtitle = "";
        // Only learningFocus gets a subtitle; the other names leave it empty, and an unknown name
        // leaves both texts empty.
        switch (chartData.getName()) {
            case "profileGraph":
                title = SchooxUtils.translate("Profile Graph");
                break;
            case "socialGraph":
                title = SchooxUtils.translate("Social Graph");
                break;
            case "courseStructure":
                title = "Course subjects and structure";
                break;
            case "learningFocus":
                title = SchooxUtils.translate("Learning Focus");
                subtitle = SchooxUtils.translate("How well you have focused on subject areas");
                break;
        }

        this.titleView.setText(title);
        this.subtitleView.setText(subtitle);

        // The adapter must exist before loadChart runs, because both chart setups fill it.
        this.legendAdapter = new ColorPickerAdapter();
        this.legendAdapter.setListener(this);

        this.legendList.setAdapter(legendAdapter);

        // Setup Layout Manager
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        this.legendList.setLayoutManager(layoutManager);

        // Setup Divider
        Context context = getApplicationContext();
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(context,
                layoutManager.getOrientation());
        Drawable drawable = ContextCompat.getDrawable(context, DrawableIds.legendDivider);
        // The divider drawable is tinted with the divider colour before it is set on the
        // decoration.
        DrawableCompat.setTint(drawable, ContextCompat.getColor(context, ColorIds.dividerColor));
        dividerItemDecoration.setDrawable(drawable);
        this.legendList.addItemDecoration(dividerItemDecoration);
    }

    /**
     * Reads the group from the bundle that onCreate passes, either launch extras or saved state;
     * the bundle must not be null.
     */
    private void restoreState(Bundle savedInstanceState) {
        this.chartData = (ScoreGroup) savedInstanceState
                .getSerializable(KEY_PROFILE);
    }

    /**
     * position is the legend row index and is used as the x of an entry in dataset 0. For the
     * radar it matches directly. For pies it matches because the legend and the slices skip the
     * same zero scores.
     */
    @Override
    public void onColorSelected(int position) {
        switch (chartData.getName()) {
            case "profileGraph":
                radarChart.highlightValue(position, 0);
                break;
            case "socialGraph":
            case "courseStructure":
            case "learningFocus":
                pieChart.highlightValue(position, 0);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(LayoutIds.activityKnowledgeChart);
        // Launch extras and saved state share KEY_PROFILE, so one restoreState call serves both.
        Bundle state = savedInstanceState == null ? getIntent().getExtras()
                : savedInstanceState;

        restoreState(state);

        this.titleView = (TextView) findViewById(ViewIds.titleText);
        this.subtitleView = (TextView) findViewById(ViewIds.subtitleText);
        this.radarChart = (RadarChart) findViewById(ViewIds.radarChart);
        this.pieChart = (PieChart) findViewById(ViewIds.pieChart);
        this.legendList = (RecyclerView) findViewById(ViewIds.legendList);

        setToolbarTitle(SchooxUtils.translate("Knowledge Profile"));

        setupViews();
        loadChart();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saves the group under the key it was read from, so recreation goes through restoreState
        // unchanged.
        outState.putSerializable(KEY_PROFILE, this.chartData);
    }

}
