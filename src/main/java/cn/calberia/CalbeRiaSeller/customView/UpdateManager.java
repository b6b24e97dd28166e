/*
 * Runs the in-app update flow. checkUpdateInfo posts a version request and at once shows a confirm
 * dialog; confirming opens a progress dialog that downloads the APK into the Download folder. A
 * finished download is installed only if its package name and signatures match the running app.
 * The version reply is stored in obj asynchronously, and both cancel buttons read its forceUpdate
 * flag to decide whether to close every activity and exit. builder holds whichever dialog is
 * current and cancelable holds the running download, so each is replaced as the flow moves on.
 */
package cn.calberia.CalbeRiaSeller.customView;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.calberia.CalbeRiaSeller.R;
import cn.calberia.CalbeRiaSeller.util.ActivityManager;
import cn.calberia.CalbeRiaSeller.util.GlobalVariable;
import cn.calberia.CalbeRiaSeller.util.RequestUtils;
import cn.calberia.CalbeRiaSeller.util.ToastUtils;

import java.io.File;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 软件更新
 */
public class UpdateManager {
    private Context mContext;
    private static final String apkUrl = "http://www.fabricshop.example/download/sell.apk";
    /**
     * Fixed location under external storage; setAutoResume lets a partial file here be continued
     * instead of restarted.
     */
    private static final String savePath = Environment
            .getExternalStorageDirectory().getPath() + "/Download/sell.apk";// 下载位置
    private ProgressBar mProgress;
    private TextView progress_now;
    private TextView progress_nowSize;
    private MyDialog builder;
    private Callback.Cancelable cancelable;
    /**
     * Stays null until a version reply arrives with code "0"; only then can the forceUpdate check
     * trigger an exit.
     */
    private JSONObject obj;

    public UpdateManager(Context context) {
        this.mContext = context;
    }

    public void checkUpdateInfo() {
        showNoticeDialog();
    }

    private void showNoticeDialog() {
        RequestParams params = new RequestParams(
                "https://app.fabricshop.example/version");
        params.addHeader("sessionId", GlobalVariable.sessionId);
        // Asynchronous; the dialog below is shown without waiting for this reply.
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onCancelled(Callback.CancelledException arg0) { // 收到取消操作时.
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onFinished() {
            }

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject all = new JSONObject(result);
                    // Code "1" shows the server message, "-9" logs out first and then shows it,
                    // and any other code leaves obj unchanged.
                    if (all.getString("code").equals("0")) {
                        obj = all.getJSONObject("data");
                    } else if (all.getString("code").equals("1")) {
                        ToastUtils.show(mContext, all.getString("message"));
                    } else if (all.getString("code").equals("-9")) {
                        RequestUtils.logout(mContext);
                        ToastUtils.show(mContext, all.getString("message"));
                    }
                } catch (Exception e) {
                    // A malformed reply or a missing key lands here, leaving obj as it was.
                    e.printStackTrace();
                }
            }

        });
        View view = LayoutInflater.from(mContext).inflate(
                R.layout.dialog_update, null);
        builder = new MyDialog(mContext, 0, 0, view, R.style.dialog);

        TextView dialog_cancel = (TextView) view
                .findViewById(R.id.dialog_cancel);
        TextView dialog_ascertain = (TextView) view
                .findViewById(R.id.dialog_ascertain);
        dialog_ascertain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.cancel();
                showDownloadDialog();
            }
        });
        dialog_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.cancel();
                try {
                    // A missing forceUpdate key throws JSONException, which is caught below, so
                    // the dialog just closes.
                    if (obj != null && obj.getInt("forceUpdate") == 1) {
                        ActivityManager.getInstance().popAllActivity();
                        // popAllActivity runs first, then System.exit(0) ends the process so the
                        // app cannot be used without updating.
                        System.exit(0);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        builder.show();
        // A back press cannot dismiss it, so the two buttons are the only way out.
        builder.setCancelable(false);
    }

    protected void showDownloadDialog() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.progress,
                null);
        // Replaces the notice dialog in builder, so later builder.cancel calls close this progress
        // dialog.
        builder = new MyDialog(mContext, 0, 0, view, R.style.dialog);
        TextView dialog_cancel = (TextView) view
                .findViewById(R.id.dialog_cancel);
        mProgress = (ProgressBar) view.findViewById(R.id.progress);
        progress_now = (TextView) view.findViewById(R.id.progress_now);
        progress_nowSize = (TextView) view.findViewById(R.id.progress_nowSize);
        dialog_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.cancel();
                cancelable.cancel(); // 取消下载
                try {
                    if (obj != null && obj.getInt("forceUpdate") == 1) {
                        ActivityManager.getInstance().popAllActivity();
                        System.exit(0);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        builder.show();
        builder.setCancelable(false);
        downloadApks(apkUrl, savePath);
    }

    private void downloadApks(String url, String path) {
        RequestParams requestParams = new RequestParams(url);
        // 支持断点续传
        requestParams.setAutoResume(true);

        requestParams.setSaveFilePath(path); // 设置文件保存路径

        // The returned handle is kept so the progress dialog's cancel button can stop this
        // download.
        cancelable = x.http().get(requestParams,
                new Callback.ProgressCallback<File>() {
                    @Override
                    public void onSuccess(File result) {
                        builder.cancel();
                        // A file that fails the signature check is deleted, so the next attempt
                        // downloads it afresh instead of resuming it.
                        if (!isSignedAsThisApp(result)) {
                            result.delete();
                            ToastUtils.show(mContext, "安装包校验失败，请重新下载");
                            return;
                        }
                        ToastUtils.show(mContext, "下载完成");
                        installApk(result);
                    }

                    @Override
                    public void onFinished() {
                    }

                    // 下载状态回调,单位是byte
                    @Override
                    public void onLoading(long total, long current,
                                          boolean isDownloading) {
                        // Bytes are cast to int for the bar. With total 10485760 and current
                        // 5242880 the dialog shows "50%" and "5mb/10mb"; integer division
                        // truncates, so 1572864 bytes shows as 1mb.
                        mProgress.setMax((int) total);
                        mProgress.setProgress((int) current);
                        progress_now.setText(((100 * current) / total) + "%");
                        progress_nowSize.setText(current / 1024 / 1024 + "mb/"
                                + total / 1024 / 1024 + "mb");
                    }

                    @Override
                    public void onWaiting() {

                    }

                    @Override
                    public void onStarted() {
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        // Closes the progress dialog and shows a notice; it does not retry.
                        ex.printStackTrace();
                        builder.cancel();
                        ToastUtils.show(mContext, "下载失败，请检查网络或SD卡");
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {
                    }
                });
    }

    /**
     * Accepts the APK only if the archive parses, carries at least one signature and declares this
     * app's package name. Its signature array must also equal the installed app's element by
     * element, in the same order.
     */
    private boolean isSignedAsThisApp(File file) {
        if (file == null) {
            return false;
        }
        PackageManager pm = mContext.getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(file.getPath(),
                PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null
                || archive.signatures.length == 0
                || !mContext.getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(mContext.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            return Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    protected void installApk(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // mContext may be a non-activity context, and starting an activity from one requires a new
        // task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // 执行动作
        intent.setDataAndType(Uri.fromFile(file),
                "application/vnd.android.package-archive");
        mContext.startActivity(intent);
    }

}
