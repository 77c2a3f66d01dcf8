/*
 * Shows the app's home page in a WebView and, alongside it, fetches a home tip and an opening
 * banner whose images are cached under the public Pictures directory through DownloadManager.
 * initView builds two download-complete receivers and the response listeners, onStart and onStop
 * register and unregister the receivers, and onResume creates the WebView if needed, copies the
 * session into the WebView cookie store and loads the home page. loadData asks for the tips and
 * banner only once storage write permission is held. onImageDownload records each cached file in
 * shared preferences and can show the tip dialog. Page links carrying a home_product parameter
 * start a product-detail request that opens the product screen.
 */
package com.lanrevik.bail.activity.main;

import android.Manifest;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.connection.exception.HttpErrorResult;
import com.connection.orm.HttpResult;
import com.connection.subscribers.ProgressSubscriber;
import com.lanrevik.bail.BaseFragment;
import com.lanrevik.bail.BaseSubscriberOnNextListener;
import com.lanrevik.bail.Global;
import com.lanrevik.bail.R;
import com.lanrevik.bail.SwimmingpoolAppApplication;
import com.lanrevik.bail.activity.center.LoginActivity;
import com.lanrevik.bail.activity.financial.FinancialInfoActivity;
import com.lanrevik.bail.constant.PersistenceFileType;
import com.lanrevik.bail.constant.TipsNavigateEnum;
import com.lanrevik.bail.orm.ImageDto;
import com.lanrevik.bail.orm.Product;
import com.lanrevik.bail.receiver.DownloadCompleteReceiver;
import com.lanrevik.bail.utils.FileHelp;
import com.lanrevik.bail.utils.MassageUtils;
import com.lanrevik.bail.utils.Utils;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.Arrays;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends BaseFragment {

    WebView webview;
    Dialog dialog;
    DownloadManager downloadManager;
    /**
     * Id of the latest banner download enqueued by downloadImage. Tips downloads are tracked in
     * the download_ids preferences instead, so only banner completions are matched against this
     * field.
     */
    long downloadId;

    View view;

    BaseSubscriberOnNextListener getProductDetailSubscriber;
    BaseSubscriberOnNextListener getHomeTipsSubscriber;
    BaseSubscriberOnNextListener getHomeBannerSubscriber;
    String idProduct = "";
    /**
     * Set when either tip dialog is shown and cleared by its dismiss listener. Both show methods
     * return early while it is true, so at most one tip dialog is up at a time.
     */
    boolean dialog_isShowing = false;
    /**
     * Banner file name taken from its URL in setOpenBannerData. It is used as the download's
     * target name and again by onImageDownload to rebuild the stored path, so it must not change
     * while a banner download is pending.
     */
    String fileNameString = "";
    /**
     * Version of the banner being downloaded. It is written to preferences only when the download
     * completes, so the stored version always belongs to a file that exists.
     */
    String banVersion;
    DownloadCompleteReceiver ban_receiver;
    DownloadCompleteReceiver tips_receiver;

    static final int MY_PERMISSION_WRITE_EXTERNAL_STORAGE = 111;

    /**
     * Subfolders under the public Pictures directory. The trailing slash lets downloadImage put
     * them directly in front of a file name.
     */
    String baseBanPathString = "ban_pic/";
    String baseTipsPathString = "tips_pic/";
    /**
     * Only records the layout resource and the class name in the base fragment's fields.
     */
    public HomeFragment() {
        fragment_Layout_id = R.layout.activity_webview;
        fragment_name = getClass().getName();
    }

    public static HomeFragment getInstance() {
        return new HomeFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void initView(View convertView) {
        view = convertView;
        super.initView(convertView);
        convertView.findViewById(R.id.lay_title).setVisibility(View.GONE);
        Global.RegisterStep = -1;
        Global.WakeUpStep = -1;
        Global.LoginStep = -1;

        //RECEIVER
        ban_receiver = new DownloadCompleteReceiver(HomeFragment.this, PersistenceFileType.BANNER_IMAGE);
        tips_receiver = new DownloadCompleteReceiver(HomeFragment.this, PersistenceFileType.TIPS_IMAGE);
        //SUBSCRIBER
        initSubscribers();

    }

    @Override
    public void loadData() {
        super.loadData();
        // Tips and banner images are saved to public external storage, so both requests wait for
        // write permission. Without it, the permission is requested and onRequestPermissionsResult
        // starts the requests once it is granted.
        if (ContextCompat.checkSelfPermission(getMyActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            getHomeTips();
            getHomeBanner();
        } else {
            ActivityCompat.requestPermissions(getMyActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    MY_PERMISSION_WRITE_EXTERNAL_STORAGE);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the storage request code is handled. An empty grant array, which comes from a
        // cancelled request, counts as a denial and nothing is fetched.
        if (requestCode == MY_PERMISSION_WRITE_EXTERNAL_STORAGE) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                getHomeTips();
                getHomeBanner();
            } else {
                // Permission Denied
                Log.i("WRITE_EXTERNAL_STORAGE", "onRequestPermissionsResult: denied");
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // The WebView is built on the first resume, and again after onDestroy has cleared it. data
        // then reloads the page on every resume with the cookies set anew.
        if (webview == null)
            initWebView(view);
        data();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Both receivers filter on the same action, so every finished download reaches each of
        // them. They are removed again in onStop.
        getMyActivity().registerReceiver(ban_receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        getMyActivity().registerReceiver(tips_receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));


    }

    @Override
    public void onStop() {
        super.onStop();

        //unregister receivers
        //BAN_RECEIVER
        if (ban_receiver != null) {
            // unregisterReceiver throws for a receiver that is not registered, so failures are
            // only logged and onStop carries on.
            try {
                getMyActivity().unregisterReceiver(ban_receiver);
            } catch (Exception e) {
                Log.e("Unregister_ban_receiver", Arrays.toString(e.getStackTrace()));
            }
        }
        //TIPS_RECEIVER
        if (tips_receiver != null) {
            try {
                getMyActivity().unregisterReceiver(tips_receiver);
            } catch (Exception e) {
                Log.e("UnregisterTipsReceiver", Arrays.toString(e.getStackTrace()));
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        webview = null;
    }

    /**
     * Shows the cached tip image in a cancelable dialog, where url is the link opened on tap.
     * Nothing happens if a tip dialog is already up or the file is missing. For example, a
     * tips_imagePath of "a/b.png" is looked up as Pictures/tips_pic/a/b.png.
     */
    public void imageDialogueShow(final String url, final String sp_title) {
        if (dialog_isShowing)
            return;
        final String sd_paht = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath();
        String imagePath = MassageUtils.getFromSP(getMyActivity(), sp_title, "tips_imagePath");
        imagePath = sd_paht + "/" + "tips_pic" + "/" + imagePath;
        if (!new File(imagePath).exists())
            return;
        dialog = new Dialog(getMyActivity(), R.style.dialog);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_imageview);
        ImageView imageView = (ImageView) dialog.findViewById(R.id.home_dialog_imageView);
        SwimmingpoolAppApplication.displayFromSDCard(imagePath, imageView);
        // A tap marks the tip as read, so setTipsData will not show it again, and then opens the
        // link in WebViewActivity.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MassageUtils.saveToSP(getMyActivity(), sp_title, "read", String.valueOf(true));
                startActivity(new Intent(getMyActivity(), WebViewActivity.class).putExtra("title", "Tips").putExtra("URL", url));
                dialog.dismiss();
            }
        });
        // The flag is cleared here because tapping, the back key and an outside touch all end in a
        // dismiss.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                dialog_isShowing = false;
            }
        });
        dialog.show();
        dialog_isShowing = true;
    }

    /**
     * Returns true only when the path names an existing regular file and it was removed.
     * Directories and missing paths give false and are left alone.
     */
    public boolean deleteFile(String file_path) {
        File file = new File(file_path);
        if (file.isFile() && file.exists()) {
            if (file.delete()) {
                return true;
            } else {
                return false;
            }
        } else
            return false;
    }


    /**
     * Handles a finished download, given its id and the type of the receiver that saw it. A banner
     * completion counts only when the id equals the last banner id. A tips completion always
     * passes the first test and is then matched through download_ids, where an id that was never
     * stored finds no title and nothing happens.
     */
    public void onImageDownload(long downloadId, PersistenceFileType type) {
        String image_name, image_path, sd_path;
        String imagePath;
        String spTitle;
        String dialong_content;

        // Because every broadcast reaches both receivers, a banner-type call carrying a tips id is
        // dropped here. Every tips-type call goes through to the lookup below.
        if (downloadId == this.downloadId || type == PersistenceFileType.TIPS_IMAGE) {
            if (type == PersistenceFileType.BANNER_IMAGE) {
                imagePath = MassageUtils.getFromSP(getMyActivity(), "imagePath", "ban_imagePath");
                sd_path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath();
                image_path = sd_path + "/" + "ban_pic" + "/" + fileNameString;
                // The old banner file is deleted only when its path differs, so downloading the
                // same file name again keeps the new file. A stored "0" marker is not a file, so
                // deleteFile simply returns false.
                if (!Utils.isEmpty(imagePath) && !image_path.equals(imagePath)) {
                    deleteFile(imagePath);
                }
                // Path and version are saved together only after the file is complete, so the next
                // version check compares against a banner that is really on disk.
                MassageUtils.saveToSP(getMyActivity(), "imagePath", "ban_imagePath", image_path);
                MassageUtils.saveToSP(getMyActivity(), "version", "ban_version", banVersion);
            } else if (type == PersistenceFileType.TIPS_IMAGE) {
                // download_ids maps each tips download id to that tip's preference section.
                // downloadImage writes this entry when it enqueues the request.
                spTitle = MassageUtils.getFromSP(getMyActivity(), "download_ids", String.valueOf(downloadId));
                if (!Utils.isEmpty(spTitle)) {
                    image_name = MassageUtils.getFromSP(getMyActivity(), spTitle, "tips_imagePath");
                    if (!Utils.isEmpty(image_name))
                        deleteFile(image_name);
                    dialong_content = MassageUtils.getFromSP(getMyActivity(), spTitle, "content");
                    final String finalDialogContent = dialong_content;
                    final String finalSpTitle = spTitle;
                    // Posting moves the dialog to a later pass of this thread's looper, instead of
                    // showing it from inside the broadcast callback.
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            imageDialogueShow(finalDialogContent, finalSpTitle);
                        }
                    });
                }
            }
        }
    }

    /**
     * Decides, for each tip id, whether to show a text dialog, show a cached image dialog, or
     * download the image first. The preference section is "tips_" plus the id, so id 7 gives
     * tips_7. An empty tips_title in that section means the tip is new. TipsNavigateEnum.valueOf
     * throws for a navigateType it does not know.
     */
    private void setTipsData(JSONObject data) throws JSONException {
        JSONObject tips;
        ImageDto imageDto;
        String sp_title;
        File image_file = null;
        Boolean isDownload = false;


        tips = data.getJSONObject("homeTips");
        imageDto = ImageDto.objectFromData(tips.toString());
        sp_title = "tips_" + imageDto.getId();        //DETERMINE SP
        // A new image tip is only flagged for download here, and its dialog comes later from
        // onImageDownload. A new text tip is saved and shown at once.
        if (Utils.isEmpty(MassageUtils.getFromSP(getMyActivity(), sp_title, "tips_title"))) {      //DETERMINE SP
            //TIP HAS NOT SHOWN BEFORE
            if (TipsNavigateEnum.valueOf(imageDto.getNavigateType()).equals(TipsNavigateEnum.IMAGE)) {  //donwload image and cache
                isDownload = true;
            } else   //直接弹出
            if (TipsNavigateEnum.valueOf(imageDto.getNavigateType()).equals(TipsNavigateEnum.TEXT)) {  //直接弹出
                saveTipsInfoToSP(imageDto, sp_title);
                //弹出
                textDialogShow("我知道了", sp_title);
            }


        } else { //Tips HAS SHOWN BEFORE
            // For a tip seen before, the image URL is used as a path under Pictures/tips_pic. If
            // that file is missing it is downloaded again; if it exists, the tip is shown until it
            // is marked read.
            if (TipsNavigateEnum.valueOf(imageDto.getNavigateType()).equals(TipsNavigateEnum.IMAGE)) {
                //判断image是否存在
                image_file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/tips_pic/" + imageDto.getImageUrl());
                if (!image_file.exists()) {
                    isDownload = true;
                } else {
                    //文件存在 判断是否弹出
                    String isTipsRead = MassageUtils.getFromSP(getMyActivity(), sp_title, "read");
                    // A missing read flag counts as unread, and so does the "false" that
                    // saveTipsInfoToSP writes.
                    if (Utils.isEmpty(isTipsRead) || isTipsRead.equals(String.valueOf(false))) {
                        imageDialogueShow(imageDto.getDetail(), sp_title);
                    }
                }


            } else   //直接弹出
            if (TipsNavigateEnum.valueOf(imageDto.getNavigateType()).equals(TipsNavigateEnum.TEXT)) {  //直接弹出
                String isTipsRead = MassageUtils.getFromSP(getMyActivity(), sp_title, "read");
                if (Utils.isEmpty(isTipsRead) || isTipsRead.equals(String.valueOf(false))) {
                    textDialogShow("我知道了", sp_title);
                }
            }

        }
        // The info is saved before the request is enqueued, which fills tips_imagePath and resets
        // read to false for imageDialogueShow. The image URL also serves as the save path, so its
        // folder structure is reproduced under tips_pic.
        if (isDownload) {
            if (image_file != null && image_file.exists()) {
                deleteFile(image_file.getAbsolutePath());
            }
            saveTipsInfoToSP(imageDto, sp_title);
            downloadImage(imageDto.getImageUrl(), baseTipsPathString, imageDto.getImageUrl(), sp_title);

        }


    }

    /**
     * Compares the server's banner version with the stored one and downloads the image only when
     * they differ. The file name from the URL is kept in fileNameString, and the version in
     * banVersion, until the download completes.
     */
    private void setOpenBannerData(JSONObject data) throws JSONException {
        JSONObject imgBanner;
        ImageDto imageDto;
        String version;
        String storedVersion;
        String imageUrl;
        Boolean isDownload = false;


        imgBanner = data.getJSONObject("imgBanner");
        imageDto = ImageDto.objectFromData(imgBanner.toString());
        version = imgBanner.optString("version");
        banVersion = version;
        storedVersion = MassageUtils.getFromSP(getMyActivity(), "version", "ban_version");
        imageUrl = imgBanner.optString("imageUrl");
        fileNameString = FileHelp.getFileNameFromUrl(imageUrl);
        // no banner version: reset the stored banner
        if (Utils.isEmpty(version)) {
            MassageUtils.saveToSP(getMyActivity(), "imagePath", "ban_imagePath", "0");
            MassageUtils.saveToSP(getMyActivity(), "version", "ban_version", version);
        }
        // download when no version is stored yet or the stored version differs
        if (Utils.isEmpty(storedVersion) && !Utils.isEmpty(version)
                || !Utils.isEmpty(storedVersion) && !Utils.isEmpty(version) && !storedVersion.equals(version)) {
            // For example, stored "3" with server "4" downloads. Stored "4" with server "4", or an
            // empty server version, does not. A first run with nothing stored and server "1" also
            // downloads.
            isDownload = true;
        }

        if (isDownload) {
            // A new version without an image URL is recorded at once with the "0" path marker,
            // because no download will complete to store it.
            if (Utils.isEmpty(imageUrl)) {
                MassageUtils.saveToSP(getMyActivity(), "imagePath", "ban_imagePath", "0");
                MassageUtils.saveToSP(getMyActivity(), "version", "ban_version", version);
            } else {
                downloadImage(imageUrl, baseBanPathString);
            }
        }

    }

    /**
     * Writes the four fields that the dialogs read back. read is reset to false so the tip is
     * treated as unseen.
     */
    private void saveTipsInfoToSP(ImageDto imageDto, String sp_title) {
        MassageUtils.saveToSP(getMyActivity(), sp_title, "tips_title", imageDto.getTitle());
        MassageUtils.saveToSP(getMyActivity(), sp_title, "tips_imagePath", imageDto.getImageUrl());
        MassageUtils.saveToSP(getMyActivity(), sp_title, "read", String.valueOf(false));
        MassageUtils.saveToSP(getMyActivity(), sp_title, "content", imageDto.getDetail());
    }

    /**
     * Enqueues a request that saves url under Pictures, at root_path followed by save_path. The
     * returned id goes into download_ids against tips_title_sp for a tip. When tips_title_sp is
     * null, the request is a banner download and the id goes into downloadId.
     */
    private void downloadImage(String url, String root_path, String save_path, String tips_title_sp) {
        String file_name;
        downloadManager = (DownloadManager) getMyActivity().getSystemService(Context.DOWNLOAD_SERVICE);
        Uri uri = Uri.parse(url);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
        request.setVisibleInDownloadsUi(false);

        request.allowScanningByMediaScanner();
        // This later call overrides the false set above, so the download is listed in the
        // downloads UI.
        request.setVisibleInDownloadsUi(true);
        //path
        File file = new File(save_path);
        file_name = file.getName();

        // A save_path with no folder part goes straight under root_path. Otherwise the folder is
        // recovered by removing the name, so "x/y.png" gives dir "x/" and the destination
        // root_path + "x/y.png".
        if (save_path.equals(file_name))
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_PICTURES, root_path + file_name);
        else {
            String dir = save_path.replace(file_name, "");
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_PICTURES, root_path + dir + file_name);
        }
        long id = downloadManager.enqueue(request);
        if (tips_title_sp != null) {
            MassageUtils.saveToSP(getMyActivity(), "download_ids", String.valueOf(id), tips_title_sp);
        } else {
            downloadId = id;
        }

    }

    /**
     * Banner variant: saves under fileNameString and passes null, so the id lands in downloadId.
     */
    private void downloadImage(String url, String root_path) {
        downloadImage(url, root_path, fileNameString, null);
    }


    /**
     * Shows the tip's stored title and content from its preference section. buttonContent replaces
     * the button text unless it is empty, and nothing happens while another tip dialog is showing.
     */
    public void textDialogShow(final String buttonContent, final String sp_title) {
        if (dialog_isShowing)
            return;
        dialog = new Dialog(getMyActivity(), R.style.dialog);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_textview);
        Button button = (Button) dialog.findViewById(R.id.bt_sure);

        TextView tv_title1 = (TextView) dialog.findViewById(R.id.tv_title1);
        tv_title1.setText(MassageUtils.getFromSP(getMyActivity(), sp_title, "tips_title"));

        TextView tv_title2 = (TextView) dialog.findViewById(R.id.tv_title2);
        tv_title2.setText(MassageUtils.getFromSP(getMyActivity(), sp_title, "content"));
        if (!Utils.isEmpty(buttonContent))
            button.setText(buttonContent);
        // Only the button marks the tip as read. Closing the dialog with the back key or an
        // outside touch leaves it unread, so setTipsData shows it again on the next load.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MassageUtils.saveToSP(getMyActivity(), sp_title, "read", String.valueOf(true));
                dialog.dismiss();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                dialog_isShowing = false;
            }
        });
        dialog.show();
        dialog_isShowing = true;
    }


    /**
     * Finds the WebView in the fragment layout, turns on JavaScript, DOM storage, database, app
     * cache and file access, and picks a default zoom from the screen density.
     */
    private void initWebView(View view) {
        webview = (WebView) view.findViewById(R.id.webview);
        webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }
        });


        WebSettings webSettings = webview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setAllowFileAccess(true);
        webview.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                getMyActivity().checkNet();
            }

        });

        // Any density other than low, medium or high keeps the MEDIUM default.
        int densityDpi = getResources().getDisplayMetrics().densityDpi;

        WebSettings.ZoomDensity zoomDensity = WebSettings.ZoomDensity.MEDIUM;
        switch (densityDpi) {
            case DisplayMetrics.DENSITY_LOW:
                zoomDensity = WebSettings.ZoomDensity.CLOSE;
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                zoomDensity = WebSettings.ZoomDensity.MEDIUM;
                break;
            case DisplayMetrics.DENSITY_HIGH:
                zoomDensity = WebSettings.ZoomDensity.FAR;
                break;
        }
        // This client replaces the one set above and is the one in effect. It runs the same
        // page-finished check and adds link handling.
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                getMyActivity().checkNet();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every navigation returns true, so the WebView never follows a link by itself.
                // Only URLs containing home_product= trigger an action, and then only for a
                // logged-in user; otherwise LoginActivity opens.
                if (url.contains("home_product=")) {
                    if (SwimmingpoolAppApplication.getUsers() != null) {
                        //HAS LOGIN IN
                        int indexStart = url.indexOf("?");
                        String parameter = url.substring(indexStart + 1);
                        String[] parameter_array = parameter.split("&");
                        for (String parameterIndex : parameter_array) {
                            String[] item = parameterIndex.split("=");       //ITEM[0] IS THE KEY OF PARAMETER
                            if ("home_product".equals(item[0])) {
                                idProduct = item[1];
                                getProductDetail(idProduct);
                                //THROW HOME_PRODUCT
                                return true;
                            }
                        }

                        return true;                                      //THROW UNKNOWN PARAMETER AS WELL
                    } else {
                        //SHOW LOGIN ACTIVITY
                        startActivity(new Intent(getMyActivity(), LoginActivity.class));
                    }
                }
                return true;
            }
        });
        webview.getSettings().setDefaultZoom(zoomDensity);
        webview.getSettings().setUseWideViewPort(true);
        webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
    }

    /**
     * Copies the logged-in session into the WebView cookie store so the page shares the app's
     * session. It returns early when no user is present.
     */
    private void loadCookies() {
        if (SwimmingpoolAppApplication.getUsers() == null) {
            return;
        }


        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        String url_string;
        List<Cookie> cookieses;
        String cooikeString;
        url_string = "https://www.app-host.example";
        cookieses = SwimmingpoolAppApplication.CookieManger.loadForRequest(HttpUrl.parse(url_string));
        if (cookieses != null && cookieses.size() > 0) {
            // Each cookie the HTTP client holds for the host is copied under its domain, with the
            // SESSION cookie's value replaced by the user's current session. When no cookies are
            // stored, a bare SESSION cookie is set on the host URL instead.
            for (Cookie cookie : cookieses) {
                String domain = cookie.domain();
                String name = cookie.name();
                String session = SwimmingpoolAppApplication.getUsers().getSession();
                cookieManager.setCookie(domain, name + "=" + ("SESSION".equals(name) ? session : cookie.value()) + ";" + "" + " domain=" + domain);
                Log.e("cookies", "domain:" + domain + " name:" + name);
            }
        } else {
            String session = SwimmingpoolAppApplication.getUsers().getSession();
            cooikeString = "SESSION=" + session + ";" + url_string;
            cookieManager.setCookie(url_string, cooikeString);
        }

        // Below Lollipop, cookies are persisted with CookieSyncManager.sync; newer versions use
        // flush.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            CookieSyncManager.getInstance().sync();
        else
            CookieManager.getInstance().flush();
    }


    /**
     * Cookies are set before loadUrl so that the page's first request already carries the session.
     */
    private void data() {
        loadCookies();
        webview.loadUrl("https://www.app-host.example/wap/apphome");


    }

    /**
     * Errors from the tips and banner requests are ignored. Only product-detail errors reach the
     * user.
     */
    private void initSubscribers() {

        getHomeTipsSubscriber = new BaseSubscriberOnNextListener<HttpResult>() {
            @Override
            public void onNext(HttpResult httpResult) throws JSONException {
                // The response data is cast to JSONObject, so these calls expect an object body.
                JSONObject data = (JSONObject) httpResult.getData();
                setTipsData(data);
            }

            @Override
            public void onError(int code, String msg, HttpErrorResult httpErrorResult) {
            }
        };

        getHomeBannerSubscriber = new BaseSubscriberOnNextListener<HttpResult>() {
            @Override
            public void onNext(HttpResult httpResult) throws JSONException {
                JSONObject data = (JSONObject) httpResult.getData();
                setOpenBannerData(data);
            }

            @Override
            public void onError(int code, String msg, HttpErrorResult httpErrorResult) {
            }
        };


        getProductDetailSubscriber = new BaseSubscriberOnNextListener<HttpResult>() {
            @Override
            public void onNext(HttpResult httpResult) throws JSONException {
                JSONObject data = (JSONObject) httpResult.getData();
                setReceivedData(data);
            }

            @Override
            public void onError(int code, String msg, HttpErrorResult httpErrorResult) {
                getWageProductOnError(code, httpErrorResult);
            }
        };


    }

    /**
     * Passes false to ProgressSubscriber, unlike getProductDetail, which uses the shorter
     * constructor.
     */
    private void getHomeTips(){
        getMyActivity().coreApi.getHomeApi().getHomeTips(
                new ProgressSubscriber<HttpResult>(getHomeTipsSubscriber, getMyActivity(), false));
    }

    private void getHomeBanner(){
        getMyActivity().coreApi.getHomeApi().getHomeBanner(
                new ProgressSubscriber<HttpResult>(getHomeBannerSubscriber, getMyActivity(), false));
    }

    /**
     * wageCode is the home_product value taken from the clicked link.
     */
    private void getProductDetail(String wageCode) {
        getMyActivity().coreApi.getProductApi().getProductDetail(
                new ProgressSubscriber<HttpResult>(getProductDetailSubscriber, getMyActivity()), wageCode);
    }


    /**
     * Opens FinancialInfoActivity with the parsed product, the message string (empty when absent),
     * a fixed product type and the id from the link. A JSONException, such as a missing product
     * object, is only printed.
     */
    private void setReceivedData(JSONObject data) {
        try {
            Product product;

            String encrypted = "";
            if (data.has("message"))
                encrypted = data.getString("message");
            product = Product.objectFromData(data.getJSONObject("product").toString());
            startActivity(new Intent(getMyActivity(), FinancialInfoActivity.class)
                    .putExtra("PRODUCT", product)
                    .putExtra("ID_ENCRYPTED", encrypted)
                    .putExtra("PRODUCT_TYPE", "PRODUCT")
                    .putExtra("WAGE_CODE", idProduct));
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Shows the server message, sends a 401 to LoginActivity, and reloads the home page in every
     * case.
     */
    private void getWageProductOnError(int code, HttpErrorResult httpErrorResult) {
        httpErrorResult.getCode();
        String msg = httpErrorResult.getMessage();
        Toast.makeText(getMyActivity(), msg, Toast.LENGTH_LONG).show();
        if (code == HttpURLConnection.HTTP_UNAUTHORIZED) {
            startActivity(new Intent(getMyActivity(), LoginActivity.class));
        }
        webview.loadUrl("https://www.app-host.example/wap/apphome");

    }
}
