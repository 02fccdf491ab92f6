/*
 * Android view model with a private loading flag posted as false at construction; postValue
 * applies it later, on the main thread.
 */
package core.schoox.settings;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

public class LoadingViewModel extends AndroidViewModel {
    private final MutableLiveData<Boolean> loading = new MutableLiveData<>();

    public LoadingViewModel(Application app) {
        super(app);
        loading.postValue(false);
    }
}
