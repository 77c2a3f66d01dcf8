/*
 * Lets a logged-in user enter an amount for a product passed in the launching intent, checks it
 * against the product's remaining amount, minimum and step, and shows an estimated income while
 * the user types. The buy button validates the amount, fetches the balance if none is loaded yet,
 * then calls showDialog. showDialog either prompts for real-name certification, bank card binding,
 * a pay password or a recharge, or places the order. Balance replies arrive through
 * getBalanceSubscriber and refresh the available funds and red-envelope state; order replies go to
 * setOrderProductData, which opens a web page and closes the screen. btnBuyClicked carries the
 * purchase request across the asynchronous balance fetch so that the reply can resume the dialog
 * flow.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.connection.orm.HttpResult;
import com.connection.subscribers.ProgressSubscriber;
import com.lanrevik.bail.BaseActivity;
import com.lanrevik.bail.BaseSubscriberOnNextListener;
import com.lanrevik.bail.R;
import com.lanrevik.bail.SwimmingpoolAppApplication;
import com.lanrevik.bail.activity.center.LoginActivity;
import com.lanrevik.bail.activity.main.MainActivity;
import com.lanrevik.bail.activity.main.WebViewActivity;
import com.lanrevik.bail.orm.Balance;
import com.lanrevik.bail.orm.CustomerInfo;
import com.lanrevik.bail.orm.Product;
import com.lanrevik.bail.utils.MassageUtils;
import com.lanrevik.bail.utils.StringHelper;
import com.lanrevik.bail.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class FinancialBuyActivity extends BaseActivity implements View.OnTouchListener{

    public static final String EXTRA_PRODUCT = "PRODUCT";
    public static final String EXTRA_PRODUCT_TYPE = "PRODUCT_TYPE";
    /**
     * Used as a value compared with productType, not as an intent key. Only this type gets the
     * remaining-amount check, the "regular" order kind and the income display.
     */
    public static final String EXTRA_PRODUCT_TYPE_PRODUCT = "PRODUCT";
    public static final String EXTRA_ID_ENCRYPTED = "ID_ENCRYPTED";

    TextView tv_product_name;
    TextView tv_surplusMoney;
    TextView tv_redEnvelopeAmount;
    TextView tv_incomeInput;
    TextView tv_SinaAvailable;
    TextView tv_label1;
    TextView tv_label2;
    TextView tv_redEnvelopeCheckLabel;
    Button bt_buy;
    EditText et_money;
    ImageView redEnvelopeCheckImage;
    LinearLayout ll_estimatedRevenue;
    LinearLayout linear_check_red_envelope;
    RelativeLayout rl_red_envelope;
    View view_dotted_red_envelope;

    Dialog dialog;
    Dialog insufficientMoneyDialog;

    /**
     * Null until the first balance reply; the buy click fetches the balance first while it is
     * null.
     */
    Balance balance;
    Product product = new Product();
    String productType = "";
    String idDetail ="";
    /**
     * Last parsed amount, written both while typing and by showDialog, and sent by orderProduct.
     */
    long money =0;
    /**
     * Copy of balance.getAvailable(), reset to 0.0 when a balance reply has no data; showDialog
     * compares it with money.
     */
    Double sinaAvailable=0.0;

    /**
     * Set once a click passes validation and cleared after ordering; setGetBalanceData only
     * reopens showDialog while it is true.
     */
    boolean btnBuyClicked = false;
    /**
     * Only becomes true through changeRedEnvelopeCheckView when the balance has a positive
     * red-envelope amount; reset after a successful order.
     */
    boolean useRedEnvelope = false;

    BaseSubscriberOnNextListener orderProductSubscriber;
    BaseSubscriberOnNextListener getBalanceSubscriber;

    public FinancialBuyActivity(){
        // Layout id read by BaseActivity when it builds the screen.
        activity_LayoutId = R.layout.activity_financial_buy;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cancelFullProgressView();
    }

    @Override
    protected void onResume(){
        super.onResume();

        // getBalance reads the user id from getUsers(), so a logged-out user is sent to the first
        // tab before any fetch happens.
        if (!SwimmingpoolAppApplication.isLogin()) {
            MainActivity.tab(0);
            return;
        }
        // Stores "true" or "false", depending on whether the button is currently disabled. onNext
        // reads Tag and passes it on as the tag argument of setGetBalanceData.
        getBalanceSubscriber.Tag = String.valueOf(!bt_buy.isEnabled());
        getBalance();
    }

    @Override
    protected void jianpan(){
        super.jianpan();

    }

    @Override
    protected void initView(){
        super.initView();

        // The product, its type and optional encrypted id come from the launching intent; later
        // methods read product without a null check.
        product = (Product) getIntent().getExtras().get(FinancialBuyActivity.EXTRA_PRODUCT);
        productType = getIntent().getStringExtra(FinancialBuyActivity.EXTRA_PRODUCT_TYPE);
        idDetail = getIntent().getStringExtra(FinancialBuyActivity.EXTRA_ID_ENCRYPTED);

        setTitleText("确认采购");

        tv_label1 = (TextView) findViewById(R.id.tv_label1);
        tv_label2 = (TextView) findViewById(R.id.tv_label2);
        tv_product_name = (TextView) findViewById(R.id.tv_product_name);
        tv_surplusMoney = (TextView) findViewById(R.id.tv_surplusmoney);
        tv_incomeInput = (TextView) findViewById(R.id.tv_incomeinput);
        tv_SinaAvailable = (TextView) findViewById(R.id.tv_SinaAvailable);
        bt_buy = (Button) findViewById(R.id.bt_sure);
        et_money = (EditText) findViewById(R.id.et_money);
        ll_estimatedRevenue = (LinearLayout) findViewById(R.id.ll_estimedRevenu);
        rl_red_envelope = (RelativeLayout) findViewById(R.id.relative_layout_red_envelope);
        view_dotted_red_envelope = (View) findViewById(R.id.view_dotted_red_envelope);
        linear_check_red_envelope = (LinearLayout) findViewById(R.id.linear_check_red_envelope);
        tv_redEnvelopeAmount = (TextView) findViewById(R.id.red_envelope);
        redEnvelopeCheckImage = (ImageView) findViewById(R.id.image_red_envelope);
        tv_redEnvelopeCheckLabel = (TextView) findViewById(R.id.lbl_check_red_envelope);

        tv_label1.setText("采购项目：");
        tv_label2.setText("剩余可采金额：");
        bt_buy.setText("确认采购");


        tv_product_name.setText(product.getName());
        tv_surplusMoney.setText(StringHelper.formatText(product.getRemainMoney()));

        ll_estimatedRevenue.setVisibility(View.VISIBLE);
        tv_incomeInput.setText("预计收益0.00元");

        et_money.setHint(product.getInvestStep()+"元的整数倍");

        // The red-envelope row and its divider are only shown for products that allow red
        // envelopes.
        if (product.getCanHongbao()) {
            rl_red_envelope.setVisibility(View.VISIBLE);
            view_dotted_red_envelope.setVisibility(View.VISIBLE);
        } else {
            rl_red_envelope.setVisibility(View.GONE);
            view_dotted_red_envelope.setVisibility(View.GONE);
        }

        // Starts disabled; calculateEstimatedRevenue enables it once a step-aligned amount is
        // typed.
        bt_buy.setEnabled(false);
        bt_buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabled at once to block repeated taps; each rejecting branch below enables it
                // again.
                bt_buy.setEnabled(false);

                if (MassageUtils.isEmpty(et_money.getText().toString())) {
                    Toast.makeText(FinancialBuyActivity.this, "请输入金额！", Toast.LENGTH_SHORT).show();
                    bt_buy.setEnabled(true);
                    return;
                }

                long currentSum = Long.parseLong(et_money.getText().toString());

                // Only the PRODUCT type is capped by the remaining amount.
                if (productType.equals(EXTRA_PRODUCT_TYPE_PRODUCT) && currentSum > product.getRemainMoney()) {
                    Toast.makeText(FinancialBuyActivity.this, "剩余可采金额不足", Toast.LENGTH_SHORT).show();
                    bt_buy.setEnabled(true);
                    return;
                }

                if ((currentSum - product.getInvestLowLimit()) < 0) {
                    Toast.makeText(FinancialBuyActivity.this, "起投金额不能少于" + product.getInvestLowLimit() + "元！", Toast.LENGTH_SHORT).show();
                    bt_buy.setEnabled(true);
                    return;
                }

                // Amounts must be the low limit plus whole steps. Example: with low limit 1000 and
                // step 100, 1250 leaves 250 % 100 = 50 and is rejected, while 1300 passes.
                if (((currentSum - product.getInvestLowLimit()) % product.getInvestStep()) != 0) {
                    Toast.makeText(FinancialBuyActivity.this, "请输入" + product.getInvestStep() + "的整数倍金额！", Toast.LENGTH_SHORT).show();
                    bt_buy.setEnabled(true);
                    return;
                }

                if (!SwimmingpoolAppApplication.isLogin()) {
                    startActivity(new Intent(FinancialBuyActivity.this, LoginActivity.class).putExtra("GO_BACK", true));
                    bt_buy.setEnabled(true);
                    return;
                }

                // With no balance yet, the button stays disabled; the balance reply sees
                // btnBuyClicked, calls showDialog and then enables the button.
                btnBuyClicked = true;
                if (balance == null) {
                    getBalance();
                } else {
                    showDialog();
                    bt_buy.setEnabled(true);
                }
            }
        });
        if(product.getCanHongbao()){
            // Stays disabled until a balance reply shows a positive red-envelope amount.
            linear_check_red_envelope.setEnabled(false);
            linear_check_red_envelope.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    changeRedEnvelopeCheckView();
                }
            });
        }

        // Every edit recomputes the estimate and may enable the buy button.
        et_money.addTextChangedListener(new MoneyEditTextChanged());

        initSubscribers();
    }

    /**
     * Toggles the choice only when a positive red-envelope amount is loaded; otherwise it draws
     * the unchecked state. It then refreshes the estimate so the displayed income includes or
     * drops the red envelope.
     */
    private void changeRedEnvelopeCheckView() {
        if(balance !=null && balance.getHongbaoAmount() > 0.0){
            useRedEnvelope = !useRedEnvelope;
        }
        if(useRedEnvelope && balance !=null && balance.getHongbaoAmount() > 0.0){
            redEnvelopeCheckImage.setImageDrawable(getResources().getDrawable(R.drawable.icon_checked));
            tv_redEnvelopeCheckLabel.setTextColor(getResources().getColor(R.color.black));
        }else{
            redEnvelopeCheckImage.setImageDrawable(getResources().getDrawable(R.drawable.icon_check));
            tv_redEnvelopeCheckLabel.setTextColor(getResources().getColor(R.color.border));
        }
        calculateEstimatedRevenue();
    }

    /**
     * The checks run in this order: real-name state, missing bank card when funds are short,
     * missing pay password, funds short, and only then ordering. Example: available 500 and money
     * 1000 with card and password set leads to the recharge dialog.
     */
    private void showDialog() {
        money=Long.parseLong(et_money.getText().toString());
        dialog = new Dialog(FinancialBuyActivity.this, R.style.dialog);
        dialog.setCancelable(true);
        CustomerInfo users = SwimmingpoolAppApplication.getUsers();
        // Without user info the login screen opens and no dialog is shown.
        if (users == null) {
            startActivity(new Intent(FinancialBuyActivity.this, LoginActivity.class));
            return;
        }
        if (!users.getStatus().getRealNameState()) {
            dialog.setContentView(R.layout.dialog_txt_two_btn);
            Button button_cancel = (Button) dialog.findViewById(R.id.bt_cancel);
            Button button_sure = (Button) dialog.findViewById(R.id.bt_sure);
            button_sure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(FinancialBuyActivity.this, RealNameCertificationActivity.class).putExtra("type", "type"));
                    dialog.dismiss();
                }
            });
            button_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        } else if (sinaAvailable < money && users.getStatus().getBindCardState() != true) {

            dialog.setContentView(R.layout.dialog_txt_two_btn);
            Button button_cancel = (Button) dialog.findViewById(R.id.bt_cancel);
            Button button_sure = (Button) dialog.findViewById(R.id.bt_sure);
            TextView tv_hint = (TextView) dialog.findViewById(R.id.tv_title);
            tv_hint.setText("您还未绑定银行卡，请绑定后采购");
            button_sure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(FinancialBuyActivity.this, AddBankCardActivity.class));
                    dialog.dismiss();
                }
            });
            button_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        } else if (users.getStatus().getPayPasswordState() != true) {

            dialog.setContentView(R.layout.dialog_txt_two_btn);
            Button button_cancel = (Button) dialog.findViewById(R.id.bt_cancel);
            Button button_sure = (Button) dialog.findViewById(R.id.bt_sure);
            TextView tv_hint = (TextView) dialog.findViewById(R.id.tv_title);
            tv_hint.setText("您还未设置交易密码，请设置交易密码后采购");
            button_sure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(FinancialBuyActivity.this, SetPayPasswordActivity.class));
                    dialog.dismiss();
                }
            });
            button_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        } else if(sinaAvailable < money) {
            // Sets Tag to "true" before the recharge prompt.
            getBalanceSubscriber.Tag="true";
            showInsufficientMoneyDialog();
        } else {
            orderProduct();
            // Cleared so that later balance replies, such as the one after returning to this
            // screen, do not reopen the dialog flow.
            btnBuyClicked = false;
        }
    }

    /**
     * Builds a new two-button dialog on each call; its confirm button opens the recharge screen.
     */
    private void showInsufficientMoneyDialog() {
        insufficientMoneyDialog = new Dialog(FinancialBuyActivity.this, R.style.dialog);
        insufficientMoneyDialog.setCancelable(true);
        insufficientMoneyDialog.setContentView(R.layout.dialog_txt_two_btn);
        TextView tv_hint = (TextView) insufficientMoneyDialog.findViewById(R.id.tv_title);
        tv_hint.setText("您的账号可用余额不足，请充值后采购");
        Button button_cancel = (Button) insufficientMoneyDialog.findViewById(R.id.bt_cancel);
        Button button_sure = (Button) insufficientMoneyDialog.findViewById(R.id.bt_sure);
        button_sure.setText("去充值");
        button_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(FinancialBuyActivity.this, RechargeActivity.class));
                insufficientMoneyDialog.dismiss();
            }
        });
        button_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                insufficientMoneyDialog.dismiss();
            }
        });
        insufficientMoneyDialog.show();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        InputMethodManager inputMethodManager= (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);//获取系统的输入管理类
        inputMethodManager.hideSoftInputFromWindow(et_money.getWindowToken(), 0);// 关闭软键盘
        // Returns false, so the touch still reaches the touched view after the keyboard is hidden.
        return false;
    }

    /**
     * Income is amount × annual rate × cycle / 36000. Example: 10000 at rate 6 for cycle 30 gives
     * 10000·6·30/36000 = 50.00. The red-envelope variants round each part to two decimals with
     * Math.round(x·100)/100 and then add the parts.
     */
    private void calculateEstimatedRevenue() {
        if (et_money.getText().toString().length() > 10) {
            // setText fires the text watcher again, which reruns this method on the trimmed text,
            // so this call returns at once.
            et_money.setText( et_money.getText().toString().substring(0, 10));
            Toast.makeText(FinancialBuyActivity.this, "金额不能超过10位！", Toast.LENGTH_LONG).show();
            et_money.setSelection(et_money.getText().toString().length());
            return;
        }
        if (MassageUtils.isEmpty(et_money.getText().toString())) {
            // With an empty field, the estimate shows only the red envelope's income when one is
            // chosen.
            if(balance !=null && balance.getHongbaoAmount()>0 && useRedEnvelope==true){
                tv_incomeInput.setText("预计收益" + StringHelper.formatText((double)Math.round(balance.getHongbaoAmount() * product.getAnnualRate()
                        * product.getCycle() / 36000 * 100) / 100) + getString(R.string.monetary_unit));
            }else {
                tv_incomeInput.setText("预计收益0.00元");
            }
            return;
        }
        money = Long.parseLong(et_money.getText().toString());
        // The button is enabled for any step-aligned amount; the click handler checks the low
        // limit and remaining amount again. Non-PRODUCT types enable the button without changing
        // the estimate.
        if (money == product.getInvestLowLimit() || (money - product.getInvestLowLimit()) % product.getInvestStep() == 0) {
            if(productType.equals(EXTRA_PRODUCT_TYPE_PRODUCT)){
                if(product.getCanHongbao() && useRedEnvelope && balance != null && balance.getHongbaoAmount() > 0 && money > 0){
                    tv_incomeInput.setText("预计收益" +
                            StringHelper.formatText((double)Math.round(money * product.getAnnualRate()
                                            * product.getCycle() / 36000 * 100) / 100 +
                                    (double)Math.round(balance.getHongbaoAmount() * product.getAnnualRate()
                                            * product.getCycle()/ 36000 * 100 ) / 100
                            ) + getString(R.string.monetary_unit)
                    );
                }else{
                    tv_incomeInput.setText("预计收益" +
                            StringHelper.formatText(money * product.getAnnualRate() * product.getCycle() / 36000 ) +
                            getString(R.string.monetary_unit));
                }
            }
            bt_buy.setEnabled(true);
        }else {
            tv_incomeInput.setText("预计收益0.00元");

        }
    }

    /**
     * Only afterTextChanged does work, so each estimate sees the final text of an edit.
     */
    class MoneyEditTextChanged implements TextWatcher{

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            calculateEstimatedRevenue();
        }

    }

    /**
     * onResume reads getBalanceSubscriber.Tag, so this setup must run before the first onResume.
     */
    private void initSubscribers(){

        orderProductSubscriber = new BaseSubscriberOnNextListener<HttpResult>() {
            @Override
            public void onNext(HttpResult data) throws JSONException {
                setOrderProductData((JSONObject) data.getData());
            }
        };

        getBalanceSubscriber = new BaseSubscriberOnNextListener<HttpResult>() {
            @Override
            public void onNext(HttpResult data) throws JSONException {
                setGetBalanceData((JSONObject) data.getData(), Tag);
            }

        };
    }

    private void orderProduct(){
        // The overload with useRedEnvelope is used only for PRODUCT items that allow red
        // envelopes, so its kind argument is always "regular". A non-empty encrypted id is sent in
        // place of the plain product id.
        if(productType.equals(EXTRA_PRODUCT_TYPE_PRODUCT) && product.getCanHongbao()){
            coreApi.getProductApi().orderProduct(
                    new ProgressSubscriber(orderProductSubscriber,FinancialBuyActivity.this),
                    Utils.isEmpty(idDetail) ? product.getId()+"" : idDetail,
                    money,
                    productType.equals(EXTRA_PRODUCT_TYPE_PRODUCT) ? "regular" : "current",
                    useRedEnvelope
            );
        }else{
            coreApi.getProductApi().orderProduct(
                    new ProgressSubscriber(orderProductSubscriber,FinancialBuyActivity.this),
                    Utils.isEmpty(idDetail) ? product.getId()+"" : idDetail,
                    money,
                    productType.equals(EXTRA_PRODUCT_TYPE_PRODUCT) ? "regular" : "current"
            );
        }
    }

    private void getBalance(){
        // Needs a logged-in user, because the id comes from getUsers().
        coreApi.getCustomerApi().getBalance(
                new ProgressSubscriber<HttpResult>(getBalanceSubscriber,FinancialBuyActivity.this),
                SwimmingpoolAppApplication.getUsers().getId()
        );
    }

    /**
     * A null payload leaves the screen open with the dialog dismissed. Any non-null payload
     * finishes the activity; only the PRODUCT type first stores the sold amount and expected
     * income in product and opens the returned web content.
     */
    private void setOrderProductData(JSONObject data) {
        if (dialog != null) dialog.dismiss();
        if ( data != null) {
            if (productType.equals(EXTRA_PRODUCT_TYPE_PRODUCT)) {
                product.setSoldMoney(money);
                if(useRedEnvelope && balance != null && balance.getHongbaoAmount() > 0){
                    // Uses the same two-part rounding as the on-screen estimate, so the stored
                    // total matches what the user saw.
                    product.setTotalMoney(
                            (double)Math.round(money * product.getAnnualRate()
                                            * product.getCycle() / 36000 * 100) / 100 +
                                    (double)Math.round(balance.getHongbaoAmount() * product.getAnnualRate()
                                            * product.getCycle()/ 36000 * 100 ) / 100
                    );
                    useRedEnvelope = false;
                }else{
                    product.setTotalMoney(money * product.getAnnualRate() * product.getCycle() / 36000);
                }
                startActivity(
                        new Intent(FinancialBuyActivity.this, WebViewActivity.class)
                                .putExtra("title", "产品采购")
                                .putExtra("WEB_CONTENT", data.optString("webStr"))
                                .putExtra("product", product)
                                .putExtra("PRODUCT_TYPE", EXTRA_PRODUCT_TYPE_PRODUCT)
                );
            }
            finish();
        }
    }

    private void setGetBalanceData(JSONObject data, String tag) {
        if (data != null) {
            // Replaces the cached balance; sinaAvailable and the label are taken from the same
            // object.
            balance = Balance.objectFromData(data.toString());
            tv_SinaAvailable.setText(StringHelper.formatText(balance.getAvailable()));
            sinaAvailable = balance.getAvailable();

            if(balance.getHongbaoAmount() > 0){
                linear_check_red_envelope.setEnabled(true);
                useRedEnvelope = false;//下面的changeRedEnvelopeCheckView把它切换为使用红包
            }else{
                linear_check_red_envelope.setEnabled(false);
                useRedEnvelope = false;
            }
            // Example: a red-envelope amount of 20 leaves the flag false, then the toggle makes it
            // true and shows the checked icon. An amount of 0 skips the toggle and shows the
            // unchecked icon.
            changeRedEnvelopeCheckView();
            tv_redEnvelopeAmount.setText(StringHelper.formatText(balance.getHongbaoAmount()));
        }else {
            // Without data the labels and sinaAvailable drop to zero, but balance keeps its
            // previous value.
            tv_SinaAvailable.setText("0");
            tv_redEnvelopeAmount.setText("0");
            sinaAvailable = 0.0;
        }
        // Resumes a pending purchase only when an amount is entered and a buy click is waiting,
        // then enables the button that the click disabled.
        if (!Utils.isEmpty(et_money.getText()) && btnBuyClicked) {
            showDialog();
            bt_buy.setEnabled(true);
        }
    }

}
