package core.schoox.credits.accept_decline_pending_requests;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One credit request a member sent for approval: its title (source), credit type, points, the
 * date earned and, when a file was attached, the key of that file.
 */
public class PendingCreditRequest implements Serializable {
    private long id;
    private String source;
    private String type;
    private String date;
    private int points;
    private String download;
    private String key;

    /**
     * Missing fields become 0 or empty strings.
     */
    public static PendingCreditRequest fromJson(JSONObject json) {
        PendingCreditRequest request = new PendingCreditRequest();
        request.id = json.optLong("id", 0);
        request.source = json.optString("source", "");
        request.type = json.optString("type", "");
        request.date = json.optString("date", "");
        request.points = json.optInt("points", 0);
        request.download = json.optString("download", "");
        request.key = json.optString("key", "");
        return request;
    }

    /**
     * A null array gives an empty list; entries that are not objects are skipped.
     */
    public static List<PendingCreditRequest> listFromJson(JSONArray array) {
        List<PendingCreditRequest> list = new ArrayList<>();
        if (array == null) {
            return list;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.optJSONObject(i);
            if (json != null) {
                list.add(fromJson(json));
            }
        }
        return list;
    }

    public long getId() {
        return id;
    }

    public String getSource() {
        return source;
    }

    public String getType() {
        return type;
    }

    public String getDate() {
        return date;
    }

    public int getPoints() {
        return points;
    }

    public String getKey() {
        return key;
    }

    /**
     * A request can be downloaded when it has a file; "false" turns it off.
     */
    public boolean isDownloadable() {
        return !"false".equalsIgnoreCase(download) && key != null && !key.isEmpty();
    }
}
