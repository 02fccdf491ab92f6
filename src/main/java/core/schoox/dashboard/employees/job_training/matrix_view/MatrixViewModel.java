/*
 * View model for the job-training matrix screen. It exposes two LiveData holders, one for the list
 * and one for the details, and starts the matching background tasks. Callers observe the holders
 * through the getters and then call loadList or loadDetails; each task receives the holder it
 * should publish to. It also builds a CSV export URL and hands it to the app's download helper,
 * and starts a units task that is given no LiveData.
 */
package core.schoox.dashboard.employees.job_training.matrix_view;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class MatrixViewModel extends AndroidViewModel {
    private MutableLiveData<String> detailLiveData = new MutableLiveData<String>();
    private MutableLiveData<String> listLiveData = new MutableLiveData<>();

    public MatrixViewModel(Application application) {
        super(application);
    }

    /**
     * Builds the export request from the filter arguments plus the current academy id, then
     * downloads the response as a CSV file named by title. Only key is URL-encoded here; every
     * other argument is appended as given.
     */
    public void exportCsv(String filter, String filterUnit, String type, String above,
                          String unit, String user, String key, String sorting, String sortBy, String dueDates, String title,int type2) {
        Application_Schoox app = Application_Schoox.getInstance();
        int acad = app.getAcademy().getId();
        // If UTF-8 encoding throws, the error is logged and url keeps the raw key, so the search
        // term is still sent, unencoded.
        String url = key;
        try {
            url = URLEncoder.encode(key, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            SchooxUtils.logError(e);
        }
        // url is reused: it held the encoded key and now becomes the full request URL that embeds
        // it.
        url = SchooxUtils.mobileApiUrl + "ajax/ojt/actions.php?action=exportMatrixViewCsv&page=dashboard&&acadId=" + String.valueOf(acad) + "&jid=" + filterUnit + "&filterBy=" + filter
                + "&sType=" + type + "&sAboveUnit=" + above + "&sUnit=" + unit + "&sJob=" + user + "&key=" + url + "&sort=" + sorting+"&sortBy="+sortBy+"&jtType="+type2+"&dueDate="+dueDates;
        SchooxUtils.downloadFile(Application_Schoox.getInstance(), url, title, "csv", true);
    }

    public void loadList(final String customFilter, final String jobId, final String type, final String aboveUnitId, final String unitId, final String positionId, String searchKeyword, final String sortParam, final String sortBy, final String dueDate, final int jtType) {
        // The task receives listLiveData, so observers registered through getListLiveData are the
        // ones it can reach.
        FilteredUsersTask task = new FilteredUsersTask(listLiveData, customFilter, jobId, type, aboveUnitId, unitId, positionId, searchKeyword, sortParam, sortBy, dueDate, jtType);
        task.execute();
    }

    public MutableLiveData<String> getListLiveData() {
        return listLiveData;
    }

    public void loadDetails(String customFilter, final String jobId, final String type, final String unitId, final String positionId, final String linkedUser, final String searchKeyword, final int pageNumber, final String sortBy, final String expandColumn, final String dueDate, int jtType) {

        // Same pattern as loadList, but with detailLiveData and a page number for paged detail
        // results.
        DetailsTask task = new DetailsTask(detailLiveData, customFilter, jobId, type, unitId, positionId, linkedUser, searchKeyword, pageNumber, sortBy, expandColumn, dueDate, jtType);
        task.execute();
    }


    public MutableLiveData<String> getDetailLiveData() {
        return detailLiveData;
    }

    public void loadUnits(final String customFilter, final String jobId, final String type, final String unitId, final String positionId, final String searchKeyword, final String sortBy, final String sortParam, final String course, final String expandColumn, final int jtType) {
        // Unlike the other loaders, this task gets no LiveData from this class, so nothing here
        // exposes its result.
        UnitsTask task = new UnitsTask(customFilter, jobId, type, unitId, positionId, searchKeyword, sortBy, sortParam, course, expandColumn, jtType);
        task.execute();
    }
}
