/*
 * Each test starts a fresh SmsServer on a loopback port and points an SmsService and the
 * sms.api.host property at it. It then calls the client and checks what the server recorded,
 * mostly by querying today's details. Server state lives in memory per instance, so tests share
 * nothing.
 */
package com.ksyun;

import com.google.common.collect.ImmutableMap;
import com.ksyun.constant.Consts;
import com.ksyun.model.SmsDetail;
import com.ksyun.model.SmsInfo;
import com.ksyun.model.SmsReport;
import com.ksyun.model.SmsUp;
import com.ksyun.model.Template;
import com.ksyun.model.rdto.GetI18nSmsOverviewItem;
import com.ksyun.model.rdto.GetI18nSmsOverviewRequest;
import com.ksyun.model.rdto.QuerySmsSignResult;
import com.ksyun.model.rdto.SendDiffSmsResult;
import com.ksyun.model.rdto.SendTimingSmsResult;
import com.ksyun.stub.SmsServer;
import org.joda.time.DateTime;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Every job of SmsService against the replacement server in stubs/, then the error paths they rest on.
 */
class SmsServiceTest {

    private static final String AK = "test-ak";
    private static final String SK = "test-sk";
    /**
     * Written without a country code; the server parses numbers with default region CN, so this
     * one gets NationCode 86, while US carries its own +1.
     */
    private static final String CN = "13800138000";
    private static final String US = "+12015550123";

    private SmsServer server;
    private SmsService sms;

    /**
     * A new server per test gives empty message, template and sign stores and restarts the one id
     * counter behind sids, template ids and sign ids.
     */
    @BeforeEach
    void start() throws IOException {
        server = new SmsServer(AK, SK);
        System.setProperty("sms.api.host", server.url());
        sms = new SmsService(AK, SK, Consts.region, server.url());
    }

    @AfterEach
    void stop() {
        server.close();
        System.clearProperty("sms.api.host");
    }

    private String send(String mobile, String extId) {
        return sms.sendSms(mobile, null, null, "验证码 1234", "1", "测试", extId).getSid();
    }

    /**
     * Details sent today; the server matches the date as a prefix of each send time and filters
     * only on the Mobile, Sid and ExtId it receives.
     */
    private List<SmsDetail> today(String mobile, String sid) {
        return sms.querySmsDetail(new Date(), mobile, sid, null);
    }

    @Test
    void sendSmsByContentIsDelivered() {
        String sid = send(CN, null);
        SmsDetail detail = today(null, sid).get(0);
        // 13800138000 passes libphonenumber's validity check on the server, so it is stored as
        // DELIVRD with country code 86.
        assertEquals("DELIVRD", detail.getStatus());
        assertEquals("86", detail.getNationCode());
    }

    @Test
    void sendSmsByTemplateTakesTheTemplateType() {
        int tplId = sms.createTemplate(2, "notice", "您的订单 {order} 已发货", "").getTemplateId();
        String sid = sms.sendSms(CN, String.valueOf(tplId), ImmutableMap.of("order", "A1"), null, null, "测试", null).getSid();
        // No SmsType was passed: in template mode the server takes the template's Type, here 2.
        assertEquals("2", today(CN, sid).get(0).getSmsType());
    }

    @Test
    void batchSendSmsSendsOneSidToEveryNumber() {
        String sid = sms.batchSendSms(Arrays.asList(CN, "12345"), null, null, "hi", "1", "测试", null).getSid();
        List<SmsDetail> details = today(null, sid);
        // Both numbers share one sid and come back in send order; 12345 fails the validity check,
        // so it is UNDELIV with ErrCode InvalidMobile.
        assertEquals(Arrays.asList("DELIVRD", "UNDELIV"), details.stream().map(SmsDetail::getStatus).collect(Collectors.toList()));
        assertEquals("InvalidMobile", details.get(1).getErrCode());
    }

    @Test
    void sendDiffSmsGivesEachEntryItsOwnSid() {
        SendDiffSmsResult rs = sms.sendDiffSms(Arrays.asList(new SmsInfo(CN, null, "a"), new SmsInfo(US, null, "b")),
                null, "1", "测试", "x9");
        assertEquals("x9", rs.getExtId());
        // The server draws a new sid per entry, so the second entry's sid finds only the US
        // number; ExtId is echoed once for the whole reply.
        assertEquals(US, today(null, rs.getSmsList().get(1).getSid()).get(0).getMobile());
    }

    @Test
    void mobileLocationNamesWhereEachNumberBelongs() {
        assertEquals("北京市", sms.mobileLocation(Collections.singletonList(CN)).getData().get(0).getLocation());
    }

    @Test
    void pullSmsReportGivesEachReportOnce() {
        String first = send(CN, null);
        send(US, null);
        List<SmsReport> reports = sms.pullSmsReport(1);
        // The server sorts due reports by send time with a stable sort, so with equal or rising
        // times a size of 1 yields the first sent.
        assertEquals(first, reports.get(0).getSid());
        // Reported messages are remembered by identity, so the second pull gets only the remaining
        // one and the third nothing.
        assertEquals(1, sms.pullSmsReport(500).size());
        assertTrue(sms.pullSmsReport(500).isEmpty());
    }

    @Test
    void pullSmsUpCarriesTheExtIdOfTheLastMessage() {
        send(CN, "e1");
        server.reply(CN, "TD");
        SmsUp up = sms.pullSmsUp(10).get(0);
        // The reply copies the ExtId of the last message sent to that number, here e1.
        assertEquals("e1", up.getExtId());
        assertEquals("TD", up.getContent());
        // The server removes pulled replies from its queue, so a second pull is empty.
        assertTrue(sms.pullSmsUp(10).isEmpty());
    }

    @Test
    void querySmsDetailNarrowsByDateAndMobile() {
        sms.batchSendSms(Arrays.asList(CN, US), null, null, "hi", "1", "测试", null);
        assertEquals(1, today(US, null).size());
        assertTrue(sms.querySmsDetail(new DateTime().minusDays(1).toDate(), null, null, null).isEmpty());
    }

    @Test
    void deliveredSmsMarksTheMessageDelivered() {
        String sid = sms.sendSms("12345", null, null, "hi", "1", "测试", "e2").getSid();
        assertEquals("OK", sms.deliveredSms(sid, "e2", new Date()).getCode());
        // 12345 starts as UNDELIV; the delivered call rewrites the status of messages matching sid
        // and ExtId on the given day.
        assertEquals("DELIVRD", today(null, sid).get(0).getStatus());
        // A non-matching ExtId leaves no message, so the server answers 404 NotFound, which still
        // arrives as the result's code.
        assertEquals("NotFound", sms.deliveredSms(sid, "other", new Date()).getCode());
    }

    @Test
    void createdTemplateIsFetchedById() {
        int id = sms.createTemplate(1, "code", "验证码 {code}", "login").getTemplateId();
        Template template = sms.getTemplateById(id).getTemplate();
        assertEquals("验证码 {code}", template.getContent());
        assertEquals("login", template.getDescription());
    }

    @Test
    void listTemplatesGivesOnePage() {
        for (String name : Arrays.asList("t1", "t2", "t3")) {
            sms.createTemplate(1, name, "c", null);
        }
        List<Template> page = sms.listTemplates(2, 2);
        // Templates are listed in creation order; page 2 with size 2 skips (2 - 1) * 2 = 2 of
        // them, leaving t3.
        assertEquals(Collections.singletonList("t3"), page.stream().map(Template::getName).collect(Collectors.toList()));
    }

    @Test
    void sendTimingSmsWaitsForItsTime() {
        DateTime later = new DateTime().plusHours(1).withMillisOfSecond(0);
        SendTimingSmsResult rs = sms.sendTimingSms(2, Collections.singletonList(CN), "hi", "测试", later.toDate());
        // The report pull returns only messages whose send time is not after now, so this one, an
        // hour ahead, is held back.
        assertTrue(sms.pullSmsReport(10).isEmpty());
        SmsDetail detail = sms.querySmsDetail(later.toDate(), CN, rs.getSid(), null).get(0);
        assertEquals(later.toString(Consts.DateTimePattern), detail.getSendTime());
        assertTrue(rs.getAssistantId() != null);
    }

    @Test
    void addedSignatureWaitsForReview() {
        String id = sms.addSmsSign("测试", 1, "d").getSignId();
        QuerySmsSignResult sign = sms.querySmsSign(id);
        // New signatures are stored as PENDING, and no server action changes that status.
        assertEquals("PENDING", sign.getStatus());
        assertEquals("测试", sign.getSignName());
    }

    @Test
    void modifiedSignatureIsKeptUntilDeleted() {
        String id = sms.addSmsSign("旧名", 1, "d").getSignId();
        assertEquals("新名", sms.modifySmsSign(id, "新名", 2, "d2").getSignName());
        assertEquals(2, sms.querySmsSign(id).getSignType());
        assertEquals("OK", sms.deleteSmsSign(id).getCode());
        assertEquals("NotFound", sms.querySmsSign(id).getCode());
    }

    @Test
    void internationalOverviewCountsOnlyNumbersOutside86() {
        // 71 characters exceed the 70 of a single part, so the server charges 2 + (71 - 71) / 67 =
        // 2 parts per delivered message.
        String longText = String.join("", Collections.nCopies(71, "长"));
        sms.batchSendSms(Arrays.asList(CN, US, "+12005550123"), null, null, longText, "2", "测试", null);
        String today = new DateTime().toString(Consts.DatePattern);
        GetI18nSmsOverviewItem item = sms.getInternationalSmsOverview(
                new GetI18nSmsOverviewRequest().setBeginDate(today).setEndDate(today)).getData();
        // Only non-86 numbers count: both +1 numbers are sent, one is expected to fail validation,
        // and the delivered one is charged 2 parts, giving 50.00%.
        assertEquals(Arrays.asList(2, 1, 1, 2), Arrays.asList(item.getSendAmount(), item.getSuccessAmount(),
                item.getFailAmount(), item.getChargingAmount()));
        assertEquals("50.00%", item.getSuccessRate());
    }

    @Test
    void clientChecksRejectBeforeSending() {
        List<String> tooMany = Collections.nCopies(201, CN);
        // Each call is expected to throw before any request: blank keys, empty lists, 201 numbers,
        // a pull size of 501 and bad date pairs.
        assertThrows(IllegalArgumentException.class, () -> new SmsService("", SK));
        assertThrows(IllegalArgumentException.class, () -> new SmsService(AK, null));
        assertThrows(IllegalArgumentException.class, () -> sms.batchSendSms(Collections.emptyList(), null, null, "c", "1", "s", null));
        assertThrows(IllegalArgumentException.class, () -> sms.batchSendSms(tooMany, null, null, "c", "1", "s", null));
        assertThrows(IllegalArgumentException.class, () -> sms.mobileLocation(tooMany));
        assertThrows(IllegalArgumentException.class, () -> sms.sendDiffSms(Collections.emptyList(), null, "1", "s"));
        assertThrows(IllegalArgumentException.class, () -> sms.pullSmsReport(501));
        assertThrows(IllegalArgumentException.class, () -> sms.pullSmsUp(501));
        for (String[] dates : new String[][]{{"", "2026-01-01"}, {"2026-01-01", null}, {"2026-02-30", "2026-03-01"}, {"2026-01-01", "2026/01/02"}}) {
            assertThrows(IllegalArgumentException.class, () -> sms.getInternationalSmsOverview(
                    new GetI18nSmsOverviewRequest().setBeginDate(dates[0]).setEndDate(dates[1])));
        }
    }

    @Test
    void serverRefusalsReachTheCaller() {
        SmsService wrongSk = new SmsService(AK, "wrong", Consts.region, server.url());
        // The server recomputes the HMAC with its own sk, so a wrong sk gives 403
        // SignatureDoesNotMatch, still readable as the result's code.
        assertEquals("SignatureDoesNotMatch", wrongSk.sendSms(CN, null, null, "hi", "1", "测试", null).getCode());
        assertEquals("SignatureDoesNotMatch", wrongSk.querySmsSign("1").getCode());
        assertEquals("NotFound", sms.sendSms(CN, "999", null, null, null, "测试", null).getCode());
        String url = server.url();
        server.close();
        // With the server closed there is no reply at all; the exception is expected to name the
        // address, as the no-reply message in HttpUtils.read does.
        IllegalStateException e = assertThrows(IllegalStateException.class, () -> send(CN, null));
        assertTrue(e.getMessage().contains(url));
    }
}
