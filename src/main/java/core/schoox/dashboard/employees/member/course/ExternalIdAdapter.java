/*
 * Lists a member's completions, each with a field for an external id and a save button. Typed text
 * is kept per position in enteredIds, which outlives view recycling. The save listener passes the
 * item, its position and that stored text to the ExternalIdListener. The array is sized from the
 * list given to the constructor, so that list must not grow afterwards.
 */
package core.schoox.dashboard.employees.member.course;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.dashboard.employees.member.MemberCompletion;
import core.schoox.utils.SchooxUtils;

import java.util.List;

public class ExternalIdAdapter extends RecyclerView.Adapter<ExternalIdAdapter.ExternalIdViewHolder> {

    private Context context;
    private List<MemberCompletion> items;
    private ExternalIdListener listener;
    /**
     * One slot per item. null means the row has not been typed in since the adapter was created,
     * unlike an empty string, which means the user cleared the field.
     */
    private final String[] enteredIds;

    private View.OnClickListener saveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag was set to the row's position at bind time; the keyboard is hidden before
            // the save is handed on.
            int position = (Integer) v.getTag();

            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            if (listener != null) {
                listener.onSave(items.get(position), position, enteredIds[position]);
            }
        }
    };

    public ExternalIdAdapter(Context context, List<MemberCompletion> items, ExternalIdListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
        this.enteredIds = new String[items.size()];
    }

    @Override
    public void onBindViewHolder(ExternalIdViewHolder holder, int position) {
        holder.nameText.setText(items.get(position).getName());
        holder.nameText.setTypeface(SchooxUtils.typeface);

        holder.codeText.setText(items.get(position).getTotalTime());
        holder.codeText.setTypeface(SchooxUtils.typeface);

        // The old watcher is removed before setText, so that filling the field from the item
        // doesn't count as typing and write into enteredIds.
        if (holder.watcher != null) {
            holder.externalIdInput.removeTextChangedListener(holder.watcher);
        }

        // Save starts disabled and is enabled by a stored id, stored typed text or new input.
        // Clearing the field never disables it again.
        holder.saveButton.setEnabled(false);

        // The stored id counts only when it is non-null, non-empty and not the literal text
        // "null".
        if (items.get(position).getExternalId() != null && !items.get(position).getExternalId().isEmpty() && !items.get(position).getExternalId().equals("null")) {
            holder.externalIdInput.setText(items.get(position).getExternalId());
            holder.saveButton.setEnabled(true);
        } else {
            holder.externalIdInput.setText("");
        }
        // What was typed in this row before it was recycled is shown again, as save sends it.
        if (enteredIds[position] != null) {
            holder.externalIdInput.setText(enteredIds[position]);
            if (enteredIds[position].length() > 0) {
                holder.saveButton.setEnabled(true);
            }
        }

        holder.externalIdInput.setTypeface(SchooxUtils.typeface);
        holder.externalIdInput.setHint(SchooxUtils.translate("\u0395xternal ID"));
        // Each bind replaces the reused field's watcher; it writes to the slot of the position it
        // was bound with.
        holder.watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                enteredIds[position] = s.toString();
                if (s.length() > 0) {
                    holder.saveButton.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        holder.externalIdInput.addTextChangedListener(holder.watcher);
        holder.saveButton.setText(SchooxUtils.translate("Save"));
        holder.saveButton.setOnClickListener(saveClickListener);
        holder.saveButton.setTag(position);
    }

    @Override
    public ExternalIdViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.externalIdItem, parent, false);

        return new ExternalIdViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public interface ExternalIdListener {
        void onSave(MemberCompletion item, int position, String enteredId);
    }

    public class ExternalIdViewHolder extends RecyclerView.ViewHolder {

        View root;
        TextView nameText;
        TextView codeText;
        EditText externalIdInput;
        Button saveButton;
        TextWatcher watcher;

        public ExternalIdViewHolder(View root) {
            super(root);

            this.root = root;

            nameText = (TextView) root.findViewById(ViewIds.completionName);
            codeText = (TextView) root.findViewById(ViewIds.completionTotalTime);
            externalIdInput = (EditText) root.findViewById(ViewIds.externalIdInput);
            saveButton = (Button) root.findViewById(ViewIds.saveButton);
        }
    }
}
