/*
 * Holds one recipient's message data: the mobile number, template parameters and free content.
 * Jackson uses the capitalised keys, and the accessors are written by hand instead of generated.
 */
package com.ksyun.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Map;

public class SmsInfo {

    @JsonProperty("Mobile")
    private String mobile;

    @JsonProperty("TplParams")
    private Map<String, String> tplParams;

    @JsonProperty("Content")
    private String content;

    /**
     * The map is stored by reference, so later changes to the caller's map show through
     * getTplParams.
     */
    public SmsInfo(String mobile, Map<String, String> tplParams, String content) {
        this.mobile = mobile;
        this.tplParams = tplParams;
        this.content = content;
    }

    /**
     * Jackson needs this no-argument constructor to create the object before calling the setters.
     */
    public SmsInfo() {
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public Map<String, String> getTplParams() {
        return tplParams;
    }

    public void setTplParams(Map<String, String> tplParams) {
        this.tplParams = tplParams;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
