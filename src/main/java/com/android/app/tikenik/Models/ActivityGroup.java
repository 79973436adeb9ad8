/*
 * Serializable activity group record with ids, names, enum text, sort order and icon, all public
 * fields.
 */
package com.android.app.tikenik.Models;

import java.io.Serializable;

public class ActivityGroup implements Serializable{
    public String Id;
    public int TableId;
    public String Name;
    public String ActivityGroupEnum;
    public int Order;
    public String Icon;
    public String PersianName;
}
