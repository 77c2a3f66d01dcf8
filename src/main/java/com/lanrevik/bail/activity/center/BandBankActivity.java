/*
 * Shows the logged-in user's bound bank card. Each time the screen resumes it requests card info
 * for the current user id. The JSON result is parsed into a CardInfo and stored on the cached
 * user. The masked card number and the bank icon are then read back from that cached user.
 */
package com.lanrevik.bail.activity.center;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.connection.orm.HttpResult;
import com.connection.subscribers.ProgressSubscriber;
import com.lanrevik.bail.BaseActivity;
import com.lanrevik.bail.BaseSubscriberOnNextListener;
import com.lanrevik.bail.R;
import com.lanrevik.bail.SwimmingpoolAppApplication;
import com.lanrevik.bail.activity.main.MainActivity;
import com.lanrevik.bail.orm.CardInfo;
import com.lanrevik.bail.utils.StringHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class BandBankActivity extends BaseActivity {

    {
        activity_LayoutId = R.layout.activity_bandbank;
        activity_name = this.getClass().getName();
    }

    TextView tv_bankNo;
    ImageView img_bank;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cancelFullProgressView();
    }

    @Override
    protected void initView() {
        super.initView();
        setTitleText("银行卡管理");
        tv_bankNo = (TextView) findViewById(R.id.tv_bankNo);
        img_bank = (ImageView) findViewById(R.id.img_bank);
        // The listener must exist before onResume calls getCardInfo, which passes it to the
        // request.
        initSubscribers();
    }

    private void initData() {
        // Reads from the cached user rather than the response, so it must run after setCardInfo
        // has stored the card.
        tv_bankNo.setText(StringHelper.formatTextBankNumber(SwimmingpoolAppApplication.getUsers().getCardInfo().getBankCardNo()));
        SwimmingpoolAppApplication.displayImage(SwimmingpoolAppApplication.getUsers().getCardInfo().getBank().getIcon(), img_bank,SwimmingpoolAppApplication.options);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When logged out it switches the main screen to the first tab, but the card request below
        // is still sent.
        if(!SwimmingpoolAppApplication.isLogin()){
            MainActivity.tab(0);
        }
        getCardInfo();
    }

    BaseSubscriberOnNextListener getCardInfoSubscriber;

    private void initSubscribers() {
        getCardInfoSubscriber = new BaseSubscriberOnNextListener<HttpResult>() {
            @Override
            public void onNext(HttpResult res) throws JSONException {
                // The response data is expected to be a JSONObject; any other type fails the cast.
                setCardInfo((JSONObject) res.getData());
            }
        };
    }

    private void getCardInfo() {
        coreApi.getCustomerApi().getCardInfo(
                new ProgressSubscriber<HttpResult>(getCardInfoSubscriber, this),
                SwimmingpoolAppApplication.getUsers().getId());
    }

    private void setCardInfo(JSONObject result) throws JSONException {
        if (result != null) {
            // A null result leaves the stored card and the shown views unchanged.
            SwimmingpoolAppApplication.getUsers().setCardInfo(CardInfo.objectFromData(result.toString()));
            initData();
        }
    }

}
