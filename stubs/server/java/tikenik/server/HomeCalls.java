// Part of the backend replacement (see Backend): the home page, the activity screens and the leaderboard.
package tikenik.server;

public class HomeCalls {
    static void register(Backend b) {
    }
}
