/*
 * Shows one product's detail screen and lets a logged-in user go on to buy it. initView takes the
 * Product and an optional encrypted id from the launching intent, fills the header views from that
 * product, and sets the buy button from the product status. onResume then calls loadData, which
 * requests fresh detail by encrypted id or by numeric id. The response goes through
 * setReceivedData, which replaces the product, stores the returned code as idEncrypted, and may
 * zero the remaining amount and disable the button. A failed request shows a toast, opens login on
 * a 401 and closes this activity.
 */
package com.lanrevik.bail.activity.financial;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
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
import com.lanrevik.bail.activity.main.WebViewActivity;
import com.lanrevik.bail.constant.ProductStatusType;
import com.lanrevik.bail.orm.Product;
import com.lanrevik.bail.utils.StringHelper;
import com.lanrevik.bail.utils.Utils;

import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class FinancialInfoActivity extends BaseActivity {

    /**
     * Intent extra key whose value initView reads into wageCode.
     */
    public static final String EXTRA_WAGE_CODE = "WAGE_CODE";

    /**
     * Encrypted product id from the ID_ENCRYPTED extra, later replaced by the "code" field of each
     * detail response; when it is empty, the numeric product id is used instead for the detail
     * request and the web detail page.
     */
    String idEncrypted = "";


    String wageCode = "";


    /**
     * Starts as an empty Product. initView replaces it with the PRODUCT extra when the intent has
     * extras, and each detail response replaces it again.
     */
    Product product = new Product();


    /* 头部 部分*/
    TextView tv_label1;//预计利润
    TextView tv_label2;//库存周期
    TextView tv_label3;//元/吨
    TextView tv_label4;//本期采购总量
    TextView tv_label5;//剩余可采购金额
    TextView tv_label6;//建仓时间
    TextView tv_label7;//项目详情

    View lh_1;
    RelativeLayout rl_warehouse;
    TextView tv_warehouse;

    View lh_2;
    RelativeLayout rl_buy_price;
    TextView tv_buy_price;

    TextView tv_tag_trade1;
    TextView tv_tag_trade2;
    TextView tv_tag;//活动标签

    TextView tv_redEnvelope;//是否可用红包购买


    TextView tv_annual;//预计利润
    TextView tv_cycle;//库存周期
    TextView tv_totalMoney;//本期采购总量
    TextView tv_surplusMoney;//剩余可采购金额
    TextView tv_beginTime;//建仓时间
    TextView tv_incomeInput;
    /*结束 部分*/

    Button bt_sure;//立即采购 按钮

    BaseSubscriberOnNextListener getProductDetailSubscriber;

    BaseSubscriberOnNextListener getWageProductSubscriber;

    /**
     * Only sets the layout resource id used by BaseActivity; the views are bound later in
     * initView.
     */
    public FinancialInfoActivity() {
        activity_LayoutId = R.layout.activity_financial_info;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cancelFullProgressView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Falls back to MainActivity when no product is held; otherwise the product is refreshed
        // from the server on every resume, so returning from the buy screen reloads its detail.
        if (product == null) {
            startActivity(new Intent(this, MainActivity.class));
        } else {
            loadData();
        }
    }

    @Override
    protected void jianpan() {
        super.jianpan();

    }

    @Override
    protected void initView() {
        super.initView();
        // The product is read only when extras exist, while idEncrypted and wageCode are read
        // either way; getStringExtra gives null for a missing key.
        if (this.getIntent().getExtras() != null)
            product = (Product) this.getIntent().getExtras().get("PRODUCT");
        idEncrypted = this.getIntent().getStringExtra("ID_ENCRYPTED");
        wageCode = this.getIntent().getStringExtra(EXTRA_WAGE_CODE);

        setTitleText(product.getName());

        tv_label1 = (TextView) findViewById(R.id.tv_label1);
        tv_label2 = (TextView) findViewById(R.id.tv_label2);
        tv_label3 = (TextView) findViewById(R.id.tv_label3);
        tv_label4 = (TextView) findViewById(R.id.tv_label4);
        tv_label5 = (TextView) findViewById(R.id.tv_label5);
        tv_label6 = (TextView) findViewById(R.id.tv_label6);
        tv_label7 = (TextView) findViewById(R.id.tv_label7);

        lh_1 = findViewById(R.id.lh_1);
        rl_warehouse = (RelativeLayout) findViewById(R.id.rl_warehouse);
        tv_warehouse = (TextView) findViewById(R.id.tv_warehouse);

        lh_2 = findViewById(R.id.lh_2);
        rl_buy_price = (RelativeLayout) findViewById(R.id.rl_buy_price);
        tv_buy_price = (TextView) findViewById(R.id.tv_buy_price);

        tv_tag_trade1 = (TextView) findViewById(R.id.tv_tag_trade1);
        tv_tag_trade2 = (TextView) findViewById(R.id.tv_tag_trade2);
        tv_tag = (TextView) findViewById(R.id.tv_tag);

        tv_redEnvelope = (TextView) findViewById(R.id.tv_red_envelope);


        tv_annual = (TextView) findViewById(R.id.tv_annual);
        tv_cycle = (TextView) findViewById(R.id.tv_cycle);
        tv_totalMoney = (TextView) findViewById(R.id.tv_totalmoney);
        tv_surplusMoney = (TextView) findViewById(R.id.tv_surplusmoney);
        tv_beginTime = (TextView) findViewById(R.id.tv_begintime);
        tv_incomeInput = (TextView) findViewById(R.id.tv_incomeinput);

        bt_sure = (Button) findViewById(R.id.bt_sure);


        tv_label1.setText("预计利润");
        tv_label2.setText("库存周期");
        tv_label3.setText("元/吨");
        tv_label4.setText("本期采购总量：");
        tv_label5.setText("剩余可采购金额：");
        tv_label6.setText("建仓时间：");
        tv_label7.setText("项目详情");

        lh_1.setVisibility(View.VISIBLE);
        rl_warehouse.setVisibility(View.VISIBLE);
        lh_2.setVisibility(View.VISIBLE);
        rl_buy_price.setVisibility(View.VISIBLE);
        tv_tag_trade1.setVisibility(View.VISIBLE);
        tv_tag_trade2.setVisibility(View.VISIBLE);

        tv_tag.setVisibility(View.GONE);

        // Expected profit is annualRate × cycle × buyPrice / 36000. For example, rate 9, cycle 40
        // and price 1000 give 9 × 40 × 1000 / 36000 = 10.
        tv_annual.setText(StringHelper.formatText(product.getAnnualRate() * product.getCycle() * product.getBuyPrice() / 36000.0));
        // Total quantity in tonnes is total money divided by the price per tonne, e.g. 500000 /
        // 2500 = 200 吨.
        tv_totalMoney.setText(StringHelper.formatText(product.getTotalMoney() / product.getBuyPrice()) + "吨");
        tv_buy_price.setText(StringHelper.formatText(product.getBuyPrice()) + "元/吨");
        tv_warehouse.setText(product.getWarehouse());

        tv_cycle.setText(product.getCycle() + "");
        // A product in EARNINGS status shows nothing left to buy, whatever remainMoney holds.
        if (product.getStatus() == ProductStatusType.EARNINGS.value()) {
            tv_surplusMoney.setText("0");
        } else {
            tv_surplusMoney.setText(StringHelper.formatText(product.getRemainMoney()));//正式改为金额

        }


        // The pay-interest time is multiplied by 1000 because DateFormat.format treats a Number as
        // milliseconds since the epoch, so a value in seconds becomes a calendar date.
        tv_beginTime.setText(new SimpleDateFormat("yyyy年MM月dd日").format(product.getPayInterestTime() * 1000));


        bt_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Guests go to the login screen with GO_BACK set. Logged-in users go to
                // FinancialBuyActivity with the current product tagged with PRODUCT_TYPE
                // "PRODUCT", plus the encrypted id only when one is known.
                if (!SwimmingpoolAppApplication.isLogin()) {
                    startActivity(new Intent(FinancialInfoActivity.this, LoginActivity.class).putExtra("GO_BACK", true));
                } else {
                    Intent intent = new Intent(FinancialInfoActivity.this, FinancialBuyActivity.class).putExtra("PRODUCT", product).putExtra("PRODUCT_TYPE", "PRODUCT");
                    if (!Utils.isEmpty(idEncrypted)) {
                        intent.putExtra("ID_ENCRYPTED", idEncrypted);
                    }
                    startActivity(intent);

                }

            }
        });

        // Only a PUBLISHED product with remainMoney above zero enables purchase. Every other case
        // disables the button with the sold-out label, which FINISHED and EARNINGS then replace
        // with their own labels.
        if (product.getStatus() == ProductStatusType.PUBLISHED.value()) {
            if (product.getRemainMoney() > 0) {
                bt_sure.setEnabled(true);
                bt_sure.setText("立即采购");
            } else {
                bt_sure.setEnabled(false);
                bt_sure.setText(R.string.activity_home_lbl_soldout);
            }
        } else {
            bt_sure.setEnabled(false);
            bt_sure.setText(R.string.activity_home_lbl_soldout);
            if (product.getStatus() == ProductStatusType.FINISHED.value()) {
                bt_sure.setText(R.string.activity_home_lbl_finished);
            } else if (product.getStatus() == ProductStatusType.EARNINGS.value()) {
                bt_sure.setText(R.string.activity_home_lbl_bearing);

            }
        }

        if (product.getCanHongbao()) {//是否可以使用红包
            tv_redEnvelope.setVisibility(View.VISIBLE);
        } else {
            tv_redEnvelope.setVisibility(View.GONE);
        }
        /**
         * 初始化  订阅
         */
        initSubscribers();

    }

    @Override
    protected void loadData() {
        super.loadData();

        // The encrypted id takes precedence. After the first response it holds the server's
        // "code", so later resumes request the detail by that code.
        if (Utils.isEmpty(idEncrypted)) {
            getProductDetail(product.getId() + "");
        } else {
            getProductDetail(idEncrypted);
        }
    }

    /**
     * 产品详情
     */
    public void productClick(View view) {
        // Opens the web detail page titled 产品详情, passing the encrypted id when known (otherwise
        // the numeric id) and the product itself.
        startActivity(new Intent(this, WebViewActivity.class).putExtra("title", "产品详情").putExtra("idDetail", Utils.isEmpty(idEncrypted) ? String.valueOf(product.getId()) : idEncrypted).putExtra("product", product));

    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return super.dispatchKeyEvent(event);
    }

    /**
     * 初始化  订阅
     */
    private void initSubscribers() {
        // Both listeners hand the response's data object to setReceivedData; only the second one
        // overrides onError.
        getProductDetailSubscriber = new BaseSubscriberOnNextListener<HttpResult>() {
            @Override
            public void onNext(HttpResult result) throws JSONException {
                setReceivedData((JSONObject) result.getData(), Tag);
            }
        };

        getWageProductSubscriber = new BaseSubscriberOnNextListener<HttpResult>() {
            @Override
            public void onNext(HttpResult result) throws JSONException {
                setReceivedData((JSONObject) result.getData(), Tag);
            }

            @Override
            public void onError(int code, String msg, HttpErrorResult error) {
                getWageProductOnError(code, msg, error);
            }
        };

    }

    /**
     * 获取产品详情
     */
    private void getProductDetail(String id) {

        // The request wraps getWageProductSubscriber in a ProgressSubscriber, so success runs
        // setReceivedData and failure runs getWageProductOnError.
        coreApi.getProductApi().getProductDetail(new ProgressSubscriber<>(getWageProductSubscriber, this), id);
    }

    /**
     * 收到产品详情 的回执
     */
    private void setReceivedData(JSONObject json, String action) {

        // optLong yields 0 when currentTime is absent; the bid-end check below then matches only
        // if bidEndDate + 86400 is at most 0.
        Long currentTime = json.optLong("currentTime");
        try {
            // getJSONObject throws JSONException when "product" is absent, before product and
            // idEncrypted change, so both keep their previous values and the exception is only
            // printed.
            product = Product.objectFromData(json.getJSONObject("product").toString());
            idEncrypted = json.optString("code");
            // A PUBLISHED product whose bid end date plus 86400 is at or before the server's
            // current time is treated as closed. For example, bidEndDate 1000 and currentTime
            // 87400 give 87400 <= 87400, so the remaining amount shows 0 and the button is
            // disabled with the bearing label. No branch here re-enables the button.
            if (product.getStatus() == ProductStatusType.PUBLISHED.value() && (product.getBidEndDate() + 86400) <= currentTime) {
                tv_surplusMoney.setText("0");
                bt_sure.setEnabled(false);
                bt_sure.setText(R.string.activity_home_lbl_bearing);
            } else if (product.getStatus() == ProductStatusType.EARNINGS.value() || product.getStatus() == ProductStatusType.FINISHED.value()) {
                tv_surplusMoney.setText("0");
            } else {
                tv_surplusMoney.setText(StringHelper.formatText(product.getRemainMoney()));//正式改为金额
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Shows the error's message, opens LoginActivity for HTTP 401, and closes this screen in every
     * case, so any failed detail load ends the activity.
     */
    private void getWageProductOnError(int code, String msg, HttpErrorResult error) {
        error.getCode();
        Toast.makeText(this, error.getMessage(), Toast.LENGTH_LONG).show();
        if (code == HttpURLConnection.HTTP_UNAUTHORIZED) {
            startActivity(new Intent(this, LoginActivity.class));
        }
        finish();
    }


}
