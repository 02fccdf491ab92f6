package core.schoox.skillsUserPerformance;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.data.LineData;
import com.squareup.picasso.Picasso;

import core.schoox.ColorIds;
import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.ApiClient;
import core.schoox.utils.SchooxActivity;
import core.schoox.utils.SchooxUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_UserPerformanceStats extends SchooxActivity{

    private ProgressBar progressBar;
    private TextView nameView;
    private ImageView photoView;

    private TextView timelineTitleView;
    private TextView subtitleView;
    private TextView scoreView;
    private LineChart chart;
    private TextView dateHeader;
    private TextView rankingHeader;
    private TextView rankingValueView;
    private TextView percentView;
    private RelativeLayout detailsLayout;

    private ChartData timeline;
    private PerformanceItem performanceInfo;
    private String mode;
    private AcademyMember academyMember;

    public static class AcademyMember implements Serializable {
        public final long memberId;
        public final String memberName;
        public final String photoUrl;

        public AcademyMember(long id, String name, String url) {
            memberId = id;
            memberName = name;
            photoUrl = url;
        }
    }

    private class TimelineLoader extends AsyncTask<String, String, String> {

        private final int acadId;
        private final long userId;
        private final int jobId;
        private final int skillId;
        private final String action;

        TimelineLoader(int acadId, long userId,PerformanceItem item) {

            this.acadId = acadId;
            this.userId = userId;

            if (item.isJob){
                jobId = item.id;
                skillId = 0;
                action = "getUserJobTimeline";
            }else{
                jobId = 0;
                skillId = item.id;
                action = "getUserSkillTimeline";
            }
        }

        @Override
        protected String doInBackground(String... strings) {

            String url = SchooxUtils.mobileApiUrl + "/talentManagement/ajax/reports.php?action=" + action + "&acadId="+ acadId+"&userId="+userId+"&jobId="+jobId+"&skillId="+skillId;

            String response = ApiClient.INSTANCE.executeGet(Activity_UserPerformanceStats.this.getApplicationContext(), url,true);

            SchooxUtils.logDebug(response);

            return response;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);

            try {
                ChartData pd = ChartData.fromJson(new JSONObject(response));
                Activity_UserPerformanceStats.this.showTimeline(pd);
            } catch (JSONException e) {
                SchooxUtils.showNetworkError(Activity_UserPerformanceStats.this);
            }
            progressBar.setVisibility(View.GONE);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    private void loadTimeline(){

        Application_Schoox myApplication = ((Application_Schoox) getApplicationContext());
        new TimelineLoader(myApplication.getAcademy().getId(),academyMember.memberId,performanceInfo).execute();

    }

    private void initViews(){
        progressBar = findViewById(ViewIds.progress_bar);
        nameView = findViewById(ViewIds.member_name);
        photoView = findViewById(ViewIds.member_photo);

        timelineTitleView = findViewById(ViewIds.timeline_title);
        subtitleView = findViewById(ViewIds.timeline_subtitle);
        scoreView = findViewById(ViewIds.timeline_score);
        chart = findViewById(ViewIds.line_chart);

        dateHeader = findViewById(ViewIds.date_label);
        dateHeader.setText(SchooxUtils.translate("Date"));
        rankingValueView = findViewById(ViewIds.date_value);
        rankingHeader = findViewById(ViewIds.ranking_label);
        rankingHeader.setText(SchooxUtils.translate("Ranking"));
        percentView = findViewById(ViewIds.ranking_value);

        detailsLayout = findViewById(ViewIds.details_layout);

    }

    private void renderChart(PerformanceItem performanceInfo){

        timelineTitleView.setText(SchooxUtils.translate("Performance Timeline"));
        subtitleView.setText(performanceInfo.name);

        final Locale locale = getResources().getConfiguration().locale;

        if (performanceInfo.isRatingType){
            scoreView.setText(performanceInfo.score +"%");
        }else{
            scoreView.setText(String.valueOf(performanceInfo.score));
        }

        com.github.mikephil.charting.components.Description description = new com.github.mikephil.charting.components.Description();
        description.setText("");
        chart.setXAxisRenderer(new RotatedLabelXAxisRenderer(chart.getViewPortHandler(), chart.getXAxis(), chart.getTransformer(YAxis.AxisDependency.LEFT)));
        chart.setDescription(description);
        chart.setDrawGridBackground(false);
        chart.setDrawBorders(false);
        chart.getLegend().setEnabled(false);
        chart.setHighlightPerTapEnabled(true);
        chart.setHighlightPerDragEnabled(true);
        chart.setPinchZoom(false);
        chart.setDoubleTapToZoomEnabled(false);
        chart.setScaleYEnabled(false);

        YAxis yAxis = chart.getAxisLeft();
        chart.getAxisRight().setEnabled(false);
        yAxis.setEnabled(true);
        yAxis.setDrawAxisLine(false);

        XAxis xAxis = chart.getXAxis();
        xAxis.setDrawGridLines(false);
        yAxis.setAxisMinimum(-25f);//so that the low limit will be displaced outside the chart

        yAxis.setAxisMaximum(100f);
        yAxis.setLabelCount(6, true);
        yAxis.setValueFormatter(new com.github.mikephil.charting.formatter.IAxisValueFormatter() {//hide the label of the padding value below zero
            @Override
            public String getFormattedValue(float value, com.github.mikephil.charting.components.AxisBase aAxis) {
                if (value == -25f) return "";
                return String.format(locale, "%.0f", value) + "%";
            }
        });

        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setLabelRotationAngle(-35f);
        xAxis.setTextSize(10f);
        xAxis.setLabelCount(6);
        xAxis.setAxisMinimum(-1f);//so that the left limit will be displaced outside the chart

        if (timeline!=null && timeline.categories!=null && !timeline.categories.isEmpty()){
            xAxis.setValueFormatter(new com.github.mikephil.charting.formatter.IAxisValueFormatter() {
                @Override
                public String getFormattedValue(float value, com.github.mikephil.charting.components.AxisBase aAxis) {
                    if (value == -1 || value == chart.getLineData().getXMax()){//this is so that the left and right labels will be empty
                        return "";
                    }

                    String ret = timeline.categories.get((int)value);

                    ret = ret.replaceFirst(" ","\n");

                    if(value == chart.getLineData().getXMax()-1){
                        ret = ret + "\u0003";
                    }

                    return ret;
                }
            });
        }

        com.github.mikephil.charting.components.MarkerImage marker = new com.github.mikephil.charting.components.MarkerImage(Activity_UserPerformanceStats.this, DrawableIds.chart_marker);
        marker.setSize(new com.github.mikephil.charting.utils.FSize(40, 40));
        marker.setOffset(-20, -20);

        chart.setMarker(marker);

        chart.setOnChartValueSelectedListener(new com.github.mikephil.charting.listener.OnChartValueSelectedListener() {

            @Override
            public void onValueSelected(Entry e, com.github.mikephil.charting.highlight.Highlight h) {
                detailsLayout.setVisibility(View.VISIBLE);

                if (!timeline.categories.isEmpty()){
                    rankingValueView.setText(timeline.categories.get((int)e.getX()));
                }
                percentView.setText(String.format(locale,"%.2f",e.getY())+"%");
            }

            @Override
            public void onNothingSelected() {
            }
        });

    }

    private void showMemberHeader(AcademyMember member){
        nameView.setText(member.memberName);
        Picasso.get().load(member.photoUrl).placeholder(DrawableIds.default_avatar).error(DrawableIds.default_avatar).into(photoView);
    }

    private LineData buildChartData(ChartData chartData){

        List<com.github.mikephil.charting.interfaces.datasets.ILineDataSet> dataSets = new ArrayList<>();
        List<Entry> values = new ArrayList<>();

        for (int i = 0; i < chartData.values.size(); i++) {
            values.add(new Entry(i, Float.parseFloat(String.valueOf(chartData.values.get(i)))));
        }

        LineDataSet set1 = new LineDataSet(values, "");

        set1.setColor(ContextCompat.getColor(this, ColorIds.chart_line_color));

        set1.setDrawValues(false);

        //circles
        set1.setDrawCircles(true);
        set1.setCircleColor(ContextCompat.getColor(this, ColorIds.chart_line_color));
        set1.setDrawCircleHole(false);
        set1.setCircleRadius(4f);
        set1.setLineWidth(3f);
        set1.setHighLightColor(ContextCompat.getColor(this, android.R.color.transparent));

        dataSets.add(set1); // add the datasets

        return new LineData(dataSets);
    }

    private void showTimeline(ChartData chartData){
        timeline = chartData;
        renderChart(performanceInfo);

        LineData data = buildChartData(timeline);
        chart.setData(data);
        chart.notifyDataSetChanged();
        chart.invalidate();

        chart.getXAxis().setAxisMaximum(data.getXMax());

        chart.setVisibleXRangeMaximum(6f);//number of elements we want to see

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_user_performance_stats);

        initViews();
        academyMember = (AcademyMember) getIntent().getExtras().getSerializable("academyMember");
        timeline = (ChartData) getIntent().getExtras().getSerializable("userPerformanceTimeline");
        performanceInfo = (PerformanceItem) getIntent().getExtras().getSerializable("performanceInfo");
        mode = getIntent().getExtras().getString("mode");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return false;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        academyMember = (AcademyMember) savedInstanceState.getSerializable("academyMember");
        timeline = (ChartData) savedInstanceState.getSerializable("userPerformanceTimeline");
        performanceInfo = (PerformanceItem) savedInstanceState.getSerializable("performanceInfo");
        mode = savedInstanceState.getString("mode");
    }

    @Override
    protected void onResume() {
        super.onResume();

        setScreenTitle(SchooxUtils.translate("User's Performance"));

        showMemberHeader(academyMember);
        renderChart(performanceInfo);

        if (timeline == null){
            loadTimeline();
        }else{
            showTimeline(timeline);
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("academyMember", academyMember);
        outState.putSerializable("userPerformanceTimeline", timeline);
        outState.putSerializable("performanceInfo",performanceInfo);
        outState.putString("mode",mode);

        super.onSaveInstanceState(outState);
    }
}
