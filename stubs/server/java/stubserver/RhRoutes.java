/*
 * Part of the server stand-in: the aggregation server's addresses (see StubServer). A signed
 * request (SdkUtils.getParamsSign, the game's key) with a bad sign is refused with code -1.
 */
package stubserver;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

class RhRoutes {

    private static final String HOST = "rh.sdkhost.example";
    /** The games the server knows: game id to sign key. */
    private static final Map<String, String> GAME_KEYS = Map.of("1001", "rhgamekey1001");
    /** Seconds between two play-time reports. */
    private static final String STAT_SECOND = "60";
    /** Orders of this amount and more are paid on the server's own page (itf1Url), not the channel's. */
    private static final double WEB_PAY_MONEY = 100;
    private static final AtomicLong nextOrder = new AtomicLong(80000001);

    static void register() {
        StubServer.route(HOST + "/api/config", RhRoutes::config);
        StubServer.route(HOST + "/api/token", RhRoutes::token);
        StubServer.route(HOST + "/api/getOrderNumber", RhRoutes::orderNumber);
        StubServer.route(HOST + "/api/ngBoot", RhRoutes::roleUpload);
        StubServer.route(HOST + "/api/userStat", RhRoutes::userStat);
        StubServer.route(HOST + "/api/toRealNameAuth", ChannelRoutes::realName);
        StubServer.route(HOST + "/api/itf1", r -> StubServer.page("支付"));
        StubServer.route("docs.publisher.example/privacy/yhxy.html", r -> StubServer.page("用户协议"));
        StubServer.route("docs.publisher.example/privacy/yszc.html", r -> StubServer.page("隐私政策"));
        StubServer.route("ng.sdk.example/api/user/login4.do", RhRoutes::simulationLogin);
        StubServer.route("pay-api.example/api/getOrderNo", RhRoutes::simulationOrder);
    }

    private static boolean signed(StubServer.Request r) {
        String key = GAME_KEYS.get(r.get("gameId"));
        return key != null && StubServer.signed(r, key);
    }

    private static String refused() {
        return StubServer.answer(-1, "签名错误", null);
    }

    /** The SDK's addresses, all on the host that was asked; a flat object, as ConfigTask reads it. */
    private static String config(StubServer.Request r) {
        if (!signed(r)) {
            return refused();
        }
        String base = "https://" + r.host + "/api/";
        Map<String, Object> urls = new LinkedHashMap<>();
        urls.put("tokenUrl", base + "token");
        urls.put("getOrderNumberUrl", base + "getOrderNumber");
        urls.put("ngBootUrl", base + "ngBoot");
        urls.put("itf1Url", base + "itf1");
        urls.put("payCallBackUrl", base + "payCallBack");
        urls.put("statSecond", STAT_SECOND);
        urls.put("userStatUrl", base + "userStat");
        urls.put("realNameAuthUrl", base + "toRealNameAuth");
        urls.put("limitStatus", 1);
        urls.put("channel", r.get("channel"));
        return StubServer.GSON.toJson(urls);
    }

    private static Map<String, Object> userInfo(Users.User user, String udid) {
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("uid", user.uid);
        info.put("suid", user.uid);
        info.put("udid", udid);
        info.put("token", user.token);
        info.put("activeTime", String.valueOf(user.activeTime));
        info.put("createTime", String.valueOf(user.createdTime));
        // The SDK's real-name window is on; the status says whether it is still needed.
        info.put("openRealNameAuth", "1");
        info.put("realNameAuthStatus", String.valueOf(user.realNameStatus));
        return info;
    }

    private static String token(StubServer.Request r) {
        if (!signed(r)) {
            return refused();
        }
        Users.User user = Users.byToken(r.get("sdkToken"));
        if (user == null) {
            return StubServer.answer(0, "token无效", null);
        }
        Map<String, Object> info = userInfo(user, r.get("udid"));
        info.put("extension", "");
        return StubServer.answer(1, "ok", Map.of("userInfo", info));
    }

    private static String orderNumber(StubServer.Request r) {
        if (!signed(r)) {
            return refused();
        }
        Users.User user = Users.byUid(r.get("uid"));
        if (user == null) {
            return StubServer.answer(0, "用户不存在", null);
        }
        if (user.realNameStatus == 2) {
            return StubServer.answer(20001, "根据国家规定，未成年人暂不能充值", null);
        }
        double money;
        try {
            money = Double.parseDouble(r.get("money"));
        } catch (NumberFormatException e) {
            return StubServer.answer(0, "金额错误", null);
        }
        String number = money >= WEB_PAY_MONEY ? "1" : String.valueOf(nextOrder.getAndIncrement());
        StubServer.log("order " + number + " uid=" + user.uid + " cpOrderNo=" + r.get("cpOrderNo") + " money=" + r.get("money"));
        Map<String, Object> sdkOrder = new LinkedHashMap<>();
        sdkOrder.put("orderNo", number);
        sdkOrder.put("productId", r.get("productId"));
        sdkOrder.put("money", r.get("money"));
        return StubServer.answer(1, "ok", Map.of("orderInfo", Map.of("orderNumber", number), "sdkOrder", sdkOrder));
    }

    /** The role upload carries no sign, only the player's token. */
    private static String roleUpload(StubServer.Request r) {
        Users.User user = Users.byToken(r.get("token"));
        if (user == null) {
            return StubServer.answer(0, "token无效", null);
        }
        StubServer.log("role uid=" + user.uid + " type=" + r.get("type") + " roleId=" + r.get("roleId") + " level=" + r.get("roleLever"));
        return StubServer.answer(1, "ok", null);
    }

    /**
     * Play-time report (the SDK sends it unsigned): a minor is out of play time (20000), an
     * unverified player must verify (20002).
     */
    private static String userStat(StubServer.Request r) {
        if (!GAME_KEYS.containsKey(r.get("gameId"))) {
            return StubServer.answer(0, "游戏不存在", null);
        }
        Users.User user = Users.byUid(r.get("userId"));
        if (user != null && user.realNameStatus == 2) {
            return StubServer.answer(20000, "您是未成年人，今日游戏时间已用完，请注意休息", null);
        }
        if (user != null && user.realNameStatus == 0) {
            return StubServer.answer(20002, "根据国家规定，游戏用户需要进行实名认证", null);
        }
        return StubServer.answer(1, "ok", null);
    }

    /**
     * The test login of the SDK without a channel plugin: its sign is a fixed placeholder, so the
     * account is checked by its password; an unknown name is registered with it.
     */
    private static String simulationLogin(StubServer.Request r) {
        String userName = r.get("userName");
        if (userName.isEmpty()) {
            return StubServer.answer(0, "用户名为空", null);
        }
        Users.User user = Users.byName(userName);
        if (user == null) {
            user = Users.create(userName, r.get("password"));
        } else if (!user.password.equals(r.get("password"))) {
            return StubServer.answer(0, "密码错误", null);
        }
        Users.issueToken(user);
        return StubServer.answer(1, "ok", userInfo(user, r.get("udid")));
    }

    private static String simulationOrder(StubServer.Request r) {
        if (!signed(r)) {
            return refused();
        }
        Users.User user = Users.byUid(r.get("uid"));
        if (user == null) {
            return StubServer.answer(0, "用户不存在", null);
        }
        String number = String.valueOf(nextOrder.getAndIncrement());
        StubServer.log("order " + number + " uid=" + user.uid + " cpOrderNo=" + r.get("cpOrderNo") + " money=" + r.get("money") + " (test pay)");
        return StubServer.answer(1, "ok", Map.of("orderNo", number));
    }
}
