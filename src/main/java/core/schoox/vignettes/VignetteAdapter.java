/*
 * Shows one vignette section as a list with a header row, one row per answer option giving its
 * zero-based number and text, and one row per question holding its own horizontal list of choices.
 * setSection flattens the Section into ListItem objects. getItemViewType, onCreateViewHolder and
 * onBindViewHolder then pick the matching holder from each item's viewType. Each question row owns
 * a nested VignetteNavAdapter, and its selections pass through innerListener to the
 * AnswerChangeListener given to setListener.
 */
package core.schoox.vignettes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.DrawableIds;
import core.schoox.binding.ListItemTextBinding;
import core.schoox.binding.OnboardingHeaderBinding;
import core.schoox.binding.OnboardingListBinding2;

import java.util.ArrayList;
import java.util.List;

public class VignetteAdapter extends RecyclerView.Adapter<VignetteAdapter.BaseViewHolder> {

    private Section section;
    private AnswerChangeListener listener;
    /**
     * Starts empty, so getItemCount is 0 until setSection runs; the list is only ever replaced
     * whole, never edited in place.
     */
    private List<ListItem> items = new ArrayList<>();

    // The section header comes first, then its answers, then its questions.
    private List<ListItem> buildItems(Section section) {
        // Example: a section with index 2, three answers and two questions yields six items: the
        // header, answers numbered 0, 1, 2, then questions numbered 0 and 1, each given an answer
        // count of 3.
        int count = 0;
        List<ListItem> newItems = new ArrayList<>();

        newItems.add(new SectionItem(section.getIndex(), section.getName()));
        // getAnswers and getQuestions must be non-null here; Section leaves either list null when
        // its JSON array is missing.
        for (Section.Answer answer : section.getAnswers()) {
            newItems.add(new AnswerItem(section.getIndex(), answer.getId(), count++, answer.getName()));
        }

        // Resetting the counter numbers the questions from 0 as well, not after the answers.
        count = 0;
        // Every question row gets the same count, the size of the section's answer list.
        int answerCount = section.getAnswers().size();
        for (Section.Question question : section.getQuestions()) {
            newItems.add(new QuestionItem(section.getIndex(), question.getId(), count++, question.getName(), answerCount, question.getAnswer()));
        }

        return newItems;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // The holder uses a raw type: the holder created for this position's view type is the one
        // whose bind expects this item's class, because both come from the same item's viewType.
        holder.bind(items.get(position));
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // The default case falls into ANSWER, so any unknown view type is drawn as an answer row.
        switch (viewType) {
            default:
            case ListItem.ANSWER:
                return new AnswerViewHolder(ListItemTextBinding.inflate(inflater, parent, false));
            case ListItem.QUESTION:
                return new QuestionViewHolder(OnboardingListBinding2.inflate(inflater, parent, false));
            case ListItem.SECTION:
                return new SectionViewHolder(OnboardingHeaderBinding.inflate(inflater, parent, false));
        }
    }

    /**
     * Rebuilds the whole item list and redraws without diffing, so every visible question row
     * rebinds its nested adapter.
     */
    public void setSection(Section section) {
        this.section = section;
        this.items = buildItems(section);
        notifyDataSetChanged();
    }

    // Forwards a selection made in a question's answer row to the adapter's listener.
    private final VignetteNavAdapter.OnSelectListener innerListener = new VignetteNavAdapter.OnSelectListener() {
        @Override
        public void onSelect(int sectionIndex, int itemId, int value) {
            // setListener must have been called before any selection arrives, because this
            // dereferences listener directly.
            listener.onAnswerChanged(sectionIndex, itemId, value);
        }
    };

    /**
     * Flat row model: viewType picks the holder, and sectionIndex is copied from the section into
     * every row.
     */
    class ListItem {
        static final int SECTION = 0;
        static final int QUESTION = 1;
        static final int ANSWER = 2;

        final int viewType;
        final int itemId;
        final int sectionIndex;

        ListItem(int sectionIndex, int itemId, int viewType) {
            this.viewType = viewType;
            this.itemId = itemId;
            this.sectionIndex = sectionIndex;
        }
    }

    class SectionItem extends ListItem {
        final String message;

        SectionItem(int sectionIndex, String message) {
            // The header reuses SECTION (0) as its itemId.
            super(sectionIndex, SECTION, SECTION);
            this.message = message;
        }
    }

    /**
     * itemId holds the question's id from JSON, while questionIndex is its zero-based position
     * within the section.
     */
    class QuestionItem extends ListItem {
        final int answerCount;
        final int questionIndex;
        final String text;
        int selectedAnswer;

        public QuestionItem(int sectionIndex, int itemId, int questionIndex, String text, int answerCount, int selectedAnswer) {
            super(sectionIndex, itemId, QUESTION);
            this.questionIndex = questionIndex;
            this.text = text;
            this.answerCount = answerCount;
            this.selectedAnswer = selectedAnswer;
        }

    }

    class AnswerItem extends ListItem {
        final int index;
        final String text;

        AnswerItem(int sectionIndex, int itemId, int index, String text) {
            super(sectionIndex, itemId, ANSWER);
            this.index = index;
            this.text = text;
        }
    }

    /**
     * Keeps the binding for the row's root view. bind stores the item in the item field, which
     * subclasses read after calling super.bind. Skipping that call would leave them showing the
     * previous row's data.
     */
    class BaseViewHolder<V extends ViewDataBinding, T extends ListItem> extends RecyclerView.ViewHolder {

        V binding;
        T item;

        BaseViewHolder(V binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        void bind(T item) {
            this.item = item;
        }
    }

    class AnswerViewHolder extends BaseViewHolder<ListItemTextBinding, AnswerItem> {

        AnswerViewHolder(ListItemTextBinding binding) {
            super(binding);
        }

        @Override
        void bind(AnswerItem answerItem) {
            super.bind(answerItem);

            // Shows the zero-based position, not the answer's id.
            binding.primaryText.setText(String.valueOf(item.index));
            binding.secondaryText.setText(item.text);
        }
    }

    class QuestionViewHolder extends BaseViewHolder<OnboardingListBinding2, QuestionItem> {

        VignetteNavAdapter answerAdapter;

        public QuestionViewHolder(OnboardingListBinding2 binding) {
            super(binding);
            // Layout manager, nested adapter and divider are set up once per holder; later binds
            // only feed new data into the same answerAdapter.
            Context context = binding.getRoot().getContext();

            LinearLayoutManager lm = new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
            binding.recyclerView.setLayoutManager(lm);

            answerAdapter = new VignetteNavAdapter();
            binding.recyclerView.setAdapter(answerAdapter);
            answerAdapter.setSelectListener(innerListener);

            DividerItemDecoration itemDecoration = new DividerItemDecoration(context, lm.getOrientation());
            itemDecoration.setDrawable(androidx.core.content.ContextCompat.getDrawable(context, DrawableIds.divider));
            // Index 0 puts this divider first among the list's decorations.
            binding.recyclerView.addItemDecoration(itemDecoration, 0);
        }

        @Override
        void bind(QuestionItem questionItem) {
            super.bind(questionItem);

            // The question text goes into countView and its zero-based position into titleView.
            binding.countView.setText(item.text);
            binding.titleView.setText(String.valueOf(item.questionIndex));
            // Rebinds the holder's nested adapter to this question's section index, id, the shared
            // answer count and its current selection.
            answerAdapter.setData(questionItem.sectionIndex, questionItem.itemId, item.answerCount, item.selectedAnswer);
        }
    }

    class SectionViewHolder extends BaseViewHolder<OnboardingHeaderBinding, SectionItem> {

        SectionViewHolder(OnboardingHeaderBinding binding) {
            super(binding);
        }

        @Override
        void bind(SectionItem sectionItem) {
            super.bind(sectionItem);

            binding.label.setText(item.message);
        }
    }

    public void setListener(AnswerChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).viewType;
    }

    /**
     * Receives the three values innerListener forwards, unchanged, from the nested adapter.
     */
    interface AnswerChangeListener {
        void onAnswerChanged(int sectionIndex, int questionId, int answerIndex);
    }
}
