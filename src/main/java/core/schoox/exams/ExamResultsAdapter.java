/*
 * Turns one graded question (resultModel) into RecyclerView rows that compare the user's response
 * with the correct options, with per-option feedback and attachment links. getItemViewType picks a
 * row layout from the first entry's getRowType (summary or header) and from resultModel.getPoints,
 * which acts here as the question kind. onCreateViewHolder inflates the matching holder and
 * onBindViewHolder sends each position to one bind method. Most binders read the option at that
 * position from getAnswers and the shared response from getResponse, cast to the type that
 * question kind uses. Attachment taps go through two shared listeners that read a URL from the
 * tapped view's tag and forward it to the OnAnswerActionListener.
 */
package core.schoox.exams;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.ColorIds;
import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.utils.SchooxUtils;

import java.util.List;

public class ExamResultsAdapter extends RecyclerView.Adapter<ExamResultsAdapter.BaseViewHolder> {

    // region Fields
    private Context context;
    /**
     * Source of every row: getAnswers gives one entry per row, including a leading summary or
     * header entry when present. getResponse gives the user's answer, and getPoints gives the
     * question kind that decides both the view type and how a row is bound.
     */
    private BaseQuestion resultModel;
    /**
     * May be null; both click listeners check it before forwarding, so in that case taps do
     * nothing.
     */
    private OnAnswerActionListener callback;

    /**
     * Used only by bindAnswerOptionRow, where it carries the current row's "no attempt" state from
     * the answer-text step into the loop that decides whether wrong-answer feedback is shown.
     */
    private boolean hasNoAttempt = false;

    /**
     * One instance serves every row and reads the URL from the tag at tap time. Each binder that
     * sets this listener also sets the tag to the current item's URL; without that, a reused row
     * would forward the previous item's link.
     */
    private View.OnClickListener previewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String videoUrl = (String) v.getTag();
            // An untagged view gives null here, and the tap is ignored.
            if (callback != null && videoUrl != null) {
                callback.onPreviewClick(videoUrl);
            }
        }
    };

    /**
     * Same tag-driven pattern as previewClickListener, but for image attachments; bindResultRow
     * and bindAttachment attach it in their image branch.
     */
    private View.OnClickListener downloadClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String imageUrl = (String) v.getTag();
            if (callback != null && imageUrl != null) {
                callback.onDownloadClick(imageUrl);
            }
        }
    };
    // endregion

    // region Callback Interface
    public interface OnAnswerActionListener {
        /**
         * Receives the video URL of a tapped video attachment; the call comes from a click
         * handler, so it runs on the UI thread.
         */
        void onPreviewClick(String videoUrl);

        /**
         * Receives the image URL of a tapped image attachment.
         */
        void onDownloadClick(String imageUrl);
    }
    // endregion

    // region Constructor
    public ExamResultsAdapter(Context context, BaseQuestion resultModel,
                              OnAnswerActionListener callback) {
        // resultModel is stored by reference, so later changes to its answers or response appear
        // on the next bind.
        this.context = context;
        this.resultModel = resultModel;
        this.callback = callback;
    }
    // endregion

    // region Private Helpers

    /**
     * Joins a list of strings with ", " separator.
     */
    private String joinList(List<String> values) {
        // Each value is prefixed with ", " and the first separator is then stripped: ["a", "b"]
        // builds ", a, b" and returns "a, b", while ["", "b"] builds ", , b" and returns ", b". An
        // empty list returns "". replaceFirst takes a regex, and ", " matches itself literally.
        String result = "";
        for (String value : values) {
            result += ", " + value;
        }
        return result.replaceFirst(", ", "");
    }

    /**
     * Binds the feedback text for a MediaOption (result-type) item view.
     */
    private void bindFeedbackResult(MediaOption item, ResultViewHolder holder) {
        // The translated label is wrapped in bold tags and put before the feedback. INVISIBLE
        // rather than GONE keeps the row height the same whether or not feedback exists. The
        // caller sets the text color before this runs.
        if (item.getFeedback() != null && !item.getFeedback().isEmpty()) {
            String label = "<b>" + SchooxUtils.translate("Feedback") + "</b>: ";
            String fullText = label + item.getFeedback();
            SchooxUtils.setHtmlTextLinked(holder.feedbackText, fullText);
            holder.feedbackText.setVisibility(View.VISIBLE);
        } else {
            holder.feedbackText.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Binds the feedback text for a ChoiceOption (score-type) item view.
     */
    private void bindFeedbackScore(ChoiceOption item, ScoreViewHolder holder) {
        // Works like bindFeedbackResult, except the text first goes through
        // SchooxUtils.highlightText with the label and feedback, and the string form of that
        // result is what gets set. The caller sets the color beforehand.
        if (item.getFeedback() != null && !item.getFeedback().isEmpty()) {
            String label = "<b>" + SchooxUtils.translate("Feedback") + "</b>: ";
            String fullText = label + item.getFeedback();
            CharSequence highlightedText = SchooxUtils.highlightText(label, item.getFeedback(), fullText);
            SchooxUtils.setHtmlTextLinked(holder.feedbackText, highlightedText.toString());
            holder.feedbackText.setVisibility(View.VISIBLE);
        } else {
            holder.feedbackText.setVisibility(View.INVISIBLE);
        }
    }
    // endregion

    // region Private Binder Methods

    /**
     * Binds type-4 (text/fill-in) result rows: shows user's entered text and correct values.
     */
    private void bindAnswerOptionRow(BaseViewHolder holder, int position) {
        // Fill-in rows: row position p holds the accepted values for entry p - 1 of the user's
        // selections, because position 0 holds the leading header or summary entry. For example,
        // position 1 reads getSelections()[0].
        TextListOption currentItem = (TextListOption) resultModel.getAnswers().get(position);
        MultiSelectResponse userResponse = (MultiSelectResponse) resultModel.getResponse();
        AnswerOptionViewHolder viewHolder = (AnswerOptionViewHolder) holder;

        hasNoAttempt = false;
        if (userResponse != null) {
            String[] userAnswer = userResponse.getSelections();
            // An empty string in that slot means the blank was left empty, and it is shown as "No
            // attempt" just like a missing response.
            if (!"".equalsIgnoreCase(userAnswer[position - 1])) {
                SchooxUtils.setHtmlTextLinked(viewHolder.answerText,
                        userResponse.getSelections()[position - 1]);
            } else {
                viewHolder.answerText.setText(SchooxUtils.translate("No attempt"));
                // hasNoAttempt is an adapter field, reset at the start of each row's bind, so it
                // only hides wrong-answer feedback on this row.
                hasNoAttempt = true;
            }
        } else {
            viewHolder.answerText.setText(SchooxUtils.translate("No attempt"));
            hasNoAttempt = true;
        }

        // Compares the user's text with each accepted value using exact, case-sensitive equals. A
        // match switches to the correct layout and breaks, while each non-match rewrites the wrong
        // layout. With values ["cat", "dog"] and input "dog", the first pass shows wrong and the
        // second overwrites it with correct. If nothing matches, the wrong layout from the last
        // pass stays, listing every accepted value.
        for (String value : currentItem.getValues()) {
            if (userResponse != null && userResponse.getSelections()[position - 1].equals(value)) {
                // Correct answer
                viewHolder.checkIcon.setVisibility(View.VISIBLE);
                // The accepted values are hidden because the user's own text already equals one of
                // them.
                viewHolder.correctText.setVisibility(View.INVISIBLE);

                if (currentItem.getFeedback() != null && !currentItem.getFeedback().isEmpty()) {
                    viewHolder.feedbackText.setTextColor(
                            ContextCompat.getColor(context, ColorIds.correctAnswer));
                    String label = "<b>" + SchooxUtils.translate("Feedback") + "</b>: ";
                    String fullText = label + currentItem.getFeedback();
                    SchooxUtils.setHtmlTextLinked(viewHolder.feedbackText, fullText);
                    viewHolder.feedbackText.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.feedbackText.setVisibility(View.INVISIBLE);
                }
                break;
            } else {
                // Wrong answer
                viewHolder.checkIcon.setVisibility(View.INVISIBLE);
                viewHolder.correctText.setVisibility(View.VISIBLE);
                // The full list of accepted values is shown joined, e.g. "cat, dog".
                SchooxUtils.setHtmlTextLinked(viewHolder.correctText,
                        joinList(currentItem.getValues()));

                // Wrong-answer feedback appears only when the user actually typed something; an
                // empty or missing answer hides it even when feedback exists.
                if (currentItem.getFeedback() != null && !currentItem.getFeedback().isEmpty()
                        && !hasNoAttempt) {
                    viewHolder.feedbackText.setTextColor(
                            ContextCompat.getColor(context, ColorIds.wrongAnswer));
                    String label = "<b>" + SchooxUtils.translate("Feedback") + "</b>: ";
                    String fullText = label + currentItem.getFeedback();
                    SchooxUtils.setHtmlTextLinked(viewHolder.feedbackText, fullText);
                    viewHolder.feedbackText.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.feedbackText.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Binds type-5 (media-answer) result rows: shows user answer and correct answer
     * with image/video attachments.
     */
    private void bindResultRow(BaseViewHolder holder, int position) {
        // Media-answer rows: each row is one option, and
        // response.getSelectedIndices().get(position) holds the index of the option the user
        // placed in this slot. Position 0 can be a media row (see getItemViewType), so the index
        // is used directly, without the -1 offset the other binders apply.
        MediaOption item = (MediaOption) resultModel.getAnswers().get(position);
        ResultViewHolder viewHolder = (ResultViewHolder) holder;

        // The headings are set on every bind, along with the typeface for the title and feedback
        // views.
        viewHolder.yourAnswerText.setText(SchooxUtils.translate("Your Answer"));
        viewHolder.correctTitle.setText(SchooxUtils.translate("Correct"));
        viewHolder.yourAnswerLabel.setTypeface(SchooxUtils.typeface);
        viewHolder.feedbackText.setTypeface(SchooxUtils.typeface);

        // Handle attachments (image takes priority over video)
        if (item.getImageUrl() != null && !item.getImageUrl().isEmpty()) {
            viewHolder.attachmentContainer.setVisibility(View.VISIBLE);
            Drawable attachIcon = ContextCompat.getDrawable(context, DrawableIds.imageAttachment);
            viewHolder.attachmentIcon.setImageDrawable(attachIcon);
            viewHolder.attachmentContainer.setOnClickListener(downloadClickListener);
            viewHolder.attachmentContainer.setTag(item.getImageUrl());
        } else if (item.getVideoUrl() != null && !item.getVideoUrl().isEmpty()) {
            Drawable attachIcon = ContextCompat.getDrawable(context, DrawableIds.videoAttachment);
            viewHolder.attachmentIcon.setImageDrawable(attachIcon);
            viewHolder.attachmentContainer.setOnClickListener(previewClickListener);
            viewHolder.attachmentContainer.setTag(item.getVideoUrl());
            viewHolder.attachmentContainer.setVisibility(View.VISIBLE);
        } else {
            viewHolder.attachmentContainer.setVisibility(View.GONE);
        }

        // Letter label (A, B, C, ...)
        int charCode = 65 + position;
        // Position 0 is 'A' (65) and position 25 is 'Z' (90). From position 26 the character would
        // pass 'Z', so the label is hidden, though its text is still set.
        if (charCode < 91) {
            viewHolder.questionLabel.setVisibility(View.VISIBLE);
        } else {
            viewHolder.questionLabel.setVisibility(View.INVISIBLE);
        }
        viewHolder.questionLabel.setText(String.valueOf((char) charCode));

        // Show the Your Answer / Correct comparison panels
        TrueFalseResponse response = (TrueFalseResponse) resultModel.getResponse();

        if (response != null && !response.getSelectedIndices().isEmpty()) {
            // selectedAnswer is the option the user put in this slot, and in every branch below
            // that has a response, its feedback (not this row's own) is what bindFeedbackResult
            // shows. For example, if get(2) is 0, row 2 shows option 0's feedback.
            MediaOption selectedAnswer = (MediaOption) resultModel.getAnswers()
                    .get(response.getSelectedIndices().get(position));

            // "No attempt" case (value 3 = no attempt)
            if (response.getStatus() == 3) {
                // Status 3 uses the wrong-answer styling with both comparison panels visible and
                // "No attempt" in place of the user's answer.
                viewHolder.leftPanel.setVisibility(View.VISIBLE);
                viewHolder.rightPanel.setVisibility(View.VISIBLE);
                viewHolder.statusIcon.setImageDrawable(
                        ContextCompat.getDrawable(context, DrawableIds.statusWrong));
                viewHolder.divider.setBackgroundColor(
                        ContextCompat.getColor(context, ColorIds.wrongAnswer));
                viewHolder.iconContainer.setBackground(
                        ContextCompat.getDrawable(context, DrawableIds.iconBackgroundWrong));
                viewHolder.iconImage.setImageDrawable(
                        ContextCompat.getDrawable(context, DrawableIds.iconWrong));
                viewHolder.noAttemptText.setText(SchooxUtils.translate("No attempt"));
                viewHolder.feedbackText.setTextColor(
                        ContextCompat.getColor(context, ColorIds.wrongAnswer));
                bindFeedbackResult(selectedAnswer, viewHolder);
            } else if (position == response.getSelectedIndices().get(position)) {
                // Correct answer
                viewHolder.leftPanel.setVisibility(View.GONE);
                // The user placed this option in its own slot, so both comparison panels are
                // hidden and the answer text is this item's own description with correct styling.
                viewHolder.rightPanel.setVisibility(View.GONE);
                viewHolder.statusIcon.setImageDrawable(
                        ContextCompat.getDrawable(context, DrawableIds.statusCorrect));
                viewHolder.divider.setBackgroundColor(
                        ContextCompat.getColor(context, ColorIds.correctAnswer));
                viewHolder.iconContainer.setBackground(
                        ContextCompat.getDrawable(context, DrawableIds.iconBackgroundCorrect));
                viewHolder.iconImage.setImageDrawable(
                        ContextCompat.getDrawable(context, DrawableIds.iconCorrect));
                SchooxUtils.setHtmlTextLinked(viewHolder.noAttemptText, item.getDescription());
                viewHolder.feedbackText.setTextColor(
                        ContextCompat.getColor(context, ColorIds.correctAnswer));
                bindFeedbackResult(selectedAnswer, viewHolder);
            } else {
                // Wrong answer
                viewHolder.leftPanel.setVisibility(View.VISIBLE);
                viewHolder.rightPanel.setVisibility(View.VISIBLE);
                viewHolder.statusIcon.setImageDrawable(
                        ContextCompat.getDrawable(context, DrawableIds.statusWrong));
                viewHolder.divider.setBackgroundColor(
                        ContextCompat.getColor(context, ColorIds.wrongAnswer));
                viewHolder.iconContainer.setBackground(
                        ContextCompat.getDrawable(context, DrawableIds.iconBackgroundWrong));
                viewHolder.iconImage.setImageDrawable(
                        ContextCompat.getDrawable(context, DrawableIds.iconWrong));

                // This shows the description of the option the user placed in this slot, while
                // correctAnswerText below shows this row's own description, giving the
                // side-by-side comparison.
                SchooxUtils.setHtmlTextLinked(viewHolder.noAttemptText,
                        ((MediaOption) resultModel.getAnswers()
                                .get(response.getSelectedIndices().get(position))).getDescription());
                viewHolder.feedbackText.setTextColor(
                        ContextCompat.getColor(context, ColorIds.wrongAnswer));
                bindFeedbackResult(selectedAnswer, viewHolder);
            }
        } else {
            // No response at all
            viewHolder.leftPanel.setVisibility(View.VISIBLE);
            // A null response or an empty index list gets the same wrong-answer styling as the
            // status-3 case, but no feedback is bound in this branch.
            viewHolder.rightPanel.setVisibility(View.VISIBLE);
            viewHolder.statusIcon.setImageDrawable(
                    ContextCompat.getDrawable(context, DrawableIds.statusWrong));
            viewHolder.divider.setBackgroundColor(
                    ContextCompat.getColor(context, ColorIds.wrongAnswer));
            viewHolder.iconContainer.setBackground(
                    ContextCompat.getDrawable(context, DrawableIds.iconBackgroundWrong));
            viewHolder.iconImage.setImageDrawable(
                    ContextCompat.getDrawable(context, DrawableIds.iconWrong));
            viewHolder.noAttemptText.setText(SchooxUtils.translate("No attempt"));
        }

        // Common text fields
        SchooxUtils.setHtmlTextLinked(viewHolder.correctAnswerText, item.getDescription());
        // These two run for every branch: correctAnswerText always holds this row's own
        // description, and yourAnswerLabel holds its title.
        SchooxUtils.setHtmlTextLinked(viewHolder.yourAnswerLabel, item.getTitle());
    }

    /**
     * Binds attachment icon+click for a ChoiceOption item.
     */
    private void bindAttachment(ChoiceOption currentItem, ItemViewHolder viewHolder) {
        // A non-empty explanation is tagged as the image link and goes to onDownloadClick on tap;
        // otherwise a non-empty label goes to onPreviewClick. When both are set, only the
        // explanation is used.
        if (currentItem.getExplanation() != null && !currentItem.getExplanation().isEmpty()) {
            viewHolder.attachmentContainer.setVisibility(View.VISIBLE);
            Drawable attachIcon = ContextCompat.getDrawable(context, DrawableIds.imageAttachment);
            viewHolder.attachmentIcon.setImageDrawable(attachIcon);
            viewHolder.attachmentContainer.setOnClickListener(downloadClickListener);
            viewHolder.attachmentContainer.setTag(currentItem.getExplanation());
        } else if (currentItem.getLabel() != null && !currentItem.getLabel().isEmpty()) {
            Drawable attachIcon = ContextCompat.getDrawable(context, DrawableIds.videoAttachment);
            viewHolder.attachmentIcon.setImageDrawable(attachIcon);
            viewHolder.attachmentContainer.setOnClickListener(previewClickListener);
            viewHolder.attachmentContainer.setTag(currentItem.getLabel());
            viewHolder.attachmentContainer.setVisibility(View.VISIBLE);
        } else {
            // GONE removes the container from layout, so rows without attachments reserve no space
            // for it.
            viewHolder.attachmentContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Binds type-1 and type-2 (choice) result rows.
     */
    private void bindItemRow(BaseViewHolder holder, int position) {
        // Choice rows: position p shows option p, but the user's selections store indices shifted
        // by one, so a selected index of p - 1 marks this row. For example, row 3 is selected when
        // the list contains 2. This matches position 0 being the leading summary entry.
        ChoiceOption item = (ChoiceOption) resultModel.getAnswers().get(position);
        TrueFalseResponse response = (TrueFalseResponse) resultModel.getResponse();
        ItemViewHolder viewHolder = (ItemViewHolder) holder;

        viewHolder.answerText.setTypeface(SchooxUtils.typeface);
        viewHolder.feedbackText.setTypeface(SchooxUtils.typeface);
        // Feedback starts hidden on every bind, so a reused holder drops the previous row's
        // feedback; bindItemFeedback shows it again only for rows the user selected.
        viewHolder.feedbackText.setVisibility(View.INVISIBLE);

        bindAttachment(item, viewHolder);

        // Letter label (A, B, C, ...)
        int charCode = position + 64;
        // position + 64 puts 'A' on row 1, since row 0 is the summary. Row 26 is 'Z', and from row
        // 27 on the label is hidden.
        if (charCode < 91) {
            viewHolder.letterText.setVisibility(View.VISIBLE);
        } else {
            viewHolder.letterText.setVisibility(View.INVISIBLE);
        }
        viewHolder.letterText.setText(String.valueOf((char) charCode));

        // Check icon marks the correct option
        if (item.isCorrect()) {
            viewHolder.checkIcon.setVisibility(View.VISIBLE);
        } else {
            viewHolder.checkIcon.setVisibility(View.INVISIBLE);
        }

        SchooxUtils.setHtmlTextLinked(viewHolder.answerText, item.getText());

        // Result icon for the user's selection
        if (resultModel.getPoints() == 1) {
            // Single-select
            if (response != null && !response.getSelectedIndices().isEmpty()
                    && response.getSelectedIndices().get(0) == position - 1) {
                // With points 1, only the first entry of the selection list is compared with this
                // row.
                viewHolder.resultIcon.setImageDrawable(
                        ContextCompat.getDrawable(context, DrawableIds.singleSelected));
                bindItemFeedback(item, viewHolder);
            } else {
                viewHolder.resultIcon.setImageDrawable(
                        ContextCompat.getDrawable(context, DrawableIds.singleUnselected));
            }
        } else {
            // Multi-select: icon size varies based on user's selection
            if (response != null) {
                // matchIndex ends as the last place in the selection list that holds position - 1,
                // or -1 when there is none; afterwards only the -1 test matters. For example,
                // selections [0, 2] give row 3 a matchIndex of 1 and leave row 2 at -1.
                int matchIndex = -1;
                for (int j = 0; j < response.getSelectedIndices().size(); j++) {
                    if (response.getSelectedIndices().get(j) == position - 1) {
                        matchIndex = j;
                    }
                }
                if (matchIndex != -1) {
                    viewHolder.resultIcon.setImageDrawable(
                            ContextCompat.getDrawable(context, DrawableIds.multiSelected));
                    // The size is written into the existing layout params in both branches,
                    // because the holder may be reused for a row that needs the other size.
                    // Selected icons are 30 dp and unselected ones 25 dp, converted to pixels for
                    // this context.
                    viewHolder.resultIcon.getLayoutParams().height =
                            SchooxUtils.dpToPxForContext(context, 30);
                    viewHolder.resultIcon.getLayoutParams().width =
                            SchooxUtils.dpToPxForContext(context, 30);
                    bindItemFeedback(item, viewHolder);
                } else {
                    viewHolder.resultIcon.setImageDrawable(
                            ContextCompat.getDrawable(context, DrawableIds.multiUnselected));
                    viewHolder.resultIcon.getLayoutParams().height =
                            SchooxUtils.dpToPxForContext(context, 25);
                    viewHolder.resultIcon.getLayoutParams().width =
                            SchooxUtils.dpToPxForContext(context, 25);
                }
            } else {
                viewHolder.resultIcon.setImageDrawable(
                        ContextCompat.getDrawable(context, DrawableIds.multiUnselected));
                viewHolder.resultIcon.getLayoutParams().height =
                        SchooxUtils.dpToPxForContext(context, 25);
                viewHolder.resultIcon.getLayoutParams().width =
                        SchooxUtils.dpToPxForContext(context, 25);
            }
        }

        // Status icon and feedback color based on correctness
        if (resultModel.getPoints() == 1) {
            // Single-select logic
            if (response != null && !response.getSelectedIndices().isEmpty()) {
                // Single-select status: selected and correct shows correct; correct but not
                // selected shows wrong; selected but not correct shows wrong. Anything else falls
                // to the last branch.
                if (response.getSelectedIndices().get(0) == position - 1
                        && item.isCorrect()) {
                    // User selected this correct option
                    viewHolder.statusIcon.setImageDrawable(
                            ContextCompat.getDrawable(context, DrawableIds.statusCorrect));
                    viewHolder.feedbackText.setTextColor(
                            ContextCompat.getColor(context, ColorIds.correctAnswer));
                } else if (!response.getSelectedIndices().isEmpty()
                        && response.getSelectedIndices().get(0) != position - 1
                        && item.isCorrect()) {
                    // User did not select this correct option
                    viewHolder.statusIcon.setImageDrawable(
                            ContextCompat.getDrawable(context, DrawableIds.statusWrong));
                    viewHolder.feedbackText.setTextColor(
                            ContextCompat.getColor(context, ColorIds.wrongAnswer));
                } else if (!response.getSelectedIndices().isEmpty()
                        && response.getSelectedIndices().get(0) == position - 1
                        && !item.isCorrect()) {
                    // User selected this wrong option
                    viewHolder.statusIcon.setImageDrawable(
                            ContextCompat.getDrawable(context, DrawableIds.statusWrong));
                    viewHolder.feedbackText.setTextColor(
                            ContextCompat.getColor(context, ColorIds.wrongAnswer));
                } else {
                    // An option that is neither correct nor selected gets the correct status,
                    // because leaving it unchosen was right.
                    viewHolder.statusIcon.setImageDrawable(
                            ContextCompat.getDrawable(context, DrawableIds.statusCorrect));
                    viewHolder.feedbackText.setTextColor(
                            ContextCompat.getColor(context, ColorIds.correctAnswer));
                }
            } else {
                // No response
                viewHolder.statusIcon.setImageDrawable(
                        ContextCompat.getDrawable(context, DrawableIds.statusNoResponse));
            }
        } else {
            // Multi-select logic
            if (response != null) {
                // Same scan as in the icon step, repeated here to decide the status icon.
                int matchIndex = -1;
                for (int j = 0; j < response.getSelectedIndices().size(); j++) {
                    if (response.getSelectedIndices().get(j) == position - 1) {
                        matchIndex = j;
                    }
                }
                // Same four cases as single-select, decided by membership in the list rather than
                // by the first index. A non-null response with an empty list counts every option
                // as unselected, so correct options show wrong and the others correct, whereas
                // single-select treats an empty list as no response.
                if (matchIndex != -1 && item.isCorrect()) {
                    // User selected this correct option
                    viewHolder.statusIcon.setImageDrawable(
                            ContextCompat.getDrawable(context, DrawableIds.statusCorrect));
                    viewHolder.feedbackText.setTextColor(
                            ContextCompat.getColor(context, ColorIds.correctAnswer));
                } else if (matchIndex == -1 && item.isCorrect()) {
                    // User did not select this correct option
                    viewHolder.statusIcon.setImageDrawable(
                            ContextCompat.getDrawable(context, DrawableIds.statusWrong));
                    viewHolder.feedbackText.setTextColor(
                            ContextCompat.getColor(context, ColorIds.wrongAnswer));
                } else if (matchIndex != -1 && !item.isCorrect()) {
                    // User selected this wrong option
                    viewHolder.statusIcon.setImageDrawable(
                            ContextCompat.getDrawable(context, DrawableIds.statusWrong));
                    viewHolder.feedbackText.setTextColor(
                            ContextCompat.getColor(context, ColorIds.wrongAnswer));
                    bindItemFeedback(item, viewHolder);
                } else {
                    // User correctly did not select this wrong option
                    viewHolder.statusIcon.setImageDrawable(
                            ContextCompat.getDrawable(context, DrawableIds.statusCorrect));
                    viewHolder.feedbackText.setTextColor(
                            ContextCompat.getColor(context, ColorIds.correctAnswer));
                }
            } else {
                // No response
                viewHolder.statusIcon.setImageDrawable(
                        ContextCompat.getDrawable(context, DrawableIds.statusNoResponse));
            }
        }
    }

    /**
     * Binds the feedback text for a ChoiceOption item view.
     */
    private void bindItemFeedback(ChoiceOption item, ItemViewHolder viewHolder) {
        // Same HTML label layout as bindFeedbackResult but for choice holders; bindItemRow sets
        // the text color.
        if (item.getFeedback() != null && !item.getFeedback().isEmpty()) {
            String label = "<b>" + SchooxUtils.translate("Feedback") + "</b>: ";
            String fullText = label + item.getFeedback();
            SchooxUtils.setHtmlTextLinked(viewHolder.feedbackText, fullText);
            viewHolder.feedbackText.setVisibility(View.VISIBLE);
        } else {
            viewHolder.feedbackText.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Binds the summary header row (Yours / Correct / Answers).
     */
    private void bindSummaryRow(BaseViewHolder holder, int position) {
        // Only static translated labels are set; position is not used and nothing is read from
        // resultModel.
        SummaryViewHolder viewHolder = (SummaryViewHolder) holder;
        viewHolder.yoursLabel.setTypeface(SchooxUtils.typeface);
        viewHolder.correctLabel.setTypeface(SchooxUtils.typeface);
        viewHolder.yoursLabel.setText(SchooxUtils.translate("Yours"));
        viewHolder.correctLabel.setText(SchooxUtils.translate("Correct"));
        viewHolder.answersLabel.setText(SchooxUtils.translate("Answers"));
    }

    /**
     * Binds type-3 (score) result rows.
     */
    private void bindScoreRow(BaseViewHolder holder, int position) {
        // Score rows use the same shifted indexing as choice rows, and only the first selected
        // index is compared with position - 1.
        ChoiceOption item = (ChoiceOption) resultModel.getAnswers().get(position);
        TrueFalseResponse response = (TrueFalseResponse) resultModel.getResponse();
        ScoreViewHolder viewHolder = (ScoreViewHolder) holder;

        if (item.isCorrect()) {
            viewHolder.checkIcon.setVisibility(View.VISIBLE);
        } else {
            viewHolder.checkIcon.setVisibility(View.INVISIBLE);
        }

        SchooxUtils.setHtmlTextOptional(viewHolder.answerText, item.getText(), false);

        Drawable answerIcon;
        ContextCompat.getColor(context, ColorIds.scoreText);
        // Feedback starts hidden so a reused holder clears it; only the selected option, right or
        // wrong, shows feedback, in the correct or wrong color by correctness.
        viewHolder.feedbackText.setVisibility(View.INVISIBLE);

        if (response != null && !response.getSelectedIndices().isEmpty()) {
            int selectedIndex = response.getSelectedIndices().get(0);
            if (selectedIndex == position - 1) {
                response.getSelectedIndices().get(0);
            }

            // Both selected cases get the scoreSelected icon and both unselected cases get
            // scoreUnselected. Correctness changes only the feedback color, while the check icon
            // above marks which option is right.
            if (response.getSelectedIndices().get(0) == position - 1
                    && item.isCorrect()) {
                // User selected this correct option
                answerIcon = ContextCompat.getDrawable(context, DrawableIds.scoreSelected);
                viewHolder.feedbackText.setTextColor(
                        ContextCompat.getColor(context, ColorIds.correctAnswer));
                bindFeedbackScore(item, viewHolder);
            } else if (response.getSelectedIndices().get(0) != position - 1
                    && item.isCorrect()) {
                // User did not select this correct option
                answerIcon = ContextCompat.getDrawable(context, DrawableIds.scoreUnselected);
            } else if (response.getSelectedIndices().get(0) == position - 1
                    && !item.isCorrect()) {
                // User selected this wrong option
                answerIcon = ContextCompat.getDrawable(context, DrawableIds.scoreSelected);
                viewHolder.feedbackText.setTextColor(
                        ContextCompat.getColor(context, ColorIds.wrongAnswer));
                bindFeedbackScore(item, viewHolder);
            } else {
                answerIcon = ContextCompat.getDrawable(context, DrawableIds.scoreUnselected);
            }
        } else {
            answerIcon = ContextCompat.getDrawable(context, DrawableIds.scoreUnselected);
        }

        // The chosen icon is drawn at the start edge of the answer text (left in left-to-right
        // layouts, right in right-to-left) at its intrinsic size, replacing the row's previous
        // icon.
        viewHolder.answerText.setCompoundDrawablesRelativeWithIntrinsicBounds(
                answerIcon, null, null, null);
    }

    /**
     * Binds the column header row (Correct / Your Answer).
     */
    private void bindHeaderRow(BaseViewHolder holder, int position) {
        // Only static translated column titles are set; position is not used.
        HeaderViewHolder viewHolder = (HeaderViewHolder) holder;
        viewHolder.correctLabel.setText(SchooxUtils.translate("Correct"));
        viewHolder.yourAnswerLabel.setText(SchooxUtils.translate("Your Answer"));
    }
    // endregion

    // region RecyclerView.Adapter Overrides
    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // getItemViewType is called again for each comparison; a type with no branch binds
        // nothing.
        if (getItemViewType(position) == 0) {
            bindSummaryRow(holder, position);
        } else if (getItemViewType(position) == 1) {
            bindItemRow(holder, position);
        } else if (getItemViewType(position) == 2) {
            bindHeaderRow(holder, position);
        } else if (getItemViewType(position) == 3) {
            bindScoreRow(holder, position);
        } else if (getItemViewType(position) == 4) {
            bindResultRow(holder, position);
        } else if (getItemViewType(position) == 5) {
            bindAnswerOptionRow(holder, position);
        }
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each view type has its own layout and holder. Inflating with attachToRoot false lets
        // RecyclerView add the view itself, while parent still supplies the layout params.
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(LayoutIds.examResultSummaryRow, parent, false);
            return new SummaryViewHolder(view);
        } else if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(LayoutIds.examResultItemRow, parent, false);
            return new ItemViewHolder(view);
        } else if (viewType == 2) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(LayoutIds.examResultHeaderRow, parent, false);
            return new HeaderViewHolder(view);
        } else if (viewType == 3) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(LayoutIds.examResultScoreRow, parent, false);
            return new ScoreViewHolder(view);
        } else if (viewType == 4) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(LayoutIds.examResultMediaRow, parent, false);
            return new ResultViewHolder(view);
        } else if (viewType == 5) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(LayoutIds.examResultAnswerOptionRow, parent, false);
            return new AnswerOptionViewHolder(view);
        }
        // Reached only for view types outside 0 to 5.
        return null;
    }

    @Override
    public int getItemCount() {
        // The count includes the leading summary or header entry when the answers list has one, so
        // in that case there is one fewer option row than the count.
        return resultModel.getAnswers().size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 checks getRowType: -1 gives the summary row and -2 the column header.
        // For media questions (points 5) the first row is an ordinary media row, and any other
        // first row falls through to Integer.MIN_VALUE.
        if (position == 0) {
            if (resultModel.getAnswers().get(position).getRowType() == -1) {
                return 0;
            } else if (resultModel.getAnswers().get(position).getRowType() == -2) {
                return 2;
            } else if (resultModel.getPoints() == 5) {
                return 4;
            }
        } else if (resultModel.getPoints() == 1 || resultModel.getPoints() == 2) {
            // Positions after 0 depend only on points: 1 (single-select) and 2 (multi-select) give
            // 1, 3 gives the score row, 5 the media row and 4 the fill-in row. For example, points
            // 4 at position 2 gives 5, which bindAnswerOptionRow handles.
            return 1;
        } else if (resultModel.getPoints() == 3) {
            return 3;
        } else if (resultModel.getPoints() == 5) {
            return 4;
        } else if (resultModel.getPoints() == 4) {
            return 5;
        }
        // Reached for unlisted points values, and for position 0 when it is neither a marker row
        // nor a media question.
        return Integer.MIN_VALUE;
    }
    // endregion

    // region View Holder Classes

    public class BaseViewHolder extends RecyclerView.ViewHolder {
        /**
         * Set only by ResultViewHolder and ItemViewHolder; in the other holders these stay null,
         * and only the binders for those two types use them.
         */
        FrameLayout attachmentContainer;
        ImageView attachmentIcon;

        public BaseViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * ViewHolder for type-5 (media-answer) result rows.
     */
    public class ResultViewHolder extends BaseViewHolder {
        /**
         * Holds the same View as the inherited RecyclerView.ViewHolder.itemView, in a field of its
         * own.
         */
        View itemView;
        TextView questionLabel;
        ImageView statusIcon;
        TextView yourAnswerLabel;
        TextView yourAnswerText;
        TextView noAttemptText;
        View divider;
        FrameLayout iconContainer;
        ImageView iconImage;
        RelativeLayout leftPanel;
        TextView correctTitle;
        TextView correctAnswerText;
        RelativeLayout rightPanel;
        TextView feedbackText;

        public ResultViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            questionLabel = (TextView) itemView.findViewById(ViewIds.letterText);
            statusIcon = (ImageView) itemView.findViewById(ViewIds.statusIcon);
            // yourAnswerLabel is looked up by the answerText id and receives the option title,
            // while yourAnswerText gets the translated "Your Answer" heading.
            yourAnswerLabel = (TextView) itemView.findViewById(ViewIds.answerText);
            yourAnswerText = (TextView) itemView.findViewById(ViewIds.yourAnswerText);
            noAttemptText = (TextView) itemView.findViewById(ViewIds.noAttemptText);
            divider = itemView.findViewById(ViewIds.divider);
            iconContainer = (FrameLayout) itemView.findViewById(ViewIds.iconContainer);
            iconImage = (ImageView) itemView.findViewById(ViewIds.iconImage);
            leftPanel = (RelativeLayout) itemView.findViewById(ViewIds.leftPanel);
            correctTitle = (TextView) itemView.findViewById(ViewIds.correctTitle);
            correctAnswerText = (TextView) itemView.findViewById(ViewIds.correctAnswerText);
            rightPanel = (RelativeLayout) itemView.findViewById(ViewIds.rightPanel);
            // Media rows look up feedback by their own id, unlike the other holders' feedbackText.
            feedbackText = (TextView) itemView.findViewById(ViewIds.mediaFeedbackText);
            attachmentContainer = (FrameLayout) itemView.findViewById(ViewIds.attachmentContainer);
            attachmentIcon = (ImageView) itemView.findViewById(ViewIds.attachmentIcon);
        }
    }

    /**
     * ViewHolder for type-4 (text/fill-in) result rows.
     */
    public class AnswerOptionViewHolder extends BaseViewHolder {
        /**
         * answerText shows the user's typed entry or "No attempt", correctText the accepted
         * values, checkIcon a matching entry, and feedbackText the option feedback.
         */
        View itemView;
        TextView answerText;
        TextView feedbackText;
        ImageView checkIcon;
        TextView correctText;

        public AnswerOptionViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            answerText = (TextView) itemView.findViewById(ViewIds.answerText);
            feedbackText = (TextView) itemView.findViewById(ViewIds.feedbackText);
            checkIcon = (ImageView) itemView.findViewById(ViewIds.checkIcon);
            correctText = (TextView) itemView.findViewById(ViewIds.correctText);
        }
    }

    /**
     * ViewHolder for type-1 and type-2 (choice) result rows.
     */
    public class ItemViewHolder extends BaseViewHolder {
        View itemView;
        TextView letterText;
        ImageView statusIcon;
        TextView answerText;
        TextView feedbackText;
        ImageView resultIcon;
        ImageView checkIcon;

        public ItemViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            letterText = (TextView) itemView.findViewById(ViewIds.letterText);
            statusIcon = (ImageView) itemView.findViewById(ViewIds.statusIcon);
            answerText = (TextView) itemView.findViewById(ViewIds.answerText);
            feedbackText = (TextView) itemView.findViewById(ViewIds.feedbackText);
            // bindItemRow rewrites resultIcon's width and height on every multi-select bind.
            resultIcon = (ImageView) itemView.findViewById(ViewIds.resultIcon);
            checkIcon = (ImageView) itemView.findViewById(ViewIds.checkIcon);
            attachmentContainer = (FrameLayout) itemView.findViewById(ViewIds.attachmentContainer);
            attachmentIcon = (ImageView) itemView.findViewById(ViewIds.attachmentIcon);
        }
    }

    /**
     * ViewHolder for type-3 (score) result rows.
     */
    public class ScoreViewHolder extends BaseViewHolder {
        /**
         * Holds no attachment views, so the inherited attachment fields stay null.
         */
        View itemView;
        TextView answerText;
        TextView feedbackText;
        ImageView checkIcon;

        public ScoreViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            answerText = (TextView) itemView.findViewById(ViewIds.scoreAnswerText);
            feedbackText = (TextView) itemView.findViewById(ViewIds.feedbackText);
            checkIcon = (ImageView) itemView.findViewById(ViewIds.checkIcon);
        }
    }

    /**
     * ViewHolder for summary header row (Yours / Correct / Answers).
     */
    public class SummaryViewHolder extends BaseViewHolder {
        View itemView;
        TextView answersLabel;
        TextView yoursLabel;
        TextView correctLabel;

        public SummaryViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            // answersLabel is found by the answerText id, the same id the other holders use for
            // option or answer text.
            answersLabel = (TextView) itemView.findViewById(ViewIds.answerText);
            yoursLabel = (TextView) itemView.findViewById(ViewIds.yoursLabel);
            correctLabel = (TextView) itemView.findViewById(ViewIds.correctLabel);
        }
    }

    /**
     * ViewHolder for column header row (Correct / Your Answer).
     */
    public class HeaderViewHolder extends BaseViewHolder {
        View itemView;
        TextView yourAnswerLabel;
        TextView correctLabel;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            // yourAnswerLabel comes from the answerText id and gets the translated "Your Answer"
            // title.
            yourAnswerLabel = (TextView) itemView.findViewById(ViewIds.answerText);
            correctLabel = (TextView) itemView.findViewById(ViewIds.correctLabel);
        }
    }
    // endregion
}
