/*
 * Lists languages as single-choice radio rows and reports the chosen one. The selected S_Language
 * object is the selection state; each bind maps it to a position with indexOf, so the checked row
 * follows the object rather than a stored index. Tapping a row's radio button or frame takes the
 * position from the view tag, stores that language, redraws all rows and, if a listener is set,
 * passes an S_Sorting built from the language's id and name.
 */
package core.schoox.dashboard.employees.curricula;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.dashboard.employees.member.S_Sorting;
import core.schoox.utils.SchooxUtils;

import java.util.List;

public class LanguagePickerAdapter extends RecyclerView.Adapter<LanguagePickerAdapter.LanguageViewHolder>{

    private Context context;
    private List<S_Language> languages;
    private S_Language selectedLanguage;
    /**
     * Recomputed from selectedLanguage on every bind; -1 means no row is checked.
     */
    private int selectedPosition=-1;
    /**
     * Lets the anonymous click listener reach this adapter.
     */
    private LanguagePickerAdapter self;
    private LanguageSelectionListener listener;

    public interface LanguageSelectionListener {
        void onLanguageSelected(S_Sorting selectedS_Sorting);
    }

    public LanguagePickerAdapter(Context context, List<S_Language> languages, S_Language selectedLanguage, LanguageSelectionListener listener){
        this.context = context;

        this.languages = languages;
        this.selectedLanguage = selectedLanguage;

        this.self = this;

        this.listener = listener;
    }

    /**
     * One listener serves the radio button and the frame of every row; the tapped position comes
     * only from the view's tag.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int pos = (int) v.getTag();
            selectedPosition = pos;
            notifyDataSetChanged();
            // The check mark moves because of this assignment, since onBindViewHolder derives
            // selectedPosition from selectedLanguage.
            selectedLanguage = languages.get(pos);
            self.notifyDataSetChanged();
            if (listener != null) {
                // The language name fills both the second and fourth arguments, beside its id and
                // the value 2.
                listener.onLanguageSelected(new S_Sorting(languages.get(pos).getId(), languages.get(pos).getName(), 2, languages.get(pos).getName()));
            }
        }
    };

    @Override
    public void onBindViewHolder(LanguageViewHolder holder, int position) {
        // indexOf compares with equals; a null or absent selectedLanguage gives -1 and leaves
        // every radio button unchecked.
        this.selectedPosition=languages.indexOf(selectedLanguage);

        // Both branches set the state so a recycled holder never keeps another row's check mark.
        if (position==selectedPosition){
            holder.rb.setChecked(true);
        } else {
            holder.rb.setChecked(false);
        }
        holder.name.setTypeface(SchooxUtils.typeface);
        holder.name.setText(languages.get(position).getName());

        // Tags are set anew on every bind because a recycled holder may now show a different
        // position.
        holder.rb.setTag(position);
        holder.rb.setOnClickListener(itemClickListener);

        holder.name.setBackgroundColor(Color.WHITE);

        holder.frame.setOnClickListener(itemClickListener);
        holder.frame.setTag(position);
    }


    @Override
    public LanguageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflates with the adapter's own context rather than the parent's.
        View vv = LayoutInflater.from(context).inflate(LayoutIds.radioPickerItem, parent, false);
        return new LanguageViewHolder(vv);

    }

    @Override
    public int getItemCount() {
        return languages.size();
    }

    class LanguageViewHolder extends RecyclerView.ViewHolder {

        View parent;
        RadioButton rb;
        TextView name;
        FrameLayout frame;

        public LanguageViewHolder(View itemView) {
            super(itemView);
            parent = itemView;
            rb = parent.findViewById(ViewIds.pickerRadioButton);
            name = parent.findViewById(ViewIds.pickerName);
            frame = parent.findViewById(ViewIds.pickerFrame);
        }
    }
}
