// Part of the backend replacement (see Backend): the app version check.
package tikenik.server;

import com.google.gson.JsonObject;

public class AppCalls {
    static void register(Backend b) {
        // getLastAppVersion/{device}/{version}
        b.on("getLastAppVersion", r -> {
            JsonObject v = b.find("appVersions", "deviceType", r.arg(0)).deepCopy();
            String version = r.arg(1);
            v.addProperty("hasUpdate", compare(version, v.get("Version").getAsString()) < 0);
            v.addProperty("updateIsForce", compare(version, v.remove("oldestAllowed").getAsString()) < 0);
            return Backend.ok(v);
        });
    }

    /** Compares dotted version numbers part by part. */
    static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? Integer.parseInt(x[i]) : 0, q = i < y.length ? Integer.parseInt(y[i]) : 0;
            if (p != q)
                return Integer.compare(p, q);
        }
        return 0;
    }
}
