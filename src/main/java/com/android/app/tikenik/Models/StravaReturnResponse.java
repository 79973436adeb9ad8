/*
 * Holds a token pair with its token_type and two long expiry values, plus a nested StravaAthlete,
 * all as public fields.
 */
package com.android.app.tikenik.Models;

import java.io.Serializable;

public class StravaReturnResponse implements Serializable {
    public String token_type;
    public long expires_at;
    public long expires_in;
    public String refresh_token;
    public String access_token;
    public StravaAthlete athlete;
}
