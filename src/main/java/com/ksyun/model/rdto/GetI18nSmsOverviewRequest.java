/*
 * Collects filter criteria for an international SMS overview query and turns them into a flat map
 * of API parameter names to string values; setters chain, so callers fill the fields and then call
 * buildParamMap.
 */
package com.ksyun.model.rdto;

import com.google.common.collect.Maps;
import lombok.Getter;
import lombok.Setter;
import lombok.experimental.Accessors;

import java.util.Map;

@Getter
@Setter
@Accessors(chain = true)
public class GetI18nSmsOverviewRequest {

    /**
     * 开始日期
     */
    private String beginDate;

    /**
     * 截止日期
     */
    private String endDate;

    /**
     * 签名 ID
     */
    private Long signId;

    /**
     * 模版 ID
     */
    private Long templateId;

    /**
     * 短信类型
     */
    private Integer smsType;

    public Map<String, String> buildParamMap() {
        Map<String, String> params = Maps.newHashMap();
        // Both dates are put unconditionally, unlike the optional filters below, so an unset date
        // becomes a null value in the map.
        params.put("BeginDate", beginDate);
        params.put("EndDate", endDate);
        // Optional filters are added only when set; for example, signId 42 becomes SignId="42",
        // while null leaves the key out.
        if (signId != null) {
            params.put("SignId", String.valueOf(signId));
        }
        if (templateId != null) {
            params.put("TemplateId", String.valueOf(templateId));
        }
        if (smsType != null) {
            params.put("SmsType", String.valueOf(smsType));
        }
        return params;
    }
}
