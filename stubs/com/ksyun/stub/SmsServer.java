/*
 * Handles each HTTP request by reading its parameters from the form body of a POST or the query
 * string of any other method, checking them against the one ak/sk pair with HMAC-SHA256 over the
 * sorted, percent-escaped pairs, and then, holding the server's lock, dispatching on Action. The
 * dispatch reads and changes in-memory messages, replies, templates and signatures. These are
 * shared with reply, which takes the same lock. One counter, lastId, numbers send ids, timing ids,
 * template ids and signature ids alike, so none of them repeat. Answers are JSON objects carrying
 * Code, Message and a fresh RequestId.
 */
package com.ksyun.stub;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.escape.Escaper;
import com.google.common.hash.Hashing;
import com.google.common.io.CharStreams;
import com.google.common.net.PercentEscaper;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;
import com.google.i18n.phonenumbers.geocoding.PhoneNumberOfflineGeocoder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.stream.Collectors;

/**
 * Replacement server, a stand-in for the real SMS service, which cannot be reached here; for the
 * tests and the example only. It listens on a free loopback port with one ak/sk pair, serves every
 * action that SmsService sends on that one port, refuses a call whose signature does not match,
 * keeps all state in memory and computes each answer from what it was sent. A number is delivered
 * when libphonenumber (default region CN) deems it valid. A phone cannot answer here, so
 * {@link #reply} stands in for one.
 */
public class SmsServer implements AutoCloseable {

    private static final String TIME = "yyyy-MM-dd HH:mm:ss";
    private static final Escaper ESCAPER = new PercentEscaper("-_.~", false);

    private final ObjectMapper json = new ObjectMapper();
    private final PhoneNumberUtil phones = PhoneNumberUtil.getInstance();
    private final String ak;
    private final String sk;
    private final HttpServer server;
    private final List<Map<String, Object>> messages = new ArrayList<>();
    private final Set<Map<String, Object>> reported = Collections.newSetFromMap(new IdentityHashMap<>());
    private final List<Map<String, Object>> replies = new ArrayList<>();
    private final Map<String, Map<String, Object>> templates = new LinkedHashMap<>();
    private final Map<String, Map<String, Object>> signs = new HashMap<>();
    private int lastId;

    public SmsServer(String ak, String sk) throws IOException {
        this.ak = ak;
        this.sk = sk;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
    }

    @Override
    public void close() {
        server.stop(0);
    }

    /**
     * Stands in for a phone that answers: the reply carries the ExtId of the last message sent to it.
     */
    public synchronized void reply(String mobile, String content) {
        String extId = null;
        for (Map<String, Object> m : messages) {
            if (mobile.equals(m.get("Mobile"))) {
                extId = (String) m.get("ExtId");
            }
        }
        replies.add(map("Mobile", mobile, "Content", content, "ExtId", extId, "ReceiveTime", now()));
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        Map<String, Object> reply;
        try {
            Map<String, String> p = parse("POST".equals(exchange.getRequestMethod())
                    ? CharStreams.toString(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8))
                    : exchange.getRequestURI().getRawQuery());
            checkSignature(p);
            synchronized (this) {
                reply = act(String.valueOf(p.get("Action")), p);
            }
            reply.put("Code", "OK");
            reply.put("Message", "success");
        } catch (Fail f) {
            status = f.status;
            reply = map("Code", f.code, "Message", f.getMessage());
        } catch (IllegalArgumentException | IOException e) {
            // a number, date or JSON value that does not parse
            status = 400;
            reply = map("Code", "InvalidParameter", "Message", String.valueOf(e.getMessage()));
        }
        reply.put("RequestId", UUID.randomUUID().toString());
        byte[] body = json.writeValueAsBytes(reply);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private static Map<String, String> parse(String raw) throws IOException {
        Map<String, String> p = new HashMap<>();
        for (String pair : raw == null || raw.isEmpty() ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            p.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        return p;
    }

    private void checkSignature(Map<String, String> p) {
        String toSign = new TreeMap<>(p).entrySet().stream()
                .filter(e -> !"Signature".equals(e.getKey()))
                .map(e -> ESCAPER.escape(e.getKey()) + "=" + ESCAPER.escape(e.getValue()))
                .collect(Collectors.joining("&"));
        String expected = Hashing.hmacSha256(sk.getBytes(StandardCharsets.UTF_8))
                .hashString(toSign, StandardCharsets.UTF_8).toString();
        if (!ak.equals(p.get("Accesskey")) || !expected.equals(p.get("Signature"))) {
            throw new Fail(403, "SignatureDoesNotMatch", "the signature does not match");
        }
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> act(String action, Map<String, String> p) throws IOException {
        Map<String, Object> r = new LinkedHashMap<>();
        switch (action) {
            case "SendSms":
            case "BatchSendSms": {
                String sid = newId("sid-");
                Map<String, String> tplParams = p.containsKey("TplId") ? json.readValue(p.get("TplParams"), Map.class) : null;
                for (String mobile : required(p, "Mobile").split(",")) {
                    send(p, sid, mobile, tplParams, p.get("Content"), now());
                }
                r.put("Sid", sid);
                r.put("ExtId", p.get("ExtId"));
                break;
            }
            case "SendDiffSms": {
                List<Map<String, Object>> results = new ArrayList<>();
                for (Map<String, Object> sms : (List<Map<String, Object>>) json.readValue(required(p, "SmsList"), List.class)) {
                    String sid = newId("sid-");
                    send(p, sid, (String) sms.get("Mobile"), (Map<String, String>) sms.get("TplParams"),
                            (String) sms.get("Content"), now());
                    results.add(map("Mobile", sms.get("Mobile"), "Sid", sid, "Code", "OK", "Message", "success"));
                }
                r.put("ExtId", p.get("ExtId"));
                r.put("SmsList", results);
                break;
            }
            case "SendTimingSms": {
                // A timed send is stored at once with its final status and with SendTime as the
                // time it was sent. Nothing is sent later: PullSmsReport only holds such a message
                // back until its SendTime has passed, whereas a timed message from a real SMS
                // service is sent at that time.
                String sendTime = DateTimeFormat.forPattern(TIME).parseDateTime(required(p, "SendTime")).toString(TIME);
                String sid = newId("sid-");
                for (String mobile : (List<String>) json.readValue(required(p, "Mobile"), List.class)) {
                    send(p, sid, mobile, null, p.get("Content"), sendTime);
                }
                r.put("Sid", sid);
                r.put("AssistantId", newId("timing-"));
                break;
            }
            case "MobileLocation": {
                List<Map<String, Object>> data = new ArrayList<>();
                for (String mobile : required(p, "Mobile").split(",")) {
                    PhoneNumber number = number(mobile);
                    data.add(map("Mobile", mobile, "Location", number == null ? ""
                            : PhoneNumberOfflineGeocoder.getInstance().getDescriptionForNumber(number, Locale.CHINESE)));
                }
                r.put("Data", data);
                break;
            }
            case "PullSmsReport": {
                String now = now();
                List<Map<String, Object>> due = messages.stream()
                        .filter(m -> !reported.contains(m) && ((String) m.get("SendTime")).compareTo(now) <= 0)
                        .sorted(Comparator.comparing(m -> (String) m.get("SendTime")))
                        .limit(Integer.parseInt(required(p, "Size")))
                        .collect(Collectors.toList());
                reported.addAll(due);
                r.put("Data", due);
                break;
            }
            case "PullSmsUp": {
                List<Map<String, Object>> pulled = replies.subList(0, Math.min(replies.size(), Integer.parseInt(required(p, "Size"))));
                r.put("Data", new ArrayList<>(pulled));
                pulled.clear();
                break;
            }
            case "QuerySmsDetail":
                r.put("Data", sentOn(p));
                break;
            case "DeliveredSms": {
                required(p, "Sid");
                List<Map<String, Object>> sent = sentOn(p);
                if (sent.isEmpty()) {
                    throw new Fail(404, "NotFound", "no message " + p.get("Sid") + " sent on " + p.get("SendDate"));
                }
                for (Map<String, Object> m : sent) {
                    m.putAll(map("Status", "DELIVRD", "ErrCode", null, "ReceiveTime", now()));
                }
                break;
            }
            case "CreateTemplate": {
                int id = ++lastId;
                templates.put(String.valueOf(id), map("TemplateId", id, "Type", Integer.valueOf(required(p, "Type")),
                        "Name", required(p, "Name"), "Content", required(p, "Content"), "Description", p.get("Description")));
                r.put("TemplateId", id);
                break;
            }
            case "GetTemplateById":
                r.put("Template", found(templates, p.get("TemplateId"), "template"));
                break;
            case "ListTemplates": {
                int size = Integer.parseInt(required(p, "PageSize"));
                r.put("Templates", templates.values().stream()
                        .skip((Integer.parseInt(required(p, "Page")) - 1L) * size).limit(size).collect(Collectors.toList()));
                break;
            }
            case "AddSmsSign": {
                String id = String.valueOf(++lastId);
                signs.put(id, map("SignId", id, "SignName", required(p, "SignName"), "SignType",
                        Integer.valueOf(required(p, "SignType")), "Description", p.get("Description"), "Status", "PENDING"));
                r.put("SignId", id);
                break;
            }
            case "ModifySmsSign": {
                Map<String, Object> sign = found(signs, p.get("SignId"), "signature");
                for (String key : new String[]{"SignName", "SignType", "Description"}) {
                    if (p.containsKey(key)) {
                        sign.put(key, "SignType".equals(key) ? Integer.valueOf(p.get(key)) : p.get(key));
                    }
                }
                r.putAll(sign);
                break;
            }
            case "QuerySmsSign":
                r.putAll(found(signs, p.get("SignId"), "signature"));
                break;
            case "DeleteSmsSign":
                found(signs, p.get("SignId"), "signature");
                signs.remove(p.get("SignId"));
                r.put("DeletedTime", now());
                break;
            case "GetInternalSmsOverview":
                r.put("Data", overview(p));
                break;
            default:
                throw new Fail(400, "InvalidParameter", "unknown Action " + action);
        }
        return r;
    }

    /**
     * Stores one message, delivered when its number is valid. In template mode the template's
     * content has each {key} replaced from tplParams and its Type is the message's SmsType.
     */
    private void send(Map<String, String> p, String sid, String mobile, Map<String, String> tplParams,
                      String content, String sendTime) {
        Object smsType;
        if (p.containsKey("TplId")) {
            Map<String, Object> template = found(templates, p.get("TplId"), "template");
            content = (String) template.get("Content");
            for (Map.Entry<String, String> e : (tplParams == null ? Collections.<String, String>emptyMap() : tplParams).entrySet()) {
                content = content.replace("{" + e.getKey() + "}", e.getValue());
            }
            smsType = template.get("Type");
        } else {
            smsType = Integer.valueOf(required(p, "SmsType"));
        }
        if (mobile == null || content == null) {
            throw new Fail(400, "InvalidParameter", "Mobile and Content or TplId are required");
        }
        PhoneNumber number = number(mobile);
        boolean valid = number != null && phones.isValidNumber(number);
        messages.add(map("Sid", sid, "Mobile", mobile, "Content", content, "SmsType", smsType,
                "SignName", required(p, "SignName"), "TemplateId", p.get("TplId"), "ExtId", p.get("ExtId"),
                "SendTime", sendTime, "ReceiveTime", valid ? sendTime : null,
                "Status", valid ? "DELIVRD" : "UNDELIV", "ErrCode", valid ? null : "InvalidMobile",
                "NationCode", number == null ? null : String.valueOf(number.getCountryCode()),
                "NationEnCode", number == null ? null : phones.getRegionCodeForNumber(number),
                "SmsTotal", content.length() <= 70 ? 1 : 2 + (content.length() - 71) / 67));
    }

    private List<Map<String, Object>> sentOn(Map<String, String> p) {
        String date = required(p, "SendDate");
        return messages.stream()
                .filter(m -> ((String) m.get("SendTime")).startsWith(date) && matches(m, p, "Mobile", "Sid", "ExtId"))
                .collect(Collectors.toList());
    }

    private Map<String, Object> overview(Map<String, String> p) {
        String begin = required(p, "BeginDate");
        String end = required(p, "EndDate");
        Object signName = p.containsKey("SignId") ? found(signs, p.get("SignId"), "signature").get("SignName") : null;
        List<Map<String, Object>> sent = messages.stream()
                .filter(m -> m.get("NationCode") != null && !"86".equals(m.get("NationCode")))
                .filter(m -> {
                    String day = ((String) m.get("SendTime")).substring(0, 10);
                    return day.compareTo(begin) >= 0 && day.compareTo(end) <= 0;
                })
                .filter(m -> matches(m, p, "SmsType", "TemplateId") && (signName == null || signName.equals(m.get("SignName"))))
                .collect(Collectors.toList());
        List<Map<String, Object>> delivered = sent.stream()
                .filter(m -> "DELIVRD".equals(m.get("Status"))).collect(Collectors.toList());
        return map("SendAmount", sent.size(), "SuccessAmount", delivered.size(),
                "FailAmount", sent.size() - delivered.size(),
                "ChargingAmount", delivered.stream().mapToInt(m -> (Integer) m.get("SmsTotal")).sum(),
                "SuccessRate", String.format(Locale.ROOT, "%.2f%%", sent.isEmpty() ? 0.0 : 100.0 * delivered.size() / sent.size()));
    }

    private static boolean matches(Map<String, Object> m, Map<String, String> p, String... keys) {
        for (String key : keys) {
            if (p.containsKey(key) && !p.get(key).equals(String.valueOf(m.get(key)))) {
                return false;
            }
        }
        return true;
    }

    private PhoneNumber number(String mobile) {
        try {
            return phones.parse(mobile, "CN");
        } catch (NumberParseException e) {
            return null;
        }
    }

    private static <V> V found(Map<String, V> map, String key, String what) {
        V value = key == null ? null : map.get(key);
        if (value == null) {
            throw new Fail(404, "NotFound", "no " + what + " " + key);
        }
        return value;
    }

    private static String required(Map<String, String> p, String key) {
        String value = p.get(key);
        if (value == null || value.isEmpty()) {
            throw new Fail(400, "InvalidParameter", key + " is required");
        }
        return value;
    }

    private String newId(String prefix) {
        return prefix + ++lastId;
    }

    private static String now() {
        return DateTime.now().toString(TIME);
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    private static class Fail extends RuntimeException {
        final int status;
        final String code;

        Fail(int status, String code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }
}
