/*
 * Feeds a RecyclerView with certificate rows built from ProfileItem objects, capped at five. Each
 * holder caches its row's child views, and onBindViewHolder copies one item's fields into them,
 * choosing the detail line by displayType. Row taps pass the item last bound to that holder to the
 * OnCertificateClickListener given at construction. The context is used only to build the tinted
 * background of the expired tag.
 */
package core.schoox.profile;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import core.schoox.ColorIds;
import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.utils.SchooxUtils;
import core.schoox.utils.StringUtils;

import java.util.List;

public class CertificateAdapter extends RecyclerView.Adapter<CertificateAdapter.CertificateHolder> {

    /**
     * A subList view of the list passed in, so it reads through to the caller's list rather than
     * holding its own copy.
     */
    private List<ProfileItem> certificates;
    private OnCertificateClickListener listener;
    private Context context;
    private int displayType;

    public CertificateAdapter(List<ProfileItem> certificates, Context context, int displayType, OnCertificateClickListener listener) {
        // Only the first five certificates are shown
        int n = certificates.size();
        // The ternary caps the end index: 8 items give subList(0, 5), 3 give subList(0, 3), and an
        // empty list gives an empty view.
        this.certificates = certificates.subList(0, n >= 5 ? 5 : n);
        this.context = context;
        this.displayType = displayType;
        this.listener = listener;
    }

    public interface OnCertificateClickListener {
        void onCertificateClick(ProfileItem certificate);
    }

    @Override
    public CertificateHolder onCreateViewHolder(ViewGroup parent, int i) {
        View row = LayoutInflater.from(parent.getContext())
                .inflate(LayoutIds.certificateItem, parent, false);
        return new CertificateHolder(row);
    }

    @Override
    public void onBindViewHolder(final CertificateHolder holder, final int position) {
        holder.certificate = certificates.get(position);

        holder.layout.setVisibility(View.GONE);
        // getValue() is used as the image location; Picasso loads it asynchronously, and a new
        // request on the same ImageView supersedes one started earlier for a recycled holder.
        Picasso.get()
                .load(holder.certificate.getValue())
                .into(holder.image);

        holder.titleView.setText(holder.certificate.getLabel());
        // Type 3 shows the credit count from getNote(), and every other type shows the instructor
        // from getCleanTitle(); either way the line is hidden when that value is null or empty,
        // though its text is still set.
        if (displayType == 3) {
            holder.detailView.setVisibility(StringUtils.isNullOrEmpty(holder.certificate.getNote()) ?
                    View.GONE : View.VISIBLE);
            holder.detailView.setText(SchooxUtils.translate("Number of Credits:") + " " +
                    holder.certificate.getNote());
        } else {
            holder.detailView.setVisibility(StringUtils.isNullOrEmpty(holder.certificate.getCleanTitle()) ?
                    View.GONE : View.VISIBLE);
            holder.detailView.setText(SchooxUtils.translate("Instructor:") + " " +
                    holder.certificate.getCleanTitle());

        }
        holder.dateView.setText(SchooxUtils.translate("Date Earned:") + " " + holder.certificate.getDetail());
        holder.itemView.setTag(holder.certificate.getStatus());

        holder.expiredTag = holder.certificate.getType();
        holder.expiredView.setText(SchooxUtils.translate("Expired"));

        // mutate() gives this row its own drawable state, so tinting it does not recolour other
        // views that share the tag drawable; DrawableCompat.wrap lets setTint work on older API
        // levels too.
        Drawable background = androidx.core.graphics.drawable.DrawableCompat.wrap(androidx.core.content.ContextCompat.getDrawable(context, DrawableIds.tagBackground).mutate());
        androidx.core.graphics.drawable.DrawableCompat.setTint(background, context.getResources().getColor(ColorIds.expiredTag));
        holder.expiredView.setBackground(background);

        holder.expiredView.setVisibility(holder.certificate.isPreferred() ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        return certificates.size();
    }

    /**
     * Inner (non-static) so onClick can reach the adapter's listener.
     */
    class CertificateHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        LinearLayout layout;
        ImageView image;
        TextView headerLabel;
        TextView titleView;
        TextView detailView;
        TextView dateView;
        TextView expiredView;
        String expiredTag;
        ProfileItem certificate;

        CertificateHolder(View v) {
            super(v);
            image = v.findViewById(ViewIds.certificateImage);
            layout = v.findViewById(ViewIds.certificateLayout);
            headerLabel = v.findViewById(ViewIds.headerLabel);
            titleView = v.findViewById(ViewIds.titleLabel);
            detailView = v.findViewById(ViewIds.detailLabel);
            dateView = v.findViewById(ViewIds.dateLabel);
            expiredView = v.findViewById(ViewIds.expiredLabel);
            // The whole row is the click target, and onClick reports whichever certificate the
            // latest onBindViewHolder stored in this holder.
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            listener.onCertificateClick(certificate);
        }
    }
}
