/*
 * Parses one page of goal chat: messages from data.chat.data, a "more" flag from data.chat, and
 * the users list from data.users. Each entry is handed to ChatMessage.fromJson or
 * GoalUser.fromJson. The built lists are stored only after both arrays have parsed.
 */
package core.schoox.goalCard;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import core.schoox.goalListing.GoalUser;
import core.schoox.utils.SchooxUtils;

public class ChatResponse implements Serializable {

    private ArrayList<ChatMessage> messages;
    private ArrayList<GoalUser> users;
    private boolean hasMore;

    public static ChatResponse fromJson(String jsonString) {
        ChatResponse response = new ChatResponse();

        try {
            JSONObject rootJson = new JSONObject(jsonString);
            JSONObject dataJson = rootJson.getJSONObject("data");

            JSONObject chatJson = dataJson.getJSONObject("chat");
            // A missing "more" key reads as false, meaning there is no further page.
            response.setMore(chatJson.optBoolean("more", false));

            JSONArray chatJsonArray = chatJson.getJSONArray("data");

            ArrayList<ChatMessage> messages = new ArrayList<>();

            if (chatJsonArray != null) {
                for (int i = 0; i < chatJsonArray.length(); i++) {
                    // ChatMessage.fromJson returns null on failure and that null is added as is,
                    // so the message list can contain null items.
                    messages.add(ChatMessage.fromJson(chatJsonArray.getJSONObject(i)));
                }
            }


            // getJSONArray throws when "users" is missing, which lands in the catch below and
            // discards the whole response, messages included.
            JSONArray usersJsonArray = dataJson.getJSONArray("users");

            ArrayList<GoalUser> users = new ArrayList<>();

            if (usersJsonArray != null) {
                for (int i = 0; i < usersJsonArray.length(); i++) {
                    users.add(GoalUser.fromJson(usersJsonArray.getJSONObject(i)));
                }
            }

            response.setMessages(messages);
            response.setUsers(users);

            return response;
        } catch (Exception e) {
            // Any parse error returns null, so callers must check for null before reading the
            // lists.
            SchooxUtils.logError(e);
            return null;
        }
    }

    public ArrayList<ChatMessage> getMessages() {
        return messages;
    }

    public ArrayList<GoalUser> getUsers() {
        return users;
    }

    public boolean isMore() {
        return hasMore;
    }

    public void setMessages(ArrayList<ChatMessage> messages) {
        this.messages = messages;
    }

    public void setMore(boolean more) {
        this.hasMore = more;
    }

    public void setUsers(ArrayList<GoalUser> users) {
        this.users = users;
    }
}
