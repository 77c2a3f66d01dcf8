/*
 * Tests API calls end to end. Each test starts the app, prepares a user through AppTest's helper
 * requests, then calls a coreApi method with a ProgressSubscriber and checks the JSON data it
 * delivers. answer() and data() share the result field, so each answer must be read with data()
 * before the next answer() replaces it.
 */
package com.connection.api;

import com.connection.orm.HttpResult;
import com.connection.subscribers.ProgressSubscriber;
import com.lanrevik.bail.AppTest;
import com.lanrevik.bail.BaseActivity;
import com.lanrevik.bail.BaseSubscriberOnNextListener;
import com.lanrevik.bail.orm.CustomerInfo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import host.Device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The public Api calls that no screen uses yet, called as the screens call the others. */
public class ApiTest extends AppTest {
    private BaseActivity screen;
    /**
     * The last HttpResult given to onNext; null until an answer arrives.
     */
    private HttpResult result;

    @Before
    public void openApp() {
        screen = startApp();
    }

    private ProgressSubscriber answer() {
        // Reset so that a value left from an earlier call can never satisfy the next check.
        result = null;
        return new ProgressSubscriber(new BaseSubscriberOnNextListener<HttpResult>() {
            @Override
            public void onNext(HttpResult httpResult) {
                result = httpResult;
            }
        }, screen, false);
    }

    private JSONObject data() {
        // Device.settle() runs before result is read; if no answer has reached onNext by then,
        // result is null and this throws.
        Device.settle();
        return (JSONObject) result.getData();
    }

    /** The address book keeps what was set and updated; a province lists its cities. */
    @Test
    public void addressBook() {
        CustomerInfo user = register("13800000011", "abc123");
        ConfigApi config = screen.coreApi.getConfigApi();
        config.setAddress(answer(), user.getId(), "李四", "13900000000", "101", "人民路1号");
        // The id of the created entry is needed to address that entry in updateAddress.
        int id = data().optInt("id");
        config.getAddress(answer(), user.getId());
        assertEquals("人民路1号", data().optString("address"));
        config.updateAddress(answer(), user.getId(), id, "李四", "13900000000", "101", "解放路2号");
        // Waits for the update's answer before the next answer() resets result; the returned data
        // itself is not checked.
        data();
        config.getAddress(answer(), user.getId());
        JSONObject address = data();
        assertEquals("解放路2号", address.optString("address"));
        assertEquals("101", address.optString("regionId"));

        // Asks for the cities of province 1; the loop below requires every entry to carry that
        // province id.
        config.getAddressRegion(answer(), "city", 1);
        Device.settle();
        JSONArray cities = (JSONArray) result.getData();
        assertTrue(cities.length() > 0);
        for (int i = 0; i < cities.length(); i++) {
            assertEquals(1, cities.optJSONObject(i).optInt("provinceId"));
        }
    }

    /** Current invests and piggy-bank earnings follow the user's current holding. */
    @Test
    public void currentHolding() {
        // Chains registration, real-name and card setup with a pay password, and a 5000 deposit,
        // so the user can afford the 1000 order.
        CustomerInfo user = deposit(certifyBindAndSetPayPassword(register("13800000012", "abc123")), "5000");
        call("POST", "/restproduct/order", user.getSession(), "id", "5", "amount", "1000", "kind", "current", "useRedEnvelope", "false");
        backend.confirmOrders(user.getMobile());
        CustomerApi customer = screen.coreApi.getCustomerApi();
        customer.getCurrentInvest(answer(), user.getId(), 1);
        Device.settle();
        JSONArray invests = (JSONArray) result.getData();
        assertEquals(1, invests.length());
        // Doubles are compared with a 0.001 tolerance.
        assertEquals(1000, invests.optJSONObject(0).optDouble("investMoney"), 0.001);
        customer.getPiggyBankEarnings(answer(), user.getId());
        assertEquals(1000, data().optDouble("currentAmount"), 0.001);
    }

    /** The home products are the recommended ones of the stand-in's catalogue. */
    @Test
    public void homeProducts() {
        screen.coreApi.getHomeApi().getHomeProducts(answer());
        // Only checks that the list is non-empty and that its first entry has a name.
        JSONArray products = data().optJSONArray("productList");
        assertTrue(products.length() > 0);
        assertTrue(products.optJSONObject(0).has("name"));
    }
}
