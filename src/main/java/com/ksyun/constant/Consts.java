/*
 * Shared constants: API hosts with their service names, version and region strings, date patterns,
 * numeric SMS type codes, and action names. The smsServiceAction list groups nine of those action
 * names. The class only holds static values and nothing instantiates it.
 */
package com.ksyun.constant;

import java.util.Arrays;
import java.util.List;

public class Consts {
    public static final String KSMS_HOST = "https://ksms.ksyun.com";
    public static final String GZ_KSMS_HOST = "https://ksms.cn-guangzhou-1.api.ksyun.com";
    public static final String KSMC_SERVICE = "ksms";

    /**
     * This host and SMC_SERVICE form a second host and service-name pair, separate from the two
     * hosts above, which both go with KSMC_SERVICE.
     */
    public static final String SMS_HOST = "https://sms.api.ksyun.com";
    public static final String SMC_SERVICE = "sms";

    public static final String Version = "2019-05-01";
    public static final String region = "cn-beijing-6";
    public static final String gzRegion = "cn-guangzhou-1";

    /**
     * HH is the 24-hour field, so 3 pm formats as 15 and DateTimePattern always yields 19
     * characters.
     */
    public static final String DatePattern = "yyyy-MM-dd";
    public static final String DateTimePattern = "yyyy-MM-dd HH:mm:ss";

    /**
     * The private constructor stops instantiation, so callers use the static members directly.
     */
    private Consts() {}

    /**
     * These type codes are 1, 2 and 3, and no other values are defined.
     */
    public static final int SMS_TYPE_CODE = 1;
    public static final int SMS_TYPE_NOTICE =2;
    public static final int SMS_TYPE_MARKET = 3;

    public static final String Action_SendSms = "SendSms";
    public static final String Action_BatchSendSms = "BatchSendSms";
    public static final String Action_SendDiffSms = "SendDiffSms";
    public static final String Action_MobileLocation = "MobileLocation";
    public static final String Action_PullSmsReport = "PullSmsReport";
    public static final String Action_PullSmsUp = "PullSmsUp";
    public static final String Action_QuerySmsDetail = "QuerySmsDetail";
    public static final String Action_DeliveredSms = "DeliveredSms";
    public static final String Action_ListTemplates = "ListTemplates";
    public static final String Action_GetTemplateById = "GetTemplateById";
    public static final String Action_CreateTemplate = "CreateTemplate";
    public static final String Action_SendTimingSms = "SendTimingSms";
    public static final String Action_AddSmsSign = "AddSmsSign";
    public static final String Action_ModifySmsSign = "ModifySmsSign";
    public static final String Action_QuerySmsSign = "QuerySmsSign";
    public static final String Action_DeleteSmsSign = "DeleteSmsSign";
    public static final String Action_GetInternalSmsOverview = "GetInternalSmsOverview";

    /**
     * Arrays.asList returns a fixed-size list, so add or remove throws
     * UnsupportedOperationException. The eight earlier actions, SendSms through DeliveredSms, are
     * not in it.
     */
    public static final List<String> smsServiceAction = Arrays.asList(Action_ListTemplates,
            Action_GetTemplateById, Action_CreateTemplate, Action_SendTimingSms, Action_AddSmsSign,
            Action_QuerySmsSign, Action_ModifySmsSign, Action_DeleteSmsSign, Action_GetInternalSmsOverview);

}
