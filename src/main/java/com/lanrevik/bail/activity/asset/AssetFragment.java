/*
 * Asset summary tab for a signed-in user. Each time it resumes, it fetches the balance and the
 * repayment calendar, and also the bank card info when none is cached. Its tiles open detail,
 * record, fund-flow and calendar screens. Recharge and withdraw check the cached card info,
 * identity and pay-password state in turn, and send the user to the first setup screen still
 * needed. When card info is not cached, they fetch it with a tag on the shared card subscriber. On
 * success or failure the result is saved on the user and the tagged click handler runs again.
 */
package com.lanrevik.bail.activity.asset;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.connection.exception.HttpErrorResult;
import com.connection.orm.HttpResult;
import com.connection.subscribers.ProgressSubscriber;
import com.lanrevik.bail.BaseFragment;
import com.lanrevik.bail.BaseSubscriberOnNextListener;
import com.lanrevik.bail.R;
import com.lanrevik.bail.SwimmingpoolAppApplication;
import com.lanrevik.bail.activity.center.LoginActivity;
import com.lanrevik.bail.activity.financial.AddBankCardActivity;
import com.lanrevik.bail.activity.financial.RealNameCertificationActivity;
import com.lanrevik.bail.activity.financial.RechargeActivity;
import com.lanrevik.bail.activity.financial.SetPayPasswordActivity;
import com.lanrevik.bail.orm.Balance;
import com.lanrevik.bail.orm.CardInfo;
import com.lanrevik.bail.orm.InvestDto;
import com.lanrevik.bail.utils.MassageUtils;
import com.lanrevik.bail.utils.StringHelper;

import java.util.ArrayList;

import me.maxwin.view.RiseNumberTextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AssetFragment extends BaseFragment {

    /**
     * Tags given to getCardInfo that name the click handler to run again once card info arrives.
     * onResume passes 0, which matches neither tag, so no handler follows.
     */
    private static final int TAG_RECHARGE_BANK = 2;
    private static final int TAG_CASH = 3;

    /**
     * Card info as last read from the user; the click handlers read it again on every click.
     */
    CardInfo cardInfo;

    BaseSubscriberOnNextListener getBalanceSubscriber;
    BaseSubscriberOnNextListener getCardInfoSubscriber;
    BaseSubscriberOnNextListener getCalendarSubscriber;

    RiseNumberTextView tv_InvestedRevenueSum;
    TextView tv_totalMoney;
    TextView tv_SinaAvailable;
    TextView tv_investSum;
    TextView tv_currentInvestSum;

    /**
     * Available balance from the last balance response. cashClick refuses to withdraw while it is
     * 0 and passes it to CashActivity.
     */
    Double SinaAvailable = 0.00;

    /**
     * Repayment calendar entries, refilled by each calendar response and handed to the calendar
     * screen.
     */
    ArrayList<InvestDto> investsCalendar = new ArrayList<InvestDto>();

    /**
     * Sets the inherited layout id and fragment name before the view is built.
     */
    public AssetFragment() {
        super();
        this.fragment_Layout_id = R.layout.activity_asset;
        this.fragment_name = getClass().getName();
    }

    /**
     * When not logged in, opens the login screen and sends no requests. Otherwise card info is
     * fetched only when it is missing or has no card number, with tag 0, so no click handler
     * follows.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!SwimmingpoolAppApplication.isLogin()) {
            startActivity(new Intent(getActivity(), LoginActivity.class));
        } else {
            this.getMyActivity().setBackgroundImage(R.id.ll_asset, 1080, 427, 0, R.drawable.bg_asset);
            this.getBalance();
            cardInfo = SwimmingpoolAppApplication.getUsers().getCardInfo();
            if (cardInfo == null || MassageUtils.isEmpty(cardInfo.getBankCardNo())) {
                this.getCardInfo(0);
            }
            this.getRepayCalendar();
        }
    }

    /**
     * Returns a new fragment on each call, with no arguments set.
     */
    public static AssetFragment getInstance() {
        return new AssetFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        // Assigns the inherited contentView from this layout.
        contentView = (FrameLayout) view.findViewById(R.id.lay_content);

        view.findViewById(R.id.btn_top_left).setVisibility(View.GONE);
        this.getMyActivity().setTitleText(getString(R.string.act_asset_lbl_invest_title));

        tv_InvestedRevenueSum = (RiseNumberTextView) view.findViewById(R.id.tv_InvestedRevenueSum);
        tv_totalMoney = (TextView) view.findViewById(R.id.tv_totalmoney);

        tv_SinaAvailable = (TextView) view.findViewById(R.id.tv_SinaAvailable);
        tv_investSum = (TextView) view.findViewById(R.id.tv_investsum);
        tv_currentInvestSum = (TextView) view.findViewById(R.id.tv_cdbinvestsum);

        // Each tile only forwards to its click method below.
        view.findViewById(R.id.asset_currentDetail_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentDetailClick();
            }
        });
        view.findViewById(R.id.asset_investDetail_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                investDetailClick();
            }
        });
        view.findViewById(R.id.asset_recharge_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rechargeClick();
            }
        });
        view.findViewById(R.id.asset_fundsFlow_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fundsFlowClick();
            }
        });
        view.findViewById(R.id.asset_investRecords_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                investRecordsClick();
            }
        });
        view.findViewById(R.id.asset_cash_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cashClick();
            }
        });
        view.findViewById(R.id.asset_investCalendar_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                investCalendarClick();
            }
        });

        this.initSubscribers();
    }

    /**
     * Shown revenue is investment interest plus the current interest total. Java evaluates left to
     * right, so numeric values are added before + "" turns them into text: 12.5 and 3.25 give
     * "15.75", which is parsed to 15.75f for the animation.
     */
    private void setData(Balance balance) {
        tv_InvestedRevenueSum.withNumber(Float.parseFloat(balance.getInvestInterest() + balance.getCurrentInterestTotal() + "")).start();
        tv_InvestedRevenueSum.setText(StringHelper.formatText(balance.getInvestInterest() + balance.getCurrentInterestTotal()));
        tv_totalMoney.setText(StringHelper.formatText(balance.getTotal()));
        tv_investSum.setText(StringHelper.formatText(balance.getInvestTotal()));
        tv_currentInvestSum.setText(StringHelper.formatText(balance.getCurrentInvestTotal()));
        // Kept for cashClick's zero check and for the amount passed to CashActivity.
        this.SinaAvailable = balance.getAvailable();
        tv_SinaAvailable.setText(StringHelper.formatText(SinaAvailable));
    }

    /**
     * 投资记录点击事件*
     */
    public void investRecordsClick() {
        startActivity(new Intent(getActivity(), InvestRecordsActivity.class));
    }

    public void fundsFlowClick() {
        startActivity(new Intent(getActivity(), FundsFlowActivity.class));
    }

    /**
     * 充值点击事件*
     */
    public void rechargeClick() {
        // Card info is read again from the user because getCardInfoData may have just replaced it.
        // With none cached, it is fetched, and this method runs again through the
        // TAG_RECHARGE_BANK follow-up.
        cardInfo = SwimmingpoolAppApplication.getUsers().getCardInfo();
        if (cardInfo == null) {
            this.getCardInfo(TAG_RECHARGE_BANK);
        } else if (MassageUtils.isEmpty(cardInfo.getBankCardNo())) {
            if (!SwimmingpoolAppApplication.getUsers().getStatus().getRealNameState()) {
                Toast.makeText(getActivity(), R.string.activity_asset_toast_real_name_not_configurated, Toast.LENGTH_LONG).show();
                startActivity(new Intent(getActivity(), RealNameCertificationActivity.class).putExtra("type", "type"));
            } else {
                Toast.makeText(getActivity(), R.string.activity_asset_toast_card_not_banded2, Toast.LENGTH_LONG).show();
                startActivity(new Intent(getActivity(), AddBankCardActivity.class));
            }
        } else {
            // With a card on file, the pay password must be set before the recharge screen opens.
            if (!SwimmingpoolAppApplication.getUsers().getStatus().getPayPasswordState()) {
                Toast.makeText(getActivity(), R.string.activity_asset_pay_password_not_configurated2, Toast.LENGTH_LONG).show();
                startActivity(new Intent(getActivity(), SetPayPasswordActivity.class));
            } else {
                startActivity(new Intent(getActivity(), RechargeActivity.class));
            }
        }
    }

    /**
     * 投资日历点击事件*
     */
    public void investCalendarClick() {
        // Passes the list as loaded so far, which is empty until the calendar response has
        // arrived.
        startActivity(new Intent(getActivity(), RepaymentCalendarActivity.class).putExtra("investsCalendar", investsCalendar));
    }

    /**
     * 提现点击事件*
     */
    public void cashClick() {
        // Same card-info fetch and rerun as rechargeClick, using TAG_CASH.
        cardInfo = SwimmingpoolAppApplication.getUsers().getCardInfo();
        if (cardInfo == null) {
            this.getCardInfo(TAG_CASH);
        } else if (MassageUtils.isEmpty(cardInfo.getBankCardNo())) {
            // Unlike rechargeClick, identity here is judged by an empty ID card number in the
            // customer profile, not by the status flag.
            if (MassageUtils.isEmpty(SwimmingpoolAppApplication.getUsers().getCustomerProfile().getIdCard())) {
                Toast.makeText(getActivity(), R.string.activity_asset_toast_real_name_not_configurated, Toast.LENGTH_LONG).show();
                startActivity(new Intent(getActivity(), RealNameCertificationActivity.class).putExtra("type", "type"));
            } else {
                Toast.makeText(getActivity(), R.string.activity_asset_toast_card_not_banded, Toast.LENGTH_LONG).show();
                startActivity(new Intent(getActivity(), AddBankCardActivity.class));
            }
        } else {
            // With a card on file, a zero available balance stops here with a toast, before the
            // pay-password check. SinaAvailable is unboxed for this comparison.
            if (SinaAvailable == 0) {
                Toast.makeText(getActivity(), R.string.activity_asset_toast_no_available_money, Toast.LENGTH_LONG).show();
            } else {
                if (!SwimmingpoolAppApplication.getUsers().getStatus().getPayPasswordState()) {
                    Toast.makeText(getActivity(), R.string.activity_asset_pay_password_not_configurated, Toast.LENGTH_LONG).show();
                    startActivity(new Intent(getActivity(), SetPayPasswordActivity.class));
                } else {
                    startActivity(new Intent(getActivity(), CashActivity.class).putExtra("SinaAvailable", this.SinaAvailable));
                }
            }
        }
    }

    /**
     * 活期明细点击事件*
     */
    public void currentDetailClick() {
        startActivity(new Intent(getActivity(), AssetCurrentActivity.class));
    }

    /**
     * 投资明细点击事件*
     */
    public void investDetailClick() {
        startActivity(new Intent(getActivity(), AssetInvestActivity.class));
    }

    /**
     * The balance and calendar subscribers only override onNext. The card subscriber also
     * overrides onError, and both its callbacks read Tag when they run.
     */
    private void initSubscribers() {
        this.getBalanceSubscriber = new BaseSubscriberOnNextListener<HttpResult>() {
            @Override
            public void onNext(HttpResult httpResult) throws JSONException {
                AssetFragment.this.setBalanceData((JSONObject) httpResult.getData());
            }
        };
        this.getCardInfoSubscriber = new BaseSubscriberOnNextListener<HttpResult>() {
            @Override
            public void onNext(HttpResult httpResult) throws JSONException {
                AssetFragment.this.getCardInfoData((JSONObject) httpResult.getData(), Tag);
            }

            @Override
            public void onError(int errorCode, String message, HttpErrorResult httpErrorResult) {
                // Does not call super.onError; the failure is handled by errorWithGetCardInfoData.
                AssetFragment.this.errorWithGetCardInfoData(Tag, httpErrorResult);
            }
        };

        this.getCalendarSubscriber = new BaseSubscriberOnNextListener<HttpResult>() {
            @Override
            public void onNext(HttpResult httpResult) throws JSONException {
                AssetFragment.this.getCalendarData((JSONArray) httpResult.getData());
            }
        };
    }

    private void getBalance() {
        getMyActivity().coreApi.getCustomerApi().getBalance(new ProgressSubscriber(getBalanceSubscriber, getMyActivity()),
                SwimmingpoolAppApplication.getUsers().getId());
    }

    /**
     * Stores the tag as text on the shared subscriber. Because the subscriber is shared, the tag
     * from the latest call decides the follow-up for whichever response arrives.
     */
    private void getCardInfo(int tag) {
        this.getCardInfoSubscriber.Tag = String.valueOf(tag);
        getMyActivity().coreApi.getCustomerApi().getCardInfo(new ProgressSubscriber(getCardInfoSubscriber, getMyActivity()),
                SwimmingpoolAppApplication.getUsers().getId());
    }

    private void getRepayCalendar() {
        getMyActivity().coreApi.getCustomerApi().getRepayCalendar(new ProgressSubscriber(getCalendarSubscriber, getMyActivity()),
                SwimmingpoolAppApplication.getUsers().getId());
    }

    /**
     * A null response shows a new Balance without storing it on the user.
     */
    private void setBalanceData(JSONObject data) {
        if (data != null) {
            SwimmingpoolAppApplication.getUsers().setBalance(Balance.objectFromData(data.toString()));
            this.setData(SwimmingpoolAppApplication.getUsers().getBalance());
        } else {
            this.setData(new Balance());
        }
    }

    /**
     * Saves the response as the user's card info, or an empty CardInfo when there is none. It then
     * runs the click handler named by Tag again, and tag 0 runs neither.
     */
    private void getCardInfoData(JSONObject data, String Tag) {
        if (data != null) {
            SwimmingpoolAppApplication.getUsers().setCardInfo(CardInfo.objectFromData(data.toString()));
        } else {
            SwimmingpoolAppApplication.getUsers().setCardInfo(new CardInfo());
        }
        if (Integer.parseInt(Tag) == TAG_RECHARGE_BANK) {
            this.rechargeClick();
        } else if (Integer.parseInt(Tag) == TAG_CASH) {
            this.cashClick();
        }
    }

    /**
     * Each response replaces the calendar rather than adding to it; each element is converted from
     * its JSON text.
     */
    private void getCalendarData(JSONArray data) {
        investsCalendar.clear();
        for (int i = 0; i < data.length(); i++) {
            InvestDto dto = InvestDto.objectFromData(data.optJSONObject(i).toString());
            investsCalendar.add(dto);
        }
    }

    /**
     * On failure, the error result's data is used as card info when present, otherwise an empty
     * CardInfo. The same tagged follow-up then runs, so a failed lookup still leads the user to
     * the next setup screen.
     */
    private void errorWithGetCardInfoData(String Tag, HttpErrorResult httpErrorResult) {
        if (httpErrorResult.getData() != null) {
            SwimmingpoolAppApplication.getUsers().setCardInfo(CardInfo.objectFromData(httpErrorResult.getData().toString()));
        } else {
            SwimmingpoolAppApplication.getUsers().setCardInfo(new CardInfo());
        }

        if (Integer.parseInt(Tag) == TAG_RECHARGE_BANK) {
            this.rechargeClick();
        } else if (Integer.parseInt(Tag) == TAG_CASH) {
            this.cashClick();
        }
    }

}
