/*
 * Shows a list of academies in a RecyclerView, one row per academy with its logo and name, and
 * reports the academy of a tapped row to a registered listener. The owning screen supplies the
 * list with setAcademies, which redraws every row, and registers the listener. Each view holder
 * remembers the academy it last bound, so its click handler sends the row's current item even
 * after the view is recycled.
 */
package core.schoox.change_academy;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import core.schoox.Academy;
import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;

import java.util.List;

public class AcademyAdapter extends RecyclerView.Adapter<AcademyAdapter.AcademyViewHolder> {

    /**
     * Must be set through setAcademies before the RecyclerView asks for the item count, since
     * getItemCount reads its size directly.
     */
    private List<Academy> academies;
    private OnAcademyClickListener clickListener;

    public interface OnAcademyClickListener {
        void onAcademyClick(Academy academy);
    }

    class AcademyViewHolder extends RecyclerView.ViewHolder {

        Academy academy;
        ImageView logo;
        TextView title;

        AcademyViewHolder(View view) {
            super(view);

            logo = (ImageView) view.findViewById(ViewIds.academyLogo);
            title = (TextView) view.findViewById(ViewIds.academyTitle);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at click time, so it has to be registered before the
                    // first tap.
                    clickListener.onAcademyClick(academy);
                }
            });
        }

        void bind(Academy academy) {
            this.academy = academy;

            // Picasso shows the default logo until the image loads, and fit scales the image to
            // the ImageView's measured size.
            Picasso.get()
                    .load(academy.getLogo())
                    .placeholder(DrawableIds.defaultAcademyLogo)
                    .fit()
                    .into(logo);

            title.setText(academy.getAcademyName());
        }
    }

    @Override
    public void onBindViewHolder(AcademyViewHolder holder, int position) {
        holder.bind(academies.get(position));
    }

    @Override
    public AcademyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AcademyViewHolder(LayoutInflater.from(parent.getContext()).inflate(LayoutIds.academyListItem, parent, false));
    }

    public void setAcademies(List<Academy> academies) {
        this.academies = academies;
        notifyDataSetChanged();
    }

    public void setOnAcademyClickListener(OnAcademyClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public int getItemCount() {
        return academies.size();
    }
}
