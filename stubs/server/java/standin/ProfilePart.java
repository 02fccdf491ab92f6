package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * Stand-in for the platform's server, part "profile": the requests of that part's screens. Data: data/profile.json
 * (friendRequests between the users of start.json, pending / accepted / declined; friendships).
 */
final class ProfilePart implements Part {

    @Override
    public void register(Routes routes) {
        routes.on("mobile/profile.php", "get_friend_requests", ProfilePart::friendRequests);
        routes.on("mobile/profile.php", "add_friend", ProfilePart::addFriend);
        routes.on("profile/ajax/actions.php", "acceptFriendship", r -> answer(r, true));
        routes.on("profile/ajax/actions.php", "declineFriendship", r -> answer(r, false));
    }

    /** The pending requests sent to the signed-in user, each with its sender as a member row. */
    private static Object friendRequests(Request r) {
        String me = r.userId();
        JsonArray data = new JsonArray();
        for (JsonObject request : r.store.where("friendRequests", o -> o.get("toUserId").getAsString().equals(me)
                && o.get("status").getAsString().equals("pending"))) {
            JsonObject sender = r.store.get("users", "id", request.get("fromUserId").getAsString());
            String id = sender.get("id").getAsString();
            data.add(StandIn.json("id", Long.parseLong(id),
                    "name", sender.get("firstname").getAsString() + " " + sender.get("lastname").getAsString(),
                    "image", StandIn.BASE + "img/user" + id + ".png", "email", sender.get("email"),
                    "acadId", r.intParam("acadId", 0), "canSend", 1, "message", request.get("message")));
        }
        return StandIn.json("data", data);
    }

    /** add_friend: a pending request from the signed-in user to userId, with its message. */
    private static Object addFriend(Request r) {
        String me = r.userId();
        String to = r.param("userId", "");
        if (r.store.find("users", "id", to) == null) return StandIn.json("result", "error", "error", "No such user");
        if (r.store.where("friendRequests", o -> o.get("fromUserId").getAsString().equals(me)
                && o.get("toUserId").getAsString().equals(to) && o.get("status").getAsString().equals("pending")).isEmpty()) {
            r.store.add("friendRequests", StandIn.json("fromUserId", me, "toUserId", to,
                    "message", r.param("message", ""), "status", "pending"));
        }
        return StandIn.json("result", "success");
    }

    /** acceptFriendship / declineFriendship of the pending request that userId sent to the signed-in user. */
    private static Object answer(Request r, boolean accept) {
        String me = r.userId();
        String from = r.param("userId", "");
        java.util.List<JsonObject> pending = r.store.where("friendRequests", o -> o.get("fromUserId").getAsString().equals(from)
                && o.get("toUserId").getAsString().equals(me) && o.get("status").getAsString().equals("pending"));
        if (pending.isEmpty()) return StandIn.json("status", "ok", "error", "This friend request is no longer pending");
        pending.get(0).addProperty("status", accept ? "accepted" : "declined");
        if (accept) r.store.add("friendships", StandIn.json("userId", me, "friendId", from));
        return StandIn.json("status", "ok");
    }
}
