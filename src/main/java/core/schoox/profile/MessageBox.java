/*
 * Parses a JSON object with "received" and "sent" arrays into two lists of Message2. Each Message2
 * holds a UserInfo, text, a timestamp and an id. A missing array gives an empty list. A missing
 * text gives "", a missing timestamp gives -1, and a missing id gives 0. Every class here is
 * Serializable and keeps its values in final fields set by the constructor.
 */
package core.schoox.profile;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageBox implements Serializable {
    /**
     * Both lists are always non-null after fromJson, though they may be empty.
     */
    final List<Message2> received, sent;

    MessageBox(List<Message2> received, List<Message2> sent) {
        this.received = received;
        this.sent = sent;
    }

    static MessageBox fromJson(JSONObject json) {
        final List<Message2> received = new ArrayList<>();
        final List<Message2> sent = new ArrayList<>();
        JSONArray arr = json.optJSONArray("received");
        // Checking for null in the loop condition means a missing or non-array key runs the loop
        // zero times.
        for (int i = 0; arr != null && i < arr.length(); i++) {
            received.add(Message2.fromJson(arr.optJSONObject(i)));
        }
        // The same variable is reused for the second array.
        arr = json.optJSONArray("sent");
        for (int i = 0; arr != null && i < arr.length(); i++) {
            sent.add(Message2.fromJson(arr.optJSONObject(i)));
        }
        return new MessageBox(received, sent);
    }

    static class Message2 implements Serializable {
        final UserInfo user;
        final String text;
        final long timestamp, messageId;

        public Message2(UserInfo user, String text, long ts, long id) {
            this.user = user;
            this.text = text;
            this.timestamp = ts;
            this.messageId = id;
        }

        static Message2 fromJson(JSONObject jo) {
            // A timestamp of -1 marks an absent value, separate from a real value of 0.
            return new Message2(UserInfo.fromJson(jo.optJSONObject("user")),
                    jo.optString("text", ""),
                    jo.optLong("timestamp", -1L),
                    jo.optLong("id", 0L));
        }
    }

    static class UserInfo implements Serializable {
        final long id;
        final String name, photo;

        UserInfo(long id, String name, String photo) {
            this.id = id;
            this.name = name;
            this.photo = photo;
        }

        /**
         * The display name comes from "fullname". A missing id gives 0 and a missing name or photo
         * gives "", as does a missing user object.
         */
        static UserInfo fromJson(JSONObject jo) {
            // A missing user object is swapped for an empty one so that the opt defaults below
            // apply.
            if (jo == null) {
                jo = new JSONObject();
            }
            return new UserInfo(jo.optLong("id", 0L), jo.optString("fullname", ""), jo.optString("photo", ""));
        }
    }
}
