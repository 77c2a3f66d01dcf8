package com.lanrevik.bail;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lanrevik.bail.activity.main.MainActivity;
import com.lanrevik.bail.orm.CustomerInfo;
import com.lanrevik.bail.utils.MassageUtils;
import com.lanrevik.bail.utils.RSAEncryption;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import backend.LenderBackend;
import host.Device;

/**
 * The phone with the app freshly installed, pointed at a fresh stand-in backend; and the steps of a
 * user's account that other screens start from, done at the stand-in as the app's screens do them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected LenderBackend backend;

    @Before
    public void startBackend() throws ReflectiveOperationException {
        backend = LenderBackend.start();
        // The app reads the backend origin from this property, so it has to be set before any
        // screen starts. A test may point it elsewhere after this.
        System.setProperty("bail.backend", backend.origin());
        // the app's static state lives as long as the JVM: start each test as a new process would
        Global.RegisterStep = Global.LoginStep = Global.WakeUpStep = -1;
        Global.setGesturePasswordCount(5);
        Global.RegisterDateStamp = Global.ForgetPasswordDateStamp = Global.AddBankCardDateStamp = 0;
        SwimmingpoolAppApplication.setUsers(null);
        // MainActivity keeps the shown screen and the tab index in static fields. They are reset
        // by reflection so no tab or screen carries over from an earlier test. The cast to Object
        // keeps the conditional from unboxing null.
        for (String name : new String[]{"shownActivity", "tabIndex"}) {
            Field field = MainActivity.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, name.equals("tabIndex") ? (Object) 0 : null);
        }
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** Starts the app from its launcher icon, the guide already seen, and returns the main screen it opens. */
    protected MainActivity startApp() {
        // With the guide flag already saved, the launch goes straight to the main screen rather
        // than the guide.
        MassageUtils.saveToSP(RuntimeEnvironment.getApplication(), "guide", "guidevalue", "1");
        Device.launch();
        // Five seconds lets any delayed start-up work run before the next started screen is taken.
        Device.elapse(Duration.ofSeconds(5));
        return (MainActivity) Device.next();
    }

    /** Registers a user at the stand-in as RegisterActivity does, and keeps it as this phone's user. */
    protected CustomerInfo register(String mobile, String password) {
        // The SMS request has to come first, or the backend has no code for smsCode to return.
        call("POST", "/user/register/sms", null, "mobile", mobile);
        call("POST", "/user/register/quick", null, "mobile", mobile,
                "loginPassword", RSAEncryption.encrypt(password), "mobileVerify", backend.smsCode(mobile));
        // Logging in after registering gives the returned user a session for later calls.
        return login(mobile, password);
    }

    /** Logs in at the stand-in as LoginActivity does, and keeps the user on this phone. */
    protected CustomerInfo login(String mobile, String password) {
        JsonObject data = call("POST", "/user/login", null, "mobile", mobile,
                "loginPassword", RSAEncryption.encrypt(password)).getAsJsonObject("data");
        CustomerInfo user = CustomerInfo.objectFromData(data.toString());
        SwimmingpoolAppApplication.setUsers(user);
        return user;
    }

    /** Certifies the user's real name, binds an ICBC card and has the custodian set the pay password. */
    protected CustomerInfo certifyBindAndSetPayPassword(CustomerInfo user) {
        String session = user.getSession();
        call("POST", "/user/verification/realname", session, "id", "" + user.getId(),
                "realName", RSAEncryption.encrypt("张三"), "idCard", RSAEncryption.encrypt("110101199001011234"));
        String[] card = {"bankCode", "ICBC", "bankAccountNo", "6222020200112233445", "mobile", user.getMobile(),
                "province", "北京市", "city", "北京市"};
        call("POST", "/user/" + user.getId() + "/card/", session, card);
        // The second card call repeats every field and adds the SMS code that the first call
        // caused to be sent.
        String[] confirm = java.util.Arrays.copyOf(card, card.length + 2);
        confirm[card.length] = "validCode";
        confirm[card.length + 1] = backend.smsCode(user.getMobile());
        call("POST", "/user/" + user.getId() + "/card/", session, confirm);
        call("POST", "/sina/" + user.getId() + "/password", session);
        // The pay password is confirmed at the backend; the refresh then picks up the changed
        // state.
        backend.confirmPayPassword(user.getMobile());
        return refresh(user);
    }

    /** Deposits through the custodian and confirms it there. */
    protected CustomerInfo deposit(CustomerInfo user, String amount) {
        call("POST", "/user/" + user.getId() + "/deposit", user.getSession(), "depositAmount", amount);
        backend.confirmDeposits(user.getMobile());
        return refresh(user);
    }

    /** The user as the stand-in has it now, kept on this phone. */
    protected CustomerInfo refresh(CustomerInfo user) {
        JsonObject data = call("GET", "/user/" + user.getId(), user.getSession()).getAsJsonObject("data");
        CustomerInfo fresh = CustomerInfo.objectFromData(data.toString());
        SwimmingpoolAppApplication.setUsers(fresh);
        return fresh;
    }

    /** One request to the stand-in as the app sends it (body: key, value, ...); the envelope, or an error. */
    protected JsonObject call(String method, String path, String session, String... body) {
        try {
            HttpURLConnection http = (HttpURLConnection) new URL(backend.origin() + path).openConnection();
            http.setRequestMethod(method);
            http.setRequestProperty("Content-Type", "application/json;charset=utf-8");
            if (session != null) {
                http.setRequestProperty("Cookie", "SESSION=" + session);
            }
            // A GET sends no body, so any body pairs given with it are ignored.
            if (!method.equals("GET")) {
                JsonObject json = new JsonObject();
                // The body is read as key, value pairs, so an odd count throws on the last key.
                for (int i = 0; i < body.length; i += 2) {
                    json.addProperty(body[i], body[i + 1]);
                }
                http.setDoOutput(true);
                try (OutputStream out = http.getOutputStream()) {
                    out.write(json.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            // Any status but 200 fails the test, naming the method, path and code. IO errors fail
            // it too, so callers handle no checked exceptions.
            if (http.getResponseCode() != 200) {
                throw new AssertionError(method + " " + path + ": " + http.getResponseCode());
            }
            try (InputStream in = http.getInputStream()) {
                return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            }
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }
}
