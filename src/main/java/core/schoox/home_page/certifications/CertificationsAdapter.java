/*
 * Shows a list of Certification objects in a RecyclerView, one inflated row per item.
 * onCreateViewHolder inflates a row, and the holder looks up its child views once.
 * onBindViewHolder fills those views for a position and stores the certification as the row's tag.
 * One shared click listener reads that tag back and forwards the certification to the
 * CertificationClickListener given to the constructor.
 */
package core.schoox.home_page.certifications;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.utils.SchooxUtils;

import java.util.List;

public class CertificationsAdapter extends RecyclerView.Adapter<CertificationsAdapter.CertificationViewHolder> {


    /**
     * One listener instance serves every row and learns which item was tapped only from the view's
     * tag. The tag therefore has to be set in onBindViewHolder for each bind.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Certification certification = (Certification) view.getTag();
            if(certification != null)
                CertificationsAdapter.this.listener.onCertificationClick(certification);
        }
    };

    private CertificationClickListener listener;
    private Context context;
    /**
     * The list is kept by reference, and getItemCount and binding read it directly. Changing its
     * size without notifying the adapter leaves RecyclerView with a stale count.
     */
    private List<Certification> items;

    public CertificationsAdapter(Context context, List<Certification> items, CertificationClickListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;

    }

    @Override
    public void onBindViewHolder(CertificationViewHolder holder, int position) {
        final Certification certification = items.get(position);
        holder.titleText.setTypeface(SchooxUtils.typeface, Typeface.BOLD);
        holder.titleText.setText(certification.getName());

        // The placeholder drawable is shown until Picasso finishes loading the certification's
        // image URL into the thumbnail.
        Picasso.get().load(certification.getImage()).placeholder(DrawableIds.certificationPlaceholder).into(holder.thumbnail);
        holder.instructorLabel.setText(SchooxUtils.translate("Instructor: "));
        holder.instructorText.setText(certification.getInstructor());
        holder.completedLabel.setText(SchooxUtils.translate("Date earned: "));
        holder.completedText.setText(certification.getCompleted());
        holder.itemView.setTag(certification);
        holder.itemView.setOnClickListener(clickListener);
        holder.expiredBadge.setText(SchooxUtils.translate("Expired"));
        // mutate() is called before wrapping and tinting so the fixed tint applies only to this
        // drawable instance, not to other views loaded from the same resource.
        Drawable wrappedDrawable = androidx.core.graphics.drawable.DrawableCompat.wrap(androidx.core.content.ContextCompat.getDrawable(context, DrawableIds.expiredBadgeBackground).mutate());
        androidx.core.graphics.drawable.DrawableCompat.setTint(wrappedDrawable, Color.parseColor("#9e0b0f"));
        holder.expiredBadge.setBackground(wrappedDrawable);
        // Rows are recycled, so visibility is set on every bind in both directions. GONE, unlike
        // INVISIBLE, also removes the badge's space for certifications that have not expired.
        holder.expiredBadge.setVisibility(certification.isExpired() ? View.VISIBLE : View.GONE);


    }

    @Override
    public CertificationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(LayoutIds.certificationItem, parent, false);
        CertificationViewHolder holder = new CertificationViewHolder(v);
        return holder;

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    interface CertificationClickListener {
        void onCertificationClick(Certification certification);
    }

    public class CertificationViewHolder extends RecyclerView.ViewHolder {

        ImageView thumbnail;
        TextView titleText, instructorLabel, instructorText, completedLabel, completedText, expiredBadge;

        public CertificationViewHolder(View view) {
            super(view);
            titleText = view.findViewById(ViewIds.certificationTitle);
            instructorLabel = view.findViewById(ViewIds.instructorLabel);
            instructorText = view.findViewById(ViewIds.instructorText);
            completedLabel = view.findViewById(ViewIds.completedLabel);
            completedText = view.findViewById(ViewIds.completedText);
            thumbnail = view.findViewById(ViewIds.certificationImage);
            expiredBadge = view.findViewById(ViewIds.expiredBadge);
        }
    }

}
