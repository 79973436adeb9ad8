/*
 * Bank name and swift_code with JavaBean accessors; the fields are also public, so both paths read
 * and write the same values.
 */
package com.android.app.tikenik.Models;

import java.io.Serializable;

public class Bank implements Serializable{

    public String name;
    public String swift_code;

    public String getName(){
        return this.name;
    }
    public void setName(String name){
        this.name = name;
    }

    public String getSwift_code(){
        return this.swift_code;
    }
    public void setSwift_code(String swift_code){
        this.swift_code = swift_code;
    }
}
