// Part of the backend replacement (see Backend): offers, payments, the score bazaar and purchase history; and the
// Tosan open-banking API the app reaches under tosan/ (auth/login/, deposits, banks), which answers plain JSON.
package tikenik.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static tikenik.server.ResultCalls.text;

public class OfferCalls {
    /** The fields of an offers row that make its OfferDetail (besides Lat and Long) and are not part of the Offer. */
    static final String[] DETAIL = {"OfferImages", "ShareText", "Description", "Address", "Telephone", "EndDateForShowInApp"};

    static void register(Backend b) {
        // getOffersList: the offers on show now that are bought with money, each with the campaigns it funds.
        b.on("getOffersList", r -> Backend.ok(offers(b, false)));

        // getScoreOffersList: the offers on show now that are bought with score (Nicoin).
        b.on("getScoreOffersList", r -> Backend.ok(offers(b, true)));

        // getOfferDetail/{offerTableId}: the offer's images, share text, description, address, telephone, last day
        // and place.
        b.on("getOfferDetail", r -> {
            JsonObject offer = b.find("offers", "offerTableId", r.arg(0));
            if (offer == null)
                return Backend.fail(15, "این پیشنهاد یافت نشد.", "");
            JsonObject detail = new JsonObject();
            for (String field : DETAIL)
                detail.add(field, offer.get(field).deepCopy());
            detail.add("Lat", offer.get("Lat"));
            detail.add("Long", offer.get("Long"));
            return Backend.ok(detail);
        });

        // getCampaign/{campaignTableId}: the campaign (with its NGO) as the app's Campaign.
        b.on("getCampaign", r -> {
            JsonObject campaign = b.find("campaigns", "campaignTableId", r.arg(0));
            if (campaign == null)
                return Backend.fail(15, "این کمپین یافت نشد.", "");
            return Backend.ok(campaign.deepCopy());
        });

        // getUserTransactions/{token or userId}: the user's paid offers (with their tracking codes and the place of
        // the offer's business, Lat and Long) and direct donations, newest first.
        b.on("getUserTransactions", r -> {
            JsonObject user = b.findUser(r.arg(0));
            if (user == null)
                return Backend.fail(15, "نشست شما معتبر نیست. لطفا دوباره وارد شوید.", new JsonArray());
            List<JsonObject> rows = b.rows("transactions", "UserId", user.get("userId").getAsString());
            rows.sort((x, y) -> text(y, "PaymentDate").compareTo(text(x, "PaymentDate")));
            JsonArray transactions = new JsonArray();
            for (JsonObject t : rows) {
                JsonObject transaction = t.deepCopy();
                JsonObject offer = b.find("offers", "offerId", text(t, "OfferId"));
                if (offer != null) {
                    transaction.add("Lat", offer.get("Lat"));
                    transaction.add("Long", offer.get("Long"));
                }
                transactions.add(transaction);
            }
            return Backend.ok(transactions);
        });

        // Tosan: auth/login/ (and auth/market/login/) with {"username","password"} opens a session of the bank's
        // sandbox customer; answers {"session_id"}. Tosan refuses with HTTP 401, which the app shows as a log-in
        // error.
        b.on("auth", r -> {
            JsonObject login = JsonParser.parseString(r.body).getAsJsonObject();
            JsonObject customer = b.find("tosanCustomers", "username", text(login, "username"));
            if (customer == null || !text(customer, "password").equals(text(login, "password"))) {
                Map<String, Object> refusal = new HashMap<>();
                refusal.put("error", "invalid_credentials");
                return new Backend.Status(401, refusal);
            }
            JsonObject session = new JsonObject();
            session.addProperty("session_id", UUID.randomUUID().toString());
            session.addProperty("username", text(customer, "username"));
            session.addProperty("opened", LocalDateTime.now().format(ResultCalls.DATE));
            b.table("tosanSessions").add(session);
            Map<String, Object> answer = new HashMap<>();
            answer.put("session_id", session.get("session_id").getAsString());
            return answer;
        });

        // Tosan: deposits, the deposit accounts of the customer whose session the Session header names:
        // {"deposits":[Deposit]}.
        b.on("deposits", r -> {
            JsonObject session = b.find("tosanSessions", "session_id", String.valueOf(r.headers.getFirst("Session")));
            JsonArray deposits = new JsonArray();
            if (session != null) {
                String username = text(session, "username");
                for (JsonObject d : b.rows("tosanDeposits", "username", username)) {
                    JsonObject deposit = d.deepCopy();
                    deposit.remove("username");
                    deposits.add(deposit);
                }
            }
            JsonObject answer = new JsonObject();
            answer.add("deposits", deposits);
            return answer;
        });

        // Tosan: banks, the banks of the API: {"banks_list":[{name, swift_code}]}.
        b.on("banks", r -> {
            JsonObject answer = new JsonObject();
            answer.add("banks_list", b.table("tosanBanks").deepCopy());
            return answer;
        });
    }

    /** The active offers whose last day has not passed, of one kind (score or money), each with its campaignSlider. */
    static JsonArray offers(Backend b, boolean score) {
        JsonArray offers = new JsonArray();
        LocalDateTime now = LocalDateTime.now();
        for (JsonElement e : b.table("offers")) {
            JsonObject row = e.getAsJsonObject();
            String end = text(row, "EndDateForShowInApp");
            if (!row.get("IsActive").getAsBoolean() || text(row, "OfferType").equals("Score") != score
                    || !end.isEmpty() && LocalDateTime.parse(end, ResultCalls.DATE).isBefore(now))
                continue;
            JsonObject offer = row.deepCopy();
            for (String field : DETAIL)
                offer.remove(field);
            JsonArray slider = new JsonArray();
            for (JsonObject c : b.rows("offerCampaigns", "offerId", text(row, "offerId")))
                slider.add(c.deepCopy());
            offer.add("campaignSlider", slider);
            offers.add(offer);
        }
        return offers;
    }
}
