/*
 * One possible quiz outcome, with a score band from ResultMinScore to ResultMaxScore and a display
 * order.
 */
package com.android.app.tikenik.Models;

import java.io.Serializable;

public class Activity_QuizResult implements Serializable {
    public String Id;
    public String ResultTitle;
    public int ResultMaxScore;
    public int ResultMinScore;
    public String ResultPic;
    public String ResultDesc;
    public int ResultOrder;
}
