/*
 * Renders poll results as a list with one row per Question. Open-ended questions get a card
 * holding a nested AnswerListAdapter of their text answers; every other question gets a horizontal
 * bar chart of answer percentages with a colour legend. Both row kinds show only a notice when
 * isShowAnswers is false. Each card adapter created during binding is recorded in cardAdapters, so
 * moveAnswer can forward a removal to all of them. The removal listener and reviewMode are passed
 * through untouched to those card adapters.
 */
package core.schoox.polls;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.utils.SchooxUtils;
import core.schoox.utils.ColorPalette;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class PollResultsAdapter extends RecyclerView.Adapter<PollResultsAdapter.BaseViewHolder> {
    /**
     * Each entry is one row; its position gives the shown number (position + 1), and the list size
     * gives the out-of total.
     */
    private List<Question> results;
    private boolean reviewMode;
    private Context context;
    /**
     * Receives an answer-list adapter on each bind of an open-ended question that has answers,
     * appended in bind order, so moveAnswer can reach every one of them.
     */
    private ArrayList<AnswerListAdapter> cardAdapters = new ArrayList<>();
    /**
     * Passed unchanged to every AnswerListAdapter along with reviewMode.
     */
    private AnswerListAdapter.OnAnswerRemoveListener listener;

    // View types
    private static final int CHART_BAR = 0;
    /**
     * onCreateViewHolder treats any type other than CHART_BAR as a card.
     */
    private static final int CARD_VIEW = 1;

    //view holder for card views
    class QuestionViewHolder extends BaseViewHolder {
        TextView questionText, title, participantsLabel, participantsCount, outOfLabel, questionNumber, totalCount, noAnswersText;
        RecyclerView optionsList;
        RelativeLayout container;
        /**
         * Looks up the card views once and sets the labels that never change. noAnswersText gets
         * its wording at bind time instead, because it differs between hidden results and empty
         * results.
         */
        public QuestionViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(ViewIds.answersTitle);
            optionsList = (RecyclerView) itemView.findViewById(ViewIds.answersList);
            questionText = (TextView) itemView.findViewById(ViewIds.questionText);
            questionText.setTypeface(SchooxUtils.typeface);
            participantsLabel = (TextView) itemView.findViewById(ViewIds.participantsLabel);
            participantsLabel.setTypeface(SchooxUtils.typeface);
            participantsLabel.setText("- "+ SchooxUtils.translate("Participants:"));
            participantsCount = (TextView) itemView.findViewById(ViewIds.participantsCount);
            participantsCount.setTypeface(SchooxUtils.typeface);
            totalCount = (TextView) itemView.findViewById(ViewIds.totalCount);
            totalCount.setTypeface(SchooxUtils.typeface);
            outOfLabel = (TextView) itemView.findViewById(ViewIds.outOfLabel);
            outOfLabel.setTypeface(SchooxUtils.typeface);
            outOfLabel.setText(" "+ SchooxUtils.translate("out of")+" ");
            questionNumber = (TextView) itemView.findViewById(ViewIds.questionNumber);
            questionNumber.setTypeface(SchooxUtils.typeface);
            container = (RelativeLayout) itemView.findViewById(ViewIds.answersContainer);
            noAnswersText = (TextView) itemView.findViewById(ViewIds.noAnswersText);
            noAnswersText.setTypeface(SchooxUtils.typeface);
        }
    }

    //view holder for bar chart results
    class ChartViewHolder extends BaseViewHolder {

        TextView answersTitle, percentageTitle, participantsLabel, participantsCount, outOfLabel, questionText, questionNumber, totalCount, noAnswersText;
        HorizontalBarChart barChart;
        RecyclerView optionsList;
        RelativeLayout container;

        /**
         * Here optionsList is the colour legend, not an answer list. noAnswersText gets its fixed
         * wording now, since chart rows show it only when results are hidden.
         */
        ChartViewHolder(View itemView) {
            super(itemView);
            barChart = (HorizontalBarChart) itemView.findViewById(ViewIds.barChart);
            answersTitle = (TextView) itemView.findViewById(ViewIds.answersTitle);
            answersTitle.setTypeface(SchooxUtils.typeface);
            answersTitle.setText(SchooxUtils.translate("Answers"));
            percentageTitle = (TextView) itemView.findViewById(ViewIds.percentageTitle);
            percentageTitle.setTypeface(SchooxUtils.typeface);
            percentageTitle.setText(SchooxUtils.translate("Percentage")+" (%)");
            participantsLabel = (TextView) itemView.findViewById(ViewIds.participantsLabel);
            participantsLabel.setTypeface(SchooxUtils.typeface);
            participantsLabel.setText("- "+ SchooxUtils.translate("Participants:"));
            participantsCount = (TextView) itemView.findViewById(ViewIds.participantsCount);
            participantsCount.setTypeface(SchooxUtils.typeface);
            questionText = (TextView) itemView.findViewById(ViewIds.questionText);
            questionText.setTypeface(SchooxUtils.typeface);
            questionNumber = (TextView) itemView.findViewById(ViewIds.questionNumber);
            questionNumber.setTypeface(SchooxUtils.typeface);
            totalCount = (TextView) itemView.findViewById(ViewIds.totalCount);
            totalCount.setTypeface(SchooxUtils.typeface);
            outOfLabel = (TextView) itemView.findViewById(ViewIds.outOfLabel);
            outOfLabel.setTypeface(SchooxUtils.typeface);
            outOfLabel.setText(" "+ SchooxUtils.translate("out of")+" ");
            optionsList = (RecyclerView) itemView.findViewById(ViewIds.legendList);
            noAnswersText = (TextView) itemView.findViewById(ViewIds.noAnswersText);
            noAnswersText.setText(SchooxUtils.translate("No answers available"));
            container = (RelativeLayout) itemView.findViewById(ViewIds.chartContainer);
        }
    }

    /**
     * Builds one data set per answer, each holding a single bar at x = i, so every bar gets its
     * own colour and name; answers at 50, 30 and 20 percent give bars at x 0, 1 and 2.
     * getPercentage must hold a numeric string or parseFloat throws, and the palette needs at
     * least as many colours as there are answers.
     */
    private BarData buildChartData(int questionPosition) {
        ArrayList barSet = new ArrayList<>();
        for (int i = 0; i < results.get(questionPosition).getAnswers().size(); i++) {
            BarEntry barEntry = new BarEntry(i, Float.parseFloat(((Answer) results.get(questionPosition).getAnswers().get(i)).getPercentage()));
            com.github.mikephil.charting.data.BarLineScatterCandleBubbleDataSet<BarEntry> barSingle = new BarDataSet(Arrays.asList(barEntry), ((Answer) results.get(questionPosition).getAnswers().get(i)).getName());
            barSingle.setColor(ColorPalette.colors[i]);
            barSet.add(barSingle);
        }
        BarData data = new BarData(barSet);
        data.setValueFormatter(new IValueFormatter(){

            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                // Zero-height bars get no label. Others show up to two decimals, so 33.333 reads
                // "33.33 %" and 50.0 reads "50 %".
                if (value == 0)
                    return "";
                else
                    return new DecimalFormat("#.##").format(value) + " %";
            }
        });
        data.setValueTextColor(Color.BLACK);
        data.setValueTextSize(9f);
        // With bars one unit apart, a width of 0.9 leaves a 0.1 gap between neighbours.
        data.setBarWidth(0.9f);
        return data;
    }

    PollResultsAdapter(List<Question> results,boolean reviewMode, Context context,AnswerListAdapter.OnAnswerRemoveListener listener) {
        this.results = results;
        this.context = context;
        this.reviewMode = reviewMode;
        this.listener = listener;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view type from getItemViewType picks the layout and holder; onBindViewHolder later
        // casts the holder back using the same type.
        switch (viewType) {
            case CHART_BAR: {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(LayoutIds.pollChartResultItem, parent, false);
                return new ChartViewHolder(view);
            }
            default: {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(LayoutIds.pollCardResultItem, parent, false);
                return new QuestionViewHolder(view);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Open-ended questions list their answers in a card; all others are charted.
        if (results.get(position).isOpenEnded()) {
            return CARD_VIEW;
        }
        else
            return CHART_BAR;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // The type is recomputed from the same question, so each cast below matches the holder
        // created for this position.
        int type = getItemViewType(position);

        switch (type) {
            case CHART_BAR:
                ChartViewHolder chartHolder = (ChartViewHolder) holder;
                // The question number, title and totals are set for this question in both cases.
                SchooxUtils.setFormattedText(chartHolder.questionText,results.get(position).getTitle());
                chartHolder.questionNumber.setText(String.valueOf(position+1));
                chartHolder.totalCount.setText(String.valueOf(results.size()));
                // Results are hidden for this question, so only the no-answers text is shown.
                if (!results.get(position).isShowAnswers()) {
                    chartHolder.noAnswersText.setVisibility(View.VISIBLE);
                    chartHolder.container.setVisibility(View.GONE);
                    chartHolder.participantsCount.setVisibility(View.GONE);
                    chartHolder.participantsLabel.setVisibility(View.GONE);
                }
                else {
                    // Both value axes are pinned to 0 to 100 so bars read as percentages on one
                    // scale whatever the largest answer is. Touch is off, so the chart cannot be
                    // zoomed or dragged.
                    chartHolder.barChart.setData(buildChartData(position));
                    chartHolder.barChart.getDescription().setEnabled(false);
                    chartHolder.barChart.getLegend().setEnabled(false);
                    chartHolder.barChart.animateXY(1200, 1200);
                    chartHolder.barChart.setPinchZoom(false);
                    chartHolder.barChart.setDrawGridBackground(false);
                    chartHolder.barChart.setFitBars(true);
                    chartHolder.barChart.setDrawBorders(false);
                    chartHolder.barChart.setExtraBottomOffset(20f);
                    chartHolder.barChart.getAxisRight().setDrawAxisLine(true);
                    chartHolder.barChart.getAxisRight().setAxisMinimum(0);
                    chartHolder.barChart.getAxisRight().setAxisMaximum(100f);
                    chartHolder.barChart.getAxisRight().setLabelCount(10);
                    chartHolder.barChart.getXAxis().setDrawLabels(false);
                    chartHolder.barChart.getXAxis().setDrawAxisLine(false);
                    chartHolder.barChart.getXAxis().setDrawGridLines(false);
                    chartHolder.barChart.getAxisLeft().setDrawLabels(false);
                    chartHolder.barChart.getAxisLeft().setDrawAxisLine(false);
                    chartHolder.barChart.getAxisLeft().setAxisMinimum(0);
                    chartHolder.barChart.getAxisLeft().setAxisMaximum(100f);
                    chartHolder.barChart.getAxisLeft().setDrawGridLines(false);
                    chartHolder.barChart.setDrawValueAboveBar(true);
                    chartHolder.barChart.setTouchEnabled(false);
                    chartHolder.barChart.invalidate();

                    chartHolder.participantsCount.setVisibility(View.VISIBLE);
                    chartHolder.participantsLabel.setVisibility(View.VISIBLE);
                    // The count comes from the first answer's participant figure. An empty answer
                    // list shows 0 instead of calling get(0).
                    chartHolder.participantsCount.setText(results.get(position).getAnswers().isEmpty()?"0":String.valueOf(((Answer) results.get(position).getAnswers().get(0)).getParticipants()));

                    // The legend is built from the same answer list the bars came from and is laid
                    // out horizontally.
                    ColorLegendAdapter adapter = new ColorLegendAdapter(results.get(position).getAnswers(), context);
                    LinearLayoutManager mLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
                    chartHolder.optionsList.setLayoutManager(mLayoutManager);
                    chartHolder.optionsList.setAdapter(adapter);
                    chartHolder.optionsList.setNestedScrollingEnabled(false);
                    // Visibility is set in both branches because holders are recycled; otherwise a
                    // row last bound to a hidden question would keep its chart hidden.
                    chartHolder.noAnswersText.setVisibility(View.GONE);
                    chartHolder.container.setVisibility(View.VISIBLE);
                }
                break;
            default:
                QuestionViewHolder qHolder = (QuestionViewHolder) holder;
                qHolder.questionNumber.setText(String.valueOf(position+1));
                qHolder.totalCount.setText(String.valueOf(results.size()));
                SchooxUtils.setFormattedText(qHolder.questionText,results.get(position).getTitle());
                if (results.get(position).isShowAnswers()) {
                    // While results are shown, the notice reads "Not answered yet"; it becomes
                    // visible only when the answer list is empty.
                    qHolder.noAnswersText.setText(SchooxUtils.translate("Not answered yet"));
                    if (!results.get(position).getAnswers().isEmpty()) {
                        qHolder.optionsList.setVisibility(View.VISIBLE);
                        qHolder.noAnswersText.setVisibility(View.GONE);
                        // A new adapter is made on every bind and recorded for moveAnswer, and the
                        // most recently recorded one is attached to this row.
                        cardAdapters.add(new AnswerListAdapter(results.get(position).getQuestionId(), results.get(position).getAnswers(), reviewMode,listener));
                        LinearLayoutManager mLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
                        qHolder.optionsList.setLayoutManager(mLayoutManager);
                        qHolder.optionsList.setAdapter(cardAdapters.get(cardAdapters.size()-1));
                        qHolder.optionsList.setNestedScrollingEnabled(false);
                        qHolder.participantsCount.setVisibility(View.VISIBLE);
                        qHolder.participantsLabel.setVisibility(View.VISIBLE);
                        // Card rows count participants as the number of answers, whereas chart
                        // rows read the figure from the first answer.
                        qHolder.participantsCount.setText(String.valueOf(results.get(position).getAnswers().size()));
                    }
                    else {
                        qHolder.optionsList.setVisibility(View.GONE);
                        qHolder.participantsCount.setVisibility(View.VISIBLE);
                        qHolder.participantsLabel.setVisibility(View.VISIBLE);
                        qHolder.participantsCount.setText(String.valueOf(0));
                        qHolder.noAnswersText.setVisibility(View.VISIBLE);
                    }
                    qHolder.questionNumber.setText(String.valueOf(position+1));
                    qHolder.totalCount.setText(String.valueOf(results.size()));
                }
                else {
                    // Hidden results show only the notice, with no answer list and no participant
                    // count.
                    qHolder.noAnswersText.setText(SchooxUtils.translate("No answers available"));
                    qHolder.optionsList.setVisibility(View.GONE);
                    qHolder.noAnswersText.setVisibility(View.VISIBLE);
                    qHolder.participantsCount.setVisibility(View.GONE);
                    qHolder.participantsLabel.setVisibility(View.GONE);
                }
                break;
        }
    }

    /**
     * Calls removeAnswer with the same arguments on each recorded card adapter and refreshes all
     * rows after each call. AnswerListAdapter decides what each call does with the question index.
     */
    public void moveAnswer(int questionIndex, int position) {
        for (AnswerListAdapter adapter : cardAdapters) {
            adapter.removeAnswer(questionIndex, position) ;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return results.size();
    }

    /**
     * Common holder type that lets one adapter return both chart holders and card holders.
     */
    public class BaseViewHolder extends RecyclerView.ViewHolder {

        public BaseViewHolder(View itemView) {
            super(itemView);
        }
    }
}
