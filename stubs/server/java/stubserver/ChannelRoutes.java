/*
 * Part of the server stand-in: the channel server's addresses (see StubServer). Accounts live in
 * Users; SMS codes and orders are kept here in memory. Billing is not rebuilt: an order stays
 * unpaid unless a test marks it paid with markPaid.
 */
package stubserver;

import com.google.gson.reflect.TypeToken;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Answers the channel SDK's HTTP calls by registering handlers with StubServer in register();
 * signed() wraps most of them, so an unknown gameId or a bad sign is refused before the handler
 * runs. Every successful login, registration or token check goes through login(), which issues a
 * fresh token and returns the user fields. The in-memory maps link routes: a getSmsCode code is
 * removed by its first telLogin, a 301 answer lets one selectLogin follow, and order.do creates
 * the entries that orderState.do reads. The role report decrypts and checks its data with the
 * per-app key that init.do hands out as privatekey.
 */
public class ChannelRoutes {

    /** App id to app key. */
    private static final Map<String, String> APPS = Map.of("2001", "pjappkey2001");
    private static final long HALF_YEAR = 183L * 24 * 3600;
    private static final String SDK = "sdk.example";
    private static final String UC = "https://uc.sdk-vendor.example";

    private static final Random random = new Random();
    private static final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    /** Numbers whose SMS code was right but that have several accounts: one selectLogin each. */
    private static final Set<String> choosing = ConcurrentHashMap.newKeySet();
    /** Order number to paid. */
    private static final Map<String, Boolean> orders = new ConcurrentHashMap<>();
    private static final AtomicLong nextOrder = new AtomicLong(1);

    /** Marks an order paid, as the billing side would; only tests call this. */
    public static void markPaid(String orderNo) {
        orders.replace(orderNo, true);
    }

    static void register() {
        signed(SDK + "/api2/sdk/init.do", r -> StubServer.answer(1, "初始化成功", init(r)));
        signed(SDK + "/api2/user/register.do", r -> {
            if (r.get("userName").isEmpty() || r.get("password").isEmpty()) {
                return StubServer.answer(0, "用户名和密码不能为空", null);
            }
            Users.User user = Users.create(r.get("userName"), r.get("password"));
            return user == null ? StubServer.answer(0, "用户名已存在", null) : StubServer.answer(1, "注册成功", login(user));
        });
        signed(SDK + "/api2/user/login.do", r -> {
            Users.User user = Users.byName(r.get("userName"));
            if (user == null || !user.password.equals(r.get("password"))) {
                return StubServer.answer(0, "用户名或密码错误", null);
            }
            return StubServer.answer(1, "登录成功", login(user));
        });
        signed(SDK + "/api2/user/verifyToken.do", r -> {
            Users.User user = Users.byToken(r.get("token"));
            return user == null ? StubServer.answer(0, "登录已过期，请重新登录", null) : StubServer.answer(1, "登录成功", login(user));
        });
        signed("api.sdk-vendor.example/api2/user/getSmsCode.do", r -> {
            String mobile = r.get("mobile");
            if (!mobile.matches("1\\d{10}")) {
                return StubServer.answer(0, "手机号格式有误", null);
            }
            String code = String.valueOf(100000 + random.nextInt(900000));
            smsCodes.put(mobile, code);
            StubServer.log("sms " + mobile + " " + code);
            return StubServer.answer(1, "短信发送成功", null);
        });
        signed(SDK + "/api2/user/telLogin.do", ChannelRoutes::telLogin);
        signed(SDK + "/api2/user/selectLogin.do", r -> {
            Users.User user = Users.byName(r.get("userName"));
            if (user == null || !user.mobile.equals(r.get("mobile")) || !choosing.remove(r.get("mobile"))) {
                return StubServer.answer(0, "请重新验证手机号", null);
            }
            return StubServer.answer(1, "登录成功", login(user));
        });
        signed(SDK + "/api2/user/realNameInfo.do", r -> {
            Users.User user = Users.byToken(r.get("token"));
            if (user == null) {
                return StubServer.answer(0, "请先登录", null);
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("openRealNameAuth", "1");
            data.put("realNameAuthStatus", user.realNameStatus);
            data.put("url", UC + "/wap/user/realName.do?uid=" + user.uid);
            String[] msg = {"未实名认证", "已实名认证", "未成年人"};
            return StubServer.answer(1, msg[user.realNameStatus], data);
        });
        signed(SDK + "/api2/pay/order.do", r -> {
            Users.User user = Users.byToken(r.get("token"));
            if (user == null) {
                return StubServer.answer(0, "请先登录", null);
            }
            if (!r.get("money").matches("\\d+(\\.\\d+)?") || Double.parseDouble(r.get("money")) <= 0) {
                return StubServer.answer(0, "金额有误", null);
            }
            String orderNo = "PJ" + (100000 + nextOrder.getAndIncrement());
            orders.put(orderNo, false);
            StubServer.log("order " + orderNo + " uid=" + user.uid + " money=" + r.get("money") + " product=" + r.get("productName"));
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("orderNo", orderNo);
            data.put("payUrl", "https://pay-api.example/wap/pay.do?orderNo=" + orderNo);
            return StubServer.answer(1, "下单成功", data);
        });
        signed(SDK + "/api2/pay/orderState.do", r -> {
            Boolean paid = orders.get(r.get("orderNo"));
            if (paid == null) {
                return StubServer.answer(0, "订单不存在", null);
            }
            return StubServer.answer(1, paid ? "已支付" : "未支付", Map.of("orderNo", r.get("orderNo"), "status", paid ? 1 : 0));
        });
        signed(SDK + "/api2/float/tips.do", r -> {
            Users.User user = Users.byToken(r.get("token"));
            if (user == null) {
                return StubServer.answer(0, "请先登录", null);
            }
            String day = new SimpleDateFormat("yyyyMMdd").format(new Date(user.createdTime * 1000));
            List<Map<String, String>> tips = new ArrayList<>();
            tips.add(Map.of("id", "1", "navId", "1", "time", day, "content", "欢迎你，" + user.userName,
                    "url", UC + "/wap/float/notice.do?id=1"));
            tips.add(Map.of("id", "2", "navId", "2", "time", day, "content", "新手礼包已发放",
                    "url", UC + "/wap/float/notice.do?id=2"));
            return StubServer.answer(1, "ok", Map.of("tips", tips));
        });
        signed(SDK + "/report/stat.do", r -> report("stat udid=" + r.get("udid") + " imei=" + r.get("imei")));
        signed(SDK + "/report/openGame.do", r -> report("openGame udid=" + r.get("udid")));
        signed(SDK + "/report/exit.do", r -> report("exit uid=" + r.get("uid")));
        signed(SDK + "/report/videoSkip.do", r -> report("video skip uid=" + r.get("uid")));
        StubServer.route("sdk-api.example/report/role.do", ChannelRoutes::role);

        // Files and pages that only the SDK's image loaders, VideoView or WebViews open.
        StubServer.route(SDK + "/static/splash01.gif", r -> Files.readAllBytes(Paths.get("stubs/server/splash01.gif")));
        StubServer.route(UC.substring(8) + "/wap/user/realName.do", ChannelRoutes::realName);
        for (String[] page : new String[][]{{"/wap/user/agreement.do", "用户服务协议"},
                {"/wap/user/findPassword.do", "忘记密码"},
                {"/wap/float/index.do", "游戏助手"}, {"/wap/float/notice.do", "公告"}, {"/wap/activity.do", "活动"}}) {
            StubServer.route(UC.substring(8) + page[0], r -> StubServer.page(page[1]));
        }
        StubServer.route("pay-api.example/wap/pay.do", r -> StubServer.page("收银台 " + r.get("orderNo")));
    }

    /** A route that refuses an unknown app or a bad sign. */
    private static void signed(String hostAndPath, StubServer.Route route) {
        StubServer.route(hostAndPath, r -> {
            String key = APPS.get(r.get("gameId"));
            if (key == null || !StubServer.signed(r, key)) {
                return StubServer.answer(0, "签名错误", null);
            }
            return route.answer(r);
        });
    }

    private static String report(String line) {
        StubServer.log(line);
        return StubServer.answer(1, "ok", null);
    }

    /** The key for the role report, derived per app. */
    static String privateKey(String appId) {
        return StubServer.md5(appId + APPS.get(appId)).substring(0, 16);
    }

    private static Map<String, Object> init(StubServer.Request r) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("flashType", 2);
        data.put("flashUrl", "https://" + SDK + "/static/splash01.gif");
        data.put("openOtherReg", 1);
        data.put("autoLogin", 1);
        data.put("isCpl", 1);
        data.put("openAutoReg", 1);
        data.put("popupUrl", "https://" + SDK + "/static/video01.mp4");
        data.put("reportUrl", "https://" + SDK + "/report/videoSkip.do");
        data.put("showFloat", 1);
        data.put("privatekey", privateKey(r.get("gameId")));
        data.put("reqSecond", 3);
        data.put("exitImg", "https://" + SDK + "/static/splash01.gif");
        data.put("exitUrl", UC + "/wap/activity.do");
        data.put("title", Map.of("img", "", "text", "手机号登录"));
        data.put("setting", List.of(Map.of("id", 1, "name", "公告"), Map.of("id", 2, "name", "礼包")));
        List<Map<String, Object>> popups = new ArrayList<>();
        popups.add(Map.of("id", "11", "type", 1, "title", "公告", "content", "<p>欢迎来到游戏</p>"));
        popups.add(Map.of("id", "12", "type", 2, "title", "代金券", "vouchers", List.of(
                Map.of("deduct", "5", "achieveMoney", "30", "expiredEnd", "2099-12-31", "applicableRangeDesc", "全部游戏"))));
        data.put("popupList", popups);
        return data;
    }

    /** Logs the user in: a new token, and the fields the SDK's UserBean holds. */
    private static Map<String, Object> login(Users.User user) {
        Users.issueToken(user);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("uid", user.uid);
        data.put("token", user.token);
        data.put("userName", user.userName);
        data.put("activeTime", String.valueOf(user.activeTime));
        data.put("createdTime", String.valueOf(user.createdTime));
        data.put("openRealNameAuth", "1");
        data.put("realNameAuthStatus", String.valueOf(user.realNameStatus));
        return data;
    }

    /** 301: several accounts on the number; 303: its one account idle over half a year. */
    private static String telLogin(StubServer.Request r) {
        String mobile = r.get("mobile");
        if (mobile.isEmpty() || !smsCodes.remove(mobile, r.get("smsCode"))) {
            return StubServer.answer(0, "验证码错误", null);
        }
        List<Users.User> users = Users.byMobile(mobile);
        if (users.isEmpty()) {
            Users.User user = Users.create("m" + mobile, Long.toString(random.nextLong() & Long.MAX_VALUE, 36));
            if (user == null) {
                return StubServer.answer(0, "帐号已存在", null);
            }
            user.mobile = mobile;
            return StubServer.answer(1, "登录成功", login(user));
        }
        if (users.size() > 1) {
            users.sort((a, b) -> Long.compare(b.activeTime, a.activeTime));
            List<Map<String, String>> accounts = new ArrayList<>();
            for (Users.User user : users) {
                accounts.add(Map.of("userName", user.userName));
            }
            choosing.add(mobile);
            return StubServer.answer(301, "该手机号绑定了多个帐号", Map.of("accounts", accounts));
        }
        Users.User user = users.get(0);
        if (System.currentTimeMillis() / 1000 - user.activeTime > HALF_YEAR) {
            return StubServer.answer(303, "帐号超过半年未登录，请输入密码", Map.of("user", Map.of("userName", user.userName)));
        }
        return StubServer.answer(1, "登录成功", login(user));
    }

    /**
     * The real-name page. Its form sends the name and the id card number; the birth date in the
     * number records the player as an adult (1) or a minor (2). The aggregation server's page
     * (toRealNameAuth) is the same.
     */
    static String realName(StubServer.Request r) {
        Users.User user = Users.byUid(r.get("uid"));
        String idCard = r.get("idCard");
        if (user == null || r.get("realName").isEmpty() || !idCard.matches("\\d{17}[\\dXx]")) {
            return "<html><head><meta charset=\"utf-8\"><title>实名认证</title></head><body><form method=\"post\">"
                    + "<input name=\"realName\"><input name=\"idCard\"><button>提交</button></form></body></html>";
        }
        LocalDate birth = LocalDate.parse(idCard.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
        user.realNameStatus = Period.between(birth, LocalDate.now()).getYears() >= 18 ? 1 : 2;
        StubServer.log("realName uid=" + user.uid + " status=" + user.realNameStatus);
        return StubServer.page(user.realNameStatus == 1 ? "已实名认证" : "未成年人");
    }

    /** The role report: "data" is the AES-encrypted JSON of the fields, signed with HmacSHA256. */
    private static String role(StubServer.Request r) {
        String key = APPS.containsKey(r.get("gameId")) ? privateKey(r.get("gameId")) : null;
        Map<String, String> fields;
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
            String json = new String(cipher.doFinal(Base64.getDecoder().decode(r.get("data"))), StandardCharsets.UTF_8);
            fields = StubServer.GSON.fromJson(json, new TypeToken<HashMap<String, String>>() { }.getType());
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            String sign = StubServer.hex(mac.doFinal(StubServer.signData(fields).getBytes(StandardCharsets.UTF_8)));
            if (!sign.equals(fields.get("sign"))) {
                return StubServer.answer(0, "签名错误", null);
            }
        } catch (Exception e) {
            return StubServer.answer(0, "数据错误", null);
        }
        Users.User user = Users.byToken(fields.get("token"));
        if (user == null || !user.uid.equals(fields.get("uid"))) {
            return StubServer.answer(0, "请先登录", null);
        }
        StubServer.log("role type=" + fields.get("type") + " roleId=" + fields.get("roleId") + " roleName="
                + fields.get("roleName") + " roleLever=" + fields.get("roleLever") + " server=" + fields.get("roleServer")
                + "/" + fields.get("roleServerId") + " uid=" + user.uid);
        return StubServer.answer(1, "上报成功", null);
    }
}
