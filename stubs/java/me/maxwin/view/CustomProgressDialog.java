/*
 * Stand-in for me.maxwin.view.CustomProgressDialog (kept by the app in the package of the
 * open-source XListView; no registry serves it), written for this project from its caller
 * BaseActivity.showProgress (new CustomProgressDialog(this, msg), setCancelable, show, cancel).
 * The views are built in code: this class uses no resources.
 */
package me.maxwin.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 类描述：加载中对话框，转圈进度条加提示文字
 */
public class CustomProgressDialog extends Dialog {

    public CustomProgressDialog(Context context, String msg) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(padding, padding, padding, padding);
        layout.setBackgroundColor(Color.parseColor("#B0000000"));

        ProgressBar progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        layout.addView(progressBar);

        TextView tv_msg = new TextView(context);
        tv_msg.setTextColor(Color.WHITE);
        tv_msg.setPadding(0, padding / 2, 0, 0);
        tv_msg.setText(msg);
        layout.addView(tv_msg);

        setContentView(layout);
    }
}
