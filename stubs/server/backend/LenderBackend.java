/*
 * Stand-in for the lending backend https://www.sample-lender.example, the payment custodian (新浪支付)
 * and the SMS gateway, which can't be had here; for the tests and the start command (host.Device).
 * An HTTP server on 127.0.0.1 answering every endpoint of IConfigApi, ICustomerApi, IHomeApi and
 * IProductApi in the envelope HttpResult / HttpErrorResult parse. Its state lives in memory, seeded from
 * stubs/server/lender-data.json; passwords, real names and ID numbers arrive RSA-encrypted and are
 * decrypted with stubs/server/privateKey.pem. The custodian's operations (pay password, deposit,
 * withdrawal, paying an order) stay pending until a test confirms them through the hooks below;
 * the SMS codes it sends are read through smsCode(mobile).
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.spec.PKCS8EncodedKeySpec;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.crypto.Cipher;
import javax.imageio.ImageIO;

/**
 * 类描述：借贷后台、新浪存管和短信网关的替身（测试与启动命令使用）
 */
public class LenderBackend {

    private static final String DATA_FILE = "stubs/server/lender-data.json";
    private static final String KEY_FILE = "stubs/server/privateKey.pem";
    private static final int PAGE_SIZE = 10;
    private static final long DAY = 86400;
    /** ProductStatusType */
    private static final int PUBLISHED = 1, EARNINGS = 2, FINISHED = 3;
    /** Product.productType：定期、活期 */
    private static final int REGULAR = 1, CURRENT = 2;
    /** Product.targetType of the trade products (PRODUCT_TARGET_TYPE_TRADE) */
    private static final int TRADE = 8;
    /** FundsFlow.serviceType：1 定期采购，2 回购，3 充值，4 提现，5 活期采购，6 赎回 */
    private static final int BUY = 1, BUYBACK = 2, DEPOSIT = 3, WITHDRAW = 4, BUY_CURRENT = 5, REDEEM = 6;
    /** FundsFlow.status：处理中、处理成功、处理失败 */
    private static final int PROCESSING = 1, SUCCEEDED = 2, FAILED = 3;

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private final HttpServer server;
    private final String origin;
    private final PrivateKey privateKey;
    private final Data data;
    private final List<Route> routes = new ArrayList<>();
    private final List<User> users = new ArrayList<>();
    private final Map<String, User> sessions = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private int nextId = 1;

    private LenderBackend() throws IOException, GeneralSecurityException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        origin = "http://127.0.0.1:" + server.getAddress().getPort();
        String pem = Files.readString(Path.of(KEY_FILE)).replaceAll("-----[A-Z ]+-----", "");
        privateKey = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getMimeDecoder().decode(pem)));
        data = load();
        routes();
        server.createContext("/", this::exchange);
    }

    /** Starts a stand-in on 127.0.0.1 at a free port, with fresh state from the data file. */
    public static LenderBackend start() {
        try {
            LenderBackend backend = new LenderBackend();
            backend.server.start();
            return backend;
        } catch (IOException | GeneralSecurityException e) {
            throw new IllegalStateException("the stand-in backend could not start", e);
        }
    }

    /** The address the app is pointed at, "http://127.0.0.1:PORT". */
    public String origin() {
        return origin;
    }

    /** The requests answered so far, "METHOD /path?query STATUS" each, oldest first. */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    /** Stops the server. */
    public void stop() {
        server.stop(0);
    }

    /** The last SMS code sent to that mobile, or null when none was sent. */
    public synchronized String smsCode(String mobile) {
        return smsCodes.get(mobile);
    }

    /** The custodian confirms the user's pending pay password setting (or reset). */
    public synchronized void confirmPayPassword(String mobile) {
        User user = registered(mobile);
        if (user.payPasswordPending) {
            user.payPasswordPending = false;
            user.payPasswordSet = true;
        }
    }

    /** The custodian confirms the user's pending deposits: the money arrives. */
    public synchronized void confirmDeposits(String mobile) {
        for (Flow flow : registered(mobile).flows) {
            if (flow.serviceType == DEPOSIT && flow.status == PROCESSING) {
                flow.status = SUCCEEDED;
            }
        }
    }

    /** The custodian confirms the user's pending withdrawals: the money leaves, or the withdrawal fails when it is no longer there. */
    public synchronized void confirmWithdrawals(String mobile) {
        User user = registered(mobile);
        for (Flow flow : user.flows) {
            if (flow.serviceType == WITHDRAW && flow.status == PROCESSING) {
                flow.status = flow.transAmt <= available(user) ? SUCCEEDED : FAILED;
            }
        }
    }

    /** The custodian confirms the user's pending orders: paid, the product sells, or the order fails when money or stock is short. */
    public synchronized void confirmOrders(String mobile) {
        User user = registered(mobile);
        for (Order order : user.orders) {
            if (order.status != 0 || order.failed) {
                continue;
            }
            Product product = order.product;
            if (order.investMoney > product.remainMoney || order.investMoney > available(user)) {
                order.failed = true;
                order.flow.status = FAILED;
                user.hongbao = round(user.hongbao + order.hongbaoAmount);
                continue;
            }
            order.status = 1;
            order.flow.status = SUCCEEDED;
            product.soldMoney = round(product.soldMoney + order.investMoney);
            stock(product);
            if (product.productType == CURRENT) {
                user.currentAmount = round(user.currentAmount + order.investMoney);
            }
        }
    }

    /** Ends all sessions of the user, as a logout on another device does. */
    public synchronized void endSessions(String mobile) {
        User user = registered(mobile);
        sessions.values().removeIf(u -> u == user);
    }

    /** Sets what config/version reports. */
    public synchronized void setVersion(String currentVersion, String minVersion, String url, String detail) {
        data.version.put("currentVersion", currentVersion);
        data.version.put("minVersion", minVersion);
        data.version.put("url", url);
        data.version.put("detail", detail);
    }

    /** Sets the tip hometips reports: TEXT shows its detail, IMAGE its picture (imageUrl) opening detail as a page. */
    public synchronized void setHomeTip(int id, String navigateType, String title, String detail) {
        data.homeTips.addProperty("id", id);
        data.homeTips.addProperty("navigateType", navigateType);
        data.homeTips.addProperty("title", title);
        data.homeTips.addProperty("detail", detail);
    }

    /** Has user info report these roles in place of the level role alone, e.g. one of another type before it, or none. */
    public synchronized void setRoles(String mobile, List<Map<String, Object>> roles) {
        registered(mobile).roles = roles;
    }

    /** Adds a product written as in the data file, e.g. {"id": 6, "code": "…", "bidStartDays": -1, "bidEndDays": 5, …}. */
    public synchronized void addProduct(String json) {
        data.products.add(seedProduct(JsonParser.parseString(json).getAsJsonObject()));
    }

    /** Takes every product off the platform: the product lists come back empty. */
    public synchronized void removeProducts() {
        data.products.clear();
    }

    /** The user's current holding earns its daily interest for that many days (the first time: the days up to yesterday), one record a day. */
    public synchronized void accrueCurrentInterest(String mobile, int days) {
        User user = registered(mobile);
        for (int i = 0; i < days; i++) {
            double profit = round(user.currentAmount * currentRate() / 36500);
            long time = user.interests.isEmpty() ? today() - days * DAY : user.interests.get(user.interests.size() - 1).time() + DAY;
            user.interests.add(new Interest(time, profit));
            user.currentInterestYesterday = profit;
            user.currentInterestTotal = round(user.currentInterestTotal + profit);
            user.currentInterestPadding = round(user.currentInterestPadding + profit);
        }
    }

    // ------------------------------------------------------------------ routes

    private void routes() {
        // IConfigApi, base /
        route("GET", "/config/version", c -> ok(data.version));
        route("GET", "/address/customer/(\\d+)", c -> ok(c.owner(1).address));
        route("PUT", "/address/(\\d+)", this::updateAddress);
        route("POST", "/address", this::setAddress);
        route("GET", "/region", this::regions);
        route("GET", "/bank/bank", c -> ok(data.banks));
        route("GET", "/bank/province", c -> ok(data.provinces));
        route("GET", "/bank/province/(\\d+)/city", c -> ok(cities(c.id(1))));
        route("POST", "/sina/(\\d+)/password", c -> payPassword(c, false));
        route("POST", "/sina/(\\d+)/password/reset", c -> payPassword(c, true));
        route("POST", "/sina/(\\d+)/password/check", this::checkPayPassword);
        route("GET", "/sina/(\\d+)/profile", this::sinaProfile);
        // ICustomerApi, base /user/
        route("POST", "/user/session", this::checkSession);
        route("POST", "/user/sms", c -> sms(c, true));
        route("POST", "/user/register/sms", c -> sms(c, false));
        route("POST", "/user/login", this::login);
        route("POST", "/user/logout", this::logout);
        route("POST", "/user/register/quick", this::register);
        route("POST", "/user/verification/realname", this::realName);
        route("POST", "/user/password/change", this::changePassword);
        route("POST", "/user/password/reset", this::resetPassword);
        route("POST", "/user/password/check", this::checkPassword);
        route("POST", "/user/password/gesture/set", this::setGesture);
        route("GET", "/user/(\\d+)", c -> ok(customerInfo(c.owner(1), c.session)));
        route("GET", "/user/(\\d+)/card", this::card);
        route("POST", "/user/(\\d+)/card", this::bindCard);
        route("GET", "/user/(\\d+)/balance", c -> ok(balance(c.owner(1))));
        route("GET", "/user/(\\d+)/financerecord", this::fundsFlow);
        route("GET", "/user/(\\d+)/invest", this::invests);
        route("GET", "/user/(\\d+)/current", c -> paged(c, orders(c.owner(1), o -> o.product.productType == CURRENT)));
        route("GET", "/user/(\\d+)/invest_interest", this::investInterests);
        route("GET", "/user/(\\d+)/current_interest", this::currentInterests);
        route("GET", "/user/(\\d+)/sina", this::piggyBank);
        route("POST", "/user/(\\d+)/withdraw", c -> custodianFlow(c, WITHDRAW, "withdrawAmount"));
        route("POST", "/user/(\\d+)/deposit", c -> custodianFlow(c, DEPOSIT, "depositAmount"));
        route("GET", "/user/(\\d+)/calender", this::repayCalendar);
        // IHomeApi, base /restindex/
        route("GET", "/restindex/home", this::homeProducts);
        route("GET", "/restindex/hometips", c -> ok(Map.of("homeTips", data.homeTips)));
        route("GET", "/restindex/banner", c -> ok(Map.of("imgBanner", data.imgBanner)));
        // IProductApi, base /restproduct/
        route("GET", "/restproduct/product", this::productList);
        route("GET", "/restproduct/product/([^/]+)", this::productDetail);
        route("POST", "/restproduct/order", this::order);
        route("GET", "/restproduct/redeem", this::redeemInfo);
        route("POST", "/restproduct/redeem", this::redeem);
        // the custodian's pages and the images the data file names
        route("GET", "/custodian/password/(\\d+)", this::passwordPage);
        route("GET", "/custodian/flow/(\\d+)", this::flowPage);
        route("GET", "/custodian/order/(\\d+)", this::orderPage);
        route("GET", "/img/([\\w-]+)\\.png", this::image);
    }

    // ------------------------------------------------------------------ config

    private Reply setAddress(Call c) {
        User user = c.user();
        checkCustomer(c, user);
        Address address = new Address();
        address.id = nextId++;
        address.customerId = user.id;
        fillAddress(c, address);
        user.address = address;
        return ok("地址设置成功", address);
    }

    private Reply updateAddress(Call c) {
        User user = c.user();
        checkCustomer(c, user);
        Address address = user.address;
        if (address == null || address.id != c.id(1)) {
            throw fail(404, "地址不存在");
        }
        fillAddress(c, address);
        return ok("地址修改成功", address);
    }

    private void checkCustomer(Call c, User user) {
        if (!String.valueOf(user.id).equals(c.required("customerId"))) {
            throw fail(403, "无权访问");
        }
    }

    private void fillAddress(Call c, Address address) {
        String regionId = c.required("regionId");
        boolean known = data.provinces.stream().anyMatch(r -> String.valueOf(r.id).equals(regionId))
                || data.cities.stream().anyMatch(r -> String.valueOf(r.id).equals(regionId));
        if (!known) {
            throw fail(400, "地区不存在");
        }
        address.consigneeName = c.required("consigneeName");
        address.phone = c.required("phone");
        address.regionId = regionId;
        address.address = c.required("address");
    }

    private Reply regions(Call c) {
        String type = c.query("type");
        if ("province".equals(type)) {
            return ok(data.provinces);
        }
        if ("city".equals(type)) {
            return ok(cities(Integer.parseInt(c.query("id"))));
        }
        throw fail(400, "未知的地区类型");
    }

    private List<Region> cities(int provinceId) {
        if (data.provinces.stream().noneMatch(p -> p.id == provinceId)) {
            throw fail(404, "省份不存在");
        }
        return data.cities.stream().filter(city -> city.provinceId == provinceId).collect(Collectors.toList());
    }

    private Reply payPassword(Call c, boolean reset) {
        User user = c.owner(1);
        if (!user.realName()) {
            throw fail(400, "请先完成实名认证");
        }
        if (user.payPasswordSet != reset) {
            throw fail(400, reset ? "尚未设置支付密码" : "支付密码已设置");
        }
        user.payPasswordPending = true;
        return ok(Map.of("url", origin + "/custodian/password/" + user.id));
    }

    private Reply checkPayPassword(Call c) {
        User user = c.owner(1);
        return ok(user.payPasswordSet ? "支付密码已设置" : "支付密码未设置", Map.of("result", user.payPasswordSet));
    }

    private Reply sinaProfile(Call c) {
        User user = c.owner(1);
        if (!user.realName()) {
            throw fail(400, "请先完成实名认证");
        }
        String card = user.card == null ? "未绑定" : user.card.bank.name + " 尾号" + tail(user.card.bankCardNo);
        return ok(Map.of("web", custodianHtml("资金账户", null, "账户：" + user.mobile, "户名：" + user.realName,
                "可用余额：" + money(available(user)) + "元", "银行卡：" + card)));
    }

    // ------------------------------------------------------------------ customer

    private Reply checkSession(Call c) {
        String session = c.required("checkSession");
        User user = sessions.get(session);
        if (user == null) {
            throw fail(401, "登录已失效，请重新登录");
        }
        return ok(customerInfo(user, session));
    }

    private Reply sms(Call c, boolean registeredOnly) {
        String mobile = mobile(c.required("mobile"));
        boolean registered = find(mobile) != null;
        if (registeredOnly && !registered) {
            throw fail(400, "该手机号未注册");
        }
        if (!registeredOnly && registered) {
            throw fail(400, "该手机号已注册");
        }
        sendCode(mobile);
        return ok("验证码已发送", null);
    }

    private Reply login(Call c) {
        User user = find(c.required("mobile"));
        if (user == null || !user.loginPassword.equals(decrypt(c.required("loginPassword")))) {
            throw fail(400, "手机号或密码错误");
        }
        return ok("登录成功", customerInfo(user, newSession(user)));
    }

    private Reply logout(Call c) {
        c.user();
        sessions.remove(c.session);
        return ok("退出成功", null);
    }

    private Reply register(Call c) {
        String mobile = mobile(c.required("mobile"));
        if (find(mobile) != null) {
            throw fail(400, "该手机号已注册");
        }
        String password = password(decrypt(c.required("loginPassword")));
        checkCode(mobile, c.required("mobileVerify"));
        User user = new User();
        user.id = nextId++;
        user.mobile = mobile;
        user.loginPassword = password;
        user.hongbao = data.registerHongbao;
        users.add(user);
        return ok("注册成功", customerInfo(user, newSession(user)));
    }

    private Reply realName(Call c) {
        User user = c.self();
        if (user.realName()) {
            throw fail(400, "已完成实名认证");
        }
        String realName = decrypt(c.required("realName")).trim();
        String idCard = decrypt(c.required("idCard")).trim();
        if (realName.isEmpty() || !idCard.matches("\\d{17}[\\dXx]|\\d{15}")) {
            throw fail(400, "姓名或身份证号不正确");
        }
        user.realName = realName;
        user.idCard = idCard.toUpperCase();
        return ok("实名认证成功", customerInfo(user, c.session));
    }

    private Reply changePassword(Call c) {
        User user = c.self();
        if (!user.loginPassword.equals(decrypt(c.required("oldLoginPassword")))) {
            throw fail(400, "原登录密码错误");
        }
        user.loginPassword = password(decrypt(c.required("newLoginPassword")));
        return ok("登录密码修改成功", null);
    }

    private Reply resetPassword(Call c) {
        User user = find(c.required("mobile"));
        if (user == null) {
            throw fail(400, "该手机号未注册");
        }
        String password = password(decrypt(c.required("loginPassword")));
        checkCode(user.mobile, c.required("verificationCode"));
        user.loginPassword = password;
        return ok("登录密码重置成功", null);
    }

    private Reply checkPassword(Call c) {
        User user = c.self();
        if (!user.loginPassword.equals(decrypt(c.required("loginPassword")))) {
            throw fail(400, "登录密码错误");
        }
        return ok("验证成功", null);
    }

    private Reply setGesture(Call c) {
        User user = c.self();
        user.gesturePassword = c.required("gesturePassword");
        return ok("手势密码设置成功", customerInfo(user, c.session));
    }

    private Reply card(Call c) {
        User user = c.owner(1);
        if (user.card == null) {
            // 未绑卡：错误里带回（空的）卡信息，AssetFragment 据此引导实名或绑卡
            throw new Failure(404, "未绑定银行卡", new JsonObject());
        }
        return ok(user.card);
    }

    private Reply bindCard(Call c) {
        User user = c.owner(1);
        if (!user.realName()) {
            throw fail(400, "请先完成实名认证");
        }
        if (user.card != null) {
            throw fail(400, "已绑定银行卡");
        }
        String code = c.required("bankCode");
        Bank bank = data.banks.stream().filter(b -> b.sinaBankCode.equals(code)).findFirst()
                .orElseThrow(() -> fail(400, "不支持该银行"));
        String bankCardNo = c.required("bankAccountNo").replace(" ", "");
        if (!bankCardNo.matches("\\d{12,19}")) {
            throw fail(400, "银行卡号不正确");
        }
        Region province = data.provinces.stream().filter(p -> p.name.equals(c.required("province"))).findFirst()
                .orElseThrow(() -> fail(400, "开户省份不正确"));
        Region city = data.cities.stream().filter(r -> r.provinceId == province.id && r.name.equals(c.required("city")))
                .findFirst().orElseThrow(() -> fail(400, "开户城市不正确"));
        Card card = new Card(bank, bankCardNo, mobile(c.required("mobile")), province, city);
        String validCode = c.param("validCode");
        if (validCode == null) {
            user.pendingCard = card;
            sendCode(card.bank.mobile);
            return ok("验证码已发送至" + card.bank.mobile, null);
        }
        if (user.pendingCard == null || !user.pendingCard.sameAs(card)) {
            throw fail(400, "请先获取验证码");
        }
        checkCode(card.bank.mobile, validCode);
        user.card = card;
        user.pendingCard = null;
        return ok("银行卡绑定成功", card);
    }

    private Reply fundsFlow(Call c) {
        User user = c.owner(1);
        Predicate<Flow> filter;
        switch (c.state()) {
            case "all": filter = f -> true; break;
            case "deposit": filter = f -> f.serviceType == DEPOSIT; break;
            case "withdraw": filter = f -> f.serviceType == WITHDRAW; break;
            case "invest": filter = f -> f.serviceType == BUY || f.serviceType == BUY_CURRENT; break;
            case "repay": filter = f -> f.serviceType == BUYBACK || f.serviceType == REDEEM; break;
            default: throw fail(400, "未知的查询状态");
        }
        List<Flow> flows = user.flows.stream().filter(filter).collect(Collectors.toList());
        Collections.reverse(flows);
        return paged(c, flows);
    }

    private Reply invests(Call c) {
        User user = c.owner(1);
        Predicate<Order> state;
        switch (c.state()) {
            case "all": state = o -> true; break;
            case "raising": state = o -> o.product.status == PUBLISHED; break;
            case "bearing": state = o -> o.product.status == EARNINGS; break;
            case "finished": state = o -> o.product.status == FINISHED; break;
            default: throw fail(400, "未知的查询状态");
        }
        Predicate<Order> type = ofType(c.query("type"));
        return paged(c, orders(user, o -> o.product.productType == REGULAR && state.test(o) && type.test(o)));
    }

    /** 满标（募集结束）后已确认的定期投资，按回款时间排列 */
    private Reply investInterests(Call c) {
        User user = c.owner(1);
        Predicate<Order> state;
        switch (c.state()) {
            case "all": state = o -> true; break;
            case "finished": state = o -> o.product.status != PUBLISHED; break;
            default: throw fail(400, "未知的查询状态");
        }
        Predicate<Order> type = ofType(c.query("type"));
        List<Order> list = orders(user, o -> o.status == 1 && o.product.productType == REGULAR && state.test(o) && type.test(o));
        list.sort(Comparator.comparingLong(o -> o.repaymentTime));
        return paged(c, list);
    }

    private Reply currentInterests(Call c) {
        List<Interest> list = new ArrayList<>(c.owner(1).interests);
        Collections.reverse(list);
        return paged(c, list);
    }

    private Reply piggyBank(Call c) {
        User user = c.owner(1);
        Map<String, Object> piggy = new LinkedHashMap<>();
        piggy.put("currentAmount", user.currentAmount);
        piggy.put("currentInterestYesterday", user.currentInterestYesterday);
        piggy.put("currentInterestTotal", user.currentInterestTotal);
        piggy.put("annualRate", currentRate());
        return ok(piggy);
    }

    private Reply repayCalendar(Call c) {
        User user = c.owner(1);
        return ok(orders(user, o -> o.status == 1 && o.product.productType == REGULAR && o.product.status != FINISHED));
    }

    /** 充值、提现：交给存管，流水处理中，等存管确认后资金才变动 */
    private Reply custodianFlow(Call c, int serviceType, String amountKey) {
        User user = c.owner(1);
        if (user.card == null) {
            throw fail(400, "请先绑定银行卡");
        }
        if (!user.payPasswordSet) {
            throw fail(400, "请先设置支付密码");
        }
        double amount = amount(c.required(amountKey));
        if (serviceType == WITHDRAW && amount > available(user)) {
            throw fail(400, "可用余额不足");
        }
        Flow flow = flow(user, serviceType, amount, PROCESSING);
        if (serviceType == WITHDRAW) {
            flow.feeAmt = 2; // 提现手续费2元，从提现金额中扣除（实际到账 = 金额 - 2）
        }
        String title = serviceType == DEPOSIT ? "充值" : "提现";
        return ok(title + "申请已提交", Map.of("web", custodianHtml(title, origin + "/custodian/flow/" + flow.id,
                title + "金额：" + money(amount) + "元", "银行卡：" + user.card.bank.name + " 尾号" + tail(user.card.bankCardNo))));
    }

    // ------------------------------------------------------------------ home and products

    private Reply homeProducts(Call c) {
        List<Product> list = data.products.stream().filter(p -> p.recommend > 0).collect(Collectors.toList());
        Map<String, Object> home = new LinkedHashMap<>();
        home.put("productList", list);
        home.put("currentTime", now());
        return ok(home);
    }

    private Reply productList(Call c) {
        String targetType = c.query("targetType");
        List<Product> list = data.products.stream()
                .filter(p -> targetType == null || String.valueOf(p.targetType).equals(targetType))
                .sorted(Comparator.comparingInt(p -> p.status))
                .collect(Collectors.toList());
        int page = c.page();
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("pageParam", Map.of("totalPage", totalPage(list)));
        result.put("productList", page(list, page));
        result.put("tmpNowTime", now());
        result.put("currentTime", now());
        return ok(result);
    }

    private Reply productDetail(Call c) {
        if (c.session != null) {
            c.user(); // a session that has ended is refused with 401
        }
        Product product = product(c.path.group(1));
        Map<String, Object> detail = new LinkedHashMap<>();
        detail.put("product", product);
        detail.put("currentTime", now());
        detail.put("code", product.code);
        detail.put("message", product.code);
        return ok(detail);
    }

    private Reply order(Call c) {
        User user = c.user();
        Product product = product(c.required("id"));
        String kind = c.required("kind");
        if (product.productType != ("current".equals(kind) ? CURRENT : REGULAR)) {
            throw fail(400, "产品类型不符");
        }
        if (product.status != PUBLISHED || now() > product.bidEndDate + DAY) {
            throw fail(400, "该产品已停止采购");
        }
        if (!user.realName()) {
            throw fail(400, "请先完成实名认证");
        }
        if (!user.payPasswordSet) {
            throw fail(400, "请先设置支付密码");
        }
        double amount = amount(c.required("amount"));
        if (amount < product.investLowLimit || product.investStep > 0
                && Math.abs(Math.IEEEremainder(amount - product.investLowLimit, product.investStep)) > 0.001) {
            throw fail(400, "起投" + money(product.investLowLimit) + "元，且按" + money(product.investStep) + "元递增");
        }
        if (product.investUpLimit > 0 && amount > product.investUpLimit) {
            throw fail(400, "单笔采购不能超过" + money(product.investUpLimit) + "元");
        }
        if (amount > product.remainMoney) {
            throw fail(400, "剩余可采金额不足");
        }
        if (amount > available(user)) {
            throw fail(400, "可用余额不足，请充值后采购");
        }
        Order order = new Order();
        order.id = nextId++;
        order.product = product;
        order.investTime = now();
        order.investMoney = amount;
        order.annualRate = product.annualRate;
        order.repaymentTime = product.repaymentTime;
        order.startInterestDelay = (int) product.startInterestDelay;
        if ("true".equals(c.param("useRedEnvelope")) && product.canHongbao && user.hongbao > 0) {
            order.hongbaoAmount = user.hongbao;
            order.hongbaoInterest = revenue(user.hongbao, product);
            user.hongbao = 0;
        }
        order.estimateRevenue = round(revenue(amount, product) + order.hongbaoInterest);
        order.flow = flow(user, product.productType == CURRENT ? BUY_CURRENT : BUY, amount, PROCESSING);
        user.orders.add(order);
        return ok("订单已提交", Map.of("webStr", custodianHtml("采购支付", origin + "/custodian/order/" + order.id,
                "采购项目：" + product.name, "支付金额：" + money(amount) + "元")));
    }

    private Reply redeemInfo(Call c) {
        User user = c.user();
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("currentAmount", user.currentAmount);
        info.put("currentInterestPadding", user.currentInterestPadding);
        return ok(info);
    }

    /** 活期售出：本金连同未结收益立即转入账户余额 */
    private Reply redeem(Call c) {
        User user = c.user();
        double amount = amount(c.required("amount"));
        if (amount > user.currentAmount) {
            throw fail(400, "售出金额不能大于持有金额");
        }
        double total = round(amount + user.currentInterestPadding);
        user.currentAmount = round(user.currentAmount - amount);
        user.currentInterestPadding = 0;
        flow(user, REDEEM, total, SUCCEEDED);
        return ok("售出成功，" + money(total) + "元已转入账户余额", null);
    }

    // ------------------------------------------------------------------ custodian pages and images

    private Reply passwordPage(Call c) {
        User user = byId(c.id(1));
        String state = user.payPasswordPending ? "待设置" : user.payPasswordSet ? "已设置" : "未设置";
        return html(custodianHtml("支付密码", null, "账户：" + user.mobile, "支付密码：" + state));
    }

    private Reply flowPage(Call c) {
        int id = c.id(1);
        Flow flow = users.stream().flatMap(u -> u.flows.stream()).filter(f -> f.id == id).findFirst()
                .orElseThrow(() -> fail(404, "交易不存在"));
        String state = flow.status == PROCESSING ? "处理中" : flow.status == SUCCEEDED ? "处理成功" : "处理失败";
        return html(custodianHtml(flow.serviceType == DEPOSIT ? "充值" : "提现", null,
                "金额：" + money(flow.transAmt) + "元", "状态：" + state));
    }

    private Reply orderPage(Call c) {
        int id = c.id(1);
        Order order = users.stream().flatMap(u -> u.orders.stream()).filter(o -> o.id == id).findFirst()
                .orElseThrow(() -> fail(404, "订单不存在"));
        String state = order.failed ? "支付失败" : order.status == 0 ? "待确认" : "已确认";
        return html(custodianHtml("采购支付", null, "采购项目：" + order.product.name,
                "支付金额：" + money(order.investMoney) + "元", "状态：" + state));
    }

    /** 数据文件里的图标、图片：按名字着色的方块 */
    private Reply image(Call c) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int color = c.path.group(1).hashCode() & 0xFFFFFF;
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 64; y++) {
                image.setRGB(x, y, color);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return new Reply(200, "image/png", png.toByteArray());
    }

    private static String custodianHtml(String title, String url, String... lines) {
        StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>新浪支付</title></head><body>");
        html.append("<h3>新浪支付 · ").append(escape(title)).append("</h3>");
        for (String line : lines) {
            html.append("<p>").append(escape(line)).append("</p>");
        }
        if (url != null) {
            html.append("<p><a href=\"").append(url).append("\">前往新浪支付</a></p>");
        }
        return html.append("</body></html>").toString();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    // ------------------------------------------------------------------ what the user's state makes

    private Map<String, Object> customerInfo(User user, String session) {
        Map<String, Object> status = new LinkedHashMap<>();
        status.put("bindCardState", user.card != null);
        status.put("payPasswordState", user.payPasswordSet);
        status.put("realNameState", user.realName());
        status.put("gesturePasswordState", user.gesturePassword != null);
        status.put("addressState", user.address != null);
        status.put("investigationState", false);
        Map<String, Object> profile = new LinkedHashMap<>();
        profile.put("realName", user.realName);
        profile.put("idCard", user.idCard);
        Level level = data.levels.get(0);
        double invested = orders(user, o -> o.status == 1).stream().mapToDouble(o -> o.investMoney).sum();
        for (Level l : data.levels) {
            if (invested >= l.minInvest) {
                level = l;
            }
        }
        Map<String, Object> role = new LinkedHashMap<>();
        role.put("type", "level");
        role.put("name", level.name);
        role.put("description", level.description);
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("id", user.id);
        info.put("session", session);
        info.put("gesturePassword", user.gesturePassword);
        info.put("mobile", user.mobile);
        info.put("loginName", user.mobile);
        info.put("status", status);
        info.put("customerProfile", profile);
        info.put("cardInfo", user.card == null ? Map.of() : user.card);
        info.put("balance", balance(user));
        info.put("roles", user.roles != null ? user.roles : List.of(role));
        return info;
    }

    private Map<String, Object> balance(User user) {
        List<Order> holding = orders(user, o -> o.status == 1 && o.product.productType == REGULAR);
        double investAmount = 0, investInterestPadding = 0, investInterest = 0;
        for (Order order : holding) {
            if (order.product.status == FINISHED) {
                investInterest += order.estimateRevenue;
            } else {
                investAmount += order.investMoney;
                investInterestPadding += order.estimateRevenue;
            }
        }
        double available = available(user);
        double currentInvestTotal = round(user.currentAmount + user.currentInterestPadding);
        Map<String, Object> balance = new LinkedHashMap<>();
        balance.put("id", user.id);
        balance.put("total", round(available + investAmount + currentInvestTotal));
        balance.put("available", available);
        balance.put("investTotal", round(investAmount));
        balance.put("investAmount", round(investAmount));
        balance.put("investInterest", round(investInterest));
        balance.put("investInterestPadding", round(investInterestPadding));
        balance.put("currentInvestTotal", currentInvestTotal);
        balance.put("currentAmount", user.currentAmount);
        balance.put("currentInterestTotal", user.currentInterestTotal);
        balance.put("currentInterestYesterday", user.currentInterestYesterday);
        balance.put("currentInterestPadding", user.currentInterestPadding);
        balance.put("annualRate", currentRate());
        balance.put("hongbaoAmount", user.hongbao);
        return balance;
    }

    /** 可用余额：已处理成功的流水之和（充值、回购、赎回转入，采购、提现转出） */
    private static double available(User user) {
        double sum = 0;
        for (Flow flow : user.flows) {
            if (flow.status == SUCCEEDED) {
                boolean in = flow.serviceType == DEPOSIT || flow.serviceType == BUYBACK || flow.serviceType == REDEEM;
                sum += in ? flow.transAmt : -flow.transAmt;
            }
        }
        return round(sum);
    }

    /** The user's orders that match, newest first, with the paid-out revenue of finished products. */
    private static List<Order> orders(User user, Predicate<Order> filter) {
        List<Order> list = new ArrayList<>();
        for (Order order : user.orders) {
            if (!order.failed && filter.test(order)) {
                order.investRevenue = order.product.status == FINISHED ? order.estimateRevenue : 0;
                list.add(0, order);
            }
        }
        return list;
    }

    private static Predicate<Order> ofType(String type) {
        return o -> !"trade".equals(type) || o.product.targetType == TRADE;
    }

    private Flow flow(User user, int serviceType, double amount, int status) {
        Flow flow = new Flow();
        flow.id = nextId++;
        flow.serviceType = serviceType;
        flow.transAmt = amount;
        flow.status = status;
        flow.createTime = now();
        user.flows.add(flow);
        return flow;
    }

    private static double revenue(double amount, Product product) {
        return round(amount * product.annualRate * product.cycle / 36000);
    }

    /** 剩余可采金额与进度随已售金额变化，售罄即满标计息 */
    private static void stock(Product product) {
        product.remainMoney = round(Math.max(0, product.totalMoney - product.soldMoney));
        product.progress = product.totalMoney > 0 ? (int) (product.soldMoney * 100 / product.totalMoney) : 0;
        if (product.remainMoney == 0 && product.status == PUBLISHED) {
            product.status = EARNINGS;
        }
    }

    private double currentRate() {
        return data.products.stream().filter(p -> p.productType == CURRENT).mapToDouble(p -> p.annualRate).findFirst().orElse(0);
    }

    private Product product(String idOrCode) {
        return data.products.stream().filter(p -> String.valueOf(p.id).equals(idOrCode) || idOrCode.equals(p.code))
                .findFirst().orElseThrow(() -> fail(404, "产品不存在"));
    }

    private User find(String mobile) {
        return users.stream().filter(u -> u.mobile.equals(mobile)).findFirst().orElse(null);
    }

    private User registered(String mobile) {
        User user = find(mobile);
        if (user == null) {
            throw new IllegalArgumentException("no user registered with mobile " + mobile);
        }
        return user;
    }

    private User byId(int id) {
        return users.stream().filter(u -> u.id == id).findFirst().orElseThrow(() -> fail(404, "用户不存在"));
    }

    private String newSession(User user) {
        String session = UUID.randomUUID().toString().replace("-", "");
        sessions.put(session, user);
        return session;
    }

    private void sendCode(String mobile) {
        smsCodes.put(mobile, String.format("%04d", random.nextInt(10000)));
    }

    private void checkCode(String mobile, String code) {
        if (!code.equals(smsCodes.get(mobile))) {
            throw fail(400, "验证码错误");
        }
    }

    private String decrypt(String text) {
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, privateKey);
            return new String(cipher.doFinal(Base64.getMimeDecoder().decode(text)), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw fail(400, "数据解密失败");
        }
    }

    private static String mobile(String mobile) {
        if (!mobile.matches("1\\d{10}")) {
            throw fail(400, "手机号格式不正确");
        }
        return mobile;
    }

    private static String password(String password) {
        if (password.length() < 6 || password.length() > 12) {
            throw fail(400, "密码长度为6-12位字符");
        }
        return password;
    }

    private static double amount(String text) {
        try {
            double amount = new BigDecimal(text.trim()).setScale(2, RoundingMode.HALF_UP).doubleValue();
            if (amount <= 0) {
                throw fail(400, "金额必须大于0");
            }
            return amount;
        } catch (NumberFormatException e) {
            throw fail(400, "金额格式不正确");
        }
    }

    private static double round(double value) {
        return Math.round(value * 100) / 100.0;
    }

    private static String money(double value) {
        return String.format("%.2f", value);
    }

    private static String tail(String cardNo) {
        return cardNo.substring(cardNo.length() - 4);
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static long today() {
        return LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
    }

    // ------------------------------------------------------------------ the seed

    private Data load() throws IOException {
        String text = Files.readString(Path.of(DATA_FILE)).replace("${origin}", origin);
        JsonObject json = JsonParser.parseString(text).getAsJsonObject();
        JsonElement products = json.remove("products");
        Data seed = gson.fromJson(json, Data.class);
        seed.products = new ArrayList<>();
        for (JsonElement element : products.getAsJsonArray()) {
            seed.products.add(seedProduct(element.getAsJsonObject()));
        }
        return seed;
    }

    /** A product as the data file writes it (bid dates in days from today); a written remainMoney is kept with the written status. */
    private Product seedProduct(JsonObject item) {
        long today = today();
        long bidStart = today + item.remove("bidStartDays").getAsLong() * DAY;
        long bidEnd = today + item.remove("bidEndDays").getAsLong() * DAY;
        Product product = gson.fromJson(item, Product.class);
        product.bidStartDate = bidStart;
        product.publishTime = bidStart;
        product.bidEndDate = bidEnd;
        product.payInterestTime = bidEnd + product.startInterestDelay * DAY;
        product.repaymentTime = product.payInterestTime + product.cycle * DAY;
        if (!item.has("remainMoney")) {
            stock(product);
        }
        return product;
    }

    // ------------------------------------------------------------------ HTTP

    private void route(String method, String path, Handler handler) {
        routes.add(new Route(method, Pattern.compile(path), handler));
    }

    /** From now on the requests METHOD path (a pattern, as the routes have) get that status and JSON body instead. */
    public synchronized void answer(String method, String path, int status, String json) {
        routes.add(0, new Route(method, Pattern.compile(path),
                c -> new Reply(status, "application/json;charset=utf-8", json.getBytes(StandardCharsets.UTF_8))));
    }

    /** Moves the user's oldest {@code count} funds flows that many days back. */
    public synchronized void backdateFlows(String mobile, int count, int days) {
        for (Flow flow : registered(mobile).flows.subList(0, count)) {
            flow.createTime -= days * DAY;
        }
    }

    private void exchange(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            reply = dispatch(exchange);
        } catch (Failure failure) {
            Map<String, Object> error = new LinkedHashMap<>();
            error.put("code", failure.status);
            error.put("message", failure.getMessage());
            error.put("data", failure.data);
            reply = json(failure.status, error);
        } catch (Exception e) {
            reply = json(500, Map.of("code", 500, "message", "服务器错误：" + e));
        }
        requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + reply.status());
        exchange.getResponseHeaders().set("Content-Type", reply.type());
        exchange.sendResponseHeaders(reply.status(), reply.body().length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body());
        }
    }

    private Reply dispatch(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath().replaceAll("(.)/+$", "$1");
        for (Route route : routes) {
            Matcher matcher = route.path().matcher(path);
            if (route.method().equals(exchange.getRequestMethod()) && matcher.matches()) {
                Call call = new Call(matcher, exchange);
                synchronized (this) {
                    return route.handler().handle(call);
                }
            }
        }
        throw fail(404, "接口不存在");
    }

    private Reply ok(Object data) {
        return ok("成功", data);
    }

    private Reply ok(String message, Object data) {
        Map<String, Object> envelope = new LinkedHashMap<>();
        envelope.put("message", message);
        envelope.put("data", data);
        return json(200, envelope);
    }

    private Reply paged(Call c, List<?> list) {
        Map<String, Object> envelope = new LinkedHashMap<>();
        envelope.put("message", "成功");
        envelope.put("data", page(list, c.page()));
        envelope.put("pageParams", Map.of("totalPage", totalPage(list)));
        return json(200, envelope);
    }

    private static List<?> page(List<?> list, int page) {
        int from = Math.min((page - 1) * PAGE_SIZE, list.size());
        return list.subList(from, Math.min(from + PAGE_SIZE, list.size()));
    }

    private static int totalPage(List<?> list) {
        return (list.size() + PAGE_SIZE - 1) / PAGE_SIZE;
    }

    private Reply json(int status, Object body) {
        return new Reply(status, "application/json;charset=utf-8", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static Reply html(String html) {
        return new Reply(200, "text/html;charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static Failure fail(int status, String message) {
        return new Failure(status, message, null);
    }

    private interface Handler {
        Reply handle(Call call) throws Exception;
    }

    private record Route(String method, Pattern path, Handler handler) {
    }

    private record Reply(int status, String type, byte[] body) {
    }

    private static class Failure extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;
        final Object data;

        Failure(int status, String message, Object data) {
            super(message);
            this.status = status;
            this.data = data;
        }
    }

    /** One request: the path's groups, the query, the JSON body of strings and the session cookie. */
    private class Call {
        final Matcher path;
        final Map<String, String> query = new HashMap<>();
        final JsonObject body;
        final String session;

        Call(Matcher path, HttpExchange exchange) throws IOException {
            this.path = path;
            String raw = exchange.getRequestURI().getRawQuery();
            if (raw != null) {
                for (String pair : raw.split("&")) {
                    String[] kv = pair.split("=", 2);
                    query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                            kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
                }
            }
            String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            try {
                body = text.isBlank() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
            } catch (RuntimeException e) {
                throw fail(400, "请求格式不正确");
            }
            String found = null;
            for (String header : exchange.getRequestHeaders().getOrDefault("Cookie", List.of())) {
                for (String cookie : header.split(";")) {
                    String[] kv = cookie.trim().split("=", 2);
                    if (kv.length == 2 && kv[0].equals("SESSION") && found == null) {
                        found = kv[1];
                    }
                }
            }
            session = found;
        }

        int id(int group) {
            return Integer.parseInt(path.group(group));
        }

        String query(String name) {
            return query.get(name);
        }

        int page() {
            String page = query.get("page");
            return page == null || page.isEmpty() ? 1 : Math.max(1, Integer.parseInt(page));
        }

        String state() {
            String state = query.get("state");
            return state == null || state.isEmpty() ? "all" : state;
        }

        String param(String name) {
            JsonElement value = body.get(name);
            return value == null || value.isJsonNull() ? null : value.getAsString();
        }

        String required(String name) {
            String value = param(name);
            if (value == null || value.isEmpty()) {
                throw fail(400, "缺少参数：" + name);
            }
            return value;
        }

        /** The session's user; 401 without a valid session. */
        User user() {
            User user = session == null ? null : sessions.get(session);
            if (user == null) {
                throw fail(401, "登录已失效，请重新登录");
            }
            return user;
        }

        /** The session's user, who must be the user the path names. */
        User owner(int group) {
            User user = user();
            if (user.id != id(group)) {
                throw fail(403, "无权访问");
            }
            return user;
        }

        /** The session's user, who must be the user the body's id names. */
        User self() {
            User user = user();
            if (!String.valueOf(user.id).equals(required("id"))) {
                throw fail(403, "无权访问");
            }
            return user;
        }
    }

    // ------------------------------------------------------------------ state

    /** What the data file seeds. */
    private static class Data {
        Map<String, String> version;
        double registerHongbao;
        List<Level> levels;
        List<Bank> banks;
        List<Region> provinces;
        List<Region> cities;
        List<Product> products;
        JsonObject homeTips;
        JsonObject imgBanner;
    }

    private static class Level {
        String name;
        String description;
        double minInvest;
    }

    /** A province or city (BankProvince); cities carry their province's id. */
    private static class Region {
        int id;
        String name;
        Integer provinceId;
    }

    /** Written as orm.Bank. */
    private static class Bank {
        String name;
        String icon;
        String iconMin;
        String mobile;
        String sinaBankCode;
        Region province;
        Region city;
    }

    /** Written as orm.CardInfo: the bank with the reserved mobile and the branch's province and city. */
    private static class Card {
        final Bank bank = new Bank();
        final String bankCardNo;

        Card(Bank of, String bankCardNo, String mobile, Region province, Region city) {
            bank.name = of.name;
            bank.icon = of.icon;
            bank.iconMin = of.iconMin;
            bank.sinaBankCode = of.sinaBankCode;
            bank.mobile = mobile;
            bank.province = province;
            bank.city = city;
            this.bankCardNo = bankCardNo;
        }

        boolean sameAs(Card other) {
            return bankCardNo.equals(other.bankCardNo) && bank.sinaBankCode.equals(other.bank.sinaBankCode)
                    && bank.mobile.equals(other.bank.mobile) && bank.city == other.bank.city;
        }
    }

    /** Written as orm.Product; times in epoch seconds. */
    private static class Product {
        int id;
        String code;
        String name;
        String intro;
        int productType;
        int targetType;
        int recommend;
        double annualRate;
        int cycle;
        double buyPrice;
        String warehouse;
        double totalMoney;
        double soldMoney;
        double remainMoney;
        int progress;
        double investLowLimit;
        double investStep;
        double investUpLimit;
        int status;
        boolean canHongbao;
        long startInterestDelay;
        long bidStartDate;
        long publishTime;
        long bidEndDate;
        long payInterestTime;
        long repaymentTime;
    }

    private static class User {
        int id;
        String mobile;
        String loginPassword;
        String realName;
        String idCard;
        String gesturePassword;
        boolean payPasswordSet;
        boolean payPasswordPending;
        Card card;
        Card pendingCard;
        Address address;
        double hongbao;
        List<Map<String, Object>> roles;
        double currentAmount;
        double currentInterestTotal;
        double currentInterestYesterday;
        double currentInterestPadding;
        final List<Flow> flows = new ArrayList<>();
        final List<Order> orders = new ArrayList<>();
        final List<Interest> interests = new ArrayList<>();

        boolean realName() {
            return realName != null;
        }
    }

    /** Written as orm.InvestDto; status 0 待确认, 1 已确认. */
    private static class Order {
        int id;
        Product product;
        long investTime;
        double investMoney;
        double investRevenue;
        double estimateRevenue;
        int status;
        double annualRate;
        long repaymentTime;
        double hongbaoAmount;
        double hongbaoInterest;
        int startInterestDelay;
        transient boolean failed;
        transient Flow flow;
    }

    /** Written as orm.FundsFlow; createTime in epoch seconds. */
    private static class Flow {
        int id;
        int serviceType;
        double transAmt;
        double feeAmt;
        int status;
        long createTime;
    }

    /** One day's interest of the current holding: {time (s), profit}. */
    private record Interest(long time, double profit) {
    }

    /** A delivery address. */
    private static class Address {
        int id;
        int customerId;
        String consigneeName;
        String phone;
        String regionId;
        String address;
    }
}
