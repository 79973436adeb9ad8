/*
 * One group's business profile, contact details, members and campaigns; both lists start empty.
 */
package com.android.app.tikenik.Models;

import java.io.Serializable;
import java.util.ArrayList;

public class GroupItem  implements Serializable {
    public String GroupId;
    public int GroupTableId;
    public String GroupLogo;
    public String GroupCover;
    public String UserId;
    public String BusinessName;
    public String Description;
    public String GroupCreateTime;
    public String Website;
    public String BusinessType;
    public String BusinessCode;
    public String BusinessClubName;
    public String BusinessClubPassword;
    public String Telephone;
    public boolean IsActive;
    public ArrayList<User> membersList=new ArrayList<User>();
    public ArrayList<Campaign> campaignsList=new ArrayList<Campaign>();
    /**
     * Stored separately from membersList, and nothing here keeps it equal to membersList.size().
     */
    public int membersCount;
}
