package core.schoox.dashboard.compliance;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

/**
 * Loads the compliance dashboard of a unit: the compliance summary (with the unit list) and the
 * general employee statistics, and publishes them together once both have arrived (null when
 * either failed). loading is true while a load runs.
 */
public class ComplianceViewModel extends AndroidViewModel {

    private final MediatorLiveData<ComplianceResult> complianceData = new MediatorLiveData<>();
    private final MutableLiveData<Boolean> loading = new MutableLiveData<>();

    private LiveData<ComplianceSummary> summarySource;
    private LiveData<GeneralStats> statsSource;

    public ComplianceViewModel(Application application) {
        super(application);
    }

    public LiveData<ComplianceResult> getComplianceData() {
        return complianceData;
    }

    public LiveData<Boolean> getLoading() {
        return loading;
    }

    /**
     * Loads the figures of the given unit with the dashboard's filters; isFirst marks the first
     * load, whose unit list the fragment shows.
     */
    public void loadData(long academyId, int membersType, int sortType, String search, int typeFilter,
                         int aboveUnitFilter, int unitFilter, int jobFilter, int selectedUnit, int allFlag,
                         int membersStatus, int pastFilter, final boolean isFirst) {
        // A new load replaces the one still running.
        if (summarySource != null)
            complianceData.removeSource(summarySource);
        if (statsSource != null)
            complianceData.removeSource(statsSource);

        loading.setValue(true);
        final LiveData<ComplianceSummary> summary = ComplianceLoader.loadCourses(academyId, membersType, sortType, search,
                pastFilter, 1, typeFilter, aboveUnitFilter, selectedUnit, jobFilter, 0, isFirst);
        final LiveData<GeneralStats> stats = ComplianceLoader.loadGeneralStats(academyId, membersType, sortType, search,
                typeFilter, aboveUnitFilter, selectedUnit, jobFilter, allFlag, membersStatus);
        summarySource = summary;
        statsSource = stats;

        final boolean[] arrived = new boolean[2];
        complianceData.addSource(summary, new Observer<ComplianceSummary>() {
            @Override
            public void onChanged(ComplianceSummary value) {
                arrived[0] = true;
                publish(summary, stats, arrived, isFirst);
            }
        });
        complianceData.addSource(stats, new Observer<GeneralStats>() {
            @Override
            public void onChanged(GeneralStats value) {
                arrived[1] = true;
                publish(summary, stats, arrived, isFirst);
            }
        });
    }

    private void publish(LiveData<ComplianceSummary> summary, LiveData<GeneralStats> stats, boolean[] arrived, boolean isFirst) {
        if (!arrived[0] || !arrived[1])
            return;
        complianceData.removeSource(summary);
        complianceData.removeSource(stats);
        loading.setValue(false);
        if (summary.getValue() == null || stats.getValue() == null)
            complianceData.setValue(null);
        else
            complianceData.setValue(new ComplianceResult(summary.getValue(), stats.getValue(), isFirst));
    }
}
