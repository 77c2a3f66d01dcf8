/*
 * Second step of adding a bank card: shows the details gathered in the first step and binds the
 * card once the user types a verification code. Both buttons call the same bandCard endpoint with
 * the user id, bank code, card number, mobile, province and city; the verify button calls it
 * without a code, and the confirm button adds the typed code. A timestamp in Global spaces out
 * code requests across visits to this screen. After a successful bind, the user's bank details and
 * bound flag are updated and saved locally. The user is then sent on to set a pay password if none
 * exists.
 */
package com.lanrevik.bail.activity.financial;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.connection.orm.HttpResult;
import com.connection.subscribers.ProgressSubscriber;
import com.lanrevik.bail.BaseActivity;
import com.lanrevik.bail.BaseSubscriberOnNextListener;
import com.lanrevik.bail.Global;
import com.lanrevik.bail.R;
import com.lanrevik.bail.SwimmingpoolAppApplication;
import com.lanrevik.bail.orm.CardInfo;
import com.lanrevik.bail.orm.CustomerInfo;
import com.lanrevik.bail.utils.Constants;
import com.lanrevik.bail.utils.MassageUtils;
import com.lanrevik.bail.utils.Utils;

import org.json.JSONException;

/**
 * 添加银行卡第二步，输入验证码
 */
public class AddBankCardSuccessActivity extends BaseActivity {

    TextView tv_name, tv_No, tv_bank_no, tv_bank_province, tv_bank_city, tv_phone;
    EditText et_verif;
    Button bt_verif, bt_sure;
    ImageView img_bank;
    /**
     * Countdown tied to the verify button; initView creates it either already running or ready to
     * start on click.
     */
    TimeCount time;

    BaseSubscriberOnNextListener getSmsCodeSubscriber;
    BaseSubscriberOnNextListener bandCardSubscriber;

    CardInfo cardInfo;

    CustomerInfo user;

    public AddBankCardSuccessActivity() {
        activity_LayoutId = R.layout.activity_addbankcard_success;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cancelFullProgressView();
    }

    @Override
    protected void initView() {
        super.initView();
        setTitleText(getString(R.string.activity_add_bank_card_lbl_title));
        if (SwimmingpoolAppApplication.getUsers() != null) {
            user = SwimmingpoolAppApplication.getUsers();
        }
        // Card info filled in by AddBankCardActivity; initData and both requests read the bank,
        // province, city and mobile from it, so none of those may be null here.
        cardInfo = SwimmingpoolAppApplication.getUsers().getCardInfo();
        tv_name = (TextView) findViewById(R.id.tv_name);
        img_bank = (ImageView) findViewById(R.id.img_bank);
        tv_No = (TextView) findViewById(R.id.tv_No);
        tv_bank_no = (TextView) findViewById(R.id.tv_bankNo);
        tv_bank_province = (TextView) findViewById(R.id.tv_province);
        tv_bank_city = (TextView) findViewById(R.id.tv_city);
        tv_phone = (TextView) findViewById(R.id.tv_phone);
        et_verif = (EditText) findViewById(R.id.et_verif);
        bt_verif = (Button) findViewById(R.id.bt_verif);
        bt_sure = (Button) findViewById(R.id.bt_sure);
        et_verif.addTextChangedListener(new EditTextChanged());

        // Global.AddBankCardDateStamp outlives this activity, so reopening the screen resumes the
        // countdown. For example, if 20000 ms have passed since the last request, the timer gets
        // TimeCounterMillis minus 20000 ms and starts at once. Otherwise it is built with the full
        // period and waits for a click.
        if (System.currentTimeMillis() - Global.AddBankCardDateStamp < Constants.TimeCounterMillis) {
            time = new TimeCount(Constants.TimeCounterMillis - (System.currentTimeMillis() - Global.AddBankCardDateStamp), 1000, bt_verif);
            time.start();
        } else {
            time = new TimeCount(Constants.TimeCounterMillis, 1000, bt_verif);
        }
        bt_sure.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                sendBandCardRequest();
            }
        });
        bt_verif.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The stamp is recorded when a code is requested so that a later visit can work
                // out the time left.
                Global.AddBankCardDateStamp = System.currentTimeMillis();
                time.start();
                getSmsCode();
            }
        });
        // Confirm stays disabled until the code field has text; EditTextChanged turns it back on.
        bt_sure.setEnabled(false);
        initData();
        // The subscribers only need to exist by the first button click, which can only come after
        // initView returns.
        initSubscribers();
    }

    private void initData() {
        if (user != null) {
            tv_name.setText(SwimmingpoolAppApplication.getUsers().getCustomerProfile().getRealName());
            tv_No.setText(SwimmingpoolAppApplication.getUsers().getCustomerProfile().getIdCard());
        }
        SwimmingpoolAppApplication.displayImage(cardInfo
                .getBank().getIcon(), img_bank, SwimmingpoolAppApplication.options);
        tv_bank_no.setText(cardInfo
                .getBankCardNo());
        tv_bank_province.setText(cardInfo.getBank().getProvince().getName());
        tv_bank_city.setText(cardInfo.getBank().getCity().getName());
        tv_phone.setText(cardInfo.getBank().getMobile());

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown when the activity goes away.
        if (time != null) {
            time.cancel();
        }
    }

    private void initSubscribers() {
        getSmsCodeSubscriber = new BaseSubscriberOnNextListener<HttpResult>() {
            @Override
            public void onNext(HttpResult result) throws JSONException {
                setSmsCodeData(result.getMessage());
            }
        };
        bandCardSubscriber = new BaseSubscriberOnNextListener<HttpResult>() {
            @Override
            public void onNext(HttpResult result) throws JSONException {
                setBandCardData(result.getMessage());
            }
        };
    }

    /**
     * Same call as sendBandCardRequest without the verification code; the server's reply message
     * is only shown as a toast.
     */
    private void getSmsCode() {
        coreApi
                .getCustomerApi()
                .bandCard(
                        new ProgressSubscriber<>(getSmsCodeSubscriber, this),
                        SwimmingpoolAppApplication.getUsers().getId(),
                        cardInfo.getBank().getSinaBankCode(),
                        cardInfo.getBankCardNo(),
                        cardInfo.getBank().getMobile(),
                        cardInfo.getBank().getProvince()
                                .getName(),
                        cardInfo.getBank().getCity()
                                .getName());
    }

    private void sendBandCardRequest() {
        coreApi
                .getCustomerApi()
                .bandCard(
                        new ProgressSubscriber<>(bandCardSubscriber, this),
                        SwimmingpoolAppApplication.getUsers().getId(),
                        cardInfo.getBank().getSinaBankCode(),
                        cardInfo.getBankCardNo(),
                        cardInfo.getBank().getMobile(),
                        cardInfo.getBank().getProvince()
                                .getName(),
                        cardInfo.getBank().getCity()
                                .getName(),
                        et_verif.getText().toString());
    }

    private void setSmsCodeData(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    private void setBandCardData(String message) {
        Toast.makeText(this, message,
                Toast.LENGTH_SHORT).show();
        // Copies the bank name, card number and icon used for the request onto the current user.
        // It then marks the card bound, which makes AddBankCardActivity finish on resume, and
        // saves the user under the CustomerInfo class name.
        CustomerInfo user = SwimmingpoolAppApplication.getUsers();
        user.getCardInfo().getBank()
                .setName(cardInfo.getBank().getName());
        user.getCardInfo().setBankCardNo(cardInfo.getBankCardNo());
        user.getCardInfo()
                .getBank()
                .setIcon(cardInfo.getBank().getIcon());
        SwimmingpoolAppApplication.getUsers().getStatus()
                .setBindCardState(true);
        SwimmingpoolAppApplication.setUsers(user);
        Utils.saveDataToLocate(this,
                CustomerInfo.class.getSimpleName(), user);
        // The pay-password screen opens next only when no pay password is set yet; either way this
        // step closes.
        if (user.getCardInfo() != null && !user.getStatus().getPayPasswordState()){
            startActivity(new Intent(this, SetPayPasswordActivity.class));
        }
        finish();
    }

    public void certificateBankClick(View v) {
        startActivity(new Intent(this, CertificationBankActivity.class));
    }

    class EditTextChanged implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (!MassageUtils.isEmpty(et_verif.getText().toString())) {
                bt_sure.setEnabled(true);
            } else {
                bt_sure.setEnabled(false);
            }
        }
    }
}
