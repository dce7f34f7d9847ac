package com.ksyun;

import com.ksyun.constant.Consts;
import com.ksyun.model.SmsReport;
import com.ksyun.model.rdto.SendSmsResult;
import com.ksyun.stub.SmsServer;

import java.util.Arrays;

/**
 * Starts the replacement SMS server from stubs/, points an SmsService at it, sends one SMS to two
 * numbers and prints the reply and the pulled delivery reports.
 */
public class Example {

    public static void main(String[] args) throws Exception {
        try (SmsServer server = new SmsServer("example-ak", "example-sk")) {
            SmsService sms = new SmsService("example-ak", "example-sk", Consts.region, server.url());
            SendSmsResult sent = sms.batchSendSms(Arrays.asList("13800138000", "12345"), null, null,
                    "您的验证码是 1234", String.valueOf(Consts.SMS_TYPE_CODE), "示例", "order-1");
            System.out.println(sent.getCode() + " " + sent);
            for (SmsReport report : sms.pullSmsReport(10)) {
                System.out.println(report);
            }
        }
    }
}
