// Part of the backend replacement (see Backend): walking, running and cycling, and Strava.
package tikenik.server;

public class SportCalls {
    static void register(Backend b) {
    }
}
