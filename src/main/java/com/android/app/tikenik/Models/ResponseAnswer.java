/*
 * Holds a response envelope with four parts: an untyped payload in AnswerData, an error text in
 * ExceptionData, an int result and an extra text. Each part can be reached as a public field or
 * through its getter and setter, and both routes touch the same field.
 */
package com.android.app.tikenik.Models;

import java.io.Serializable;

public class ResponseAnswer implements Serializable {

    public int AnswerResult;
    public Object AnswerData;
    public String ExceptionData;
    public String AdditionalData;

    /**
     * Sets only the payload and error text, so AnswerResult stays 0 and AdditionalData stays null
     * until their setters run.
     */
    public ResponseAnswer(Object AnswerData, String ExceptionData) {
        this.AnswerData = AnswerData;
        this.ExceptionData = ExceptionData;
    }


    public int getAnswerResult() {
        return AnswerResult;
    }

    public void setAnswerResult(int answerResult) {
        AnswerResult = answerResult;
    }

    /**
     * Returns Object, so callers must cast to whatever type the producer stored.
     */
    public Object getAnswerData() {
        return AnswerData;
    }

    public void setAnswerData(Object answerData) {
        AnswerData = answerData;
    }

    public String getExceptionData() {
        return ExceptionData;
    }

    public void setExceptionData(String exceptionData) {
        ExceptionData = exceptionData;
    }

    public String getAdditionalData() {
        return AdditionalData;
    }

    public void setAdditionalData(String additionalData) {
        AdditionalData = additionalData;
    }
}
