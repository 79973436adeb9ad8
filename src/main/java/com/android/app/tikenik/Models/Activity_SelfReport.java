/*
 * Self-report data whose three strings start empty instead of null.
 */
package com.android.app.tikenik.Models;

import java.io.Serializable;

public class Activity_SelfReport implements Serializable {
    public String Id="";
    public String Desc="";
    public String ReportPic="";
}
