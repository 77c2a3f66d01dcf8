/*
 * Top-up screen. On each resume it fetches the logged-in user's bank card, stores it on the cached
 * user, and shows the formatted card number and bank icon. The amount field is normalised while
 * typing, and the button is enabled while the field is non-empty. Submitting disables the button
 * and sends the amount; a reply carrying data opens WebViewActivity with its "web" content and
 * closes this screen.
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

import com.connection.orm.HttpResult;
import com.connection.subscribers.ProgressSubscriber;
import com.lanrevik.bail.BaseActivity;
import com.lanrevik.bail.BaseSubscriberOnNextListener;
import com.lanrevik.bail.R;
import com.lanrevik.bail.SwimmingpoolAppApplication;
import com.lanrevik.bail.activity.main.MainActivity;
import com.lanrevik.bail.activity.main.WebViewActivity;
import com.lanrevik.bail.orm.CardInfo;
import com.lanrevik.bail.utils.MassageUtils;
import com.lanrevik.bail.utils.StringHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 充值 activity
 */

public class RechargeActivity extends BaseActivity {


    EditText et_money;
    ImageView img_bank;
    TextView tv_bankNo;
    Button bt_sure;

    BaseSubscriberOnNextListener depositSubscriber;//充值订阅
    BaseSubscriberOnNextListener getCardInfoSubscriber;//获取银行卡信息

    public RechargeActivity() {
        activity_LayoutId = R.layout.activity_recharge;
        activity_name = this.getClass().getName();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cancelFullProgressView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A user who is not logged in is sent to MainActivity tab 0 instead of loading the card;
        // otherwise the card is reloaded on every resume.
        if (!SwimmingpoolAppApplication.isLogin()) MainActivity.tab(0);
        else getCardInfo();

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Releases the background that initView set on ll_bank_bg.
        recycleImageBackground(R.id.ll_bank_bg);

    }

    @Override
    protected void initView() {
        super.initView();
        setTitleText("充值");

        et_money = (EditText) findViewById(R.id.et_money);
        img_bank = (ImageView) findViewById(R.id.img_bank);
        bt_sure = (Button) findViewById(R.id.bt_sure);
        tv_bankNo = (TextView) findViewById(R.id.tv_bankNo);


        setBackgroundImage(R.id.ll_bank_bg, 881.0F, 375.0F, R.dimen.activity_horizontal_large_margin, R.drawable.bg_cash);//银行卡背景图

        bt_sure.setEnabled(false);


        /**
         * 充值
         */
        bt_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabled on submit; in this file it is enabled again only by afterTextChanged
                // when the amount text changes.
                bt_sure.setEnabled(false);

                sendRechargeRequest(et_money.getText().toString());

            }
        });

        et_money.addTextChangedListener(new EditTextChanged());

        /**
         * 初始化 订阅
         */
        initSubscribers();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Relies on setCardInfo having stored the card first; reads the card number and bank icon
        // from the cached user.
        tv_bankNo.setText(StringHelper.formatTextBankNumber(SwimmingpoolAppApplication.getUsers().getCardInfo().getBankCardNo()));
        SwimmingpoolAppApplication.displayImage(SwimmingpoolAppApplication.getUsers().getCardInfo().getBank().getIcon(), img_bank, SwimmingpoolAppApplication.options);
    }

    /**
     * 认证银行卡
     */
    public void certificateBankClick(View view) {
        startActivity(new Intent(this, CertificationBankActivity.class));
    }

    /**
     * 初始化 订阅
     */
    private void initSubscribers() {
        getCardInfoSubscriber = new BaseSubscriberOnNextListener<HttpResult>() {
            @Override
            public void onNext(HttpResult result) throws JSONException {
                setCardInfo((JSONObject) result.getData());
            }
        };

        depositSubscriber = new BaseSubscriberOnNextListener<HttpResult>() {
            @Override
            public void onNext(HttpResult result) throws JSONException {
                setDepositData((JSONObject) result.getData());
            }
        };
    }

    /**
     * 获取银行卡信息
     */
    private void getCardInfo() {
        coreApi.getCustomerApi().getCardInfo(new ProgressSubscriber<>(getCardInfoSubscriber, this), SwimmingpoolAppApplication.getUsers().getId());
    }

    /**
     * 发送充值请求
     */
    private void sendRechargeRequest(String depositAmount) {
        // The amount is sent as typed text, already limited by EditTextChanged to two decimal
        // places.
        coreApi.getCustomerApi().deposit(new ProgressSubscriber<>(depositSubscriber, this), SwimmingpoolAppApplication.getUsers().getId(), depositAmount);
    }

    /**
     * 设置银行卡信息
     */
    private void setCardInfo(JSONObject json) throws JSONException {
        // Null data leaves the displayed card unchanged.
        if (json != null) {
            SwimmingpoolAppApplication.getUsers().setCardInfo(CardInfo.objectFromData(json.toString()));
            this.initData();
        }
    }

    /**
     * 设置充值结果
     */
    private void setDepositData(JSONObject json) {
        if (json != null) {
            // Opens the returned web content under the title 充值 and finishes this screen, so back
            // does not return to the filled form.
            startActivity(new Intent(this, WebViewActivity.class).putExtra("title", "充值").putExtra("WEB_CONTENT", json.optString("web")));
            finish();
        }
    }

    class EditTextChanged implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence cs, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence cs, int start, int before, int count) {
            // Keeps at most two digits after the point. "12.345" has 6 characters with the point
            // at index 2, so 6 − 1 − 2 = 3 > 2 and the text becomes subSequence(0, 5) = "12.34".
            // setText fires this watcher again with the trimmed text.
            if (cs.toString().contains(".")) {
                if (cs.length() - 1 - cs.toString().indexOf(".") > 2) {
                    cs = cs.toString().subSequence(0, cs.toString().indexOf(".") + 3);
                    et_money.setText(cs);
                    et_money.setSelection(cs.length());
                }
            }
            // A lone "." becomes "0." with the cursor placed after the point.
            if (cs.toString().trim().equals(".")) {
                cs = "0" + cs;
                et_money.setText(cs);
                et_money.setSelection(2);
            }

            // A leading zero may only be followed by a point: "05" becomes "0", while "0.5" is
            // kept.
            if (cs.toString().startsWith("0") && cs.toString().trim().length() > 1) {
                if (!cs.toString().substring(1, 2).equals(".")) {
                    et_money.setText(cs.subSequence(0, 1));
                    et_money.setSelection(1);
                    return;
                }
            }


        }

        @Override
        public void afterTextChanged(Editable et) {
            // Enabled for any non-empty text, including "0" or "0.".
            if (!MassageUtils.isEmpty(et_money.getText().toString())) {
                bt_sure.setEnabled(true);
            } else {
                bt_sure.setEnabled(false);
            }
        }
    }

}
