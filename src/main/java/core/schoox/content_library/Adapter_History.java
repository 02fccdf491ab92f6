/*
 * Lists history entries held as StringPair values, showing the first value as the date and the
 * second as HTML with clickable links whose underline is switched off.
 */
package core.schoox.content_library;

import android.content.Context;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.utils.SchooxUtils;

import java.util.ArrayList;

public class Adapter_History extends RecyclerView.Adapter<Adapter_History.HistoryViewHolder> {
  private final Context context;
  private final ArrayList<StringPair> items;

  Adapter_History(Context ctx, ArrayList<StringPair> sp) {
    items = sp;
    context = ctx;
  }

  @Override public void onBindViewHolder(HistoryViewHolder holder, int position) {
    // setHtmlTextLinked fills the body first, and its link spans are then read back from the
    // TextView's text.
    SchooxUtils.setHtmlTextLinked(holder.bodyText, items.get(position).getSecond());

    // Copies the linked text, spans included, into a Spannable whose URL spans can be styled.
    Spannable span = new SpannableString(holder.bodyText.getText());
    URLSpan[] urls = span.getSpans(0, span.length(), URLSpan.class);
    // For each link, adds over the same range a span whose draw state turns underlining off,
    // leaving the URL span itself in place.
    for (URLSpan url : urls) {
      span.setSpan(new UnderlineSpan() {
        public void updateDrawState(TextPaint tp) {
          tp.setUnderlineText(false);
        }
      }, span.getSpanStart(url), span.getSpanEnd(url), 0);
    }
    // Replaces the body with the restyled copy so the added spans take effect.
    holder.bodyText.setText(span);

    holder.dateText.setText(items.get(position).getFirst());
  }

  @Override public HistoryViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
    View view = LayoutInflater.from(context).inflate(LayoutIds.historyItem, null, false);
    return new HistoryViewHolder(view);
  }

  @Override public int getItemCount() {
    return items.size();
  }

  public class HistoryViewHolder extends RecyclerView.ViewHolder {

    TextView dateText, bodyText;

    public HistoryViewHolder(View itemView) {
      super(itemView);
      dateText = (TextView) itemView.findViewById(ViewIds.date);
      dateText.setTypeface(SchooxUtils.typeface);
      bodyText = (TextView) itemView.findViewById(ViewIds.body);
      bodyText.setTypeface(SchooxUtils.typeface);
    }
  }
}
