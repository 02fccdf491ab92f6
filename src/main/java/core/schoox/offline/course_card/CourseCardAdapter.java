/*
 * Flattens offline courses into RecyclerView rows: a header row per course (view type 0) followed,
 * unless the course is disabled, by its lecture rows (view type 1) sorted by position. setItems
 * rebuilds every row with buildRows and dispatches a DiffUtil diff against the old rows. In
 * selectable mode a course is disabled when its courseId_userId key is missing from selectedKeys;
 * tapping a header reports that key to the listener and rebuilds from the same items. Each lecture
 * row carries a state code worked out from its offline info and local files, which the holder uses
 * to choose the status icon and the overlay's listener call.
 */
package core.schoox.offline.course_card;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.squareup.picasso.Picasso;

import core.schoox.ColorIds;
import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.db.offline.OfflineContent;
import core.schoox.db.offline.OfflineCourse;
import core.schoox.db.offline.OfflineLecture;
import core.schoox.utils.SchooxUtils;
import core.schoox.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CourseCardAdapter extends RecyclerView.Adapter<CourseCardAdapter.BaseViewHolder> {

    /**
     * Header taps give a course key; lecture and overlay taps give the lecture and the course
     * found for it, which may be null.
     */
    interface Listener {

        void onSelect(String courseId);

        void onDeselect(String courseId);

        void onItemClick(OfflineCourse course, OfflineLecture lecture);

        void onRetry(OfflineCourse course, OfflineLecture lecture);

        void onOpen(OfflineCourse course, OfflineLecture lecture);

        void onResume(OfflineCourse course, OfflineLecture lecture);

    }

    private final boolean selectable;
    private final Listener listener;

    private List<OfflineCourse> items = new ArrayList<>();

    private List<RowItem> rows = new ArrayList<>();
    /**
     * Read on every rebuild; in selectable mode, a key in this list enables its course.
     */
    private List<String> selectedKeys;

    public CourseCardAdapter(boolean selectable, List<String> selectedKeys, Listener listener) {
        this.selectable = selectable;
        this.listener = listener;
        // The caller's list is kept as is, so later changes the caller makes to that list are
        // seen here.
        this.selectedKeys = selectedKeys == null ? new ArrayList<>() : selectedKeys;
    }

    // Builds one row per course followed by its lectures, each lecture with a state code (2-7)
    // that selects its status icon and its overlay click action.
    private List<RowItem> buildRows() {
        final List<RowItem> rows = new ArrayList<>();

        for (final OfflineCourse course : items) {
            // Example: course 12 for user 34 has the key "12_34". When the adapter is not
            // selectable, no course is ever disabled.
            final boolean disabled = selectable && !selectedKeys.contains(keyOf(course));

            rows.add(RowItem.rowForCourse(course, disabled));
            // A disabled course contributes only its header row.
            if (disabled) continue;

            final List<RowItem<OfflineLecture>> lectures = new ArrayList<>();

            for (final OfflineLecture lecture : course.getLectures()) {
                // Both branches below dereference info, so every lecture of an enabled course
                // needs offline info.
                final OfflineContent info = lecture.getOfflineInfo();

                int state;

                if (lecture.getContentType().equalsIgnoreCase("scorm")) {
                    // The unpacked folder is the local path with ".zip" removed, e.g.
                    // "/x/lesson.zip" gives "/x/lesson/course/configuration.js". replace removes
                    // every ".zip" in the path, not only a trailing one.
                    final File configFile = new File(info.getLocalPath().replace(".zip", "") + "/course/configuration.js");
                    final File playerFilePath = new File(info.getLocalPath().replace(".zip", "") + "/course/ScormPlayer.zip");
                    final File file = new File(info.getLocalPath());
                    final boolean configExists = configFile.exists();
                    final boolean fileExists = file.exists();
                    final boolean playerExists = playerFilePath.exists();
                    final boolean hasLocalFiles = configExists || fileExists || playerExists;
                    // The file-based rules apply when anything is on disk or the status is exactly
                    // 100 or -1. Without the configuration file: downloaded gives 6; status -1, or
                    // 100 with the zip or player on disk, gives 7; 100 with neither gives 4; any
                    // other status gives 3. With the configuration file, synced gives 5 and
                    // anything else gives 2.
                    if (hasLocalFiles || info.getDownloadStatus() == 100 || info.getDownloadStatus() == -1) {
                        if (!configExists) {
                            if (info.isDownloaded()) state = 6;
                            else if (info.getDownloadStatus() == -1 || (info.getDownloadStatus() == 100 && (fileExists || playerExists)))
                                state = 7;
                            else if (info.getDownloadStatus() == 100 && (!fileExists || !playerExists))
                                state = 4;
                            else state = 3;
                        } else if (info.isSynced()) state = 5;
                        else state = 2;
                    } else {
                        // Same rules as for non-SCORM lectures, used when nothing is on disk and
                        // the status is neither 100 nor -1.
                        if (info.isDownloaded()) state = 6;
                        else if (info.getRetryCount() > 0 || (info.getDownloadStatus() > 0 && info.getDownloadStatus() < 100))
                            state = 4;
                        else if (info.getDownloadStatus() < 0) state = 7;
                        else if (info.getDownloadStatus() < 1) state = 3;
                        else if (info.isSynced()) state = 5;
                        else state = 2;
                    }
                } else {
                    if (info.isDownloaded()) {
                        state = 6;
                    } else {
                        // Order matters: retries are checked before a negative status, so a failed
                        // download with retries shows 4, not 7. Examples: status 45 gives 4; -2
                        // with no retries gives 7; 0 gives 3; 100 gives 5 if synced, else 2.
                        if (info.getRetryCount() > 0 || (info.getDownloadStatus() > 0 && info.getDownloadStatus() < 100))
                            state = 4;
                        else if (info.getDownloadStatus() < 0) state = 7;
                        else if (info.getDownloadStatus() < 1) state = 3;
                        else if (info.isSynced()) state = 5;
                        else state = 2;
                    }
                }

                lectures.add(RowItem.rowForLecture(lecture, state));
            }

            // Collections.sort is stable, so lectures sharing a position keep the course's own
            // order.
            Collections.sort(lectures, new Comparator<RowItem<OfflineLecture>>() {
                @Override
                public int compare(RowItem<OfflineLecture> left, RowItem<OfflineLecture> right) {
                    return Integer.compare(left.data.getPosition(), right.data.getPosition());
                }
            });

            rows.addAll(lectures);
        }

        return rows;
    }

    private String keyOf(OfflineCourse course) {
        return course.getCourseId() + "_" + course.getUserId();
    }

    /**
     * Matches by identity, so only the exact lecture objects held in items are found. It scans
     * every course and lecture on each bind.
     */
    private OfflineCourse courseOf(OfflineLecture lecture) {
        for (final OfflineCourse course : items) {
            for (final OfflineLecture candidate : course.getLectures()) {
                if (candidate == lecture) return course;
            }
        }
        return null;
    }


    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        holder.bind(rows.get(position));
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            return new CourseViewHolder(LayoutInflater.from(parent.getContext()).inflate(LayoutIds.ma, parent, false));
        } else {
            return new DownloadViewHolder(LayoutInflater.from(parent.getContext()).inflate(LayoutIds.na, parent, false));
        }
    }

    public void setItems(List<OfflineCourse> items) {
        this.items = items;
        // A view of the old list. It stays valid because rows is then pointed at a new list and
        // the old one is never changed.
        final List<RowItem> oldRows = rows.subList(0, rows.size());
        rows = buildRows();
        // Notifies RecyclerView of the inserts, removals and changes that DiffCallback finds
        // between the old and new rows.
        DiffUtil.calculateDiff(new DiffCallback(oldRows, rows)).dispatchUpdatesTo(this);
    }

    public void setSelectedKeys(List<String> keys) {
        // Does not rebuild rows. The new keys take effect at the next setItems call, such as the
        // one a header tap makes.
        this.selectedKeys = keys;
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    @Override
    public int getItemViewType(int position) {
        return rows.get(position).viewType;
    }

    /**
     * One adapter row. A course row has view type 0 with state 0 (enabled) or 1 (disabled); a
     * lecture row has view type 1 with a state from 2 to 7.
     */
    static class RowItem<D> {
        final int viewType;
        final D data;
        final int state;

        private RowItem(int viewType, D data, int state) {
            this.viewType = viewType;
            this.data = data;
            this.state = state;
        }

        static RowItem<OfflineCourse> rowForCourse(OfflineCourse course, Boolean disabled) {
            return new RowItem<>(0, course, disabled ? 1 : 0);
        }

        static RowItem<OfflineLecture> rowForLecture(OfflineLecture lecture, int state) {
            return new RowItem<>(1, lecture, state);
        }

        @Override
        public int hashCode() {
            // DiffCallback treats equal hash codes as unchanged content, so a lecture whose state
            // moves from 4 to 6 counts as changed. equals is not overridden.
            return Arrays.hashCode(new Object[]{viewType, data.getClass(), data.hashCode(), state});
        }
    }

    /**
     * Base for both holders: bind does nothing here, and each subclass fills its own views.
     */
    class BaseViewHolder<D> extends RecyclerView.ViewHolder {

        BaseViewHolder(View itemView) {
            super(itemView);
        }

        void bind(RowItem<D> item) {

        }

    }

    class CourseViewHolder extends BaseViewHolder<OfflineCourse> {

        ImageView thumbnail;
        TextView nameView;
        LinearLayout lecturesRow;
        TextView labelView;
        ImageView chevronIcon;

        CourseViewHolder(View itemView) {
            super(itemView);

            thumbnail = itemView.findViewById(ViewIds.H8);
            nameView = itemView.findViewById(ViewIds.T8);
            lecturesRow = itemView.findViewById(ViewIds.ye);
            labelView = itemView.findViewById(ViewIds.gl);
            chevronIcon = itemView.findViewById(ViewIds.ze);
        }

        @Override
        void bind(final RowItem<OfflineCourse> row) {
            super.bind(row);

            final Context context = itemView.getContext();

            labelView.setText(SchooxUtils.translate("Lectures:"));

            Picasso.get()
                    .load(row.data.getCourseCode())
                    .placeholder(DrawableIds.w0)
                    .error(DrawableIds.w0)
                    .into(thumbnail);

            nameView.setText(row.data.getTitle());

            // The lecture-count row is shown only in selectable mode.
            lecturesRow.setVisibility(selectable ? View.VISIBLE : View.GONE);

            // Disabled and enabled headers get different chevron drawables, both tinted with the
            // same colour.
            final int drawable = row.state == 1 ? DrawableIds.p : DrawableIds.w;
            final Drawable icon = ContextCompat.getDrawable(context, drawable);
            DrawableCompat.setTint(icon, ContextCompat.getColor(context, ColorIds.c));

            chevronIcon.setImageDrawable(icon);

            // A disabled header (state 1) reports onSelect and an enabled one onDeselect. The
            // rebuild that follows uses the same items, so the rows change only if the listener
            // has already updated the key list this adapter holds.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final String key = keyOf(row.data);
                    if (row.state == 1) listener.onSelect(key);
                    else listener.onDeselect(key);
                    setItems(items);
                }
            });
        }

    }

    class DownloadViewHolder extends BaseViewHolder<OfflineLecture> {

        RelativeLayout container;
        ImageView thumbnail;
        ImageView playIcon;
        TextView titleView;
        TextView subtitleView;
        TextView statusView;
        TextView dateView;
        FrameLayout overlay;

        ProgressBar progressBar;

        AppCompatImageView warningIcon;
        AppCompatImageView syncIcon;
        AppCompatImageView doneIcon;
        AppCompatImageView errorIcon;
        TextView percentView;
        FloatingActionButton actionButton;

        ProgressBar syncProgressBar;
        ProgressBar pendingProgress;
        TextView pendingText;

        DownloadViewHolder(View itemView) {
            super(itemView);

            container = itemView.findViewById(ViewIds.cw);

            thumbnail = itemView.findViewById(ViewIds.Zk);
            playIcon = itemView.findViewById(ViewIds.J6);
            titleView = itemView.findViewById(ViewIds.Xk);
            subtitleView = itemView.findViewById(ViewIds.fl);
            statusView = itemView.findViewById(ViewIds.Yk);
            dateView = itemView.findViewById(ViewIds.Wk);
            overlay = itemView.findViewById(ViewIds.x);

            progressBar = itemView.findViewById(ViewIds.Qr);
            syncProgressBar = itemView.findViewById(ViewIds.Sr);

            warningIcon = itemView.findViewById(ViewIds.wb);
            syncIcon = itemView.findViewById(ViewIds.i6);
            doneIcon = itemView.findViewById(ViewIds.Xp);
            errorIcon = itemView.findViewById(ViewIds.Me);
            percentView = itemView.findViewById(ViewIds.zb);
            actionButton = itemView.findViewById(ViewIds.Y9);

            pendingProgress = itemView.findViewById(ViewIds.cl);
            pendingText = itemView.findViewById(ViewIds.vO);
        }

        @Override
        void bind(final RowItem<OfflineLecture> row) {
            super.bind(row);

            // In selectable mode the overlay and background are left untouched here.
            if (!selectable) {
                overlay.setVisibility(row.data.hasContent() ? View.INVISIBLE : View.VISIBLE);
                container.setBackgroundResource(row.data.hasContent() ? ColorIds.A : ColorIds.W);
            }

            // Null when no course lists the lecture; it is passed to the listener as
            // is.
            final OfflineCourse course = courseOf(row.data);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onItemClick(course, row.data);
                }
            });

            // The thumbnail is loaded from getFileName(), with the same drawable used as
            // placeholder and error image.
            Picasso.get()
                    .load(row.data.getFileName())
                    .placeholder(DrawableIds.K3)
                    .error(DrawableIds.K3)
                    .into(thumbnail);

            final OfflineContent info = row.data.getOfflineInfo();

            // Any negative download status shows "Failed"; a null info hides the label.
            if (info != null && info.getDownloadStatus() < 0) {
                statusView.setVisibility(View.VISIBLE);
                statusView.setText(SchooxUtils.translate("Failed"));
            } else {
                statusView.setVisibility(View.INVISIBLE);
            }

            // Holders are reused, so the title, play icon and pending text are reset before the
            // content type changes them.
            String subtitle = "";

            titleView.setVisibility(View.VISIBLE);
            playIcon.setVisibility(View.VISIBLE);
            pendingText.setVisibility(View.GONE);

            // Matching here is case-sensitive, unlike the equalsIgnoreCase checks elsewhere. Any
            // other type hides the title and play icon and leaves the subtitle empty.
            switch (row.data.getContentType()) {
                case "pdf":
                case "word":
                case "excel":
                case "ppt":
                    final long pages = row.data.getLastPage();
                    titleView.setText(StringUtils.formatDuration(row.data.getDuration()));
                    // Example: position 3 with 12 pages gives "Lecture 3 | <local path> | 12
                    // Pages"; exactly 1 page uses " Page".
                    subtitle = SchooxUtils.translate("Lecture") + " " + row.data.getPosition() + " | " + row.data.getLocalPath() + " | " + pages + SchooxUtils.translate(pages == 1 ? " Page" : " Pages");
                    break;
                case "video":
                    // Example: a page count of 50 and progress of 600 give 50 × 0.01 × 600 = 300.0
                    // for formatDuration.
                    titleView.setText(StringUtils.formatDuration(row.data.getPageCount() * 0.01 * row.data.getProgress()));
                    subtitle = SchooxUtils.translate("Lecture") + " " + row.data.getPosition() + " | " + row.data.getLocalPath() + " | " + StringUtils.formatDuration(row.data.getProgress());
                    break;
                case "scorm":
                    titleView.setText(StringUtils.formatDuration(row.data.getDuration()));
                    pendingProgress.setVisibility(View.INVISIBLE);
                    playIcon.setVisibility(View.VISIBLE);
                    pendingText.setVisibility(View.VISIBLE);
                    // Pending sync info wins. Otherwise a positive page count shows "Synced", and
                    // zero or less hides the text.
                    if (row.data.getSyncInfo() != null) {
                        pendingText.setText(SchooxUtils.translate("Pending progress sync"));

                    } else {
                        if (row.data.getPageCount() > 0) {
                            pendingText.setText(SchooxUtils.translate("Synced"));
                        } else {
                            pendingText.setVisibility(View.GONE);
                        }
                    }
                    subtitle = SchooxUtils.translate("Lecture") + " " + row.data.getPosition();
                    break;
                default:
                    titleView.setVisibility(View.INVISIBLE);
                    playIcon.setVisibility(View.INVISIBLE);
                    break;
            }

            subtitleView.setText(subtitle);
            dateView.setText(row.data.getTitle());

            // Every status view starts hidden, so the state switch below shows only what belongs
            // to this row's state.
            warningIcon.setVisibility(View.INVISIBLE);
            syncIcon.setVisibility(View.INVISIBLE);
            percentView.setVisibility(View.INVISIBLE);
            actionButton.setVisibility(View.INVISIBLE);
            doneIcon.setVisibility(View.INVISIBLE);
            errorIcon.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.INVISIBLE);
            syncProgressBar.setVisibility(View.INVISIBLE);

            overlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // States 6, 7 and 3 open, 4 resumes and 5 retries; state 2 does nothing.
                    switch (row.state) {
                        case 6:
                        case 7:
                        case 3:
                            listener.onOpen(course, row.data);
                            break;
                        case 4:
                            listener.onResume(course, row.data);
                            break;
                        case 5:
                            listener.onRetry(course, row.data);
                            break;
                    }

                }
            });

            pendingProgress.setProgress(row.data.getPageCount());

            // For non-SCORM lectures the bar and percent text follow the download status, e.g. 45
            // gives "45%". They become visible only in state 4.
            if (!row.data.getContentType().equalsIgnoreCase("scorm")) {
                progressBar.setProgress(info.getDownloadStatus());
                percentView.setText(info.getDownloadStatus() + "%");
            }

            switch (row.state) {
                case 0:
                    break;
                case 1:
                    break;
                // Shows the sync icon, plus a full download bar for SCORM.
                case 2:

                    syncIcon.setVisibility(View.VISIBLE);
                    if (row.data.getContentType().equalsIgnoreCase("scorm")) {
                        progressBar.setProgress(100);
                        progressBar.setVisibility(View.VISIBLE);
                        syncProgressBar.setVisibility(View.INVISIBLE);
                    }

                    break;
                case 3:
                    warningIcon.setVisibility(View.VISIBLE);
                    break;
                case 4:
                    // SCORM shows the sync bar in place of the percent text and download bar.
                    if (row.data.getContentType().equalsIgnoreCase("scorm")) {
                        percentView.setVisibility(View.INVISIBLE);
                        progressBar.setVisibility(View.INVISIBLE);
                        syncProgressBar.setVisibility(View.VISIBLE);
                    } else {
                        percentView.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.VISIBLE);
                        syncProgressBar.setVisibility(View.INVISIBLE);
                    }
                    break;
                case 5:
                    actionButton.setVisibility(View.VISIBLE);
                    break;
                case 6:
                    doneIcon.setVisibility(View.VISIBLE);
                    break;
                case 7:
                    errorIcon.setVisibility(View.VISIBLE);
                    break;
            }
        }

    }


    /**
     * Compares the row lists built before and after setItems.
     */
    static class DiffCallback extends DiffUtil.Callback {

        private List<RowItem> oldItems;
        private List<RowItem> newItems;

        DiffCallback(List<RowItem> oldItems, List<RowItem> newItems) {
            this.oldItems = oldItems;
            this.newItems = newItems;
        }

        @Override
        public int getOldListSize() {
            return oldItems.size();
        }

        @Override
        public int getNewListSize() {
            return newItems.size();
        }

        @Override
        public boolean areContentsTheSame(int oldPosition, int newPosition) {
            return oldItems.get(oldPosition).hashCode() == newItems.get(newPosition).hashCode();
        }

        @Override
        public boolean areItemsTheSame(int oldPosition, int newPosition) {
            // Rows count as the same item whenever their data has the same class, so DiffUtil
            // pairs headers with headers and lectures with lectures rather than by course or
            // lecture identity.
            return oldItems.get(oldPosition).data.getClass() == newItems.get(newPosition).data.getClass();
        }
    }
}
