/*
 * Pairs one Badge with an int badgeCount, both as public fields.
 */
package com.android.app.tikenik.Models;

import java.io.Serializable;

public class UserBadge implements Serializable {
    public int badgeCount;
    public Badge badge;
}
