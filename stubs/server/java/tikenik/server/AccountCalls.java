// Part of the backend replacement (see Backend): the account: registration, log-in, passwords and the profile pages.
package tikenik.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.List;

public class AccountCalls {
    static final SecureRandom RANDOM = new SecureRandom();
    static final int PAGE = 20;
    static final double REGISTRATION_SCORE = 100, REFERRAL_SCORE = 50;

    static void register(Backend b) {
        // loginUser1/{phone}/{password}: a new session token for the user of this phone and password.
        b.on("loginUser1", r -> logIn(b, byPhone(b, r.arg(0)), r.arg(1)));

        // loginUser/{email}/{password} (the older email log-in): the same by email.
        b.on("loginUser", r -> logIn(b, byEmail(b, r.arg(0)), r.arg(1)));

        // GetUserInfo/{token}: the session user of the token.
        b.on("GetUserInfo", r -> {
            JsonObject user = b.find("users", "UserTokken", r.arg(0));
            if (user == null)
                return Backend.fail(15, "نشست شما معتبر نیست. لطفا دوباره وارد شوید.", "");
            return Backend.ok(b.userView(user));
        });

        // validatePhone/{phone}: sends a new activation code by SMS to a phone that has no account yet.
        b.on("validatePhone", r -> {
            String phone = phone(r.arg(0));
            if (!phone.matches("09\\d{9}|00\\d+"))
                return Backend.fail(15, "شماره موبایل معتبر نمی باشد.", "");
            if (byPhone(b, phone) != null)
                return Backend.fail(15, "این شماره موبایل قبلا ثبت نام کرده است. لطفا وارد شوید.", "");
            JsonObject registration = b.find("registrations", "userPhone", phone);
            if (registration == null) {
                registration = new JsonObject();
                registration.addProperty("userPhone", phone);
                registration.add("userId", null);
                b.table("registrations").add(registration);
            }
            String code = String.valueOf(10000 + RANDOM.nextInt(90000));
            registration.addProperty("code", code);
            b.sms.put(phone, "کد فعال سازی تیک نیک: " + code);
            return Backend.ok(true);
        });

        // confirmActivationCode/{phone}/{code}: the last code sent to the phone confirms it; answers the new user's id.
        b.on("confirmActivationCode", r -> {
            JsonObject registration = b.find("registrations", "userPhone", phone(r.arg(0)));
            if (registration == null || !registration.has("code") || !registration.get("code").getAsString().equals(r.arg(1)))
                return Backend.fail(15, "کد فعال سازی معتبر نمی باشد.", "");
            registration.remove("code");
            if (registration.get("userId").isJsonNull())
                registration.addProperty("userId", nextUserId(b));
            JsonObject user = new JsonObject();
            user.add("userId", registration.get("userId"));
            user.add("userPhone", registration.get("userPhone"));
            user.addProperty("UserImage", "");
            return Backend.ok(user);
        });

        // updateUserInRegister1/{userId}/{name}/{email or "null"}/{password}/{referral code or "null"}: creates the
        // confirmed phone's account and its session.
        b.on("updateUserInRegister1", r -> {
            JsonObject registration = b.find("registrations", "userId", r.arg(0));
            if (registration == null)
                return Backend.fail(15, "شماره موبایل شما تایید نشده است.", "");
            if (byPhone(b, registration.get("userPhone").getAsString()) != null)
                return Backend.fail(15, "این شماره موبایل قبلا ثبت نام کرده است.", "");
            Object refused = refusal(b, r.arg(1), r.arg(2), r.arg(3), r.arg(4));
            if (refused != null)
                return refused;
            b.table("registrations").remove(registration);
            JsonObject user = newUser(b, r.arg(0), r.arg(1), registration.get("userPhone").getAsString(), r.arg(2), r.arg(3), r.arg(4));
            return Backend.ok(b.userView(user));
        });

        // isUniqueEmail/{email} (older registration): bare true when no account has this email.
        b.on("isUniqueEmail", r -> byEmail(b, r.arg(0)) == null);

        // registerUserEmail/{name}/{email}/{phone}/{password}/{referral code or "null"} (older registration):
        // creates the account; answers its session token.
        b.on("registerUserEmail", r -> {
            String phone = phone(r.arg(2));
            if (byPhone(b, phone) != null)
                return Backend.fail(15, "این شماره موبایل قبلا ثبت نام کرده است.", "");
            if (r.arg(1).equals("null") || r.arg(1).isEmpty())
                return Backend.fail(15, "ایمیل معتبر نمی باشد.", "");
            Object refused = refusal(b, r.arg(0), r.arg(1), r.arg(3), r.arg(4));
            if (refused != null)
                return refused;
            JsonObject user = newUser(b, nextUserId(b), r.arg(0), phone, r.arg(1), r.arg(3), r.arg(4));
            return Backend.ok(user.get("UserTokken").getAsString());
        });

        // forgetPasswordPhone/{phone}: a new password for the phone's account, sent to it by SMS.
        b.on("forgetPasswordPhone", r -> {
            String phone = phone(r.arg(0));
            JsonObject user = byPhone(b, phone);
            if (user == null)
                return Backend.fail(15, "این شماره موبایل ثبت نام نکرده است.", "");
            String password = String.valueOf(100000 + RANDOM.nextInt(900000));
            user.addProperty("userPassword", password);
            b.sms.put(phone, "رمز عبور جدید شما در تیک نیک: " + password);
            return Backend.ok(true);
        });

        // changePassword/{userId}/{newPassword}: bare true when the password (6 or more characters, no space) is set.
        // The session token stays valid.
        b.on("changePassword", r -> {
            JsonObject user = b.find("users", "userId", r.arg(0));
            if (user == null || !validPassword(r.arg(1)))
                return false;
            user.addProperty("userPassword", r.arg(1));
            return true;
        });

        // editProfile: POST EditProfilePost {name, email, userId}; answers the updated User.
        b.on("editProfile", r -> {
            JsonObject post = JsonParser.parseString(r.body).getAsJsonObject();
            JsonObject user = b.find("users", "userId", ResultCalls.text(post, "userId"));
            if (user == null)
                return Backend.fail(15, "کاربر یافت نشد.", "");
            String name = ResultCalls.text(post, "name").trim(), email = ResultCalls.text(post, "email").trim();
            if (name.isEmpty())
                return Backend.fail(15, "نام و نام خانوادگی خود را وارد نمایید.", "");
            JsonObject owner = email.isEmpty() ? null : byEmail(b, email);
            if (owner != null && owner != user)
                return Backend.fail(15, "این ایمیل قبلا ثبت شده است.", "");
            rename(b, user, name);
            user.addProperty("userEmail", email.isEmpty() ? null : email);
            return Backend.ok(b.userView(user));
        });

        // updateUser/{userId}/{name}/{phone} (older edit screen): bare true when the name and phone are stored.
        b.on("updateUser", r -> {
            JsonObject user = b.find("users", "userId", r.arg(0));
            String phone = phone(r.arg(2));
            JsonObject owner = byPhone(b, phone);
            if (user == null || r.arg(1).trim().isEmpty() || !phone.matches("09\\d{9}|00\\d+") || owner != null && owner != user)
                return false;
            rename(b, user, r.arg(1).trim());
            user.addProperty("userPhone", phone);
            return true;
        });

        // getUserProfileData/{userId}: the user with rank, score, level, badges and impact (and the session fields,
        // since the app keeps this answer as its session user).
        b.on("getUserProfileData", r -> {
            JsonObject user = b.find("users", "userId", r.arg(0));
            if (user == null)
                return Backend.fail(15, "کاربر یافت نشد.", "");
            return Backend.ok(b.userView(user));
        });

        // getUserKmHistoryByMonth/{userId}: metres walked or run and ridden in this and the two previous months.
        b.on("getUserKmHistoryByMonth", r -> {
            JsonObject user = b.find("users", "userId", r.arg(0));
            if (user == null)
                return Backend.fail(15, "کاربر یافت نشد.", "");
            YearMonth now = YearMonth.now();
            double[] walkRun = new double[3], bike = new double[3];
            for (JsonObject result : b.rows("results", "UserId", r.arg(0))) {
                YearMonth month = YearMonth.from(LocalDateTime.parse(result.get("CheckInDateTime").getAsString(), ResultCalls.DATE));
                int ago = (now.getYear() - month.getYear()) * 12 + now.getMonthValue() - month.getMonthValue();
                String group = result.get("ActivityGroupEnum").getAsString();
                if (ago < 0 || ago > 2)
                    continue;
                if (group.equals("Walking") || group.equals("Runing"))
                    walkRun[ago] += Backend.number(result, "ActivityAmountDoneOnBase");
                else if (group.equals("RidingBike"))
                    bike[ago] += Backend.number(result, "ActivityAmountDoneOnBase");
            }
            JsonObject history = new JsonObject();
            history.addProperty("thisMonthWalkRun", walkRun[0]);
            history.addProperty("lastMonthWalkRun", walkRun[1]);
            history.addProperty("lastTwoMonthWalkRun", walkRun[2]);
            history.addProperty("thisMonthBike", bike[0]);
            history.addProperty("lastMonthBike", bike[1]);
            history.addProperty("lastTwoMonthBike", bike[2]);
            return Backend.ok(history);
        });

        // getUserHistoryByIndex/{userId}/{page}: the user's results, newest first, 20 a page from page 0.
        b.on("getUserHistoryByIndex", r -> {
            List<JsonObject> results = new ArrayList<>(b.rows("results", "UserId", r.arg(0)));
            results.sort((x, y) -> y.get("CheckInDateTime").getAsString().compareTo(x.get("CheckInDateTime").getAsString()));
            int page = Integer.parseInt(r.arg(1));
            JsonArray rows = new JsonArray();
            for (int i = page * PAGE; i < Math.min(results.size(), (page + 1) * PAGE); i++) {
                JsonObject row = results.get(i).deepCopy();
                row.addProperty("likeCount", b.rows("likes", "ResultId", row.get("Id").getAsString()).size());
                row.addProperty("isLikedByLoggedInUser", false);
                rows.add(row);
            }
            return Backend.ok(rows);
        });

        // getUserImpact/{userId}: the user's score, impact totals, level and badges.
        b.on("getUserImpact", r -> {
            JsonObject user = b.find("users", "userId", r.arg(0));
            if (user == null)
                return Backend.fail(15, "کاربر یافت نشد.", "");
            JsonObject impact = new JsonObject();
            impact.add("userScore", ResultCalls.score(b, user));
            for (String field : new String[] {"co2UsageInKg", "waterUsageInLitre", "wasteReducedInKg", "engagementNumbers", "amountDonated"})
                impact.addProperty(field, Backend.number(user, field));
            impact.add("userLevel", b.level(b.impact(user, 20)));
            impact.addProperty("isNewLevel", false);
            impact.add("userNewBadges", new JsonArray());
            impact.add("userAllBadges", b.userBadges(user));
            return Backend.ok(impact);
        });
    }

    /** A new session token when the password is the user's (any earlier token of the user stops working). */
    static Object logIn(Backend b, JsonObject user, String password) {
        if (user == null || !ResultCalls.text(user, "userPassword").equals(password))
            return Backend.fail(15, "نام کاربری یا کلمه عبور اشتباه است.", "");
        String token = token();
        user.addProperty("UserTokken", token);
        return Backend.ok(token);
    }

    /** Why a registration's name, email ("null" = none), password or referral code ("null" = none) is refused, or null. */
    static Object refusal(Backend b, String name, String email, String password, String referral) {
        if (name.trim().isEmpty())
            return Backend.fail(15, "نام و نام خانوادگی خود را وارد نمایید.", "");
        if (!email.equals("null") && byEmail(b, email) != null)
            return Backend.fail(15, "این ایمیل قبلا ثبت شده است.", "");
        if (!validPassword(password))
            return Backend.fail(15, "کلمه عبور باید حداقل 6 کاراکتر باشد.", "");
        if (!referral.equals("null") && inviter(b, referral) == null)
            return Backend.fail(15, "کد معرف معتبر نمی باشد.", "");
        return null;
    }

    /**
     * Stores a new account with its token, its own referral code and a score row: the registration score, plus the
     * referral score when it came with another user's referral code.
     */
    static JsonObject newUser(Backend b, String userId, String name, String phone, String email, String password, String referral) {
        JsonObject user = new JsonObject();
        user.addProperty("userId", userId);
        user.addProperty("userNickName", name.trim());
        user.addProperty("userPhone", phone);
        user.addProperty("userEmail", email.equals("null") ? null : email);
        user.addProperty("userPassword", password);
        user.addProperty("UserTokken", token());
        user.addProperty("reagentCode", "NIK" + userId);
        user.addProperty("UserImage", "");
        for (String field : new String[] {"noCarInKm", "co2UsageInKg", "wasteReducedInKg", "waterUsageInLitre", "earthProtect",
                "engagementNumbers", "amountDonated"})
            user.addProperty(field, 0);
        b.table("users").add(user);
        double registration = REGISTRATION_SCORE + (referral.equals("null") ? 0 : REFERRAL_SCORE);
        JsonObject score = ResultCalls.score(b, user);
        score.addProperty("UserId", userId);
        score.addProperty("RegistrationScore", registration);
        score.addProperty("FinalScoreValue", registration);
        b.table("userScores").add(score);
        return user;
    }

    /** Sets the user's name, also on the user's results that carry it. */
    static void rename(Backend b, JsonObject user, String name) {
        user.addProperty("userNickName", name);
        for (JsonObject result : b.rows("results", "UserId", user.get("userId").getAsString()))
            result.addProperty("userName", name);
    }

    /** The user whose referral code this is (any letter case), or null. */
    static JsonObject inviter(Backend b, String code) {
        for (JsonElement e : b.table("users"))
            if (ResultCalls.text(e.getAsJsonObject(), "reagentCode").equalsIgnoreCase(code))
                return e.getAsJsonObject();
        return null;
    }

    /** The user with this phone (in any of its written forms), or null. */
    static JsonObject byPhone(Backend b, String phone) {
        String p = phone(phone);
        if (p.isEmpty())
            return null;
        for (JsonElement e : b.table("users"))
            if (phone(ResultCalls.text(e.getAsJsonObject(), "userPhone")).equals(p))
                return e.getAsJsonObject();
        return null;
    }

    /** The user with this email (any letter case), or null. */
    static JsonObject byEmail(Backend b, String email) {
        if (email.isEmpty())
            return null;
        for (JsonElement e : b.table("users"))
            if (ResultCalls.text(e.getAsJsonObject(), "userEmail").equalsIgnoreCase(email))
                return e.getAsJsonObject();
        return null;
    }

    /** An Iranian mobile number as 09xxxxxxxxx whether written so, as +989..., 00989... or 9...; others as given. */
    static String phone(String phone) {
        String p = phone.trim();
        if (p.matches("(\\+98|0098|0)?9\\d{9}"))
            return "0" + p.substring(p.length() - 10);
        return p;
    }

    static boolean validPassword(String password) {
        return password.length() >= 6 && !password.contains(" ");
    }

    /** One more than the largest user id in use (by accounts or confirmed phones). */
    static String nextUserId(Backend b) {
        int max = 0;
        for (String table : new String[] {"users", "registrations"})
            for (JsonElement e : b.table(table)) {
                String id = ResultCalls.text(e.getAsJsonObject(), "userId");
                if (id.matches("\\d+"))
                    max = Math.max(max, Integer.parseInt(id));
            }
        return String.valueOf(max + 1);
    }

    static String token() {
        StringBuilder token = new StringBuilder("tk-");
        for (int i = 0; i < 16; i++)
            token.append(Integer.toHexString(RANDOM.nextInt(16)));
        return token.toString();
    }
}
