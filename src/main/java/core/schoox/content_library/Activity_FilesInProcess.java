package core.schoox.content_library;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;

import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxActivity;
import core.schoox.utils.SchooxUtils;
import core.schoox.utils.UploadManager;
import core.schoox.utils.UploadRecord;
import core.schoox.utils.UploadsDao;

import java.util.ArrayList;

/**
 * Lists the files this device is uploading to a library: those of the group given as "groupId",
 * or, without a group, those of the academy given as "acadId" (the current academy when absent),
 * picked from the stored upload rows the same way UploadsDao.countUploads counts them. Each row
 * follows its transfer: progress, pause and resume, cancel, and "converting" once the upload is
 * done and the server converts the file.
 */
public class Activity_FilesInProcess extends SchooxActivity implements Adapter_FilesInProcess.ItemActionListener {

    private int groupId;
    private int acadId;
    private RecyclerView filesList;
    private ProgressBar progressBar;
    private TextView emptyText;
    private final ArrayList<ContentElementData> items = new ArrayList<>();
    private Adapter_FilesInProcess adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_files_in_process);

        Bundle data = savedInstanceState == null ? getIntent().getExtras() : savedInstanceState;
        if (data != null) {
            groupId = data.getInt("groupId");
            acadId = data.getInt("acadId");
        }
        if (groupId == 0 && acadId == 0) {
            acadId = Application_Schoox.getInstance().getAcademy().getAcademyId();
        }

        progressBar = (ProgressBar) findViewById(ViewIds.progress_bar);
        filesList = (RecyclerView) findViewById(ViewIds.recyclerView);
        filesList.setLayoutManager(new LinearLayoutManager(this));
        adapter = new Adapter_FilesInProcess(this, items, this);
        filesList.setAdapter(adapter);
        emptyText = (TextView) findViewById(ViewIds.emptyText);
        emptyText.setText(SchooxUtils.translate("There are no files in process"));

        setToolbarTitle(SchooxUtils.translate("Files in process"));
        setupToolbar();

        // Loaded once: from then on the rows follow their transfers through the listeners.
        registerTask(new LoadUploadsTask().execute());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("groupId", groupId);
        outState.putInt("acadId", acadId);
    }

    /**
     * Group uploads carry the label "group" and the group's id as acad_id; the others carry the
     * academy's id.
     */
    private boolean isShown(UploadRecord record) {
        boolean isGroup = "group".equalsIgnoreCase(record.getLabel());
        if (groupId != 0) {
            return isGroup && record.getAcadId() == groupId;
        }
        return !isGroup && record.getAcadId() == acadId;
    }

    /**
     * The row of one stored upload, filled as UploadManager fills its transfer items: the sort
     * order holds the transfer id, the type its state (2 uploading, 5 paused, 3 stopped).
     */
    private ContentElementData createItem(UploadRecord record) {
        ContentElementData item = new ContentElementData<>();
        String path = record.getPath();
        item.setTitle(record.getFilename());
        item.setSubtitle(path);
        item.setDescriptionText(org.apache.commons.io.FilenameUtils.getExtension(path));
        item.setDate(record.getMimeType());
        item.setSortOrder(record.getId());
        item.setType(UploadManager.getInstance().getStatusCode(record.getId()));
        item.setStatus(0);
        // The adapter shows getLanguage as the thumbnail: an image shows itself, other files get
        // the default thumbnail.
        if (record.getMimeType() != null && record.getMimeType().startsWith("image/") && path != null) {
            item.setLanguage("file://" + path);
        }
        return item;
    }

    private void showItems(ArrayList<UploadRecord> records) {
        items.clear();
        for (UploadRecord record : records) {
            if (!isShown(record)) continue;
            ContentElementData item = createItem(record);
            items.add(item);
            UploadManager.getInstance().attachListener(item, uploadCallback);
        }
        adapter.notifyDataSetChanged();
        updateEmptyView();
    }

    private void updateEmptyView() {
        filesList.setVisibility(items.isEmpty() ? View.GONE : View.VISIBLE);
        emptyText.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Transfer events arrive on the main thread; the item they carry is the row itself, already
     * updated, so the list only needs redrawing.
     */
    private final UploadManager.UploadCallback uploadCallback = new UploadManager.UploadCallback() {
        @Override
        public void onCompleted(ContentElementData item) {
            refresh();
        }

        @Override
        public void onProgress(ContentElementData item) {
            refresh();
        }

        @Override
        public void onStateChanged(ContentElementData item, TransferState state) {
            refresh();
        }

        @Override
        public void onCanceled(ContentElementData item) {
            onRemoveRequested(item);
        }
    };

    private void refresh() {
        if (isFinishing() || isDestroyed()) return;
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onRemoveRequested(ContentElementData data) {
        if (isFinishing() || isDestroyed()) return;
        items.remove(data);
        adapter.notifyDataSetChanged();
        updateEmptyView();
    }

    @Override
    public void onSaveRequested(ContentElementData data) {
        // Rows here come from this device's uploads, which are never of the "save" type.
    }

    /**
     * Reads the stored upload rows off the main thread.
     */
    private class LoadUploadsTask extends AsyncTask<Void, Void, ArrayList<UploadRecord>> {
        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.GONE);
        }

        @Override
        protected ArrayList<UploadRecord> doInBackground(Void... voids) {
            return UploadsDao.getAllUploads(Activity_FilesInProcess.this);
        }

        @Override
        protected void onPostExecute(ArrayList<UploadRecord> records) {
            progressBar.setVisibility(View.GONE);
            showItems(records);
        }
    }
}
