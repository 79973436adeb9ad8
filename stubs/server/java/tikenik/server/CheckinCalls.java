// Part of the backend replacement (see Backend): check-ins at businesses.
package tikenik.server;

public class CheckinCalls {
    static void register(Backend b) {
    }
}
