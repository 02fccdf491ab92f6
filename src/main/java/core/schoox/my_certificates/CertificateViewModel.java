/*
 * Exposes certificate data and a loading flag to the UI. loadCertificates raises the flag and
 * posts a new two-id query. The switchMap over that query asks the repository for a fresh LiveData
 * each time the query changes, and the inner map clears the flag as each response passes through.
 * As with any switchMap, the fetch runs only while getCertificates has an active observer.
 */
package core.schoox.my_certificates;

import android.app.Application;

import androidx.arch.core.util.Function;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.MutableLiveData;

public class CertificateViewModel extends AndroidViewModel {
    private final MutableLiveData<Boolean> loading = new MutableLiveData<>();
    private final MutableLiveData<CertificateQuery> query = new MutableLiveData<>();
    /**
     * A newer query drops the previous repository source, so a late reply to an older query never
     * reaches observers.
     */
    private LiveData<CertificationsResponse> certificates = Transformations.switchMap(query, new Function<CertificateQuery, LiveData<CertificationsResponse>>() {
        @Override
        public LiveData<CertificationsResponse> apply(CertificateQuery certificateQuery) {
            return Transformations.map(CertificatesRepository.fetchCertifications(certificateQuery.firstId, certificateQuery.secondId), new Function<CertificationsResponse, CertificationsResponse>() {
                @Override
                public CertificationsResponse apply(CertificationsResponse cData) {
                    loading.postValue(false);
                    return cData;
                }
            });
        }
    });

    public CertificateViewModel(Application application) {
        super(application);
    }

    public void loadCertificates(long first, long second) {
        // Both values go through postValue, so this may be called from any thread; the two updates
        // reach the main thread in this order.
        loading.postValue(true);
        query.postValue(new CertificateQuery(first, second));
    }

    public LiveData<CertificationsResponse> getCertificates() {
        return certificates;
    }

    public MutableLiveData<Boolean> getLoading() {
        return loading;
    }

    /**
     * Pairs the two ids. Each load builds a new instance, and LiveData does not skip equal values,
     * so repeating the same ids still triggers a new fetch.
     */
    private static class CertificateQuery {
        final long firstId;
        final long secondId;

        public CertificateQuery(long firstId, long secondId) {
            this.firstId = firstId;
            this.secondId = secondId;
        }
    }
}
