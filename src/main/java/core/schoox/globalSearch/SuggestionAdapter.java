/*
 * Shows a list of suggestion strings in a RecyclerView and reports the tapped one to the listener
 * set with setOnSuggestionClickListener. Each holder sets its click handler once when created and
 * keeps the text it was last bound to. The click reports whichever suggestion is bound at that
 * moment, which stays correct as holders are recycled. setSuggestions swaps in the caller's list
 * and redraws every row.
 */
package core.schoox.globalSearch;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import core.schoox.LayoutIds;
import core.schoox.ViewIds;

import java.util.ArrayList;
import java.util.List;

public class SuggestionAdapter extends RecyclerView.Adapter<SuggestionAdapter.SuggestionViewHolder> {
    private List<String> suggestions = new ArrayList<>();
    private OnSuggestionClickListener listener;

    @Override
    public void onBindViewHolder(SuggestionViewHolder holder, int position) {
        holder.bind(suggestions.get(position));
    }

    @Override
    public SuggestionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View suggestionView = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.item_suggestion, parent, false);
        return new SuggestionViewHolder(suggestionView);
    }

    public void setSuggestions(List<String> suggestions) {
        this.suggestions = suggestions;
        notifyDataSetChanged();
    }

    public void setOnSuggestionClickListener(OnSuggestionClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return suggestions.size();
    }

    public interface OnSuggestionClickListener {
        void onSuggestionClick(String suggestion);
    }

    class SuggestionViewHolder extends RecyclerView.ViewHolder {
        /**
         * Updated on each bind, so the click handler set in the constructor reports the text now
         * shown.
         */
        String text;
        TextView textView;

        SuggestionViewHolder(View view) {
            super(view);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A listener must be set before any suggestion is tapped.
                    listener.onSuggestionClick(text);
                }
            });
            textView = view.findViewById(ViewIds.suggestion_text);
        }

        public void bind(String text) {
            this.text = text;
            textView.setText(text);
        }
    }
}
