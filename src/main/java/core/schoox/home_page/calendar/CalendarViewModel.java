/*
 * Holds the calendar screen's event query state. Each requestEvents call raises a loading flag and
 * pushes an EventsRequest. switchMap turns the latest request into a CalendarEventsLoader call,
 * and a map over that loader's LiveData clears the flag as the response passes through to
 * observers of getEvents.
 */
package core.schoox.home_page.calendar;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.arch.core.util.Function;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.MutableLiveData;

public class CalendarViewModel extends AndroidViewModel {
    private final MutableLiveData<EventsRequest> requests = new MutableLiveData<>();
    private final MutableLiveData<Boolean> loading = new MutableLiveData<>();
    /**
     * Follows only the loader started by the latest request; switchMap detaches the previous
     * source, so a response to an earlier request that arrives after a newer request is not
     * delivered.
     */
    private LiveData<CalendarResponse> events;

    public CalendarViewModel(@NonNull Application application) {
        super(application);

        loading.setValue(false);

        events = Transformations.switchMap(requests, new Function<EventsRequest, LiveData<CalendarResponse>>() {
            @Override
            public LiveData<CalendarResponse> apply(final EventsRequest request) {
                return Transformations.map(CalendarEventsLoader.loadCalendarEvents(request.academyId, request.aboveUnitId, request.categoryId, request.cityId, request.currentMonth, request.currentYear, request.myEvents, request.offset, request.unitId), new Function<CalendarResponse, CalendarResponse>() {
                    @Override
                    public CalendarResponse apply(CalendarResponse response) {
                        // The map runs only while getEvents has an active observer, so the flag
                        // returns to false only when a response is actually observed; a null
                        // response also clears it.
                        loading.postValue(false);
                        return response;
                    }
                });
            }
        });
    }

    public LiveData<CalendarResponse> getEvents() {
        return events;
    }

    /**
     * setValue must run on the main thread, while the loading flag uses postValue and is applied
     * on a later main-thread pass.
     */
    public void requestEvents(long academyId, int aboveUnitId, int categoryId, int cityId, int currentMonth, int currentYear, boolean myEvents, int offset, int unitId) {
        loading.postValue(true);
        requests.setValue(new EventsRequest(academyId, aboveUnitId, categoryId, cityId, currentMonth, currentYear, myEvents, offset, unitId));
    }

    private class EventsRequest {
        private final long academyId;
        private final int aboveUnitId;
        private final int categoryId;
        private final int cityId;
        private final int currentMonth;
        private final int currentYear;
        private final boolean myEvents;
        private final int offset;
        private final int unitId;

        EventsRequest(long acadId, int aboveUnitId, int categoryId, int cityId, int currentMonth, int currentYear, boolean myEvents, int offset, int unitId) {
            this.academyId = acadId;
            this.aboveUnitId = aboveUnitId;
            this.categoryId = categoryId;
            this.cityId = cityId;
            this.currentMonth = currentMonth;
            this.currentYear = currentYear;
            this.myEvents = myEvents;
            this.offset = offset;
            this.unitId = unitId;
        }
    }
}
