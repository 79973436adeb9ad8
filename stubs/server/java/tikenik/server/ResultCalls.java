// Part of the backend replacement (see Backend): the calls that several parts share: the session token check,
// submitting an activity's result (score, impact, the user's cap), the activity status, achievements and score.
package tikenik.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashSet;
import java.util.Set;

public class ResultCalls {
    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    static void register(Backend b) {
        // validateTokken/{email}/{password}/{token}: the session's token again when the token (or, once it is
        // stale, the email) and the password are the user's. Phone users have no email: the app sends "null".
        b.on("validateTokken", r -> {
            String email = r.arg(0), password = r.arg(1);
            JsonObject user = r.args.size() < 3 ? null : b.find("users", "UserTokken", r.arg(2));
            if (user == null && !email.equals("null"))
                user = b.find("users", "userEmail", email);
            if (user == null || !text(user, "userPassword").equals(password)
                    || !(email.equals(text(user, "userEmail")) || email.equals("null") && text(user, "userEmail").isEmpty()))
                return Backend.fail(15, "نشست شما معتبر نیست. لطفا دوباره وارد شوید.", "");
            return Backend.ok(user.get("UserTokken").getAsString());
        });

        // SubmitActivityResult (the Kindness dish) and SubmitActivityResult2 (the others): POST ActivityPostRequest.
        b.on("SubmitActivityResult", r -> submit(b, r.body));
        b.on("SubmitActivityResult2", r -> submit(b, r.body));

        // getActivityStatus/{activityId}/{userId}: 0 allowed, 1 the user's cap reached, 2 not open now or not open to
        // the user (a group's campaign), 3 no user.
        b.on("getActivityStatus", r -> {
            JsonObject activity = b.find("activities", "ActivityId", r.arg(0));
            JsonObject user = b.findUser(r.arg(1));
            if (activity == null)
                return Backend.fail(10, "این فعالیت یافت نشد.", 2);
            if (user == null)
                return Backend.fail(10, "برای انجام این فعالیت وارد حساب کاربری خود شوید.", 3);
            String closed = closed(activity);
            if (closed != null)
                return Backend.fail(10, closed, 2);
            if (!EngageCalls.allowed(b, activity, user))
                return Backend.fail(10, "این فعالیت ویژه اعضای گروه است.", 2);
            String capped = capped(b, activity, user);
            if (capped != null)
                return Backend.fail(10, capped, 1);
            return Backend.ok(0);
        });

        // UpdateUserAchievements/{resultId}: the UserImpact of the result's user, with the level and badges the
        // result brought.
        b.on("UpdateUserAchievements", r -> {
            JsonObject result = b.find("results", "Id", r.arg(0));
            if (result == null)
                return Backend.fail(15, "نتیجه‌ای با این شناسه یافت نشد.", "");
            JsonObject user = result.get("UserId").isJsonNull() ? null : b.find("users", "userId", result.get("UserId").getAsString());
            if (user == null)
                return Backend.fail(15, "برای دریافت نیکوین و نشان وارد حساب کاربری خود شوید.", "");
            JsonObject impact = new JsonObject();
            impact.add("userScore", score(b, user));
            for (String field : new String[] {"co2UsageInKg", "waterUsageInLitre", "wasteReducedInKg", "engagementNumbers", "amountDonated"})
                impact.addProperty(field, Backend.number(user, field));
            impact.add("userLevel", b.level(b.impact(user, 20)));
            impact.addProperty("isNewLevel", result.get("IsNewLevel").getAsBoolean());
            JsonArray earned = new JsonArray();
            for (JsonElement id : result.getAsJsonArray("NewBadgeIds")) {
                JsonObject userBadge = new JsonObject();
                userBadge.addProperty("badgeCount", 1);
                userBadge.add("badge", b.find("badges", "BadgeId", id.getAsString()).deepCopy());
                earned.add(userBadge);
            }
            impact.add("userNewBadges", earned);
            impact.add("userAllBadges", b.userBadges(user));
            return Backend.ok(impact);
        });

        // getUserScore/{userId}: the user's UserScore.
        b.on("getUserScore", r -> {
            JsonObject user = b.findUser(r.arg(0));
            if (user == null)
                return Backend.fail(15, "کاربر یافت نشد.", "");
            return Backend.ok(score(b, user));
        });
    }

    /**
     * Stores a result. Within the user's cap it earns ActivityScore per unit (amount / ActivityUnitBaseOnStdUnit)
     * and adds its impact to the user; beyond it, or without a user ("null"), it is stored and earns nothing.
     * Answers the new result's id.
     */
    static Object submit(Backend b, String body) {
        JsonObject request = JsonParser.parseString(body).getAsJsonObject();
        JsonObject activity = b.find("activities", "ActivityId", text(request, "ActivityId"));
        if (activity == null)
            return Backend.fail(15, "این فعالیت یافت نشد.", "");
        String closed = closed(activity);
        if (closed != null)
            return Backend.fail(15, closed, "");
        double amount;
        try {
            amount = Double.parseDouble(text(request, "ActivityAmount"));
        } catch (NumberFormatException e) {
            amount = Double.NaN;
        }
        String group = activity.get("ActivityGroupEnum").getAsString();
        String jsonData = text(request, "jsonData");
        JsonObject data = jsonData.isEmpty() || jsonData.equals("null") ? null : JsonParser.parseString(jsonData).getAsJsonObject();
        JsonObject user = b.findUser(text(request, "tokken"));
        String name = user == null ? "کاربر مهمان" : text(user, "userNickName");
        if (activity.get("ActivityGroupName").getAsString().equals("CheckInForZarf")) {
            JsonObject restaurant = data == null ? null : b.find("restaurants", "TrackingCode", text(data, "TrackingCode"));
            if (restaurant == null || !restaurant.get("ActivityId").getAsString().equals(text(activity, "ActivityId"))
                    || !restaurant.get("IsResturantAccept").getAsBoolean())
                return Backend.fail(15, "کد رستوران معتبر نیست.", "");
            amount = Backend.number(data, "ZarfCount");
            if (user == null && !text(data, "Name").isEmpty())
                name = text(data, "Name");
        }
        if (!(amount > 0))
            return Backend.fail(15, "مقدار فعالیت معتبر نیست.", "");
        double max = Backend.number(activity, "MaxActivityValueAcceptableResult");
        if (max > 0)
            amount = Math.min(amount, max);
        double base = Backend.number(activity, "ActivityUnitBaseOnStdUnit");
        double units = base > 0 ? amount / base : amount;
        boolean counted = user != null && capped(b, activity, user) == null;
        double earned = counted ? Math.round(Backend.number(activity, "ActivityScore") * units) : 0;

        JsonObject campaign = activity.get("campaignId").isJsonNull() ? null : b.find("campaigns", "Id", activity.get("campaignId").getAsString());
        if (campaign != null) {
            if (user != null && !supported(b, user, campaign))
                add(campaign, "supportersCountForCampaign", 1);
            if (group.equals("DirectDonate"))
                add(campaign, "SumPeymentInCampaign", amount);
        }
        add(activity, "ActivityEngagement", 1);

        boolean newLevel = false;
        JsonArray newBadges = new JsonArray();
        if (counted) {
            JsonObject levelBefore = b.level(b.impact(user, 20));
            Set<String> badgesBefore = new HashSet<>();
            for (JsonElement e : b.userBadges(user))
                badgesBefore.add(e.getAsJsonObject().getAsJsonObject("badge").get("BadgeId").getAsString());

            double co2 = Backend.number(activity, "Co2KgPerUnit") * units, waste = Backend.number(activity, "WasteKgPerUnit") * units;
            add(user, "engagementNumbers", 1);
            add(user, "co2UsageInKg", co2);
            add(user, "wasteReducedInKg", waste);
            add(user, "waterUsageInLitre", Backend.number(activity, "WaterLitrePerUnit") * units);
            add(user, "earthProtect", co2 + waste);
            if (group.equals("Walking") || group.equals("Runing") || group.equals("RidingBike"))
                add(user, "noCarInKm", amount);
            if (group.equals("DirectDonate"))
                add(user, "amountDonated", amount);

            JsonObject score = b.find("userScores", "UserId", user.get("userId").getAsString());
            if (score == null) {
                score = score(b, user);
                score.addProperty("UserId", user.get("userId").getAsString());
                b.table("userScores").add(score);
            }
            add(score, "ActivityScore", earned);
            add(score, group.equals("DirectDonate") ? "DonateScore"
                    : group.equals("Walking") || group.equals("Runing") || group.equals("RidingBike") ? "NoCarScore" : "EngagementScore", earned);
            add(score, "FinalScoreValue", earned);

            JsonObject levelAfter = b.level(b.impact(user, 20));
            newLevel = levelAfter != null && (levelBefore == null || !levelBefore.get("LevelId").equals(levelAfter.get("LevelId")));
            for (JsonElement e : b.userBadges(user)) {
                String id = e.getAsJsonObject().getAsJsonObject("badge").get("BadgeId").getAsString();
                if (!badgesBefore.contains(id))
                    newBadges.add(id);
            }
        }

        JsonArray results = b.table("results");
        int tableId = 1;
        for (JsonElement e : results)
            tableId = Math.max(tableId, e.getAsJsonObject().get("TableId").getAsInt() + 1);
        String sponsor = text(request, "ActivityBusinessRelationId"), advertiser = text(request, "AdvertiserId");
        boolean selfReport = group.equals("SelfReport");
        JsonObject result = new JsonObject();
        result.addProperty("Id", String.valueOf(tableId));
        result.addProperty("TableId", tableId);
        result.addProperty("UserId", user == null ? null : user.get("userId").getAsString());
        result.addProperty("userName", name);
        result.addProperty("userImg", user == null ? "" : text(user, "UserImage"));
        result.add("ActivityId", activity.get("ActivityId"));
        result.add("activityName", activity.get("ActivityName"));
        result.add("ActivityGroupName", activity.get("ActivityGroupName"));
        result.add("ActivityGroupEnum", activity.get("ActivityGroupEnum"));
        result.add("ActivityGroupIcon", activity.get("ActivityGroupIcon"));
        result.addProperty("CheckInDateTime", LocalDateTime.now().format(DATE));
        result.addProperty("ActivityAmountDoneOnBase", amount);
        result.addProperty("ActivityScore", earned);
        result.addProperty("PublishState", selfReport ? "WaitForConfirm" : "PublishWithoutConfirm");
        result.addProperty("IsAccept", !selfReport);
        result.addProperty("DonateValue", group.equals("DirectDonate") ? amount : 0);
        result.addProperty("AdditionalData", data == null ? null : jsonData);
        result.add("ActivityCampaignRelationId", activity.get("activityCampaignRelationId"));
        result.add("CampaignId", activity.get("campaignId"));
        result.addProperty("campaignName", campaign == null ? "" : text(campaign, "CampaignName"));
        result.addProperty("ActivityBusinessRelationId", sponsor.isEmpty() || sponsor.equals("null") ? null : sponsor);
        result.addProperty("AdvertiserId", advertiser.isEmpty() || advertiser.equals("null") ? null : advertiser);
        result.add("ActivityStartTime", null);
        result.add("ActivityEndTime", null);
        result.addProperty("IsUserAllowedToPublishResult", true);
        result.addProperty("IsNewLevel", newLevel);
        result.add("NewBadgeIds", newBadges);
        results.add(result);
        return Backend.ok(result.get("Id").getAsString());
    }

    /** Why the activity can't be done now (outside StartDateForShowInApp..EndDateForShowInApp), or null. */
    static String closed(JsonObject activity) {
        LocalDateTime now = LocalDateTime.now();
        String start = text(activity, "StartDateForShowInApp"), end = text(activity, "EndDateForShowInApp");
        if (!start.isEmpty() && now.isBefore(LocalDateTime.parse(start, DATE)))
            return "زمان انجام این فعالیت هنوز نرسیده است.";
        if (!end.isEmpty() && now.isAfter(LocalDateTime.parse(end, DATE)))
            return "زمان انجام این فعالیت به پایان رسیده است.";
        return null;
    }

    /**
     * Why the user's cap for the activity is reached, or null: at most UserCapCount results (0 = no cap), counted
     * over the last UserCapDays days (0 = ever).
     */
    static String capped(Backend b, JsonObject activity, JsonObject user) {
        int cap = (int) Backend.number(activity, "UserCapCount"), days = (int) Backend.number(activity, "UserCapDays");
        if (cap <= 0)
            return null;
        LocalDateTime since = days > 0 ? LocalDateTime.now().minusDays(days) : LocalDateTime.MIN;
        int done = 0;
        for (JsonObject result : b.rows("results", "ActivityId", activity.get("ActivityId").getAsString()))
            if (text(result, "UserId").equals(user.get("userId").getAsString())
                    && LocalDateTime.parse(result.get("CheckInDateTime").getAsString(), DATE).isAfter(since))
                done++;
        if (done < cap)
            return null;
        return days > 0 ? "سقف مجاز این فعالیت برای شما (" + cap + " بار در " + days + " روز) پر شده است. بعدا دوباره سر بزنید."
                : "سقف مجاز این فعالیت برای شما (" + cap + " بار) پر شده است.";
    }

    /** Whether the user has a result in one of the campaign's activities. */
    static boolean supported(Backend b, JsonObject user, JsonObject campaign) {
        for (JsonObject result : b.rows("results", "UserId", user.get("userId").getAsString()))
            if (text(result, "CampaignId").equals(campaign.get("Id").getAsString()))
                return true;
        return false;
    }

    /** The user's UserScore (all zero for a user without a userScores row). */
    static JsonObject score(Backend b, JsonObject user) {
        JsonObject row = b.find("userScores", "UserId", user.get("userId").getAsString());
        JsonObject score = new JsonObject();
        for (String field : new String[] {"ActivityScore", "SpendingScore", "RegistrationScore", "PurchaseScore", "FinalScoreValue",
                "NoCarScore", "Co2Score", "WasteScore", "WaterScore", "EngagementScore", "DonateScore"})
            score.addProperty(field, Backend.number(row, field));
        return score;
    }

    /** Adds to a number field (to three decimals), kept a whole number when it is one. */
    static void add(JsonObject row, String field, double value) {
        double sum = Math.round((Backend.number(row, field) + value) * 1000) / 1000.0;
        if (sum == Math.rint(sum))
            row.addProperty(field, (long) sum);
        else
            row.addProperty(field, sum);
    }

    /** A string field, "" when absent or null. */
    static String text(JsonObject row, String field) {
        JsonElement f = row.get(field);
        return f == null || f.isJsonNull() ? "" : f.getAsString();
    }
}
