// The backend replacement: a small working stand-in for the app's own REST backend, which can't be had here.
// JDK HttpServer on one loopback port (the one res/values/strings.xml names), state in memory, seeded at start
// from stubs/server/data.json. Each area's calls live in a class of their own (AppCalls, ...), registered below.
package tikenik.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public class Backend {
    public static final int PORT = 8089;
    public static final Gson GSON = new GsonBuilder().serializeNulls().create();

    /** One call of the app: answers the request with an object that is sent as JSON. */
    public interface Call {
        Object answer(Request request) throws Exception;
    }

    /** The decoded path segments after the call's name, the query's parameters, the headers and the body of a POST. */
    public static class Request {
        public final List<String> args;
        public final Map<String, String> query = new HashMap<>();
        public final Headers headers;
        public final String body;

        Request(List<String> args, String query, Headers headers, String body) throws IOException {
            this.args = args;
            this.headers = headers;
            this.body = body;
            if (query != null)
                for (String pair : query.split("&"))
                    this.query.put(URLDecoder.decode(pair.split("=", 2)[0], "UTF-8"), URLDecoder.decode(pair.contains("=") ? pair.split("=", 2)[1] : "", "UTF-8"));
        }

        public String arg(int i) {
            return i < args.size() ? args.get(i) : "";
        }
    }

    /** An answer with an HTTP status other than 200 (the app's own backend always answers 200; other APIs don't). */
    public static class Status {
        final int code;
        final Object body;

        public Status(int code, Object body) {
            this.code = code;
            this.body = body;
        }
    }

    public final JsonObject db;
    /** The last text message "sent" to each phone (validatePhone, forgetPasswordPhone). */
    public final Map<String, String> sms = new HashMap<>();
    private final Map<String, Call> calls = new HashMap<>();
    private final HttpServer server;
    private final byte[] placeholder;

    public Backend(Path data, int port) throws IOException {
        db = JsonParser.parseString(new String(Files.readAllBytes(data), StandardCharsets.UTF_8)).getAsJsonObject();
        BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 8; x++)
            for (int y = 0; y < 8; y++)
                image.setRGB(x, y, 0x9E9E9E);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        placeholder = png.toByteArray();
        AppCalls.register(this);
        ResultCalls.register(this);
        OfferCalls.register(this);
        AccountCalls.register(this);
        SportCalls.register(this);
        HomeCalls.register(this);
        EngageCalls.register(this);
        CheckinCalls.register(this);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::serve);
    }

    /** Registers a call under its name, answered on both service addresses (api/ and api2/). */
    public void on(String name, Call call) {
        calls.put(name, call);
    }

    public static Backend start() throws IOException {
        Backend backend = new Backend(Paths.get(System.getProperty("backend.data", "stubs/server/data.json")), PORT);
        backend.server.start();
        return backend;
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("backend replacement on http://127.0.0.1:" + PORT + "/");
    }

    private void serve(HttpExchange exchange) throws IOException {
        String raw = exchange.getRequestURI().getRawPath();
        List<String> segments = new ArrayList<>();
        for (String s : raw.split("/"))
            if (!s.isEmpty())
                segments.add(URLDecoder.decode(s.replace("+", "%2B"), "UTF-8"));
        byte[] out;
        int status = 200;
        String type = "application/json; charset=utf-8";
        if (!segments.isEmpty() && segments.get(0).equals("images")) {
            out = placeholder;
            type = "image/png";
        } else if (segments.size() >= 2 && segments.get(0).equals("sms")) {
            String message;
            synchronized (this) {
                message = sms.get(segments.get(1));
            }
            out = GSON.toJson(message).getBytes(StandardCharsets.UTF_8);
        } else {
            Call call = segments.size() >= 2 ? calls.get(segments.get(1)) : null;
            if (call == null) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            String body = new String(readAll(exchange), StandardCharsets.UTF_8);
            Object answer;
            try {
                synchronized (this) {
                    answer = call.answer(new Request(segments.subList(2, segments.size()), exchange.getRequestURI().getRawQuery(), exchange.getRequestHeaders(), body));
                }
            } catch (Exception e) {
                e.printStackTrace();
                answer = fail(20, e.toString(), null);
            }
            if (answer instanceof Status) {
                status = ((Status) answer).code;
                answer = ((Status) answer).body;
            }
            out = GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private static byte[] readAll(HttpExchange exchange) throws IOException {
        return exchange.getRequestBody().readAllBytes();
    }

    /** The app's envelope for a success (AnswerResult 10). */
    public static Map<String, Object> ok(Object data) {
        return fail(10, "", data);
    }

    /** The app's envelope with another result code: 15 is a refusal whose message the app shows. */
    public static Map<String, Object> fail(int code, String message, Object data) {
        Map<String, Object> answer = new HashMap<>();
        answer.put("AnswerResult", code);
        answer.put("AnswerData", data);
        answer.put("ExceptionData", message);
        answer.put("AdditionalData", "");
        return answer;
    }

    /** A table of the data file. */
    public JsonArray table(String name) {
        if (!db.has(name))
            db.add(name, new JsonArray());
        return db.getAsJsonArray(name);
    }

    /** The row of a table whose field has the given value, or null. */
    public JsonObject find(String table, String field, String value) {
        for (JsonElement e : table(table)) {
            JsonElement f = e.getAsJsonObject().get(field);
            if (f != null && !f.isJsonNull() && f.getAsString().equals(value))
                return e.getAsJsonObject();
        }
        return null;
    }

    /** The rows of a table whose field has the given value. */
    public List<JsonObject> rows(String table, String field, String value) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : table(table)) {
            JsonElement f = e.getAsJsonObject().get(field);
            if (f != null && !f.isJsonNull() && f.getAsString().equals(value))
                rows.add(e.getAsJsonObject());
        }
        return rows;
    }

    /** The user with this session token or user id (the app sends either); null for "null" or an unknown one. */
    public JsonObject findUser(String tokenOrId) {
        JsonObject user = find("users", "UserTokken", tokenOrId);
        return user != null ? user : find("users", "userId", tokenOrId);
    }

    /** The level whose Nicoin range holds the score (the top level above all ranges). */
    public JsonObject level(double score) {
        JsonObject level = null;
        for (JsonElement e : table("levels")) {
            JsonObject l = e.getAsJsonObject();
            if (l.get("MinNicoinNum").getAsDouble() <= score
                    && (level == null || l.get("MinNicoinNum").getAsDouble() > level.get("MinNicoinNum").getAsDouble()))
                level = l;
        }
        return level == null ? null : level.deepCopy();
    }

    /** The user's value of a badge's ImpactTypeEnum: 20 score, 40 no-car metres, 100 earth kg, 90 engagements, 80 toman donated. */
    public double impact(JsonObject user, int impactType) {
        switch (impactType) {
            case 20:
                JsonObject score = find("userScores", "UserId", user.get("userId").getAsString());
                return number(score, "FinalScoreValue");
            case 40:
                return number(user, "noCarInKm");
            case 100:
                return number(user, "earthProtect");
            case 90:
                return number(user, "engagementNumbers");
            case 80:
                return number(user, "amountDonated");
            default:
                return 0;
        }
    }

    /** A row's number field, 0 when the row or the field is absent or null. */
    public static double number(JsonObject row, String field) {
        JsonElement f = row == null ? null : row.get(field);
        return f == null || f.isJsonNull() ? 0 : f.getAsDouble();
    }

    /** The badges the user has earned (impact at least BadgeRequiredValue), as UserBadge objects. */
    public JsonArray userBadges(JsonObject user) {
        JsonArray badges = new JsonArray();
        for (JsonElement e : table("badges")) {
            JsonObject b = e.getAsJsonObject();
            if (impact(user, b.get("ImpactTypeEnum").getAsInt()) >= b.get("BadgeRequiredValue").getAsDouble()) {
                JsonObject userBadge = new JsonObject();
                userBadge.addProperty("badgeCount", 1);
                userBadge.add("badge", b.deepCopy());
                badges.add(userBadge);
            }
        }
        return badges;
    }

    /**
     * A users row as the app's User: with userFinalScore, userSakoo (rank by score), userLevel, userAllBadges and
     * userMainBadges (for each impact the top badge earned, badgeCount = how many of that impact). No dates.
     */
    public JsonObject userView(JsonObject user) {
        JsonObject v = user.deepCopy();
        double score = impact(user, 20);
        int rank = 1;
        for (JsonElement e : table("users"))
            if (impact(e.getAsJsonObject(), 20) > score)
                rank++;
        v.addProperty("userFinalScore", score);
        v.addProperty("userSakoo", rank);
        v.add("userLevel", level(score));
        JsonArray all = userBadges(user);
        JsonArray main = new JsonArray();
        for (int type : new int[] {40, 100, 90, 80}) {
            JsonObject top = null;
            int count = 0;
            for (JsonElement e : all) {
                JsonObject b = e.getAsJsonObject().getAsJsonObject("badge");
                if (b.get("ImpactTypeEnum").getAsInt() == type) {
                    count++;
                    if (top == null || b.get("BadgeRequiredValue").getAsDouble()
                            > top.getAsJsonObject("badge").get("BadgeRequiredValue").getAsDouble())
                        top = e.getAsJsonObject().deepCopy();
                }
            }
            if (top != null) {
                top.addProperty("badgeCount", count);
                main.add(top);
            }
        }
        v.add("userAllBadges", all);
        v.add("userMainBadges", main);
        return v;
    }

    /**
     * An activities row as the app's ActivityItem: sponsers from activitySponsors, campaigns = its campaign (with
     * the relation id), and for a quiz or the Kindness dish the AdditionalData string completed with its
     * quizQuestions and quizResults, or its accepted restaurants.
     */
    public JsonObject activityItem(JsonObject row) {
        JsonObject a = row.deepCopy();
        String id = a.get("ActivityId").getAsString();
        JsonArray sponsors = new JsonArray();
        for (JsonObject s : rows("activitySponsors", "activityId", id))
            sponsors.add(s.deepCopy());
        a.add("sponsers", sponsors);
        JsonArray campaigns = new JsonArray();
        JsonObject campaign = a.get("campaignId").isJsonNull() ? null : find("campaigns", "Id", a.get("campaignId").getAsString());
        if (campaign != null) {
            campaign = campaign.deepCopy();
            campaign.add("activityCampaignRelationId", a.get("activityCampaignRelationId"));
            campaign.addProperty("activityId", id);
            campaigns.add(campaign);
        }
        a.add("campaigns", campaigns);
        JsonElement data = a.get("AdditionalData");
        if (data != null && !data.isJsonNull()) {
            JsonObject d = JsonParser.parseString(data.getAsString()).getAsJsonObject();
            if (a.get("ActivityGroupEnum").getAsString().equals("Quiz")) {
                JsonArray questions = new JsonArray(), results = new JsonArray();
                for (JsonObject q : rows("quizQuestions", "QuizId", d.get("Id").getAsString()))
                    questions.add(q.deepCopy());
                for (JsonObject r : rows("quizResults", "QuizId", d.get("Id").getAsString()))
                    results.add(r.deepCopy());
                d.add("questions", questions);
                d.add("results", results);
                a.addProperty("AdditionalData", d.toString());
            } else if (a.get("ActivityGroupName").getAsString().equals("CheckInForZarf")) {
                JsonArray restaurants = new JsonArray();
                for (JsonObject r : rows("restaurants", "ActivityId", id))
                    if (r.get("IsResturantAccept").getAsBoolean())
                        restaurants.add(r.deepCopy());
                d.add("ResturantsList", restaurants);
                a.addProperty("AdditionalData", d.toString());
            }
        }
        return a;
    }
}
