package com.lanrevik.bail.autoUpdate;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lanrevik.bail.R;
import com.lanrevik.bail.utils.FileHelp;
import com.lanrevik.bail.utils.Utils;

/**
 * 类描述：版本更新提示，确认后由系统下载管理把新版本安装包下载到公共下载目录
 */
public class AutoUpdate {

    private Activity activity;

    public AutoUpdate(Activity activity) {
        this.activity = activity;
    }

    /**
     * 显示版本更新对话框
     *
     * @param currentVersion 最新版本号
     * @param forceUpdate    是否强制更新（当前版本低于最低版本）
     * @param apkUrl         安装包地址
     * @param detail         更新说明
     * @param callback       回调
     */
    public void showUpdateDialog(String currentVersion, final boolean forceUpdate, final String apkUrl, String detail,
                                 final ICallback callback) {
        final Dialog dialog = new Dialog(activity, R.style.dialog);
        // The dialog cannot be dismissed with back; the user must choose update or cancel.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_txt_two_btn);
        TextView tipsTV = (TextView) dialog.findViewById(R.id.tv_title);
        Button confirmBTN = (Button) dialog.findViewById(R.id.bt_sure);
        Button cancelBTN = (Button) dialog.findViewById(R.id.bt_cancel);
        String tips = "发现新版本 " + currentVersion;
        // The text "null" is treated the same as no detail.
        if (!Utils.isEmpty(detail) && !"null".equals(detail)) {
            tips += "\n" + detail;
        }
        tipsTV.setText(tips);
        confirmBTN.setText("更新");
        cancelBTN.setText("取消");
        confirmBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Download is queued before next(). A forced update still finishes the page, but
                // the system keeps downloading.
                download(apkUrl, callback);
                next(forceUpdate, callback);
            }
        });
        cancelBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Cancelling a forced update also finishes the page.
                next(forceUpdate, callback);
            }
        });
        dialog.show();
    }

    /**
     * 下载安装包
     */
    private void download(String apkUrl, ICallback callback) {
        DownloadManager downloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        // DownloadManager.Request accepts only http and https URIs and throws
        // IllegalArgumentException otherwise.
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(apkUrl));
        // The notification stays after completion, so the user can tap it to install.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setMimeType("application/vnd.android.package-archive");
        // The file name is taken from the URL, into the public Downloads folder.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, FileHelp.getFileNameFromUrl(apkUrl));
        downloadManager.enqueue(request);
        // Here this runs on the click thread.
        callback.showToast("新版本正在下载，完成后请在通知栏点击安装");
    }

    /**
     * 强制更新时结束界面（旧版本不能继续使用），否则继续启动
     */
    private void next(boolean forceUpdate, ICallback callback) {
        if (forceUpdate) {
            callback.finishActivity();
        } else {
            callback.data();
        }
    }
}
