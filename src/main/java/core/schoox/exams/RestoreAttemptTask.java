/*
 * Asks the server, on a background thread, to restore one exam attempt, and reports the result to
 * a listener on the main thread. The constructor stores the identifiers. doInBackground posts them
 * as the JSON body built by getRequest, and onPostExecute sends the response string to the success
 * or failure callback. Cancellation gets a callback of its own.
 */
package core.schoox.exams;

import android.os.AsyncTask;

import core.schoox.utils.ApiClient;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class RestoreAttemptTask extends AsyncTask< String, String, String > {

   private final TimedTaskListener< String, Object > callback;
   private int academyId;
   private long attemptId;
   private int examId;
   private long userId;
   private boolean myDashboard;


   public RestoreAttemptTask( TimedTaskListener aCallback, int aAcademyId, long aAttemptId, int aExamId, boolean pIsMyDashboard, long aUserId) {
      callback = aCallback;
      academyId = aAcademyId;
      attemptId = aAttemptId;
      examId = aExamId;
      myDashboard = pIsMyDashboard;
      userId=aUserId;

   }

   @Override
   protected void onPreExecute() {
      super.onPreExecute();
   }

   @Override
   protected String doInBackground( String... params ) {

      String response = SchooxUtils.mobileApiUrl + "exams/panel/actions/actions.php?action=restoreExamAttemptByAdmin&page=dashboard";
      return ApiClient.INSTANCE.postRequest( Application_Schoox.getInstance(), response, 0, null, getRequest().toString(), true );

   }

   private JSONObject getRequest() {
      JSONObject obj = new JSONObject();

      try {
         obj.put( "academyId", academyId );
         obj.put( "attemptId", attemptId );
         obj.put( "examId", examId );
         // This flag is always sent as false, whatever was passed to the constructor.
         obj.put( "holisticDashboard", false );
         obj.put( "myDashboard", myDashboard );
         obj.put( "userId", userId );
      }
      catch( JSONException e ) {
         SchooxUtils.logError( e );
      }

      return obj;
   }

   @Override
   protected void onPostExecute( String result ) {
      super.onPostExecute( result );

      try {
         // A null response counts as failure; if onTaskSucceeded throws, the catch below also
         // calls onTaskFailed, so the listener can get both calls.
         if( result != null ) {
            // The attempt id is passed back so the listener can tell which attempt was restored.
            callback.onTaskSucceeded( this, result,attemptId );
         }
         else {
            callback.onTaskFailed( this, null );
         }
      }
      catch( Exception ex ) {
         callback.onTaskFailed( this, null );
      }
   }

   @Override
   protected void onCancelled() {
      callback.onTaskCancelled( this );
      super.onCancelled();
   }


}
