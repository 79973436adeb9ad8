/*
 * One news document: ids, main image, name, description, content and a creation date held both as
 * a java.sql.Date and as a PersianDate string. Each field has a plain getter and setter.
 */
package com.android.app.tikenik.Models;

import java.io.Serializable;
import java.sql.Date;

public class NewsDocument implements Serializable {
    public String documentId;
    /**
     * documentTableId is a numeric id held beside the string documentId; nothing here links them.
     */
    public int documentTableId;
    public String MainDocumentImage;
    public String DocumentName;
    public String DocumentDescription;
    public String DocumentContent;
    /**
     * CreateDate and PersianDate are independent fields; setting one does not update the other, so
     * a caller changing the date must set both.
     */
    public Date CreateDate;
    public String PersianDate;



    public Date getCreateDate() {
        return CreateDate;
    }

    /**
     * Keeps the given java.sql.Date reference, so later changes to that mutable object show
     * through this document.
     */
    public void setCreateDate(Date createDate) {
        CreateDate = createDate;
    }

    public String getDocumentContent() {
        return DocumentContent;
    }

    public void setDocumentContent(String documentContent) {
        DocumentContent = documentContent;
    }

    public String getDocumentDescription() {
        return DocumentDescription;
    }

    public void setDocumentDescription(String documentDescription) {
        DocumentDescription = documentDescription;
    }

    public String getDocumentId() {
        return documentId;
    }

    public void setDocumentId(String documentId) {
        this.documentId = documentId;
    }

    public String getDocumentName() {
        return DocumentName;
    }

    public void setDocumentName(String documentName) {
        DocumentName = documentName;
    }

    public int getDocumentTableId() {
        return documentTableId;
    }

    public void setDocumentTableId(int documentTableId) {
        this.documentTableId = documentTableId;
    }

    public String getMainDocumentImage() {
        return MainDocumentImage;
    }

    public void setMainDocumentImage(String mainDocumentImage) {
        MainDocumentImage = mainDocumentImage;
    }

    public String getPersianDate() {
        return PersianDate;
    }

    public void setPersianDate(String persianDate) {
        PersianDate = persianDate;
    }
}
