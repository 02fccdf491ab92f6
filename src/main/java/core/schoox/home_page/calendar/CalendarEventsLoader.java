/*
 * Fetches a month of calendar events from the mobile API off the main thread and hands the parsed
 * CalendarResponse back through LiveData. loadCalendarEvents creates a fresh MutableLiveData,
 * starts a FetchEventsTask bound to it and returns the LiveData at once, before any value exists;
 * the task then performs the GET in doInBackground and posts the result in onPostExecute.
 */
package core.schoox.home_page.calendar;

import android.os.AsyncTask;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxUtils;
import core.schoox.utils.ApiClient;

public class CalendarEventsLoader {
    /**
     * Each call starts its own request and returns its own LiveData; the value stays unset until
     * the task finishes, and it is null when the request returns nothing or the body fails to
     * parse.
     */
    public static LiveData<CalendarResponse> loadCalendarEvents(long academyId, int aboveUnitId, int categoryId, int cityId, int currentMonth, int currentYear, boolean myEvents, int offset, int unitId) {
        MutableLiveData<CalendarResponse> result = new MutableLiveData<>();
        new FetchEventsTask(academyId, aboveUnitId, categoryId, cityId, currentMonth, currentYear, myEvents, offset, unitId, result).execute();
        return result;
    }

    private static class FetchEventsTask extends AsyncTask<String, Void, CalendarResponse> {
        private MutableLiveData<CalendarResponse> result;
        private long academyId;
        private int aboveUnitId;
        private int categoryId;
        private int cityId;
        private int currentMonth;
        private int currentYear;
        private boolean myEvents;
        private int offset;
        private int unitId;
        /**
         * Base endpoint; doInBackground appends every filter as a query parameter, for example
         * myEvents true and offset 0 add "&myEvents=true&offset=0".
         */
        String url = SchooxUtils.mobileApiUrl + "academies/getCalEvents.php?action=getCalEvents";

        FetchEventsTask(long acadId, int aboveUnitId, int categoryId, int cityId, int currentMonth, int currentYear, boolean myEvents, int offset, int unitId, MutableLiveData<CalendarResponse> result) {
            this.academyId = acadId;
            this.aboveUnitId = aboveUnitId;
            this.categoryId = categoryId;
            this.cityId = cityId;
            this.currentMonth = currentMonth;
            this.currentYear = currentYear;
            this.myEvents = myEvents;
            this.offset = offset;
            this.unitId = unitId;
            this.result = result;
        }

        @Override
        protected CalendarResponse doInBackground(String... strings) {
            String response = ApiClient.INSTANCE.getRequest(Application_Schoox.getInstance(), (this.url + "&aboveUnitId=" + this.aboveUnitId + "&academyId=" + this.academyId + "&categoryId=" + this.categoryId + "&cityId=" + this.cityId + "&currentMonth=" + this.currentMonth + "&currentYear=" + this.currentYear + "&myEvents=" + this.myEvents + "&offset=" + this.offset + "&unitId=" + this.unitId), true);
            // A null body gives null directly, and CalendarResponse.parse also returns null on
            // malformed JSON, so observers must handle a null value.
            if (response != null) return CalendarResponse.parse(response);
            return null;
        }

        @Override
        protected void onPostExecute(CalendarResponse response) {
            result.postValue(response);
        }
    }
}
