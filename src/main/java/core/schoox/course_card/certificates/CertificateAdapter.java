/*
 * Shows a list of Certificate objects as rows, each with a title line and an Expired label, and
 * passes taps on rows to a CertificateClickListener. onCreateViewHolder inflates a row, and its
 * holder sets the label text and hides the layout's other views once; onBindViewHolder then fills
 * the row through bind and attaches a click handler for that position. Taps on expired
 * certificates are dropped, so the listener only hears about certificates whose isExpired() is
 * false.
 */
package core.schoox.course_card.certificates;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import core.schoox.Certificate;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.utils.SchooxUtils;

import java.util.List;

public class CertificateAdapter extends RecyclerView.Adapter<CertificateAdapter.CertificateHolder> {

    /**
     * Set only through setItems and read by getItemCount and onBindViewHolder, so it must be set
     * before the RecyclerView asks for its count; setItems does not notify the view, leaving that
     * to the caller.
     */
    private List<Certificate> items;
    private CertificateClickListener listener;

    interface CertificateClickListener {
        void onCertificateClicked(Certificate certificate);
    }

    public CertificateAdapter(CertificateClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(CertificateHolder holder, int position) {
        final Certificate certificate = items.get(position);
        holder.bind(certificate);
        // The handler is replaced on every bind because rows are recycled; it captures this
        // position's certificate, so a reused row never reports the one it showed before.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (certificate.isExpired()) {
                    return;
                }
                listener.onCertificateClicked(certificate);
            }
        });
    }

    @Override
    public CertificateHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View certificate = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.certificateItem, parent, false);
        return new CertificateHolder(certificate);
    }

    public void setItems(List<Certificate> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class CertificateHolder extends RecyclerView.ViewHolder {

        TextView titleText;
        TextView expiredLabel;

        public CertificateHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(ViewIds.certificateTitle);
            expiredLabel = (TextView) itemView.findViewById(ViewIds.expiredLabel);
            expiredLabel.setText(SchooxUtils.translate("Expired"));
            // The row shares its layout with My Certificates, whose picture and labels this list fills nowhere.
            for (int id : new int[] {ViewIds.certificateImage, ViewIds.headerLabel, ViewIds.titleLabel, ViewIds.detailLabel, ViewIds.dateLabel}) {
                itemView.findViewById(id).setVisibility(View.GONE);
            }
        }

        public void bind(Certificate certificate) {
            titleText.setText(certificate.getCertificationTime());
            // Visibility is set both ways because a recycled row may still show the label left
            // over from an expired certificate it held earlier.
            expiredLabel.setVisibility(certificate.isExpired() ? View.VISIBLE : View.GONE);
        }
    }
}
