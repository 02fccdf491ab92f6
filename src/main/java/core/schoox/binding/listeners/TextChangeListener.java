/*
 * Forwards data-binding text-change events to a callback, adding a position fixed when the
 * listener is built, so one callback can handle edits from many rows. The start, before and count
 * values pass through unchanged.
 */
package core.schoox.binding.listeners;

import androidx.databinding.adapters.TextViewBindingAdapter;

public final class TextChangeListener implements TextViewBindingAdapter.OnTextChanged {
    final TextChangedCallback callback;
    final int position;

    public interface TextChangedCallback {
        void onItemTextChanged(int position, CharSequence charSequence, int start, int before, int count);
    }

    public TextChangeListener(TextChangedCallback callback, int position) {
        this.callback = callback;
        this.position = position;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        this.callback.onItemTextChanged(position, s, start, before, count);
    }
}
