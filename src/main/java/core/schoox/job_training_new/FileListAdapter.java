/*
 * Shows a task's attachments as RecyclerView rows with the file name and an "Uploaded at" date.
 * Each row gets its actions from the three flags passed to the constructor. In trainer mode, a
 * locked adapter or a task whose completion reports isByTrainerByOther gets a single download
 * button, and any other trainer row gets delete, change and download. Outside trainer mode, only
 * downloadOnly adds a download button. Every click reads the row position from the clicked view's
 * tag, looks up the attachment in the current list and forwards it to the FileActionListener given
 * through setListener; the handlers call that listener directly, so it is expected to be set
 * before rows can be clicked.
 */
package core.schoox.job_training_new;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.utils.SchooxUtils;

import java.util.ArrayList;

public class FileListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Starts as an empty list so getItemCount returns 0 until setFiles is called.
     */
    private ArrayList<TaskAttachment> files = new ArrayList<>();
    private TrainingTask task;
    private FileActionListener listener;
    private boolean trainerMode;
    private boolean downloadOnly;
    private boolean locked;

    public FileListAdapter(TrainingTask task, boolean trainerMode, boolean downloadOnly, boolean locked) {
        this.task = task;
        this.trainerMode = trainerMode;
        this.downloadOnly = downloadOnly;
        this.locked = locked;
    }

    /**
     * Keeps the caller's list itself rather than a copy, and click handlers read from it later, so
     * the list must still hold the bound rows when a click arrives; notifyDataSetChanged rebinds
     * every visible row.
     */
    public void setFiles(ArrayList<TaskAttachment> files) {
        this.files = files;
        notifyDataSetChanged();
    }

    public void setListener(FileActionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FileViewHolder) {
            FileViewHolder viewHolder = (FileViewHolder) holder;
            TaskAttachment reportFile = files.get(position);

            // Hidden on every bind because the change action shows it and nothing else hides it,
            // and a recycled holder could otherwise still show a spinner from an earlier row.
            viewHolder.progressBar.setVisibility(View.GONE);

            viewHolder.titleText.setText(reportFile.getName());

            // The attachment timestamp is treated as milliseconds and cut to seconds by integer
            // division, e.g. 90500 becomes 90, before formatLogDate formats it.
            String uploadedAtText = SchooxUtils.translate("Uploaded at") + " " + SchooxUtils.formatLogDate(reportFile.getTimestamp() / 1000L);
            viewHolder.dateText.setText(uploadedAtText);

            if (trainerMode) {
                // A locked adapter, or a task whose completion reports isByTrainerByOther, hides
                // the trainer action strip and leaves only the plain download button.
                if (task.getCompleted().isByTrainerByOther() || locked) {
                    viewHolder.trainerActionsLayout.setVisibility(View.GONE);
                    viewHolder.downloadButton.setVisibility(View.VISIBLE);
                    viewHolder.downloadButton.setText(SchooxUtils.translate("Download"));

                    // The handler reads the position from the tag set at bind time rather than
                    // from a captured variable, so a rebound view reports the position of its
                    // latest bind.
                    viewHolder.downloadButton.setTag(position);
                    viewHolder.downloadButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int tag = (int) v.getTag();
                            TaskAttachment file = files.get(tag);
                            listener.onDownloadRequested(file.getUrl(),file.getFilename(), tag);
                        }
                    });
                } else {
                    // Editable trainer rows use the action strip, which has its own download
                    // entry, so the separate button is hidden to avoid two download controls.
                    viewHolder.downloadButton.setVisibility(View.GONE);
                    viewHolder.trainerActionsLayout.setVisibility(View.VISIBLE);

                    viewHolder.deleteText.setText(SchooxUtils.translate("Delete"));
                    viewHolder.deleteLayout.setTag(position);
                    viewHolder.deleteLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int tag = (int) v.getTag();
                            TaskAttachment file = files.get(tag);
                            listener.onDeleteRequested(file.getUrl(), file.getFilename(), tag);
                        }
                    });

                    viewHolder.changeText.setText(SchooxUtils.translate("Change"));
                    viewHolder.changeLayout.setTag(position);
                    viewHolder.changeLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int tag = (int) v.getTag();
                            TaskAttachment file = files.get(tag);
                            // The spinner is shown before the listener is told, and it stays
                            // visible until this row is bound again, since only the bind step
                            // hides it.
                            viewHolder.progressBar.setVisibility(View.VISIBLE);
                            listener.onChangeRequested(file.getId(), tag);
                        }
                    });

                    viewHolder.downloadText.setText(SchooxUtils.translate("Download"));
                    viewHolder.downloadLayout.setTag(position);
                    viewHolder.downloadLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int tag = (int) v.getTag();
                            TaskAttachment file = files.get(tag);
                            listener.onDownloadRequested(file.getUrl(),file.getFilename(), tag);
                        }
                    });
                }
            } else {
                // Outside trainer mode, a false downloadOnly sets neither the action strip nor the
                // download button, so both keep whatever visibility the layout or an earlier
                // binding gave them.
                if (downloadOnly) {
                    viewHolder.trainerActionsLayout.setVisibility(View.GONE);
                    viewHolder.downloadButton.setVisibility(View.VISIBLE);
                    viewHolder.downloadButton.setTag(position);
                    viewHolder.downloadButton.setText(SchooxUtils.translate("Download"));
                    viewHolder.downloadButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int tag = (int) v.getTag();
                            TaskAttachment file = files.get(tag);
                            listener.onDownloadRequested(file.getUrl(), file.getFilename(), tag);
                        }
                    });
                }
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        // The row is inflated with the parent's layout params but not attached, because
        // RecyclerView attaches item views itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.trainingFileItem, parent, false);
        return new FileViewHolder(view);
    }


    /**
     * Looks up each row view once at creation, so binding only changes text, visibility, tags and
     * listeners.
     */
    public class FileViewHolder extends RecyclerView.ViewHolder {
        private TextView titleText;
        private TextView dateText;

        private TextView downloadText;
        private AppCompatTextView downloadButton;
        private LinearLayout trainerActionsLayout;

        private LinearLayout downloadLayout;
        private LinearLayout changeLayout;
        private LinearLayout deleteLayout;
        private TextView deleteText;
        private TextView changeText;
        private ProgressBar progressBar;

        public FileViewHolder(View itemView) {
            super(itemView);

            titleText = itemView.findViewById(ViewIds.fileTitle);
            dateText = itemView.findViewById(ViewIds.fileUploadDate);

            downloadButton = itemView.findViewById(ViewIds.fileDownloadButton);
            trainerActionsLayout = itemView.findViewById(ViewIds.fileActions);

            deleteLayout = itemView.findViewById(ViewIds.fileDeleteLayout);
            deleteText = itemView.findViewById(ViewIds.fileDeleteText);

            changeLayout = itemView.findViewById(ViewIds.fileChangeLayout);
            changeText = itemView.findViewById(ViewIds.fileChangeText);

            downloadLayout = itemView.findViewById(ViewIds.fileDownloadLayout);
            downloadText = itemView.findViewById(ViewIds.fileDownloadText);
            progressBar = itemView.findViewById(ViewIds.fileProgress);
        }
    }

    /**
     * Each callback gets the attachment's index in the adapter's list, so the receiver can update
     * or refresh that row.
     */
    public interface FileActionListener {
        void onDeleteRequested(String url, String filename, int position);
        void onChangeRequested(long attachmentId, int position);
        void onDownloadRequested(String url, String filename, int position);
    }
}
