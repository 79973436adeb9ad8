/*
 * Holds an athlete's id, username, resource_state, name and location parts as plain public
 * strings, with no behaviour.
 */
package com.android.app.tikenik.Models;

import java.io.Serializable;

public class StravaAthlete implements Serializable{
    public String id;
    public String username;
    public String resource_state;
    public String firstname;
    public String lastname;
    public String city;
    public String state;
    public String country;
}
