// Part of the backend replacement (see Backend): the engage tab, campaign lists, groups, walls and news.
package tikenik.server;

public class EngageCalls {
    static void register(Backend b) {
    }
}
