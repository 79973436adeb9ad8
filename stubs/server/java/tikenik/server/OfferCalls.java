// Part of the backend replacement (see Backend): offers, payments, the score bazaar and purchase history.
package tikenik.server;

public class OfferCalls {
    static void register(Backend b) {
    }
}
