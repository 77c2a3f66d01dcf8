/*
 * Forwards each download-complete broadcast to a HomeFragment, together with the file type this
 * receiver was created for.
 */
package com.lanrevik.bail.receiver;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lanrevik.bail.activity.main.HomeFragment;
import com.lanrevik.bail.constant.PersistenceFileType;

/**
 * 类描述：首页图片下载完成的广播，交给 HomeFragment 按下载id处理
 */
public class DownloadCompleteReceiver extends BroadcastReceiver {

    private HomeFragment homeFragment;
    /**
     * Fixed at construction, so one receiver instance serves exactly one file type.
     */
    private PersistenceFileType type;

    public DownloadCompleteReceiver(HomeFragment homeFragment, PersistenceFileType type) {
        this.homeFragment = homeFragment;
        this.type = type;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // If the broadcast carries no download id, -1 is passed on unchanged to onImageDownload.
        long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        homeFragment.onImageDownload(downloadId, type);
    }
}
