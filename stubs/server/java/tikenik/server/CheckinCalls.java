// Part of the backend replacement (see Backend): check-ins at businesses.
package tikenik.server;

import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;

import static tikenik.server.ResultCalls.text;

public class CheckinCalls {
    /** How far (metres) the point the app sends may lie from the business's own location. */
    static final double NEAR = 400;

    static void register(Backend b) {
        // userCheckin/{token}/{trId}/{lat}/{long}/{rank}/{comment}: the check-in for a purchased offer, at the
        // offer's point, with a rank of 1..5 and a comment (may be empty); once per purchase, before it expires.
        b.on("userCheckin", r -> {
            JsonObject user = b.findUser(r.arg(0));
            if (user == null)
                return Backend.fail(15, "نشست شما معتبر نیست. لطفا دوباره وارد شوید.", "");
            JsonObject tr = b.find("transactions", "TransactionId", r.arg(1));
            if (tr == null || !text(tr, "UserId").equals(user.get("userId").getAsString()))
                return Backend.fail(15, "خریدی با این شماره یافت نشد.", "");
            JsonObject offer = b.find("offers", "offerId", text(tr, "OfferId"));
            if (offer == null)
                return Backend.fail(15, "این خرید پیشنهادی برای حضور ندارد.", "");
            if (tr.get("isCheckedIn").getAsBoolean())
                return Backend.fail(15, "حضور شما برای این خرید قبلا ثبت شده است.", "");
            if (!text(tr, "ExpireTime").isEmpty()
                    && LocalDateTime.parse(text(tr, "ExpireTime"), ResultCalls.DATE).isBefore(LocalDateTime.now()))
                return Backend.fail(15, "مهلت استفاده از این خرید به پایان رسیده است.", "");
            String refused = atBusiness(offer, r.arg(2), r.arg(3));
            if (refused != null)
                return Backend.fail(15, refused, "");
            int rank;
            try {
                rank = Integer.parseInt(r.arg(4));
            } catch (NumberFormatException e) {
                rank = 0;
            }
            if (rank < 1 || rank > 5)
                return Backend.fail(15, "به کسب وکار از ۱ تا ۵ امتیاز دهید.", "");
            tr.addProperty("isCheckedIn", true);
            JsonObject checkin = record(b, user, offer, text(tr, "CampaignOfferRelationId"));
            checkin.addProperty("TransactionId", tr.get("TransactionId").getAsInt());
            checkin.addProperty("Rank", rank);
            checkin.addProperty("Comment", r.arg(5));
            return Backend.ok(checkin.get("CheckInId").getAsString());
        });

        // checkInMyOffer/{token}/{lat}/{long}/{offerCampaignRelationId}: the check-in at an offer's business (its
        // scanned code) for one of the campaigns it supports; once a day per user and business.
        b.on("checkInMyOffer", r -> {
            JsonObject user = b.findUser(r.arg(0));
            if (user == null)
                return Backend.fail(15, "نشست شما معتبر نیست. لطفا دوباره وارد شوید.", "");
            JsonObject relation = b.find("offerCampaigns", "offerCampaignRelationId", r.arg(3));
            JsonObject offer = relation == null ? null : b.find("offers", "offerId", text(relation, "offerId"));
            if (offer == null || !offer.get("IsActive").getAsBoolean())
                return Backend.fail(15, "این پیشنهاد فعال نیست.", "");
            String refused = atBusiness(offer, r.arg(1), r.arg(2));
            if (refused != null)
                return Backend.fail(15, refused, "");
            String today = LocalDate.now().toString();
            for (JsonObject c : b.rows("checkins", "UserId", user.get("userId").getAsString()))
                if (text(c, "OfferId").equals(text(offer, "offerId")) && text(c, "CheckInDate").startsWith(today))
                    return Backend.fail(15, "حضور امروز شما در این کسب و کار قبلا ثبت شده است.", "");
            JsonObject checkin = record(b, user, offer, r.arg(3));
            return Backend.ok(checkin.get("CheckInId").getAsString());
        });
    }

    /** Null when the point sent (the app sends the business's own) lies at the offer's business, else the refusal. */
    static String atBusiness(JsonObject offer, String lat, String lng) {
        try {
            if (metres(Double.parseDouble(lat), Double.parseDouble(lng),
                    offer.get("Lat").getAsDouble(), offer.get("Long").getAsDouble()) <= NEAR)
                return null;
        } catch (NumberFormatException e) {
            // not a point
        }
        return "موقعیت ثبت شده با محل این کسب و کار یکی نیست.";
    }

    /** Stores a check-in of the user at the offer's business and counts it on the offer. */
    static JsonObject record(Backend b, JsonObject user, JsonObject offer, String relationId) {
        JsonObject checkin = new JsonObject();
        checkin.addProperty("CheckInId", String.valueOf(b.table("checkins").size() + 1));
        checkin.addProperty("UserId", user.get("userId").getAsString());
        checkin.addProperty("OfferId", text(offer, "offerId"));
        checkin.addProperty("OfferCampaignRelationId", relationId);
        checkin.addProperty("CheckInDate", LocalDateTime.now().format(ResultCalls.DATE));
        b.table("checkins").add(checkin);
        offer.addProperty("checkInCountToNow", offer.get("checkInCountToNow").getAsInt() + 1);
        return checkin;
    }

    /** Great-circle distance in metres. */
    static double metres(double lat1, double lng1, double lat2, double lng2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double dp = p2 - p1, dl = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
