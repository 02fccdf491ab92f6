/*
 * Shows a list of task submission records in a RecyclerView, one row per record, with trainer and
 * trainee sign-off state, score, performance, and two file sections: the trainee's upload and a
 * revised file. The owner supplies the list through setItems and a FileDownloadListener through
 * setListener. A tap on a Download row passes that file's URL and the last segment of its path to
 * the listener. The Context is taken from the parent in onCreateViewHolder and reused by
 * onBindViewHolder for drawables and colours; this works because RecyclerView creates a holder
 * before it binds one. Each file branch sets the visibility of its date, empty and download views,
 * because RecyclerView reuses holders across records.
 */
package core.schoox.job_training_new;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import core.schoox.ColorIds;
import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.utils.SchooxUtils;

public class SubmissionListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Starts empty, so getItemCount returns 0 before setItems is called. setItems stores the
     * caller's list reference rather than a copy, so each bind reads from that list.
     */
    private ArrayList<TaskRecord> items = new ArrayList<>();
    /**
     * Receives download requests from both file sections. It is read when a row is tapped, not
     * when the row is bound, so it can be set after binding but must be set before a Download row
     * is tapped.
     */
    private FileDownloadListener listener;
    /**
     * Captured from the parent in onCreateViewHolder and used by onBindViewHolder to load
     * drawables and colours.
     */
    private Context context;

    public void setItems(ArrayList<TaskRecord> items) {
        this.items = items;
        // Redraws every row, since the new list may differ from the old one in size and content.
        notifyDataSetChanged();
    }

    public void setListener(FileDownloadListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Kept for onBindViewHolder, which receives no parent view to take a Context from.
        context = parent.getContext();
        // attachToRoot is false because RecyclerView attaches the row to the list itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.submissionItem, parent, false);
        return new SubmissionViewHolder(view);
    }

    /**
     * Fills one row from the record at position. Each section picks its look from a value on the
     * record: a non-zero trainer or trainee date means signed off, and a null score or performance
     * shows a dash. A file section shows a download link when its URL is set, a plain date when
     * only the date is set, and an empty notice when the date is the string 0.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Check if holder is of type SubmissionViewHolder
        if (holder instanceof SubmissionViewHolder) {
            // Set the views with information
            SubmissionViewHolder viewHolder = (SubmissionViewHolder) holder;
            //Get current item
            TaskRecord record = items.get(position);

            // The statusIcon, statusText and statusDateText views show the trainer's sign-off, and
            // the trainer-named views show the trainee's, as the view ids in the holder and the
            // texts set below show.
            viewHolder.titleText.setText(record.getTaskTitle());

            //Trainer section
            if(record.getDateTrainer() != 0) {
                //It is signed off by trainer
                viewHolder.statusIcon.setImageDrawable(context.getResources().getDrawable(DrawableIds.signedOff));
                viewHolder.statusText.setTextColor(context.getResources().getColor(ColorIds.signedOffText));
                viewHolder.statusText.setText(SchooxUtils.translate("Signed off by Trainer"));

                viewHolder.statusDateText.setVisibility(View.VISIBLE);
                // The long date is formatted with a 12-hour pattern, where hh is the hour from 01
                // to 12 and aa is the AM/PM marker.
                viewHolder.statusDateText.setText(SchooxUtils.formatTimestamp(record.getDateTrainer(), "MMM dd, yyyy hh:mm:ss aa"));
            }else{
                //Not signed off by trainer
                viewHolder.statusIcon.setImageDrawable(context.getResources().getDrawable(DrawableIds.notSignedOff));
                viewHolder.statusText.setTextColor(context.getResources().getColor(ColorIds.notSignedOffText));
                viewHolder.statusText.setText(SchooxUtils.translate("Trainer hasn't signed off"));

                // GONE rather than INVISIBLE, so the date line takes no space when there is
                // nothing to show.
                viewHolder.statusDateText.setVisibility(View.GONE);
            }

            //Trainee section
            if(record.getDateTrainee() != 0) {
                //It is signed off by trainee
                viewHolder.trainerIcon.setImageDrawable(context.getResources().getDrawable(DrawableIds.signedOff));
                viewHolder.trainerText.setTextColor(context.getResources().getColor(ColorIds.signedOffText));
                viewHolder.trainerText.setText(SchooxUtils.translate("Signed off by Trainee"));

                viewHolder.trainerDateText.setVisibility(View.VISIBLE);
                // Uses the same pattern as the trainer date. The two blocks read separate fields
                // on the record, so one can be signed while the other is not.
                viewHolder.trainerDateText.setText(SchooxUtils.formatTimestamp(record.getDateTrainee(), "MMM dd, yyyy hh:mm:ss aa"));
            }else{
                //Not signed off by trainee
                viewHolder.trainerIcon.setImageDrawable(context.getResources().getDrawable(DrawableIds.notSignedOff));
                viewHolder.trainerText.setTextColor(context.getResources().getColor(ColorIds.notSignedOffText));
                viewHolder.trainerText.setText(SchooxUtils.translate("Trainee hasn't signed off"));

                viewHolder.trainerDateText.setVisibility(View.GONE);
            }

            //Score layout
            viewHolder.scoreLabel.setText(SchooxUtils.translate("Score:"));
            // Only null becomes a dash; an empty score string is shown as it is.
            viewHolder.scoreText.setText(record.getScore() == null ? "-" : record.getScore());

            //Performance layout
            viewHolder.performanceLabel.setText(SchooxUtils.translate("Performance:"));
            viewHolder.performanceText.setText(record.getPerformance() == null? "-" : record.getPerformance());

            //Assignment section
            viewHolder.uploadedFileLabel.setText(SchooxUtils.translate("Uploaded file:"));

            // A URL counts only when it is non-null and non-empty. Otherwise the section falls
            // through to the date check in the else branch.
            if(record.getAssignment().getUrl() != null && !record.getAssignment().getUrl().isEmpty()){
                //There is an uploaded file from the trainee
                viewHolder.uploadedFileName.setText(record.getAssignment().getUrl().substring(record.getAssignment().getUrl().lastIndexOf('/')+1));
                viewHolder.uploadedFileName.setTextColor(context.getResources().getColor(ColorIds.highlightText));

                viewHolder.uploadedFileDate.setVisibility(View.VISIBLE);
                // Long.parseLong reads the date string first, so it must hold a whole number here.
                viewHolder.uploadedFileDate.setText(SchooxUtils.formatTimestamp(Long.parseLong(record.getAssignment().getDate()), "MMM dd, yyyy hh:mm:ss aa"));

                viewHolder.uploadedFileDownloadLayout.setVisibility(View.VISIBLE);
                // The empty notice is hidden here so that a row reused from an empty record does
                // not show it beside the file name.
                viewHolder.uploadedFileEmptyLayout.setVisibility(View.GONE);
                viewHolder.uploadedFileDownloadLabel.setText(SchooxUtils.translate("Download"));

                // A new listener is set on each bind, so a tap always acts on the record most
                // recently bound to this row.
                viewHolder.uploadedFileDownloadLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String fileUrl = record.getAssignment().getUrl();
                        String fileName = record.getAssignment().getUrl().substring(record.getAssignment().getUrl().lastIndexOf('/')+1);
                        // The listener field is read at tap time, so it is whatever setListener
                        // last stored.
                        listener.onDownload(fileUrl, fileName);
                    }
                });
            }else{
                // Hidden in both branches below, since neither has a file to download.
                viewHolder.uploadedFileDownloadLayout.setVisibility(View.GONE);

                // Compared as a string, so the date must be non-null here. Exactly 0 means nothing
                // was uploaded; any other value is shown as a date.
                if(record.getAssignment().getDate().equals("0")){
                    //There is no upload file uploaded from the trainee
                    viewHolder.uploadedFileEmptyLayout.setVisibility(View.VISIBLE);
                    // uploadedFileEmptyLayout is set in every branch, because recycled holders
                    // keep whatever the last bind left on it.
                    viewHolder.uploadedFileName.setText(SchooxUtils.translate("No file uploaded"));
                    // The same name view holds either a file name in the highlight colour or this
                    // notice in the muted colour, so text and colour are set together here.
                    viewHolder.uploadedFileName.setTextColor(context.getResources().getColor(ColorIds.mutedText));

                    viewHolder.uploadedFileDate.setVisibility(View.GONE);
                }else{
                    //There is an upload date but no file url
                    viewHolder.uploadedFileEmptyLayout.setVisibility(View.GONE);

                    viewHolder.uploadedFileDate.setVisibility(View.VISIBLE);
                    // Parsed like the upload date above, so this string must also hold a whole
                    // number.
                    viewHolder.uploadedFileDate.setText(SchooxUtils.formatTimestamp(Long.parseLong(record.getAssignment().getDate()), "MMM dd, yyyy hh:mm:ss aa"));

                }
            }

            //Revised section
            viewHolder.revisedFileLabel.setText(SchooxUtils.translate("Revised file:"));

            // The revised section repeats the three cases of the assignment section, reading
            // getRevised instead of getAssignment.
            if(record.getRevised().getUrl() != null && !record.getRevised().getUrl().isEmpty()){
                //There is a revised file
                viewHolder.revisedFileName.setText(record.getRevised().getUrl().substring(record.getRevised().getUrl().lastIndexOf('/')+1));
                viewHolder.revisedFileName.setTextColor(context.getResources().getColor(ColorIds.highlightText));

                viewHolder.revisedFileDate.setVisibility(View.VISIBLE);
                viewHolder.revisedFileDate.setText(SchooxUtils.formatTimestamp(Long.parseLong(record.getRevised().getDate()), "MMM dd, yyyy hh:mm:ss aa"));

                viewHolder.revisedFileDownloadLayout.setVisibility(View.VISIBLE);
                viewHolder.revisedFileEmptyLayout.setVisibility(View.GONE);
                viewHolder.revisedFileDownloadLabel.setText(SchooxUtils.translate("Download"));

                viewHolder.revisedFileDownloadLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String fileUrl = record.getRevised().getUrl();
                        // The name is cut from the URL the same way as the text shown in the row,
                        // so the listener gets the name the user saw.
                        String fileName = record.getRevised().getUrl().substring(record.getRevised().getUrl().lastIndexOf('/')+1);
                        listener.onDownload(fileUrl, fileName);
                    }
                });
            }else{
                viewHolder.revisedFileDownloadLayout.setVisibility(View.GONE);

                // As with the assignment, the date must be non-null here, and the string 0 means
                // there is no revised file.
                if(record.getRevised().getDate().equals("0")){
                    //There is no revised file
                    viewHolder.revisedFileEmptyLayout.setVisibility(View.VISIBLE);
                    viewHolder.revisedFileName.setText(SchooxUtils.translate("No file uploaded"));
                    viewHolder.revisedFileName.setTextColor(context.getResources().getColor(ColorIds.mutedText));

                    viewHolder.revisedFileDate.setVisibility(View.GONE);
                }else{
                    //There is a revision date but no file url
                    viewHolder.revisedFileEmptyLayout.setVisibility(View.GONE);

                    viewHolder.revisedFileDate.setVisibility(View.VISIBLE);
                    viewHolder.revisedFileDate.setText(SchooxUtils.formatTimestamp(Long.parseLong(record.getRevised().getDate()), "MMM dd, yyyy hh:mm:ss aa"));

                }
            }

        }
    }

    /**
     * Reads the current list reference, so the count follows whatever setItems last passed in.
     */
    @Override
    public int getItemCount() {return items.size();}

    /**
     * Holds the views of one row, looked up once when the row is inflated so that binds do not
     * search the view tree again.
     */
    public class SubmissionViewHolder extends RecyclerView.ViewHolder {

        //First section
        private TextView titleText;

        //Second section
        private ImageView statusIcon;
        private TextView statusText;//By Trainer
        private TextView statusDateText;//Date

        private ImageView trainerIcon;//By Trainee
        private TextView trainerText;
        private TextView trainerDateText;//Date

        //Third section
        private TextView scoreLabel;
        private TextView scoreText;
        private TextView performanceLabel;
        private TextView performanceText;

        //Forth section
        private TextView uploadedFileLabel;//Trainee upload file
        private TextView uploadedFileName;
        private TextView uploadedFileDate;
        private TextView uploadedFileDownloadLabel;
        /**
         * Shown only when the upload date is the string 0; it holds the no-file notice.
         */
        private LinearLayout uploadedFileEmptyLayout;
        /**
         * The clickable row that asks the listener to download the uploaded file; hidden when
         * there is no URL.
         */
        private LinearLayout uploadedFileDownloadLayout;

        //Fifth section
        private TextView revisedFileLabel;//Revised file
        private TextView revisedFileName;
        private TextView revisedFileDate;
        private TextView revisedFileDownloadLabel;
        private LinearLayout revisedFileEmptyLayout;
        private LinearLayout revisedFileDownloadLayout;

        /**
         * Each findViewById result is stored as found. The row layout must contain every id, or
         * that field stays null.
         */
        public SubmissionViewHolder(View itemView) {
            super(itemView);

            //First section
            titleText = itemView.findViewById(ViewIds.submissionTitle);

            //Second section
            statusIcon = itemView.findViewById(ViewIds.trainerSignOffIcon);
            statusText = itemView.findViewById(ViewIds.trainerSignOffText);
            statusDateText = itemView.findViewById(ViewIds.trainerSignOffDate);
            trainerIcon = itemView.findViewById(ViewIds.traineeSignOffIcon);
            trainerText = itemView.findViewById(ViewIds.traineeSignOffText);
            trainerDateText = itemView.findViewById(ViewIds.traineeSignOffDate);

            //Third section
            scoreLabel = itemView.findViewById(ViewIds.scoreLabel);
            scoreText = itemView.findViewById(ViewIds.scoreValue);
            performanceLabel = itemView.findViewById(ViewIds.performanceLabel);
            performanceText = itemView.findViewById(ViewIds.performanceValue);

            //Forth section
            uploadedFileLabel = itemView.findViewById(ViewIds.uploadedFileLabel);
            uploadedFileName = itemView.findViewById(ViewIds.uploadedFileName);
            uploadedFileDate = itemView.findViewById(ViewIds.uploadedFileDate);
            uploadedFileDownloadLabel = itemView.findViewById(ViewIds.uploadedFileDownloadLabel);
            uploadedFileEmptyLayout = itemView.findViewById(ViewIds.uploadedFileEmpty);
            uploadedFileDownloadLayout = itemView.findViewById(ViewIds.uploadedFileDownload);

            //Fifth section
            revisedFileLabel = itemView.findViewById(ViewIds.revisedFileLabel);
            revisedFileName = itemView.findViewById(ViewIds.revisedFileName);
            revisedFileDate = itemView.findViewById(ViewIds.revisedFileDate);
            revisedFileDownloadLabel = itemView.findViewById(ViewIds.revisedFileDownloadLabel);
            revisedFileEmptyLayout = itemView.findViewById(ViewIds.revisedFileEmpty);
            revisedFileDownloadLayout = itemView.findViewById(ViewIds.revisedFileDownload);

        }
    }

    /**
     * Implemented by the screen that owns the list. url is the full file URL and fileName is the
     * part after its last slash.
     */
    public interface FileDownloadListener{
        void onDownload(String url, String fileName);
    }
}
