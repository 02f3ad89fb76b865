/*
 * Downloads the file named by the "url" extra with xUtils and reports progress in notification id
 * 0, ending with a tap-to-install action. onStartCommand creates the notification manager and the
 * shared builder before the superclass queues the intent for onHandleIntent. The download
 * callbacks then update that same builder. onLoading shows percentages, onSuccess attaches an
 * ACTION_VIEW intent typed as an Android package, and onError shows a toast and removes the
 * notification.
 */
package com.pribevo.app.aikf.service;

import android.annotation.TargetApi;
import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import com.pribevo.app.aikf.R;

import java.io.File;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class VersionUpdateIntentService extends IntentService {
    private PendingIntent updatePendingIntent;
    private Intent installIntent;
    private NotificationManager updateNotificationManager;
    /**
     * Holds the last computed percentage. While it is 0, each progress callback first writes "0%".
     */
    private int downloadPercent = 0;
    private NotificationCompat.Builder builder;


    public VersionUpdateIntentService() {
        super("com.pribevo.app.aikf.service.VersionUpdateIntentService");
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        updateNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        builder = new NotificationCompat.Builder(getApplicationContext());

        builder.setTicker("开始下载")
                .setContentTitle("爱客服")
                .setContentText("正在下载")
                .setProgress(100,0,false)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                .setSmallIcon(R.mipmap.ic_launcher)
                .setAutoCancel(true)
                .setWhen(System.currentTimeMillis());
        updateNotificationManager.notify(0, builder.build());

        // The superclass queues the intent for onHandleIntent on its worker thread and returns its
        // own restart mode.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String url = intent.getStringExtra("url");
        RequestParams params = new RequestParams(url);
        x.http().post(params, new Callback.ProgressCallback<File>() {
            @Override
            public void onWaiting() {

            }

            @Override
            public void onStarted() {

            }

            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                // An unknown or empty total is skipped, which avoids dividing by zero below.
                if (total <= 0)
                    return;
                if(downloadPercent == 0) {
                    builder.setContentText("0%");
                    updateNotificationManager.notify(0, builder.build());
                }
                // Multiplying in long before the cast keeps large sizes from overflowing. For
                // example, current 500 and total 2000 give 500*100/2000 = 25.
                downloadPercent = (int) (current * 100/total);

                builder.setProgress(100, (int) (current * 100/total), false)
                       .setContentText((int) (current * 100/total) + "%");
                updateNotificationManager.notify(0, builder.build());

            }

            @Override
            public void onSuccess(final File result) {
                // The Handler binds to the looper of the thread running onSuccess, and the install
                // notification is built there.
                new Handler().post(new Runnable() {
                    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                    @Override
                    public void run() {
                        Uri uri = Uri.fromFile(result);

                        installIntent = new Intent(Intent.ACTION_VIEW);
                        installIntent.setDataAndType(uri, "application/vnd.android.package-archive");
                        // Request code 0 and flags 0 mean an existing matching PendingIntent is
                        // reused unchanged.
                        updatePendingIntent = PendingIntent.getActivity(VersionUpdateIntentService.this, 0, installIntent, 0);

                        builder.setContentText("下载完成，点击安装")
                                .setProgress(100, 100, false)
                                .setContentIntent(updatePendingIntent);
                        updateNotificationManager.notify(0, builder.build());
                    }
                });
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(VersionUpdateIntentService.this, "下载出错，请重试……", Toast.LENGTH_LONG).show();
                // Cancelling id 0 removes the progress bar so no stalled download remains visible.
                updateNotificationManager.cancel(0);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });

    }

}
