package standin;

import com.google.gson.JsonObject;

import java.util.UUID;

/**
 * Stand-in for the platform's token endpoint (SchooxUtils.tokenUrl): POST grant_type=password
 * checks username (e-mail) and password against the users of the store; refresh_token trades a
 * refresh token that it issued for a new pair; other grant types go to the grants that parts
 * register; DELETE with {token, refresh_token} revokes both.
 */
final class Tokens implements Part {

    static final String PATH = "v1/token";

    @Override
    public void register(Routes routes) {
        routes.grant("password", r -> {
            JsonObject u = r.store.find("users", "email", r.param("username", "").toLowerCase());
            if (u == null) u = r.store.find("users", "username", r.param("username", ""));
            return u != null && u.get("password").getAsString().equals(r.param("password")) ? u.get("id").getAsString() : null;
        });
        routes.grant("refresh_token", r -> {
            String refresh = r.param("refresh_token");
            String userId = refresh == null ? null : r.store.userOfRefresh(refresh);
            if (userId != null) r.store.revoke(null, refresh);
            return userId;
        });
        routes.onMethod("POST", PATH, r -> {
            Routes.Grant grant = routes.grant(r.param("grant_type", ""));
            String userId = grant == null ? null : grant.userId(r);
            if (userId == null) {
                return new Reply(401, "application/json", "{\"error\":\"invalid_grant\",\"message\":\"Invalid credentials\"}".getBytes());
            }
            String token = "t-" + UUID.randomUUID();
            String refresh = "r-" + UUID.randomUUID();
            r.store.issue(token, refresh, userId);
            return StandIn.json("token", token, "refresh_token", refresh);
        });
        routes.onMethod("DELETE", PATH, r -> {
            boolean revoked = r.store.revoke(r.param("token"), r.param("refresh_token"));
            return revoked ? StandIn.json("status", "revoked") : Reply.status(400, "unknown tokens");
        });
    }
}
