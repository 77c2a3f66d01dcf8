/*
 * Shows the logged-in customer's account center: real name, phone, bank card, password states, a
 * security level and a membership badge. Each row opens the screen that sets that item up. Every
 * onResume either opens LoginActivity or fetches fresh user info. The reply replaces both the
 * shared user in SwimmingpoolAppApplication and this fragment's own copy, and setData then
 * repaints every row. Changing the gesture password first needs the login password confirmed in a
 * dialog, and only a successful check opens GestureEditActivity. The settings icon fetches a
 * profile whose "web" field is shown in a WebViewActivity.
 */
package com.lanrevik.bail.activity.center;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.connection.exception.HttpErrorResult;
import com.connection.orm.HttpResult;
import com.connection.subscribers.ProgressSubscriber;
import com.lanrevik.bail.BaseFragment;
import com.lanrevik.bail.BaseSubscriberOnNextListener;
import com.lanrevik.bail.R;
import com.lanrevik.bail.SwimmingpoolAppApplication;
import com.lanrevik.bail.activity.financial.AddBankCardActivity;
import com.lanrevik.bail.activity.financial.CertificationSuccessActivity;
import com.lanrevik.bail.activity.financial.RealNameCertificationActivity;
import com.lanrevik.bail.activity.financial.SetPayPasswordActivity;
import com.lanrevik.bail.activity.main.MainActivity;
import com.lanrevik.bail.activity.main.WebViewActivity;
import com.lanrevik.bail.fund.GestureEditActivity;
import com.lanrevik.bail.orm.CustomerInfo;
import com.lanrevik.bail.orm.Roles;
import com.lanrevik.bail.utils.MassageUtils;
import com.lanrevik.bail.utils.RSAEncryption;

import net.hydromatic.linq4j.Linq4j;
import net.hydromatic.linq4j.function.Predicate1;

import org.json.JSONException;
import org.json.JSONObject;

public class MyCenterFragment extends BaseFragment {
    /**
     * This fragment's copy of the customer. It is taken from the application in initView and
     * replaced after each user-info reply. setData reads some states from this copy and some from
     * SwimmingpoolAppApplication.getUsers().
     */
    CustomerInfo user;
    ImageView img_head;
    ImageView bank_setting;
    TextView tv_level;
    TextView tv_name;
    TextView tv_phone;
    TextView tv_customized;
    TextView tv_loginPass;
    TextView tv_bankCard;
    TextView tv_payPass;
    TextView tv_handPass;
    TextView tv_nickname;
    TextView tv_vip;

    BaseSubscriberOnNextListener getUserInfoSubscriber;
    BaseSubscriberOnNextListener checkLoginPasswordSubscriber;
    BaseSubscriberOnNextListener getBankProfileSubscriber;

    /**
     * Static, so these are shared by every instance, and each initView overwrites them.
     * color_no_configured (red) marks items still missing and color_configured (light gray) marks
     * items already set.
     */
    private static int color_no_configured;
    private static int color_configured;

    public MyCenterFragment() {
        fragment_Layout_id = R.layout.activity_mycenter; // 布局文件
        fragment_name = this.getClass().getName();
    }

    /**
     * Returns a new fragment on each call; no instance is cached.
     */
    public static MyCenterFragment getInstance() {
        return new MyCenterFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked on every resume. LoginActivity is started without the "first" or GO_BACK extras,
        // so a successful login there runs next() rather than just finishing.
        if (!SwimmingpoolAppApplication.isLogin()) {
            startActivity(new Intent(getActivity(), LoginActivity.class));
        } else {
            getUserInfo();

        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Each time the fragment pauses, the host activity releases the background of img_head.
        getMyActivity().recycleImageBackground(R.id.img_head);
    }

    @Override
    protected void initView(View rootView) {
        super.initView(rootView);
        contentView = (FrameLayout) rootView.findViewById(R.id.lay_content);
        rootView.findViewById(R.id.btn_top_left).setVisibility(View.GONE);
        // This may be null when nobody is logged in; setData then returns without painting.
        user = SwimmingpoolAppApplication.getUsers();

        color_no_configured = getResources().getColor(R.color.red);
        color_configured = getResources().getColor(R.color.gray_light);

        img_head = (ImageView) rootView.findViewById(R.id.img_head);
        tv_level = (TextView)rootView.findViewById(R.id.tv_level);
        tv_name = (TextView)rootView.findViewById(R.id.tv_name);
        tv_phone = (TextView)rootView.findViewById(R.id.tv_phone);
        tv_customized = (TextView)rootView.findViewById(R.id.tv_customized);
        tv_bankCard = (TextView) rootView.findViewById(R.id.tv_bankCard);
        tv_loginPass = (TextView)rootView.findViewById(R.id.tv_loginPass);
        tv_payPass = (TextView)rootView.findViewById(R.id.tv_payPass);
        tv_handPass = (TextView)rootView.findViewById(R.id.tv_handPass);
        tv_nickname = (TextView)rootView.findViewById(R.id.tv_nickname);
        tv_vip = (TextView) rootView.findViewById(R.id.tv_vip);
        bank_setting = (ImageView) rootView.findViewById(R.id.img_sina_settings);
        bank_setting.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                getBankProfile();
            }
        });
        rootView.findViewById(R.id.myCenter_name_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nameClick(v);
            }
        });
        rootView.findViewById(R.id.myCenter_phone_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phoneClick(v);
            }
        });
        rootView.findViewById(R.id.myCenter_bank_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bankClick(v);
            }
        });
        rootView.findViewById(R.id.myCenter_customized_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customizedProductClick(v);
            }
        });
        rootView.findViewById(R.id.myCenter_loginPass_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginPassClick(v);
            }
        });
        rootView.findViewById(R.id.myCenter_loginPass_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginPassClick(v);
            }
        });
        rootView.findViewById(R.id.myCenter_payPass_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payPassClick(v);
            }
        });
        rootView.findViewById(R.id.myCenter_handPass_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handPassClick(v);
            }
        });
        rootView.findViewById(R.id.myCenter_setting_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                settingClick(v);
            }
        });
        initSubscribers();
    }

    /**
     * level counts the configured items: real name, bound card, login password, pay password and
     * gesture password, so five at most. For example, a user with a real name, a login password
     * and a pay password reaches 3, which shows "低".
     */
    private void setData() {
        if (user == null) {
            return;
        }
        // level is a field, so it is zeroed here. Without this, a second repaint would start from
        // the previous total, for example 5, and count up from there.
        level=0;
        // With no real name, the header falls back to the login name.
        if (MassageUtils.isEmpty(user.getCustomerProfile().getRealName())) {
            tv_nickname.setText(user.getLoginName());
        } else {
            tv_nickname.setText(user.getCustomerProfile().getRealName());
        }

        if (MassageUtils.isEmpty(user.getCustomerProfile().getRealName())) {
            tv_name.setText("未认证");
            tv_name.setTextColor(color_no_configured);
        } else {
            tv_name.setText(user.getCustomerProfile().getRealName());
            tv_name.setTextColor(color_configured);
            level++;
        }

        if (MassageUtils.isEmpty(user.getMobile())) {
            tv_phone.setText("未设置");
            tv_phone.setTextColor(color_no_configured);
        } else {
            tv_phone.setText(user.getMobile());
            tv_phone.setTextColor(color_configured);
        }

        if (!SwimmingpoolAppApplication.getUsers().getStatus().getBindCardState()) {
            tv_bankCard.setText("未绑定");
            tv_bankCard.setTextColor(color_no_configured);
        } else {
            tv_bankCard.setText("已绑定");
            tv_bankCard.setTextColor(color_configured);
            level++;
        }

        // The login password row is always shown as set and always adds one, so level is at least
        // 1 whenever the user is not null.
        tv_loginPass.setText("已设置");
        tv_loginPass.setTextColor(color_configured);
        level++;

        if (!user.getStatus().getPayPasswordState()) {
            tv_payPass.setText("未设置");
            tv_payPass.setTextColor(color_no_configured);
        } else {
            tv_payPass.setText("已设置");
            tv_payPass.setTextColor(color_configured);
            level++;
        }

        if (!MassageUtils.isEmpty(SwimmingpoolAppApplication.getUsers().getGesturePassword())) {
            tv_handPass.setText("已设置");
            tv_handPass.setTextColor(color_configured);
            level++;
        } else {
            tv_handPass.setText("未设置");
            tv_handPass.setTextColor(color_no_configured);
        }
        // Only all five items give "高". A user missing just the gesture password reaches 4 and
        // sees "低".
        if (level >= 5) {
            tv_level.setText("高");
        } else {
            tv_level.setText("低");
        }
        // If the user has no roles, getRoleLevel leaves levelRole unchanged, so the badge uses
        // whatever was found before, or null.
        getRoleLevel();
        Drawable drawable=null;
        // Switching on a null String throws NullPointerException, so a missing role is mapped to
        // "" and takes the default. "new", "normal" and unknown names all use icon_vip1, "vip"
        // uses icon_vip2 and "vvip" uses icon_vip3.
        switch (levelRole == null ? "" : levelRole.getName()){
            case "new":
                drawable = getResources().getDrawable(R.drawable.icon_vip1);
                break;
            case "normal":
                drawable = getResources().getDrawable(R.drawable.icon_vip1);
                break;
            case "vip":
                drawable = getResources().getDrawable(R.drawable.icon_vip2);
                break;
            case "vvip":
                drawable = getResources().getDrawable(R.drawable.icon_vip3);
                break;
            default:
                drawable = getResources().getDrawable(R.drawable.icon_vip1);
        }
        if (drawable != null) {
            drawable.setBounds(20, 0, 65, 50);
            img_head.setImageDrawable(drawable);
        }
        // Shows an empty badge label when no level role was found.
        tv_vip.setText(levelRole == null ? "" : levelRole.getDescription());
    }
    /**
     * The first of the user's roles whose type is "level". It stays null until getRoleLevel finds
     * one.
     */
    Roles levelRole;
    /**
     * A counter that setData rebuilds from zero on each repaint.
     */
    int level=0;
    private void getRoleLevel() {
        if (user != null && user.getRoles() != null && user.getRoles().size() > 0) {
            // Picks the first role whose type equals "level". If none matches, firstOrDefault
            // yields null and the badge falls back to the default icon.
            levelRole = Linq4j.asEnumerable(user.getRoles()).where(new Predicate1<Roles>() {
                @Override
                public boolean apply(Roles roles) {
                    return "level".equals(roles.getType());
                }
            }).firstOrDefault();
        }
    }

    public void settingClick(View view) {
        startActivity(new Intent(getActivity(), SettingActivity.class));
    }

    public void nameClick(View view) {
        // A user who has passed real-name checks sees the success screen. Otherwise certification
        // opens with GO_BACK set to true.
        if (user.getStatus().getRealNameState()) {
            startActivity(new Intent(getActivity(), CertificationSuccessActivity.class));
        } else {
            startActivity(new Intent(getActivity(), RealNameCertificationActivity.class).putExtra("GO_BACK",true));
        }
    }

    public void phoneClick(View view) {
        startActivity(new Intent(getActivity(), BandPhoneActivity.class));
    }

    public void bankClick(View view) {
        // A bound card opens BandBankActivity. An unbound card with no real name shows a toast and
        // opens certification with a "type" extra. An unbound card with a real name opens
        // AddBankCardActivity.
        if (!SwimmingpoolAppApplication.getUsers().getStatus().getBindCardState()) {
            if (!SwimmingpoolAppApplication.getUsers().getStatus().getRealNameState()) {
                Toast.makeText(getActivity(), "您还未实名认证，请先实名认证再进行绑卡操作！", Toast.LENGTH_LONG).show();
                startActivity(new Intent(getActivity(), RealNameCertificationActivity.class).putExtra("type", "type"));
            } else {
                startActivity(new Intent(getActivity(), AddBankCardActivity.class));
            }
        } else {
            startActivity(new Intent(getActivity(), BandBankActivity.class));
        }
    }

    public void customizedProductClick(View view) {
        // Opens the web view with only a title extra.
        startActivity(new Intent(getActivity(), WebViewActivity.class).putExtra("title", "仓储订制"));
    }

    public void loginPassClick(View view) {
        startActivity(new Intent(getActivity(), UpdatePassActivity.class));
    }

    public void payPassClick(View view) {
        // The pay password can be set only after real-name certification; otherwise a toast
        // explains why and certification opens.
        if (!SwimmingpoolAppApplication.getUsers().getStatus().getRealNameState()) {
            Toast.makeText(getActivity(), "您还未实名认证，请先实名认证！", Toast.LENGTH_LONG).show();
            startActivity(new Intent(getActivity(), RealNameCertificationActivity.class));
        } else {
            startActivity(new Intent(getActivity(), SetPayPasswordActivity.class));
        }
    }

    public void handPassClick(View view) {
        showLoginDialog();
    }

    /**
     * Kept as a field so setCheckLoginPasswordData can dismiss it after a successful password
     * check. Each showLoginDialog replaces it.
     */
    Dialog dialog;

    /**
     * Builds a fresh password-confirmation dialog on every tap. It can be closed with back, with
     * cancel, or by a successful check.
     */
    private void showLoginDialog() {
        dialog = new Dialog(getActivity(), R.style.dialog);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_login); //写自己定义的布局
        Button bt_cancel = (Button) dialog.findViewById(R.id.bt_cancel);
        Button bt_sure = (Button) dialog.findViewById(R.id.bt_sure);
        final EditText et_pass = (EditText) dialog.findViewById(R.id.et_pass);
        // Uses the nested EditTextChanged below, not the one in the utils package: it toggles
        // whether bt_sure is clickable as the field becomes empty or non-empty.
        et_pass.addTextChangedListener(new EditTextChanged(bt_sure, et_pass));
        bt_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The typed password is RSA-encrypted, as on the login screen, before it goes to
                // the server with the current user's id.
                sendCheckLoginPasswordRequest(RSAEncryption.encrypt(et_pass.getText().toString()));
            }
        });
        // setOnClickListener makes the view clickable again, so disable it afterwards
        bt_sure.setClickable(false);
        bt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void initSubscribers() {
        // On error this listener switches MainActivity to tab 0 instead of using the base error
        // handling.
        getUserInfoSubscriber = new BaseSubscriberOnNextListener<HttpResult>() {
            @Override
            public void onNext(HttpResult result) throws JSONException {
                setGetUserInfoData((JSONObject) result.getData());
            }

            @Override
            public void onError(int errorCode, String msg, HttpErrorResult result) {
                MainActivity.tab(0);
            }
        };

        checkLoginPasswordSubscriber = new BaseSubscriberOnNextListener<HttpResult>() {
            @Override
            public void onNext(HttpResult result) throws JSONException {
                setCheckLoginPasswordData();
            }

            @Override
            public void onError(int errorCode, String msg, HttpErrorResult result) {
                super.onError(errorCode, msg, result);
            }
        };

        // Overrides only onNext, so failures from the profile request go to the base onError.
        getBankProfileSubscriber = new BaseSubscriberOnNextListener<HttpResult>() {
            @Override
            public void onNext(HttpResult result) throws JSONException {
                setBankProfileData((JSONObject) result.getData());
            }
        };
    }

    private void getUserInfo() {
        // Sends the shared user's id. onResume calls this only after isLogin() has returned true.
        getMyActivity().coreApi.getCustomerApi().getUserInfo(new ProgressSubscriber(getUserInfoSubscriber, getMyActivity()), SwimmingpoolAppApplication.getUsers().getId());
    }

    private void sendCheckLoginPasswordRequest(String pass) {
        getMyActivity().coreApi.getCustomerApi().checkLoginPassword(new ProgressSubscriber(checkLoginPasswordSubscriber, getMyActivity()), SwimmingpoolAppApplication.getUsers().getId(), pass);
    }
    private void getBankProfile(){
        getMyActivity().coreApi.getConfigApi().getSinaProfile(new ProgressSubscriber(getBankProfileSubscriber, getMyActivity()), SwimmingpoolAppApplication.getUsers().getId());
    }
    /**
     * A null reply shows a toast and keeps the previous user and rows unchanged.
     */
    private void setGetUserInfoData(JSONObject jsonObject) throws JSONException {
        if (jsonObject != null) {
            user = CustomerInfo.objectFromData(jsonObject.toString());
            SwimmingpoolAppApplication.setUsers(user);
            setData();
        } else {
            Toast.makeText(getActivity(), "数据请求失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Closes the confirmation dialog, then opens gesture editing with GO_BACK set to true.
     */
    private void setCheckLoginPasswordData() {
        if (dialog != null) {
            dialog.dismiss();
        }
        startActivity(new Intent(getActivity(), GestureEditActivity.class).putExtra("GO_BACK",true));
    }
    /**
     * optString returns "" when "web" is absent, so the web view still opens, with empty content.
     * A null object opens nothing.
     */
    private void setBankProfileData(JSONObject jsonObject){
        if(jsonObject!=null){
            startActivity(new Intent(getMyActivity(), WebViewActivity.class).putExtra("title","资金账户").putExtra("WEB_CONTENT",jsonObject.optString("web")));
        }
    }
    /**
     * Enables the dialog's confirm button only while the password field is non-empty.
     */
    class EditTextChanged implements TextWatcher {

        private Button bt_sure;
        private EditText et_pass;

        public EditTextChanged(Button bt_sure, EditText et_pass) {
            this.bt_sure = bt_sure;
            this.et_pass = et_pass;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Reads the field itself rather than s. For example, deleting the last character makes
            // the text empty and turns bt_sure off.
            if (!MassageUtils.isEmpty(et_pass.getText().toString())) {
                bt_sure.setClickable(true);
            } else {
                bt_sure.setClickable(false);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Applies the same rule again once the edit is finished, so the clickable state
            // matches the final text.
            if (!MassageUtils.isEmpty(et_pass.getText().toString())) {
                bt_sure.setClickable(true);
            } else {
                bt_sure.setClickable(false);
            }
        }
    }
}
