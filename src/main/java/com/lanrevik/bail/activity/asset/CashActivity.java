/*
 * Handles a cash withdrawal. The available amount arrives as the "SinaAvailable" intent extra, and
 * the bound bank card is fetched on every resume. A TextWatcher normalises the typed amount to at
 * most two decimals, caps it at the available amount and shows the amount minus 2 as the net. On
 * confirm the amount is checked again. Then either a prompt to set a pay password is shown or the
 * withdrawal request is sent. A successful reply opens a web view with the returned content and
 * closes this screen.
 */
package com.lanrevik.bail.activity.asset;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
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
import com.lanrevik.bail.R;
import com.lanrevik.bail.SwimmingpoolAppApplication;
import com.lanrevik.bail.activity.center.LoginActivity;
import com.lanrevik.bail.activity.financial.SetPayPasswordActivity;
import com.lanrevik.bail.activity.main.MainActivity;
import com.lanrevik.bail.activity.main.WebViewActivity;
import com.lanrevik.bail.orm.CardInfo;
import com.lanrevik.bail.orm.CustomerInfo;
import com.lanrevik.bail.utils.MassageUtils;
import com.lanrevik.bail.utils.StringHelper;
import com.lanrevik.bail.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class CashActivity extends BaseActivity {
    ImageView img_bank;
    TextView tv_bankNo, tv_cancash, tv_realmoney;
    Button bt_sure;
    EditText et_money;
    /**
     * Read once in initView from the intent extra, defaulting to 0.00; it bounds both typing and
     * confirmation.
     */
    Double SinaAvailable;
    /**
     * The amount parsed at confirm time, later passed on as REDEEM_AMOUNT.
     */
    double putmoney = 0.00;
    Dialog dialog;
    BaseSubscriberOnNextListener getCardInfoSubscriber, withdrawSubscriber;

    public CashActivity() {
        activity_LayoutId = R.layout.activity_cash;
        activity_name = getClass().getName();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cancelFullProgressView();
    }

    @Override
    protected void initView() {
        super.initView();
        setTitleText("提现");
        img_bank = (ImageView) findViewById(R.id.img_bank);
        tv_bankNo = (TextView) findViewById(R.id.tv_bankNo);
        tv_cancash = (TextView) findViewById(R.id.tv_cancash);
        et_money = (EditText) findViewById(R.id.et_money);
        tv_realmoney = (TextView) findViewById(R.id.tv_realmoney);
        bt_sure = (Button) findViewById(R.id.bt_sure);
        setBackgroundImage(R.id.ll_bank_bg, 881, 375, R.dimen.activity_horizontal_large_margin, R.drawable.bg_cash);
        tv_cancash.setText(StringHelper.formatText(getIntent().getDoubleExtra("SinaAvailable", 0.00)));
        SinaAvailable = getIntent().getDoubleExtra("SinaAvailable", 0.00);
        // Starts disabled; afterTextChanged enables it once the field holds text.
        bt_sure.setEnabled(false);
        bt_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is disabled while a tap is handled; each rejecting branch re-enables
                // it, and showDialog or setWithdrawData re-enable it later.
                bt_sure.setEnabled(false);
                putmoney = Double.parseDouble(et_money.getText().toString().trim());
                // Amounts over the balance are refused first, then amounts of 2 or less; with 100
                // available, 150 and 2 are both refused while 2.5 proceeds.
                if (putmoney > SinaAvailable) {
                    Toast.makeText(CashActivity.this, "你提现金额大于账户余额", Toast.LENGTH_LONG).show();
                    bt_sure.setEnabled(true);
                } else if (et_money.getText() != null && et_money.getText().length() != 0) {
                    if (Double.valueOf(et_money.getText().toString()) <= 2 || "".equals(et_money.getText().toString().trim()) || Utils.isEmpty(et_money.getText().toString())) {
                        Toast.makeText(CashActivity.this, "提现金额大于2元", Toast.LENGTH_LONG).show();
                        bt_sure.setEnabled(true);
                    } else {
                        showDialog();
                    }
                } else {
                    Toast.makeText(CashActivity.this, "提现金额大于2元", Toast.LENGTH_LONG).show();
                    bt_sure.setEnabled(true);
                }
            }
        });
        et_money.addTextChangedListener(new EditTextChanged());
        initSubscribers();
    }

    private void initData() {
        // Relies on card info stored by setCardInfo, so it runs only after getCardInfo's reply.
        tv_bankNo.setText(StringHelper.formatTextBankNumber(SwimmingpoolAppApplication.getUsers().getCardInfo().getBankCardNo()));
        SwimmingpoolAppApplication.displayImage(SwimmingpoolAppApplication.getUsers().getCardInfo().getBank().getIcon(), img_bank, SwimmingpoolAppApplication.options);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Card info is fetched on every resume; a logged-out user is sent to main tab 0.
        if (!SwimmingpoolAppApplication.isLogin()) MainActivity.tab(0);
        else getCardInfo();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Releases the background image set on ll_bank_bg in initView.
        recycleImageBackground(R.id.ll_bank_bg);
    }

    class EditTextChanged implements TextWatcher {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s.toString().contains(".")) {
                // Keeps at most two decimals: for "12.345" the dot is at index 2 and 6 - 1 - 2 = 3
                // > 2, so the text becomes "12.34" with the cursor at the end.
                if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                    s = s.toString().subSequence(0, s.toString().indexOf(".") + 3);
                    et_money.setText(s);
                    et_money.setSelection(s.length());
                }
            }
            // A lone "." becomes "0." with the cursor after the dot.
            if (s.toString().trim().equals(".")) {
                s = "0" + s;
                et_money.setText(s);
                et_money.setSelection(2);
            }
            // A leading zero not followed by a dot is cut back to "0", e.g. "05" becomes "0";
            // setText re-runs this watcher, and each rule leaves its own result unchanged.
            if (s.toString().startsWith("0") && s.toString().trim().length() > 1) {
                if (!s.toString().substring(1, 2).equals(".")) {
                    et_money.setText(s.subSequence(0, 1));
                    et_money.setSelection(1);
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Non-empty text enables the button; amounts above 2 show the net after 2 is taken
            // off, e.g. 10 shows 8.00, and anything else shows 0.00.
            if (!MassageUtils.isEmpty(et_money.getText().toString())) {
                bt_sure.setEnabled(true);
                if (et_money.getText().length() != 0) {
                    if (!(Double.valueOf(et_money.getText().toString()) <= 2) && !"".equals(et_money.getText().toString().trim()) && !Utils.isEmpty(et_money.getText().toString())) {
                        double touzhi = Double.valueOf(et_money.getText().toString());
                        tv_realmoney.setText(StringHelper.formatText(touzhi - 2));
                    } else {
                        tv_realmoney.setText(StringHelper.formatText(0.00));
                    }
                } else {
                    tv_realmoney.setText(StringHelper.formatText(0.00));
                }
                // An amount over the balance is replaced by the balance's Double string, e.g.
                // "50.0", and the cursor is moved to the end of it.
                if (Double.parseDouble(et_money.getText().toString()) > SinaAvailable) {
                    et_money.setText(SinaAvailable + "");
                    CharSequence text = et_money.getText();
                    if (text instanceof Spannable) {
                        Spannable spanText = (Spannable) text;
                        Selection.setSelection(spanText, text.length());
                    }
                }
            } else {
                tv_realmoney.setText(StringHelper.formatText(0.00));
                bt_sure.setEnabled(false);
            }
        }
    }

    /*提现确认Dialog*/
    private void showDialog() {
        // The dialog is only shown when no pay password is set; otherwise the request is sent
        // directly.
        dialog = new Dialog(this, R.style.dialog);
        dialog.setCancelable(true);
        CustomerInfo users = SwimmingpoolAppApplication.getUsers();
        // With no stored user, the login screen is opened instead.
        if (users == null) {
            startActivity(new Intent(this, LoginActivity.class));
            return;
        }
        if (!users.getStatus().getPayPasswordState()) {
            dialog.setContentView(R.layout.dialog_txt_two_btn);
            Button bt_cancel = (Button) dialog.findViewById(R.id.bt_cancel);
            Button bt_sure = (Button) dialog.findViewById(R.id.bt_sure);
            TextView tv_title = (TextView) dialog.findViewById(R.id.tv_title);
            tv_title.setText("您还未设置交易密码，请设置交易密码后采购");
            bt_sure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(CashActivity.this, SetPayPasswordActivity.class));
                    dialog.dismiss();
                }
            });
            bt_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
            // Re-enables the activity's button; the local bt_sure above refers to the dialog's own
            // button.
            CashActivity.this.bt_sure.setEnabled(true);
        } else {
            // The balance is checked again just before sending.
            putmoney = Double.parseDouble(et_money.getText().toString());
            if (putmoney > SinaAvailable) {
                Toast toast = Toast.makeText(this, "你提现金额大于账户余额", Toast.LENGTH_LONG);
                toast.show();
            } else {
                sendWithdrawRequest(et_money.getText().toString());
            }
        }
    }

    /*发送提现请求*/
    private void sendWithdrawRequest(String money) {
        // The amount is sent as the typed string, not the parsed double.
        coreApi.getCustomerApi().withdraw(new ProgressSubscriber(this.withdrawSubscriber, this), SwimmingpoolAppApplication.getUsers().getId(), money);
    }

    /*数据初始化-订阅者
    * */
    private void initSubscribers() {
        getCardInfoSubscriber = new BaseSubscriberOnNextListener<HttpResult>() {
            @Override
            public void onNext(HttpResult httpResult) throws JSONException {
                setCardInfo((JSONObject) httpResult.getData());
            }
        };
        withdrawSubscriber = new BaseSubscriberOnNextListener<HttpResult>() {
            @Override
            public void onNext(HttpResult httpResult) throws JSONException {
                setWithdrawData((JSONObject) httpResult.getData());
            }
        };
    }

    /*获取银行卡信息
    * */
    private void getCardInfo() {
        // The reply is handled by getCardInfoSubscriber, which stores the card and fills the bank
        // views.
        coreApi.getCustomerApi().getCardInfo(new ProgressSubscriber(getCardInfoSubscriber, this), SwimmingpoolAppApplication.getUsers().getId());
    }

    /*
    * 设置银行卡信息
    * */
    private void setCardInfo(JSONObject data) throws JSONException {
        if (data != null) {
            SwimmingpoolAppApplication.getUsers().setCardInfo(CardInfo.objectFromData(data.toString()));
            initData();
        }
    }

    /*
    * 设置提现请求返回信息
    * */
    private void setWithdrawData(JSONObject data) {
        // The button is re-enabled on any reply; a non-null reply opens WebViewActivity with the
        // title, putmoney and the reply's "web" field, then closes this screen.
        bt_sure.setEnabled(true);
        if (data != null) {
            startActivity(new Intent(this, WebViewActivity.class).putExtra("title", "提现").putExtra("REDEEM_AMOUNT", putmoney).putExtra("WEB_CONTENT", data.optString("web")));
            finish();
            showFullProgressView();
        }
    }
}
