/*
 * Static helpers flatten SMS send arguments into maps of API parameter names to strings, choosing
 * template fields or free-content fields by whether a template id is given. Nested values, the
 * template parameters and the message list, are serialized to JSON strings, so the maps hold only
 * strings.
 */
package com.ksyun.util;

import com.ksyun.model.SmsInfo;
import com.ksyun.util.http.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ParamAssemble {

    /**
     * 构建轻量版发送短信参数
     */
    public static Map<String, String> buildSendSmsParams(String mobile, String tplId, Map<String, String> tplParams,
                                                         String content, String smsType, String signName, String extId) {

        Map<String, String> params = new HashMap<>();
        params.put("Mobile", mobile);
        params.put("SignName", signName);
        // A non-empty tplId selects template mode, where content and smsType are dropped;
        // otherwise content and smsType are sent and tplParams is ignored.
        if (StringUtils.isNotEmpty(tplId)) {
            params.put("TplId", tplId);
            params.put("TplParams", UtilAll.toJson(tplParams));
        }else {
            params.put("Content", content);
            params.put("SmsType", smsType);
        }
        // ExtId is added only when non-empty, so an empty string is treated like null.
        if (StringUtils.isNotEmpty(extId)) {
            params.put("ExtId", extId);
        }
        return params;
    }

    /**
     * 构建批处理/带变量的轻量版短信接口参数
     */
    public static Map<String, String> buildSendDiffSmsParams(List<SmsInfo> smsInfos, String tplId, String smsType, String signName, String extId) {
        Map<String, String> params = new HashMap<>();
        // The whole list is sent as a single JSON string under one SmsList parameter.
        params.put("SmsList", UtilAll.toJson(smsInfos));
        params.put("SignName", signName);
        // In template mode smsType is omitted; without a template the list entries carry the text
        // and SmsType tells the API what kind it is.
        if (StringUtils.isNotEmpty(tplId)) {
            params.put("TplId", tplId);
        }else {
            params.put("SmsType", smsType);
        }
        if (StringUtils.isNotEmpty(extId)) {
            params.put("ExtId", extId);
        }
        return params;
    }



}
