package com.android.app.tikenik.Models;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Reply of getNewHomePageData: the activity groups of the home page and, for a signed-in user,
 * that user (null otherwise).
 */
public class NewHomePageData implements Serializable {
    public ArrayList<ActivityGroup> activityGroups;
    public User user;

    public User getUser() {
        return user;
    }
}
