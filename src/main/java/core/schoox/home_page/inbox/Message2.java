/*
 * One inbox message read from JSON, made Serializable so it can ride inside an InboxSection in a
 * Bundle. fromJson fills one message from a JSON object. fromJsonList parses an array, calls
 * fromJson on each element and keeps only the ones that succeed.
 */
package core.schoox.home_page.inbox;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Message2 implements Serializable {

    private int id;
    private String subject;
    private String text;
    private String date;
    private String sender;
    private String image;

    public Message2() {
    }

    public static Message2 fromJson(String json) {
        if (json == null) {
            return null;
        }

        Message2 inbox = new Message2();
        try {
            JSONObject object = new JSONObject(json);
            // Missing keys do not fail the parse. optInt gives 0 for an absent or non-numeric id,
            // and optString gives "".
            inbox.setId(object.optInt("id"));
            inbox.setSubject(object.optString("subject"));
            inbox.setText(object.optString("text"));
            inbox.setDate(object.optString("date"));
            inbox.setSender(object.optString("sender"));
            inbox.setImage(object.optString("image"));
            return inbox;
        } catch (Exception e) {
            // Returning null lets fromJsonList skip this element instead of aborting the whole
            // list.
            return null;
        }
    }

    public static List<Message2> fromJsonList(String json) {
        List<Message2> messages = new ArrayList<>();
        try {
            JSONArray arr = new JSONArray(json);
            for (int i = 0; i < arr.length(); i++) {
                Object obj = arr.get(i);
                // Each element goes back to text and through fromJson, so elements that are not
                // objects fail there and are dropped. For example, [{"id":3}, 5] yields a single
                // message with id 3.
                Message2 message = Message2.fromJson(obj.toString());
                if (message != null) {
                    messages.add(message);
                }
            }
        } catch (JSONException e) {
            // Text that is not a JSON array produces an empty list.
            messages = new ArrayList<>();
        }
        return messages;
    }

    public String getDate() {
        return date;
    }

    public int getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public String getSender() {
        return sender;
    }

    public String getSubject() {
        return subject;
    }

    public String getText() {
        return text;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setText(String text) {
        this.text = text;
    }
}
