// Part of the backend replacement (see Backend): the home page, the activity screens and the leaderboard.
package tikenik.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class HomeCalls {
    static void register(Backend b) {
        // getNewHomePageData/{userId or "null"}: the activity groups by Order and the user (null for a guest). The
        // app stores this user as its session copy, so it is the whole user; no dates.
        b.on("getNewHomePageData", r -> {
            List<JsonObject> groups = new ArrayList<>();
            for (JsonElement e : b.table("activityGroups"))
                groups.add(e.getAsJsonObject().deepCopy());
            groups.sort(Comparator.comparingInt(g -> g.get("Order").getAsInt()));
            JsonArray list = new JsonArray();
            groups.forEach(list::add);
            JsonObject user = b.find("users", "userId", r.arg(0));
            JsonObject home = new JsonObject();
            home.add("activityGroups", list);
            home.add("user", user == null ? null : b.userView(user));
            return Backend.ok(home);
        });

        // getActivitiesByIndexCampaignActivityGroup/{page}/{campaignId or "all"}/{activityGroupId or "all"}: the
        // activities shown now, by Order, 6 a page from page 0; of "all" campaigns, none of a group's (Private) one,
        // which its members reach from the group's campaign.
        b.on("getActivitiesByIndexCampaignActivityGroup", r -> {
            int page = Integer.parseInt(r.arg(0));
            String campaign = r.arg(1), group = r.arg(2);
            List<JsonObject> found = new ArrayList<>();
            for (JsonElement e : b.table("activities")) {
                JsonObject a = e.getAsJsonObject();
                if ((campaign.equals("all") || campaign.equals(ResultCalls.text(a, "campaignId")))
                        && (group.equals("all") || group.equals(ResultCalls.text(a, "ActivityGroupId")))
                        && ResultCalls.closed(a) == null && (!campaign.equals("all") || EngageCalls.allowed(b, a, null)))
                    found.add(a);
            }
            found.sort(Comparator.comparingInt(a -> a.get("Order").getAsInt()));
            JsonArray list = new JsonArray();
            for (int i = page * 6; i < Math.min(found.size(), page * 6 + 6); i++)
                list.add(b.activityItem(found.get(i)));
            return Backend.ok(list);
        });

        // getActivityHistory1/{activityId}/{page}: the activity's published results (what users answered, for a
        // question), newest first, 20 a page from page 0.
        b.on("getActivityHistory1", r -> {
            int page = Integer.parseInt(r.arg(1));
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject result : b.rows("results", "ActivityId", r.arg(0))) {
                String state = ResultCalls.text(result, "PublishState");
                if (state.equals("Confirm") || state.equals("PublishWithoutConfirm"))
                    found.add(result);
            }
            found.sort(Comparator.comparing((JsonObject h) -> h.get("CheckInDateTime").getAsString()).reversed());
            JsonArray list = new JsonArray();
            for (int i = page * 20; i < Math.min(found.size(), page * 20 + 20); i++)
                list.add(found.get(i).deepCopy());
            return Backend.ok(list);
        });

        // The leaderboard: the top {count} users by a measure (ImpactTypeEnum: 20 score, 40 metres without a car,
        // 100 kg for the earth, 90 engagements, 80 toman donated), ever (getTopScoreUsers1, getTopScoreUsers) or
        // over a period (getTopScoreUsersLocal: 1 the last year, 2 the last month, 3 the last week, counted from
        // the scored results in it). Users with nothing in the measure are left out.
        b.on("getTopScoreUsers1", r -> Backend.ok(top(b, 0, Integer.parseInt(r.arg(0)), Integer.parseInt(r.arg(1)))));
        b.on("getTopScoreUsers", r -> Backend.ok(top(b, 0, Integer.parseInt(r.arg(0)), Integer.parseInt(r.arg(1)))));
        b.on("getTopScoreUsersLocal", r -> Backend.ok(top(b, Integer.parseInt(r.arg(0)), Integer.parseInt(r.arg(1)),
                Integer.parseInt(r.arg(2)))));
    }

    /** The field of the app's User that shows each measure on the leaderboard. */
    static String field(int type) {
        switch (type) {
            case 40: return "noCarInKm";
            case 100: return "earthProtect";
            case 90: return "engagementNumbers";
            case 80: return "amountDonated";
            default: return "userFinalScore";
        }
    }

    static JsonArray top(Backend b, int period, int count, int type) {
        LocalDateTime since = period == 1 ? LocalDateTime.now().minusYears(1) : period == 2 ? LocalDateTime.now().minusMonths(1)
                : period == 3 ? LocalDateTime.now().minusWeeks(1) : null;
        List<JsonObject> users = new ArrayList<>();
        for (JsonElement e : b.table("users")) {
            JsonObject user = e.getAsJsonObject();
            double value = since == null ? b.impact(user, type) : measure(b, user, type, since);
            if (value <= 0)
                continue;
            JsonObject v = b.userView(user);
            for (String secret : new String[] {"userPassword", "UserTokken", "userEmail", "userPhone", "reagentCode"})
                v.remove(secret);
            v.addProperty(field(type), value);
            users.add(v);
        }
        users.sort(Comparator.comparingDouble((JsonObject u) -> -u.get(field(type)).getAsDouble()));
        JsonArray list = new JsonArray();
        users.stream().limit(count).forEach(list::add);
        return list;
    }

    /** The user's value of a measure from the user's results since the given time that earned score (within the cap). */
    static double measure(Backend b, JsonObject user, int type, LocalDateTime since) {
        double sum = 0;
        for (JsonObject result : b.rows("results", "UserId", user.get("userId").getAsString())) {
            if (!LocalDateTime.parse(result.get("CheckInDateTime").getAsString(), ResultCalls.DATE).isAfter(since)
                    || Backend.number(result, "ActivityScore") <= 0)
                continue;
            String group = ResultCalls.text(result, "ActivityGroupEnum");
            double amount = Backend.number(result, "ActivityAmountDoneOnBase");
            JsonObject activity = b.find("activities", "ActivityId", result.get("ActivityId").getAsString());
            double base = Backend.number(activity, "ActivityUnitBaseOnStdUnit");
            double units = base > 0 ? amount / base : amount;
            switch (type) {
                case 20: sum += Backend.number(result, "ActivityScore"); break;
                case 40: if (group.equals("Walking") || group.equals("Runing") || group.equals("RidingBike")) sum += amount; break;
                case 100: sum += (Backend.number(activity, "Co2KgPerUnit") + Backend.number(activity, "WasteKgPerUnit")) * units; break;
                case 90: sum += 1; break;
                case 80: sum += Backend.number(result, "DonateValue"); break;
            }
        }
        return sum;
    }
}
