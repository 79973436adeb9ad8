/*
 * Category id, a display name in CategoryFaName and an image, with accessors for the first two
 * only; CategoryImg is reached through its public field.
 */
package com.android.app.tikenik.Models;

import java.io.Serializable;

public class CampaignCategory implements Serializable {
    public String CategoryId;
    public String CategoryFaName;
    public String CategoryImg;


    public String getCategoryId() {
        return CategoryId;
    }
    public void setCategoryId(String categoryId) {
        CategoryId = categoryId;
    }

    public String getCategoryFaName() {
        return CategoryFaName;
    }
    public void setCategoryFaName(String categoryFaName) {
        CategoryFaName = categoryFaName;
    }
}
