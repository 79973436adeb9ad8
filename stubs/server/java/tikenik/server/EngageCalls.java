// Part of the backend replacement (see Backend): the engage tab, campaign lists, groups, walls and news.
package tikenik.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class EngageCalls {
    /** Results on a page of a wall. */
    static final int PAGE = 20;

    static void register(Backend b) {
        // getEngageInActivitiesData4: the engage tab. TempCampaigns are the open public campaigns with an end date,
        // AllCampaigns all open public ones, GroupsList the active groups, OrderedActivitiesList one row per
        // activity group (in its Order) with its open activities of public campaigns.
        b.on("getEngageInActivitiesData4", r -> {
            JsonObject data = new JsonObject();
            JsonArray temp = new JsonArray(), all = campaigns(b, "all");
            for (JsonElement c : all)
                if (!ResultCalls.text(c.getAsJsonObject(), "EndDateForDonate").isEmpty())
                    temp.add(c);
            data.add("TempCampaigns", temp);
            data.add("AllCampaigns", all);
            JsonArray rows = new JsonArray();
            List<JsonObject> groups = new ArrayList<>();
            for (JsonElement g : b.table("activityGroups"))
                groups.add(g.getAsJsonObject());
            groups.sort(Comparator.comparingDouble(g -> Backend.number(g, "Order")));
            for (JsonObject g : groups) {
                JsonArray activities = new JsonArray();
                for (JsonObject a : sorted(b.rows("activities", "ActivityGroupId", g.get("Id").getAsString())))
                    if (shown(b, a))
                        activities.add(b.activityItem(a));
                if (activities.size() == 0)
                    continue;
                JsonObject row = new JsonObject();
                row.add("ActivityGroupNameEn", g.get("Name"));
                row.add("ActivityGroupNameFa", g.get("PersianName"));
                row.addProperty("RowNum", rows.size() + 1);
                row.add("ActivityGroupIcon", g.get("Icon"));
                row.add("activityGroup", g.deepCopy());
                row.add("activities", activities);
                rows.add(row);
            }
            data.add("OrderedActivitiesList", rows);
            JsonArray list = new JsonArray();
            for (JsonElement g : b.table("groups"))
                if (g.getAsJsonObject().get("IsActive").getAsBoolean())
                    list.add(group(b, g.getAsJsonObject()));
            data.add("GroupsList", list);
            return Backend.ok(data);
        });

        // getGroupList: the active groups.
        b.on("getGroupList", r -> {
            JsonArray list = new JsonArray();
            for (JsonElement g : b.table("groups"))
                if (g.getAsJsonObject().get("IsActive").getAsBoolean())
                    list.add(group(b, g.getAsJsonObject()));
            return Backend.ok(list);
        });

        // getGroupDataByIdandUserStatus/{groupId}/{userId}: the group with its campaigns; ExceptionData "1" when the
        // user is not a member (the app reads it so), "" when a member.
        b.on("getGroupDataByIdandUserStatus", r -> {
            JsonObject group = b.find("groups", "GroupId", r.arg(0));
            if (group == null)
                return Backend.fail(15, "این گروه یافت نشد.", "");
            JsonObject user = b.findUser(r.arg(1));
            return Backend.fail(10, user != null && member(b, group, user) ? "" : "1", group(b, group));
        });

        // addUserToGroup/{userId}/{groupId}/{code}: joins when the code is the group's membership code; 15 with
        // AnswerData "1" for a wrong code, "2" when the user or group is unknown.
        b.on("addUserToGroup", r -> {
            JsonObject user = b.findUser(r.arg(0));
            JsonObject group = b.find("groups", "GroupId", r.arg(1));
            if (user == null || group == null)
                return Backend.fail(15, "خطا در درج کد عضویت.", "2");
            if (!r.arg(2).equals(ResultCalls.text(group, "BusinessClubPassword")))
                return Backend.fail(15, "کد عضویت صحیح نیست.", "1");
            if (!member(b, group, user)) {
                JsonObject row = new JsonObject();
                row.add("GroupId", group.get("GroupId"));
                row.add("UserId", user.get("userId"));
                b.table("groupMembers").add(row);
            }
            return Backend.ok(group.get("GroupId").getAsString());
        });

        // getWallActivitiesByIndexforLoggedInUserId/{page}/{userId or null}: every result, newest first.
        b.on("getWallActivitiesByIndexforLoggedInUserId", r -> {
            List<JsonObject> results = new ArrayList<>();
            for (JsonElement e : b.table("results"))
                results.add(e.getAsJsonObject());
            return Backend.ok(wall(b, results, r.arg(0), r.arg(1)));
        });

        // getWallActivitiesOfGroupByIndexforLoggedInUserId/{groupId}/{page}/{userId or null}: the results of the
        // group's members, newest first.
        b.on("getWallActivitiesOfGroupByIndexforLoggedInUserId", r -> {
            JsonObject group = b.find("groups", "GroupId", r.arg(0));
            if (group == null)
                return Backend.fail(15, "این گروه یافت نشد.", "");
            List<JsonObject> results = new ArrayList<>();
            for (JsonElement e : b.table("results")) {
                JsonObject result = e.getAsJsonObject();
                JsonObject user = b.find("users", "userId", ResultCalls.text(result, "UserId"));
                if (user != null && member(b, group, user))
                    results.add(result);
            }
            return Backend.ok(wall(b, results, r.arg(1), r.arg(2)));
        });

        // clikLikeByUser/{userId}/{resultId}: likes the result, or takes the user's like back; answers whether
        // the user now likes it.
        b.on("clikLikeByUser", r -> {
            JsonObject user = b.findUser(r.arg(0));
            JsonObject result = b.find("results", "Id", r.arg(1));
            if (user == null || result == null)
                return Backend.fail(15, "کاربر یا فعالیت یافت نشد.", "");
            JsonObject like = like(b, result, user.get("userId").getAsString());
            if (like != null) {
                b.table("likes").remove(like);
                return Backend.ok(false);
            }
            like = new JsonObject();
            like.add("ResultId", result.get("Id"));
            like.add("UserId", user.get("userId"));
            b.table("likes").add(like);
            return Backend.ok(true);
        });

        // getListofLikes/{userId}/{resultId}: the users who like the result.
        b.on("getListofLikes", r -> {
            JsonObject result = b.find("results", "Id", r.arg(1));
            if (result == null)
                return Backend.fail(15, "این فعالیت یافت نشد.", "");
            JsonArray users = new JsonArray();
            for (JsonObject like : b.rows("likes", "ResultId", result.get("Id").getAsString())) {
                JsonObject user = b.find("users", "userId", like.get("UserId").getAsString());
                if (user != null)
                    users.add(person(user));
            }
            return Backend.ok(users);
        });

        // reportActivityResultByUser/{userId or null}/{resultId}: stores the report (a guest's without a user).
        b.on("reportActivityResultByUser", r -> {
            JsonObject result = b.find("results", "Id", r.arg(1));
            if (result == null)
                return Backend.fail(15, "این فعالیت یافت نشد.", "");
            JsonObject user = b.findUser(r.arg(0));
            JsonObject report = new JsonObject();
            report.add("ResultId", result.get("Id"));
            report.add("UserId", user == null ? null : user.get("userId"));
            b.table("reports").add(report);
            return Backend.ok(result.get("Id").getAsString());
        });

        // getCampaignCategories
        b.on("getCampaignCategories", r -> {
            JsonArray list = new JsonArray();
            for (JsonElement c : b.table("campaignCategories"))
                list.add(c.deepCopy());
            return Backend.ok(list);
        });

        // getActiveCampaignsWithActivities/{categoryId or all}: the open public campaigns (of the category) with
        // their activities.
        b.on("getActiveCampaignsWithActivities", r -> Backend.ok(campaigns(b, r.arg(0).isEmpty() ? "all" : r.arg(0))));

        // getCampaignsList: the open public campaigns with their activities (the oldest home's call).
        b.on("getCampaignsList", r -> Backend.ok(campaigns(b, "all")));

        // getActivitiesList: the open activities of public campaigns (the oldest home's call).
        b.on("getActivitiesList", r -> {
            JsonArray list = new JsonArray();
            for (JsonObject a : sorted(rowsOf(b, "activities")))
                if (shown(b, a))
                    list.add(b.activityItem(a));
            return Backend.ok(list);
        });

        // getTopCampaignsAndActivities: the open public campaigns with the most supporters (4) and the open
        // activities done most (6).
        b.on("getTopCampaignsAndActivities", r -> {
            List<JsonObject> campaigns = new ArrayList<>();
            for (JsonElement c : campaigns(b, "all"))
                campaigns.add(c.getAsJsonObject());
            campaigns.sort(Comparator.comparingDouble(c -> -Backend.number(c, "supportersCountForCampaign")));
            List<JsonObject> activities = new ArrayList<>();
            for (JsonObject a : sorted(rowsOf(b, "activities")))
                if (shown(b, a))
                    activities.add(a);
            activities.sort(Comparator.comparingDouble(a -> -Backend.number(a, "ActivityEngagement")));
            JsonObject data = new JsonObject();
            JsonArray top = new JsonArray();
            for (JsonObject c : campaigns.subList(0, Math.min(4, campaigns.size())))
                top.add(c);
            data.add("Campaigns", top);
            top = new JsonArray();
            for (JsonObject a : activities.subList(0, Math.min(6, activities.size())))
                top.add(b.activityItem(a));
            data.add("Activities", top);
            return Backend.ok(data);
        });

        // getNewsList
        b.on("getNewsList", r -> {
            JsonArray list = new JsonArray();
            for (JsonElement n : b.table("news"))
                list.add(n.deepCopy());
            return Backend.ok(list);
        });
    }

    static List<JsonObject> rowsOf(Backend b, String table) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : b.table(table))
            rows.add(e.getAsJsonObject());
        return rows;
    }

    static List<JsonObject> sorted(List<JsonObject> activities) {
        activities.sort(Comparator.comparingDouble(a -> Backend.number(a, "Order")));
        return activities;
    }

    /** Whether an activity is listed: open now and not of a group's (Private) campaign. */
    static boolean shown(Backend b, JsonObject activity) {
        return ResultCalls.closed(activity) == null && allowed(b, activity, null);
    }

    /** Whether the user (null: anyone) may see and do an activity: a group's (Private) campaign's are its members' only. */
    static boolean allowed(Backend b, JsonObject activity, JsonObject user) {
        JsonObject campaign = activity.get("campaignId").isJsonNull() ? null : b.find("campaigns", "Id", activity.get("campaignId").getAsString());
        if (campaign == null || !ResultCalls.text(campaign, "CampaignPublishLevel").equals("Private"))
            return true;
        JsonObject group = b.find("groups", "GroupId", ResultCalls.text(campaign, "GroupId"));
        return user != null && group != null && member(b, group, user);
    }

    /** Whether a campaign is open: active and its donation time not over. */
    static boolean open(JsonObject campaign) {
        String end = ResultCalls.text(campaign, "EndDateForDonate");
        return campaign.get("IsActive").getAsBoolean() && (end.isEmpty() || LocalDateTime.now().isBefore(LocalDateTime.parse(end, ResultCalls.DATE)));
    }

    /** A campaigns row as the app's Campaign: with its open activities, in their Order. */
    static JsonObject campaign(Backend b, JsonObject row) {
        JsonObject c = row.deepCopy();
        JsonArray activities = new JsonArray();
        for (JsonObject a : sorted(b.rows("activities", "campaignId", row.get("Id").getAsString())))
            if (ResultCalls.closed(a) == null)
                activities.add(b.activityItem(a));
        c.add("activities", activities);
        return c;
    }

    /** The open public campaigns of a category ("all": of every category). */
    static JsonArray campaigns(Backend b, String category) {
        JsonArray list = new JsonArray();
        for (JsonElement e : b.table("campaigns")) {
            JsonObject c = e.getAsJsonObject();
            if (open(c) && !ResultCalls.text(c, "CampaignPublishLevel").equals("Private")
                    && (category.equals("all") || ResultCalls.text(c, "campaignCategoryId").equals(category)))
                list.add(campaign(b, c));
        }
        return list;
    }

    static boolean member(Backend b, JsonObject group, JsonObject user) {
        for (JsonObject m : b.rows("groupMembers", "GroupId", group.get("GroupId").getAsString()))
            if (m.get("UserId").getAsString().equals(user.get("userId").getAsString()))
                return true;
        return false;
    }

    /** A user as others see it: id, nickname and picture. */
    static JsonObject person(JsonObject user) {
        JsonObject p = new JsonObject();
        p.add("userId", user.get("userId"));
        p.add("userNickName", user.get("userNickName"));
        p.addProperty("UserImage", ResultCalls.text(user, "UserImage"));
        return p;
    }

    /**
     * A groups row as the app's GroupItem: its members and their count, its open campaigns. The membership code
     * goes out only for a public club, whose joining the app does with it by itself.
     */
    static JsonObject group(Backend b, JsonObject row) {
        JsonObject g = row.deepCopy();
        JsonArray members = new JsonArray();
        for (JsonObject m : b.rows("groupMembers", "GroupId", row.get("GroupId").getAsString())) {
            JsonObject user = b.find("users", "userId", m.get("UserId").getAsString());
            if (user != null)
                members.add(person(user));
        }
        g.add("membersList", members);
        g.addProperty("membersCount", members.size());
        JsonArray campaigns = new JsonArray();
        for (JsonObject c : b.rows("campaigns", "GroupId", row.get("GroupId").getAsString()))
            if (open(c))
                campaigns.add(campaign(b, c));
        g.add("campaignsList", campaigns);
        if (!ResultCalls.text(row, "BusinessType").equals("PublicClubBusiness"))
            g.add("BusinessClubPassword", null);
        return g;
    }

    static JsonObject like(Backend b, JsonObject result, String userId) {
        for (JsonObject like : b.rows("likes", "ResultId", result.get("Id").getAsString()))
            if (like.get("UserId").getAsString().equals(userId))
                return like;
        return null;
    }

    /** A page of results, newest first, each with its likeCount and whether the asking user likes it. */
    static JsonArray wall(Backend b, List<JsonObject> results, String page, String userId) {
        results.sort(Comparator.comparing((JsonObject r) -> r.get("CheckInDateTime").getAsString())
                .thenComparingDouble(r -> r.get("TableId").getAsDouble()).reversed());
        JsonObject user = b.findUser(userId);
        int from = Integer.parseInt(page) * PAGE;
        JsonArray list = new JsonArray();
        for (JsonObject result : results.subList(Math.min(from, results.size()), Math.min(from + PAGE, results.size()))) {
            JsonObject r = result.deepCopy();
            r.addProperty("likeCount", b.rows("likes", "ResultId", result.get("Id").getAsString()).size());
            r.addProperty("isLikedByLoggedInUser", user != null && like(b, result, user.get("userId").getAsString()) != null);
            list.add(r);
        }
        return list;
    }
}
