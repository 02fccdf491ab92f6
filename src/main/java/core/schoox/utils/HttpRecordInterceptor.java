/*
 * OkHttp interceptor that passes each request on and reads the whole response body into memory.
 * When the disableHttpRecord preference in schooxAuth is false, it writes the request URL, headers
 * and body and the response headers and body as one JSON file. Files go under
 * schoox_test_output/<start time> in the app's external Documents files directory, or under
 * internal files when that directory is unavailable. Each exchange gets its own file, named by the
 * current milliseconds.
 */
package core.schoox.utils;

import android.content.SharedPreferences;
import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;

public class HttpRecordInterceptor implements Interceptor {

    private final String recordKey="disableHttpRecord";

    /**
     * Each header name becomes one {name, value} object; for a repeated name, Headers.get returns
     * only the last value.
     */
    private JSONArray headersToJson(Headers headers) throws JSONException {
        JSONArray jsonHeaders = new JSONArray();
        for(String name : headers.names()){
            JSONObject header = new JSONObject();
            header.put("name",name);
            header.put("value",headers.get(name));
            jsonHeaders.put(header);
        }
        return jsonHeaders;
    }

    private static String formatTimestamp() {
        long timestamp = System.currentTimeMillis();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String formattedDate = sdf.format(new Date(timestamp));
        return formattedDate;
    }

    /**
     * Computed once, when the class loads, so every exchange in one process run is written to the
     * same folder named after that time.
     */
    private static final String startTime = formatTimestamp();

    // Method to write log content to the app's own Documents folder
    private void writeToDocuments(String content, String fileName) {
        // Get the app-specific Documents directory
        File docDir = Application_Schoox.getInstance().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
        if (docDir == null) {
            docDir = Application_Schoox.getInstance().getFilesDir();
        }

        // Create the directory for logs if it doesn't exist
        File dir = new File(docDir, "schoox_test_output"+ File.separator +startTime);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        // Create the file inside the logs directory
        try {

            File file = new File(dir, fileName);

            // An existing file of the same name is replaced rather than appended to.
            if(file.exists()) file.delete();

            file.createNewFile();

            FileWriter writer = new FileWriter(file);
            writer.write(content);
            writer.close();
        } catch (IOException e) {
            // I/O failures are only printed; the network call and its response are unaffected.
            e.printStackTrace();
        }
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request original = chain.request();

        okio.Buffer requestBuffer = new okio.Buffer();
        if (original.body() != null) {
            original.body().writeTo(requestBuffer);
        }

        // The response body is read before the preference is checked, so it is buffered in memory
        // even when recording is off.
        Response response = chain.proceed(original);
        ResponseBody responseBody = response.body();
        MediaType responseBodyType = responseBody.contentType();
        // bytes() consumes the body stream, so the body has to be rebuilt from these bytes before
        // the response is returned.
        byte[] responseBodyBytes = responseBody.bytes();
        Charset responseCharset = responseBodyType != null
                ? responseBodyType.charset(Charset.forName("UTF-8")) : Charset.forName("UTF-8");
        String responseBodyString = new String(responseBodyBytes, responseCharset);

        SharedPreferences session = Application_Schoox.getInstance().getSharedPreferences("schooxAuth", 0);

        // A missing key counts as disabled, so recording happens only after the flag has been
        // saved as false.
        boolean recordDisabled = (session.getBoolean(recordKey,true));

        if(!recordDisabled){
            try {
                JSONObject recordJson = new JSONObject();

                JSONObject requestRecord = new JSONObject();
                requestRecord. put("headers", headersToJson(original.headers()));
                requestRecord.put("url", original.url().toString());

                if (original.body() != null) {
                    RequestBody requestReq = original.body();

                    Buffer buffer = new Buffer();
                    requestReq.writeTo(buffer);

                    // The request body is written into a fresh buffer and read as UTF-8 text,
                    // whatever its media type.
                    requestRecord.put("body", buffer.readUtf8());
                }else{
                    // Requests without a body are recorded with an empty JSON object as their
                    // body.
                    requestRecord.put("body",new JSONObject());
                }



                JSONObject responseRecord = new JSONObject();
                responseRecord.put("headers",headersToJson(response.headers()));
                if(responseBodyString != null) {
                    responseRecord.put("body", responseBodyString);
                }else{
                    responseRecord.put("body",new JSONObject());
                }


                recordJson.put("request",requestRecord);
                recordJson.put("response",responseRecord);

                // The file name is the current time in milliseconds plus ".json".
                writeToDocuments(recordJson.toString(), System.currentTimeMillis() + ".json");

            }catch (JSONException e){
                // A JSON error only skips this record; the response is still returned.
                e.printStackTrace();
            }
        }

        // The original body was consumed above. It is recreated from the buffered bytes with the
        // original media type so callers can still read it.
        responseBody = ResponseBody.create(responseBodyType, responseBodyBytes);
        return response.newBuilder().body(responseBody).build();


    }
}
