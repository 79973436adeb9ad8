/*
 * Version check data: version string, install link, device type, and update and forced-update
 * flags.
 */
package com.android.app.tikenik.Models;

import java.io.Serializable;

public class AppVersion implements Serializable {
    public String Version;
    public String installURL;
    public boolean updateIsForce;
    public String deviceType;
    public boolean hasUpdate;
}
