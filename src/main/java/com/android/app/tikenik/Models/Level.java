/*
 * One level with its number, name, texts, two images and a range bounded by MinNicoinNum and
 * MaxNicoinNum. Every field has a plain getter and setter that reads or writes it with no checks.
 */
package com.android.app.tikenik.Models;

import java.io.Serializable;

public class Level implements Serializable {
    public String LevelId;
    public String LevelName;
    /**
     * LevelNum is an int kept apart from the string LevelId; Badge carries a matching levelNum and
     * LevelId.
     */
    public int LevelNum;
    public String LevelDesc;
    public String LevelStory;
    public String LevelMainImageUrl;
    public String LevelSecondImageUrl;
    /**
     * The range bounds are longs, and the setters do not compare them, so a caller that sets them
     * separately can leave MinNicoinNum above MaxNicoinNum.
     */
    public long MinNicoinNum;
    public long MaxNicoinNum;

    public String getLevelId() {
        return LevelId;
    }

    public void setLevelId(String levelId) {
        LevelId = levelId;
    }

    public String getLevelName() {
        return LevelName;
    }

    public void setLevelName(String levelName) {
        LevelName = levelName;
    }

    public int getLevelNum() {
        return LevelNum;
    }

    public void setLevelNum(int levelNum) {
        LevelNum = levelNum;
    }

    public String getLevelDesc() {
        return LevelDesc;
    }

    public void setLevelDesc(String levelDesc) {
        LevelDesc = levelDesc;
    }

    public String getLevelStory() {
        return LevelStory;
    }

    public void setLevelStory(String levelStory) {
        LevelStory = levelStory;
    }

    public String getLevelMainImageUrl() {
        return LevelMainImageUrl;
    }

    public void setLevelMainImageUrl(String levelMainImageUrl) {
        LevelMainImageUrl = levelMainImageUrl;
    }

    public String getLevelSecondImageUrl() {
        return LevelSecondImageUrl;
    }

    public void setLevelSecondImageUrl(String levelSecondImageUrl) {
        LevelSecondImageUrl = levelSecondImageUrl;
    }

    /**
     * Returns the raw long bound; whether it is inclusive is left to the caller.
     */
    public long getMinNicoinNum() {
        return MinNicoinNum;
    }

    public void setMinNicoinNum(long minNicoinNum) {
        MinNicoinNum = minNicoinNum;
    }

    public long getMaxNicoinNum() {
        return MaxNicoinNum;
    }

    public void setMaxNicoinNum(long maxNicoinNum) {
        MaxNicoinNum = maxNicoinNum;
    }
}
