// Part of the backend replacement (see Backend): the account: registration, log-in, passwords and the profile pages.
package tikenik.server;

public class AccountCalls {
    static void register(Backend b) {
    }
}
