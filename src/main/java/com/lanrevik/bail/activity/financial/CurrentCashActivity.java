/*
 * Lets the user sell back part of a current holding. Each resume fetches the holding amount and
 * pending income into investAmount and investIncome and shows them. A text watcher keeps the
 * amount field to at most two decimals and no leading zeros, parses it into cash_money, caps it at
 * investAmount, and shows cash plus income as the expected total. The sell button checks login and
 * the amount. showDialog then sends the user to real-name or pay-password setup if needed, and
 * otherwise sends the redeem request with cash_money. A successful redeem shows the server message
 * and closes the screen.
 */
package com.lanrevik.bail.activity.financial;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.connection.exception.HttpErrorResult;
import com.connection.orm.HttpResult;
import com.connection.subscribers.ProgressSubscriber;
import com.lanrevik.bail.BaseActivity;
import com.lanrevik.bail.BaseSubscriberOnNextListener;
import com.lanrevik.bail.R;
import com.lanrevik.bail.SwimmingpoolAppApplication;
import com.lanrevik.bail.activity.center.LoginActivity;
import com.lanrevik.bail.activity.main.MainActivity;
import com.lanrevik.bail.orm.CustomerInfo;
import com.lanrevik.bail.utils.MassageUtils;
import com.lanrevik.bail.utils.StringHelper;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class CurrentCashActivity extends BaseActivity implements View.OnTouchListener {
    TextView tv_investAmount;
    TextView tv_investIncome;
    TextView tv_incomeInput;
    EditText et_cash_money;
    Button btn_cash;
    Dialog dialog;
    BaseSubscriberOnNextListener getCurrentRedeemInfoSubscriber;
    BaseSubscriberOnNextListener redeemSubscriber;
    /**
     * These start at zero, so the cap check works before the first fetch returns. With
     * investAmount 0, any positive input is cut back to "0.0".
     */
    Double investIncome=0.00;
    Double cash_money=0.00;
    Double investAmount=0.00;

    public CurrentCashActivity() {
        this.activity_LayoutId = R.layout.activity_current_cash;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.cancelFullProgressView();
    }

    @Override
    protected void jianpan() {
        super.jianpan();

    }

    @Override
    protected void initView() {
        super.initView();

        setTitleText("确认售出");

        tv_investAmount = (TextView) findViewById(R.id.tv_investAmount);
        tv_investIncome = (TextView) findViewById(R.id.tv_investIncome);
        tv_incomeInput = (TextView) findViewById(R.id.tv_incomeinput);
        et_cash_money = (EditText) findViewById(R.id.et_cash_money);
        et_cash_money.addTextChangedListener(new MoneyEditTextChanged());
        setBackgroundImage(R.id.ll_current_cash,874,132,R.dimen.activity_horizontal_large_margin, R.drawable.dotted_line_3x);
        btn_cash = (Button) findViewById(R.id.btn_cash);
        btn_cash.setEnabled(false);
        btn_cash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button is disabled at once so that repeated taps do not send duplicate
                // requests. It is turned back on by either subscriber's onError, by onResume when
                // the field is not empty, or by the next valid edit.
                btn_cash.setEnabled(false);
                if (SwimmingpoolAppApplication.getUsers()==null){
                    startActivity(new Intent(CurrentCashActivity.this,LoginActivity.class));
                    return;
                }
                // The same cap is enforced in afterTextChanged. This return leaves the button
                // disabled until the text changes or the screen resumes.
                if ( cash_money > investAmount){
                    Toast.makeText(CurrentCashActivity.this,"售出金额不能大于采购金额！",Toast.LENGTH_SHORT).show();
                    return;
                }
                showDialog();
            }
        });

        initSubscribers();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When the user is not logged in, this calls MainActivity.tab(0) and then still goes on to
        // re-enable the button and request data.
        if (!SwimmingpoolAppApplication.isLogin()) {
            MainActivity.tab(0);
        }
        // Brings back the button that the click handler disabled, for example after the user
        // returns from the real-name or pay-password screen.
        if (!MassageUtils.isEmpty(et_cash_money.getText().toString())){
            btn_cash.setEnabled(true);
        }
        // The holding is fetched again on every resume, so amounts stay current after a redeem or
        // a setup screen.
        data();
    }
    @Override
    protected void onPause() {
        super.onPause();
        recycleImageBackground(R.id.ll_current_cash);
    }

    private void data(){
        getCurrentRedeemInfo();
    }
    /**
     * Login is checked again because the user may have been cleared since the click. Status is
     * checked in order: missing real-name certification first, then a missing pay password, and
     * only when both are set is the redeem request sent.
     */
    private void showDialog(){
        dialog = new Dialog(this, R.style.dialog);
        dialog.setCancelable(true);
        CustomerInfo user = SwimmingpoolAppApplication.getUsers();
        if (user==null){
            startActivity(new Intent(this,LoginActivity.class));
            return ;
        }
        if (!user.getStatus().getRealNameState()) {
            dialog.setContentView(R.layout.dialog_txt_two_btn);
            Button btn_cancel = (Button) dialog.findViewById(R.id.bt_cancel);
            Button btn_sure = (Button) dialog.findViewById(R.id.bt_sure);
            btn_sure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes "type" as the value of the "type" extra to the certification screen,
                    // and closes the dialog after starting it.
                    startActivity(new Intent(CurrentCashActivity.this, RealNameCertificationActivity.class).putExtra("type", "type"));
                    dialog.dismiss();
                }
            });
            btn_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
            return;
        } else if(!user.getStatus().getPayPasswordState()) {
            dialog.setContentView(R.layout.dialog_txt_two_btn);
            Button btn_cancel = (Button) dialog.findViewById(R.id.bt_cancel);
            Button btn_sure = (Button) dialog.findViewById(R.id.bt_sure);
            TextView tv_title = (TextView) dialog.findViewById(R.id.tv_title);
            // Reuses the two-button layout but replaces its title text with a message asking the
            // user to set a trading password.
            tv_title.setText("您还未设置交易密码，请设置交易密码后采购");
            btn_sure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(CurrentCashActivity.this, SetPayPasswordActivity.class));
                    dialog.dismiss();
                }
            });
            btn_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }else{
            sendRedeemRequest();
        }
    }
    @Override
    public boolean dispatchKeyEvent(KeyEvent ev) {
        return super.dispatchKeyEvent(ev);
    }

    /**
     * Hides the soft keyboard attached to the amount field. It returns false so the touch still
     * reaches the view's own handling.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        InputMethodManager inputManager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(et_cash_money.getWindowToken(), 0);
        return false;
    }
    private void initSubscribers() {
        // onNext casts the response data to a JSONObject. Both subscribers re-enable the sell
        // button after the base error handling, so the user can try again.
        getCurrentRedeemInfoSubscriber = new BaseSubscriberOnNextListener<HttpResult>() {
            @Override
            public void onNext(HttpResult httpResult) throws JSONException {
                setRedeemInfo((JSONObject) httpResult.getData());
            }

            @Override
            public void onError(int code, String mess, HttpErrorResult errorResult) {
                super.onError(code, mess, errorResult);
                btn_cash.setEnabled(true);
            }
        };
        redeemSubscriber = new BaseSubscriberOnNextListener<HttpResult>() {
            @Override
            public void onNext(HttpResult httpResult) {
                // The server's message is shown in a dialog that cannot be cancelled, and its
                // button finishes the activity.
                showRedeemDialog(httpResult.getMessage());
            }

            @Override
            public void onError(int code, String mess, HttpErrorResult errorResult) {
                super.onError(code, mess, errorResult);
                btn_cash.setEnabled(true);
            }
        };
    }

    //获取售出信息
    private void getCurrentRedeemInfo() {
        coreApi.getProductApi().getRedeemInfo(new ProgressSubscriber<>(getCurrentRedeemInfoSubscriber, CurrentCashActivity.this));
    }
    private void sendRedeemRequest(){
        // Sends cash_money as it was last parsed by afterTextChanged, so it matches the text in
        // the field after any capping.
        coreApi.getProductApi().redeem(new ProgressSubscriber<>(redeemSubscriber,CurrentCashActivity.this),cash_money);
    }
    /**
     * Reads currentAmount as the holding and currentInterestPadding as the pending income. The
     * holding is shown without decimals; an income of exactly zero is shown as "0".
     */
    private void setRedeemInfo(JSONObject jsonObject){
        investAmount = jsonObject.optDouble("currentAmount");
        investIncome = jsonObject.optDouble("currentInterestPadding");

        tv_investAmount.setText(StringHelper.formatTextWithoutDecimal(investAmount));
        if (investIncome == 0.00){
            tv_investIncome.setText("0");
        } else {
            tv_investIncome.setText(StringHelper.formatText(investIncome));
        }

        // Before any input, the expected total is just the income. afterTextChanged later replaces
        // it with cash plus income.
        tv_incomeInput.setText(StringHelper.formatText(investIncome)+getString(R.string.monetary_unit));
    }
    /**
     * A local dialog is used, separate from the dialog field, so it does not replace the status
     * dialog reference.
     */
    private void showRedeemDialog(String message) {
        final Dialog dialog = new Dialog(this, R.style.dialog);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_txt_btn);
        TextView tv_title = (TextView) dialog.findViewById(R.id.tv_title);
        tv_title.setText(message);
        Button btn_sure = (Button) dialog.findViewById(R.id.bt_sure);
        btn_sure.setText("确认");
        btn_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                CurrentCashActivity.this.finish();
            }
        });
        dialog.show();
    }

    class MoneyEditTextChanged implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        /**
         * Calling setText here fires the watcher again with the corrected text. Examples: "12.345"
         * has 3 digits after the dot at index 2, so it becomes "12.34". "." becomes "0." with the
         * cursor after the dot. "05" starts with 0 and is longer than 1 without a dot in second
         * place, so it is cut back to "0".
         */
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            CharSequence input = s;
            if (input.toString().contains(".")) {
                if (input.length() - 1 - input.toString().indexOf(".") > 2) {
                    input = input.toString().subSequence(0,
                            input.toString().indexOf(".") + 3);
                    et_cash_money.setText(input);
                    et_cash_money.setSelection(input.length());
                }
            }
            if (input.toString().trim().substring(0).equals(".")) {
                input = "0" + input;
                et_cash_money.setText(input);
                et_cash_money.setSelection(2);
            }

            if (input.toString().startsWith("0")
                    && input.toString().trim().length() > 1) {
                if (!input.toString().substring(1, 2).equals(".")) {
                    et_cash_money.setText(input.subSequence(0, 1));
                    et_cash_money.setSelection(1);
                    return;
                }
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // An empty field disables the button and resets the expected total label before any
            // parsing is tried.
            if (MassageUtils.isEmpty(et_cash_money.getText().toString())){
                btn_cash.setEnabled(false);
                tv_incomeInput.setText("0.00元");
                return;
            }
            // Parses with a US locale so that "." is always taken as the decimal separator. A
            // parse failure is only logged and leaves the previous cash_money.
            NumberFormat format = NumberFormat.getInstance(Locale.US);
            try {
                cash_money = format.parse(et_cash_money.getText().toString()).doubleValue();
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // Zero or negative amounts such as "0" or "0.00" disable the button and leave the
            // total label unchanged.
            if (Double.parseDouble(et_cash_money.getText().toString()) <= 0.00){
                btn_cash.setEnabled(false);
                return;
            }

            // For example, with investAmount 500 and input "600", the field is reset to "500.0".
            // That edit re-runs the watcher, which sets cash_money to 500 and shows 500 plus the
            // income.
            if (Double.parseDouble(et_cash_money.getText().toString()) > investAmount){
                et_cash_money.setText(investAmount.toString());
                Toast.makeText(CurrentCashActivity.this,"售出金额不能大于采购金额！",Toast.LENGTH_SHORT).show();
                return;
            }
            // The expected total is the entered amount plus the pending income. For example, 100
            // entered with 1.5 income shows 101.50 followed by the currency unit, and the button
            // is enabled.
            tv_incomeInput.setText(StringHelper.formatText(cash_money+investIncome)+getString(R.string.monetary_unit));
            btn_cash.setEnabled(true);
        }
    }
}
