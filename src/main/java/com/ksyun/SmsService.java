/*
 * Client for an SMS HTTP API that validates arguments, builds a parameter map for each call, signs
 * it with the stored key pair, region and action name through UtilAll.sign, and sends it through
 * HttpUtils. Replies are decoded into typed result objects. Sending, pulling and query calls go to
 * the host field and are signed with the region field. Both can be changed through the
 * four-argument constructor. Template, signature, timed-send and overview calls always go to
 * smsHost with Consts.region. The instance holds no state that changes after construction, so
 * calls can be made in any order.
 */
package com.ksyun;

import com.fasterxml.jackson.core.type.TypeReference;
import com.google.common.collect.ImmutableMap;
import com.ksyun.constant.Consts;
import com.ksyun.model.SmsDetail;
import com.ksyun.model.SmsInfo;
import com.ksyun.model.SmsReport;
import com.ksyun.model.SmsUp;
import com.ksyun.model.Template;
import com.ksyun.model.rdto.AddSmsSignResult;
import com.ksyun.model.rdto.BaseResult;
import com.ksyun.model.rdto.CreateTemplateResult;
import com.ksyun.model.rdto.DeleteSmsSignResult;
import com.ksyun.model.rdto.GetI18nSmsOverviewRequest;
import com.ksyun.model.rdto.GetI18nSmsOverviewResponse;
import com.ksyun.model.rdto.MobileLocationResult;
import com.ksyun.model.rdto.ModifySmsSignResult;
import com.ksyun.model.rdto.QuerySmsSignResult;
import com.ksyun.model.rdto.SendDiffSmsResult;
import com.ksyun.model.rdto.SendSmsResult;
import com.ksyun.model.rdto.SendTimingSmsResult;
import com.ksyun.model.rdto.SimpleListResult;
import com.ksyun.model.rdto.TemplateResult;
import com.ksyun.util.ParamAssemble;
import com.ksyun.util.UtilAll;
import com.ksyun.util.http.HttpUtils;
import com.ksyun.util.http.StringUtils;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.joda.time.DateTime;

public class SmsService {

    /**
     * Passed unchanged, together with sk, to UtilAll.sign on every request. The two-argument
     * constructor requires both to be non-empty.
     */
    private final String ak;
    private final String sk;

    /**
     * Default region for the send, pull and query methods. The template and signature methods use
     * Consts.region instead.
     */
    private String region = Consts.region;

    /**
     * Endpoint of the send, pull, query and delivery calls, which are signed with the region
     * field. Only the four-argument constructor replaces it.
     */
    private String host = Consts.KSMS_HOST;

    /**
     * Endpoint of the template, signature, timed-send and overview calls: the system property
     * sms.api.host when the service is built, else Consts.SMS_HOST.
     */
    private final String smsHost = System.getProperty("sms.api.host", Consts.SMS_HOST);

    public SmsService(String ak, String sk) {
        // Rejects a null or empty key before any field is set, so a failed construction leaves no
        // instance.
        if (UtilAll.isNullOrEmpty(ak) || UtilAll.isNullOrEmpty(sk)) {
            throw new IllegalArgumentException("ak或sk不能为空");
        }
        this.ak = ak;
        this.sk = sk;
    }

    /**
     * Unlike the two-argument constructor, this one runs no emptiness check on any argument. The
     * given region and host replace the defaults only for the methods that read those fields.
     */
    public SmsService(String ak, String sk, String region, String host) {
        this.ak = ak;
        this.sk = sk;
        this.region = region;
        this.host = host;
    }

    /**
     * 单条发送短信
     *
     * @param mobile    手机号码
     * @param tplId     模板ID
     * @param tplParams 模板变量
     * @param content   短信内容
     * @param smsType   短信类型
     * @param signName  签名变量
     * @param extId     用户扩展号
     * @return 发送结果
     */
    public SendSmsResult sendSms(String mobile, String tplId, Map<String, String> tplParams, String content,
                                 String smsType, String signName, String extId) {
        Map<String, String> params = ParamAssemble.buildSendSmsParams(mobile, tplId, tplParams, content, smsType,
                signName, extId);
        // The action name passed to sign is what tells the calls apart. The same params sent under
        // a different action name would run a different operation.
        Map<String, String> finalParams = UtilAll.sign(ak, sk, region, "SendSms", params);
        // Sent as a POST form, while the pull, query, template and signature calls use GET.
        return HttpUtils.postForm(host, finalParams, SendSmsResult.class);
    }


    /**
     * 批量发送短信，支持200个手机号
     *
     * @param mobiles   手机号码列表
     * @param tplId     模板ID
     * @param tplParams 模板变量
     * @param content   短信内容
     * @param smsType   短信类型
     * @param signName  签名变量
     * @param extId     用户扩展号
     * @return 发送结果
     */
    public SendSmsResult batchSendSms(List<String> mobiles, String tplId, Map<String, String> tplParams,
                                      String content, String smsType, String signName, String extId) {
        // Accepts 1 to 200 numbers inclusive. A null or empty list fails the same way as a list of
        // 201.
        if (CollectionUtils.isEmpty(mobiles) || mobiles.size() > 200) {
            throw new IllegalArgumentException("手机号不能为空，且数量不多于200个");
        }
        // The numbers travel in the single mobile slot of the one-number builder, e.g.
        // ["13800000000","13900000000"] becomes "13800000000,13900000000".
        String allMobiles = String.join(",", mobiles);
        Map<String, String> params = ParamAssemble.buildSendSmsParams(allMobiles, tplId,
                tplParams, content, smsType, signName, extId);
        Map<String, String> finalParams = UtilAll.sign(ak, sk, region, "BatchSendSms", params);
        return HttpUtils.postForm(host, finalParams, SendSmsResult.class);
    }

    /**
     * 批量发送不同内容短信
     *
     * @param smsInfos 发送短信内容列表
     * @param tplId    模板ID
     * @param smsType  短信类型
     * @param signName 签名变量
     * @return 发送结果
     */
    public SendDiffSmsResult sendDiffSms(List<SmsInfo> smsInfos, String tplId, String smsType, String signName) {
        // Delegates with an empty extension id, so both overloads run the same checks and the same
        // request.
        return sendDiffSms(smsInfos, tplId, smsType, signName, "");
    }

    /**
     * 批量发送不同内容短信
     *
     * @param smsInfos 发送短信内容列表
     * @param tplId    模板ID
     * @param smsType  短信类型
     * @param signName 签名变量
     * @param extId    拓展ID
     * @return 发送结果
     */
    public SendDiffSmsResult sendDiffSms(List<SmsInfo> smsInfos, String tplId, String smsType, String signName,
                                         String extId) {
        // The limit here is 100 entries, half that of batchSendSms. An empty or null list is
        // rejected.
        if (CollectionUtils.isEmpty(smsInfos) || smsInfos.size() > 100) {
            throw new IllegalArgumentException("手机号不能为空，且数量不多于100个");
        }
        Map<String, String> params = ParamAssemble.buildSendDiffSmsParams(smsInfos, tplId, smsType, signName, extId);
        Map<String, String> finalParams = UtilAll.sign(ak, sk, region, "SendDiffSms", params);
        return HttpUtils.postForm(host, finalParams, SendDiffSmsResult.class);
    }

    /**
     * 手机号归属地查询
     *
     * @param mobiles 手机号码列表
     * @return 查询结果
     */
    public MobileLocationResult mobileLocation(List<String> mobiles) {
        if (CollectionUtils.isEmpty(mobiles) || mobiles.size() > 200) {
            throw new IllegalArgumentException("手机号不能为空，且数量不多于200个");
        }
        // Produces the same comma-joined string as batchSendSms, sent under the "Mobile" key.
        String allMobiles = mobiles.stream().collect(Collectors.joining(","));
        Map<String, String> params = ImmutableMap.of("Mobile", allMobiles);
        Map<String, String> finalParams = UtilAll.sign(ak, sk, region, "MobileLocation", params);
        return HttpUtils.postForm(host, finalParams, MobileLocationResult.class);
    }

    /**
     * 拉取状态报告
     *
     * @param pullSize 拉取数
     * @return 短信报告列表
     */
    public List<SmsReport> pullSmsReport(int pullSize) {
        // Only the upper bound is checked. Zero or a negative size is passed to the server
        // unchanged.
        if (pullSize > 500) {
            throw new IllegalArgumentException("单次拉取不能超过500");
        }
        Map<String, String> params = ImmutableMap.of("Size", String.valueOf(pullSize));
        Map<String, String> finalParams = UtilAll.sign(ak, sk, region, "PullSmsReport", params);
        SimpleListResult<SmsReport> rs = HttpUtils.get(host, finalParams,
                new TypeReference<SimpleListResult<SmsReport>>() {
                });
        // Only the data list of the wrapper is returned, so any other field of the reply is
        // dropped here.
        return rs.getData();
    }

    /**
     * 短信回复上行拉取
     *
     * @param pullSize 拉取数
     * @return 短信回复上行列表
     */
    public List<SmsUp> pullSmsUp(int pullSize) {
        if (pullSize > 500) {
            throw new IllegalArgumentException("单次拉取不能超过500");
        }
        Map<String, String> params = UtilAll.buildMap("Size", String.valueOf(pullSize));
        Map<String, String> finalParams = UtilAll.sign(ak, sk, region, "PullSmsUp", params);
        SimpleListResult<SmsUp> rs = HttpUtils.get(host, finalParams, new TypeReference<SimpleListResult<SmsUp>>() {
        });
        return rs.getData();
    }

    /**
     * 单条短信发送结果查询
     *
     * @param sendDate 发送时间
     * @param mobile   手机号码
     * @param sid      发送流水号
     * @param extId    拓展号
     * @return 短信发送结果列表
     */
    public List<SmsDetail> querySmsDetail(Date sendDate, String mobile, String sid, String extId) {
        // Joda's DateTime treats a null Date as the current instant, so a null sendDate queries
        // today's date. The date is formatted in the JVM default time zone.
        String dateString = new DateTime(sendDate).toString(Consts.DatePattern);
        Map<String, String> params = UtilAll.buildMap(
                "SendDate", dateString,
                "Mobile", mobile,
                "Sid", sid,
                "ExtId", extId);
        Map<String, String> finalParams = UtilAll.sign(ak, sk, region, "QuerySmsDetail", params);
        // The anonymous TypeReference subclass keeps the generic element type, so the JSON list is
        // decoded into SmsDetail objects.
        SimpleListResult<SmsDetail> rs = HttpUtils.get(host, finalParams,
                new TypeReference<SimpleListResult<SmsDetail>>() {
                });
        return rs.getData();
    }


    /**
     * 短信报文发送成功的回执接口
     *
     * @param sid      发送流水号
     * @param extId    拓展号
     * @param sendDate 发送时间
     * @return 回执状态
     */
    public BaseResult deliveredSms(String sid, String extId, Date sendDate) {
        // Formats the date the same way as querySmsDetail, with the same null-as-now behaviour.
        String dateString = new DateTime(sendDate).toString(Consts.DatePattern);
        Map<String, String> params = UtilAll.buildMap(
                "Sid", sid,
                "ExtId", extId,
                "SendDate", dateString
        );
        Map<String, String> finalParams = UtilAll.sign(ak, sk, region, "DeliveredSms", params);
        return HttpUtils.get(host, finalParams, BaseResult.class);
    }


    /**
     * 模版相关api
     */

    public List<Template> listTemplates(int page, int pageSize) {
        Map<String, String> params = UtilAll.buildMap("Page", String.valueOf(page),
                "PageSize", String.valueOf(pageSize));
        // Template, signature, timed-send and overview calls always sign with this fixed region
        // and go to smsHost. The region and host fields do not apply to them, so the
        // four-argument constructor does not redirect them.
        Map<String, String> finalParams = UtilAll.sign(ak, sk, Consts.region, "ListTemplates", params);
        SimpleListResult<Template> rs = HttpUtils.get(smsHost, finalParams,
                new TypeReference<SimpleListResult<Template>>() {
                });
        // Reads the templates field of the list result rather than data, which the pull and query
        // methods use.
        return rs.getTemplates();
    }

    public TemplateResult getTemplateById(int templateId) {
        Map<String, String> params = UtilAll.buildMap("TemplateId", String.valueOf(templateId));
        // The int id is sent as its decimal string, e.g. 42 becomes "42".
        Map<String, String> finalParams = UtilAll.sign(ak, sk, Consts.region, "GetTemplateById", params);
        return HttpUtils.get(smsHost, finalParams, TemplateResult.class);
    }

    public CreateTemplateResult createTemplate(int type, String name, String content, String description) {
        Map<String, String> params = UtilAll.buildMap("Type", String.valueOf(type),
                "Name", name,
                "Content", content,
                "Description", description);
        Map<String, String> finalParams = UtilAll.sign(ak, sk, Consts.region, "CreateTemplate", params);
        return HttpUtils.get(smsHost, finalParams, CreateTemplateResult.class);
    }

    public SendTimingSmsResult sendTimingSms(int smsType, List<String> mobiles, String content, String signName, Date sendTime) {
        // Uses Consts.DateTimePattern rather than the DatePattern used by the query methods.
        String sendTimeString = new DateTime(sendTime).toString(Consts.DateTimePattern);
        Map<String, String> params = UtilAll.buildMap("SmsType", String.valueOf(smsType),
                "Mobile", UtilAll.toJson(mobiles),
                "Content", content,
                "SendTime", sendTimeString,
                "SignName", signName);
        Map<String, String> finalParams = UtilAll.sign(ak, sk, Consts.region, "SendTimingSms", params);
        return HttpUtils.get(smsHost, finalParams, SendTimingSmsResult.class);
    }

    /**
     * 签名相关api
     */
    public AddSmsSignResult addSmsSign(String signName, Integer signType, String description) {
        // String.valueOf on a null Integer yields the text "null", so a missing signType is sent
        // as that string, not omitted.
        Map<String, String> params = UtilAll.buildMap("SignName", signName,
                "SignType", String.valueOf(signType),
                "Description", description);
        Map<String, String> finalParams = UtilAll.sign(ak, sk, Consts.region, "AddSmsSign", params);
        return HttpUtils.get(smsHost, finalParams, AddSmsSignResult.class);
    }

    public ModifySmsSignResult modifySmsSign(String signId, String signName, Integer signType, String description) {
        // signType is converted the same way as in addSmsSign. The remaining values go into the
        // map as given.
        Map<String, String> params = UtilAll.buildMap("SignId", signId,
                "SignName", signName,
                "SignType", String.valueOf(signType),
                "Description", description);
        Map<String, String> finalParams = UtilAll.sign(ak, sk, Consts.region, "ModifySmsSign", params);
        return HttpUtils.get(smsHost, finalParams, ModifySmsSignResult.class);
    }

    public QuerySmsSignResult querySmsSign(String signId) {
        // Query and delete take only the sign id and differ solely in the action name signed.
        Map<String, String> params = UtilAll.buildMap("SignId", signId);
        Map<String, String> finalParams = UtilAll.sign(ak, sk, Consts.region, "QuerySmsSign", params);
        return HttpUtils.get(smsHost, finalParams, QuerySmsSignResult.class);
    }

    public DeleteSmsSignResult deleteSmsSign(String signId) {
        Map<String, String> params = UtilAll.buildMap("SignId", signId);
        Map<String, String> finalParams = UtilAll.sign(ak, sk, Consts.region, "DeleteSmsSign", params);
        return HttpUtils.get(smsHost, finalParams, DeleteSmsSignResult.class);
    }

    public GetI18nSmsOverviewResponse getInternationalSmsOverview(GetI18nSmsOverviewRequest req) {
        // The checks run in order: empty begin date, empty end date, then format of both. Only the
        // first failure is reported.
        if (StringUtils.isEmpty(req.getBeginDate())) {
            throw new IllegalArgumentException("BeginDate不能为空");
        }
        if (StringUtils.isEmpty(req.getEndDate())) {
            throw new IllegalArgumentException("EndDate不能为空");
        }
        // The format check runs only after both dates are known to be non-empty.
        if (!UtilAll.isValidDateStr(req.getBeginDate()) || !UtilAll.isValidDateStr(req.getEndDate())) {
            throw new IllegalArgumentException("日期格式错误");
        }
        // The request object builds its own parameter map, so any optional fields it carries are
        // chosen there.
        Map<String, String> params = req.buildParamMap();
        Map<String, String> finalParams = UtilAll.sign(ak, sk, Consts.region,
                "GetInternalSmsOverview", params);
        return HttpUtils.get(smsHost, finalParams, GetI18nSmsOverviewResponse.class);
    }

}
