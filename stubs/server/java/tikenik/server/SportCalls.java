// Part of the backend replacement (see Backend): walking, running and cycling, and Strava.
// The run's result itself goes through ResultCalls (getActivityStatus, SubmitActivityResult2). Strava's API (a sign-in
// service, not rebuilt) is served under /strava/, answering as Strava does, without the app's envelope:
// /strava/oauth/token and /strava/athlete/activities.
package tikenik.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class SportCalls {
    static final int TOKEN_SECONDS = 21600;

    static void register(Backend b) {
        // oauth/token: POST {client_id, client_secret, code, grant_type:"authorization_code"}. A code of stravaCodes is
        // good once, for the app of stravaClients; it is exchanged for a new token of its athlete (stravaTokens).
        b.on("oauth", r -> {
            JsonObject request = JsonParser.parseString(r.body).getAsJsonObject();
            JsonObject client = b.find("stravaClients", "client_id", ResultCalls.text(request, "client_id"));
            if (client == null || !ResultCalls.text(client, "client_secret").equals(ResultCalls.text(request, "client_secret")))
                return error(400, "Bad Request", "Application", "client_id", "invalid");
            JsonObject code = b.find("stravaCodes", "code", ResultCalls.text(request, "code"));
            if (!ResultCalls.text(request, "grant_type").equals("authorization_code") || code == null)
                return error(400, "Bad Request", "AuthorizationCode", "code", "invalid");
            b.table("stravaCodes").remove(code);
            JsonObject athlete = b.find("stravaAthletes", "id", code.get("athleteId").getAsString());
            long now = System.currentTimeMillis() / 1000;
            JsonObject token = new JsonObject();
            token.addProperty("access_token", UUID.randomUUID().toString().replace("-", ""));
            token.addProperty("refresh_token", UUID.randomUUID().toString().replace("-", ""));
            token.addProperty("expires_at", now + TOKEN_SECONDS);
            token.add("athleteId", athlete.get("id"));
            b.table("stravaTokens").add(token);

            JsonObject answer = new JsonObject();
            answer.addProperty("token_type", "Bearer");
            answer.add("expires_at", token.get("expires_at"));
            answer.addProperty("expires_in", TOKEN_SECONDS);
            answer.add("refresh_token", token.get("refresh_token"));
            answer.add("access_token", token.get("access_token"));
            answer.add("athlete", athlete);
            return answer;
        });

        // athlete/activities?before=&after=&page=&per_page=: the activities of the athlete whose token the
        // Authorization header bears, started between after and before (epoch seconds), newest first, one page.
        // 401 for a missing, unknown or expired token.
        b.on("athlete", r -> {
            String bearer = String.valueOf(r.headers.getFirst("Authorization")).replaceFirst("^Bearer ", "");
            JsonObject token = b.find("stravaTokens", "access_token", bearer);
            if (token == null || token.get("expires_at").getAsLong() < System.currentTimeMillis() / 1000)
                return error(401, "Authorization Error", "Athlete", "access_token", "invalid");
            long before = Long.parseLong(r.query.getOrDefault("before", String.valueOf(Long.MAX_VALUE)));
            long after = Long.parseLong(r.query.getOrDefault("after", "0"));
            List<JsonObject> activities = new ArrayList<>();
            for (JsonObject a : b.rows("stravaActivities", "athleteId", token.get("athleteId").getAsString())) {
                long start = Instant.parse(a.get("start_date").getAsString()).getEpochSecond();
                if (start > after && start < before)
                    activities.add(a);
            }
            JsonArray page = new JsonArray();
            activities.sort((x, y) -> y.get("start_date").getAsString().compareTo(x.get("start_date").getAsString()));
            int perPage = Integer.parseInt(r.query.getOrDefault("per_page", "30"));
            int from = Math.min(activities.size(), (Integer.parseInt(r.query.getOrDefault("page", "1")) - 1) * perPage);
            for (JsonObject a : activities.subList(from, Math.min(from + perPage, activities.size()))) {
                JsonObject item = a.deepCopy();
                item.remove("athleteId");
                JsonObject owner = new JsonObject();
                owner.add("id", token.get("athleteId"));
                item.add("athlete", owner);
                page.add(item);
            }
            return page;
        });
    }

    /** Strava's error reply, with its HTTP status. */
    static Backend.Status error(int status, String message, String resource, String field, String code) {
        JsonObject e = new JsonObject();
        e.addProperty("resource", resource);
        e.addProperty("field", field);
        e.addProperty("code", code);
        JsonArray errors = new JsonArray();
        errors.add(e);
        JsonObject answer = new JsonObject();
        answer.addProperty("message", message);
        answer.add("errors", errors);
        return new Backend.Status(status, answer);
    }
}
