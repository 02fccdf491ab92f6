/*
 * Keeps LiveData holders for the announcements screen and starts the background tasks that fill
 * them. Filter types, announcement pages and tab items each have one holder per tab 1, 2 and 3,
 * while recipients and announcement files share a single holder across all tabs. Each load method
 * creates and executes a new task bound to the right holder. The getters return the same instance
 * for the model's lifetime, so one subscription sees every later result.
 */
package core.schoox.announcements;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import java.util.HashMap;

public class AnnouncementViewModel extends AndroidViewModel {

    private MutableLiveData<String> filterTypesTab1 = new MutableLiveData<>();
    private MutableLiveData<String> filterTypesTab2 = new MutableLiveData<>();
    private MutableLiveData<String> filterTypesTab3 = new MutableLiveData<>();

    private MutableLiveData<String> announcementsTab1 = new MutableLiveData<>();
    private MutableLiveData<String> announcementsTab2 = new MutableLiveData<>();
    private MutableLiveData<String> announcementsTab3 = new MutableLiveData<>();

    private MutableLiveData<String> filesTab1 = new MutableLiveData<>();
    private MutableLiveData<String> filesTab2 = new MutableLiveData<>();
    private MutableLiveData<String> filesTab3 = new MutableLiveData<>();

    private MutableLiveData<String> recipients = new MutableLiveData<>();

    private MutableLiveData<String> announcementFiles = new MutableLiveData<>();

    public AnnouncementViewModel(Application application) {
        super(application);
    }

    /**
     * Any tab other than 1 to 3 is ignored: no task starts and no value is posted. Results go to
     * the filesTab holders, not the announcements ones.
     */
    public void loadTabItems(int tab, long id, boolean sent) {
        switch (tab) {
            case 1:
                new AnnouncementActionTask(filesTab1, tab, id, sent).execute();
                break;
            case 2:
                new AnnouncementActionTask(filesTab2, tab, id, sent).execute();
                break;
            case 3:
                new AnnouncementActionTask(filesTab3, tab, id, sent).execute();
                break;
        }
    }

    /**
     * All tabs share announcementFiles, so if files for two announcements load at once, the holder
     * ends up with whichever task finishes last.
     */
    public void loadAnnouncementFiles(int tab, long id) {
        new AnnouncementFilesTask(announcementFiles, tab, id).execute();
    }

    public MutableLiveData<String> getAnnouncementFiles() {
        return announcementFiles;
    }

    /**
     * Recipients also share one holder, and the same last-finisher rule applies.
     */
    public void loadRecipients(int tab, long id, int requestType) {
        new AnnouncementRecipientsTask(recipients, tab, id, requestType).execute();
    }

    public MutableLiveData<String> getRecipients() {
        return recipients;
    }

    /**
     * Passes params to AnnouncementsTask as is; the map is only copied when the task runs in the
     * background, so it should not be changed after this call. For example, loadAnnouncements(20,
     * 2, 5, 0, map) posts its result into announcementsTab2.
     */
    public void loadAnnouncements(int offset, int tab, long sourceId, long senderId, HashMap<String, String> params) {
        switch (tab) {
            case 1:
                new AnnouncementsTask(announcementsTab1, offset, tab, sourceId, senderId, params).execute();
                break;
            case 2:
                new AnnouncementsTask(announcementsTab2, offset, tab, sourceId, senderId, params).execute();
                break;
            case 3:
                new AnnouncementsTask(announcementsTab3, offset, tab, sourceId, senderId, params).execute();
                break;
        }
    }

    public MutableLiveData<String> getFilesTab3() {
        return filesTab3;
    }

    public MutableLiveData<String> getFilesTab1() {
        return filesTab1;
    }

    public MutableLiveData<String> getFilesTab2() {
        return filesTab2;
    }

    /**
     * Tab 2 posts to filterTypesTab2, which is read through getFilterTypesTab2; other tab numbers
     * do nothing.
     */
    public void loadFilterTypes(int tab) {
        switch (tab) {
            case 1:
                new AnnouncementFilterTypesTask(filterTypesTab1, tab).execute();
                break;
            case 2:
                new AnnouncementFilterTypesTask(filterTypesTab2, tab).execute();
                break;
            case 3:
                new AnnouncementFilterTypesTask(filterTypesTab3, tab).execute();
                break;
        }
    }

    public MutableLiveData<String> getAnnouncementsTab3() {
        return announcementsTab3;
    }

    public MutableLiveData<String> getFilterTypesTab3() {
        return filterTypesTab3;
    }

    public MutableLiveData<String> getAnnouncementsTab1() {
        return announcementsTab1;
    }

    public MutableLiveData<String> getFilterTypesTab1() {
        return filterTypesTab1;
    }

    public MutableLiveData<String> getAnnouncementsTab2() {
        return announcementsTab2;
    }

    public MutableLiveData<String> getFilterTypesTab2() {
        return filterTypesTab2;
    }
}
