/*
 * Shows an image under an overlay and a label that track an upload. Upload callbacks from
 * ImageMessageContent arrive through onProgress, onSuccess and onFailure, which forward to
 * setProgress, success and failure. Those queue messages 0, 1 and 2 on one Handler. Message 0
 * shows the overlay and a percent label, 1 hides both, and 2 shows the overlay with a failure
 * label. init looks up the three child views once during construction, and every later update
 * reuses them.
 */
package com.pribevo.app.aikf.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pribevo.app.aikf.R;
import com.pribevo.app.aikf.im.messagecontent.ImageMessageContent;

public class UploadImageView extends RelativeLayout implements ImageMessageContent.OnUploadImageListener {
    public UploadImageView(Context context) {
        super(context);
        init();
    }

    public UploadImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public UploadImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(21)
    public UploadImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Returns only the String field set by setTag(String), not any tag stored through the
     * inherited setTag(Object).
     */
    @Override
    public String getTag() {
        return tag;
    }

    /**
     * Overloads rather than overrides View.setTag(Object), so only an argument typed as String
     * reaches this field.
     */
    public void setTag(String tag) {
        this.tag = tag;
    }

    //上传状态0:正在上传;1:上传成功;2:上传失败;
    @SuppressLint("SetTextI18n")
    private void setUploadState(int progress, int state) {
        switch (state) {
            case 0:
                mProgress.setText(progress + "%");
                mProgress.setVisibility(VISIBLE);
                mOverlay.setVisibility(VISIBLE);
                break;
            case 1:
                mOverlay.setVisibility(INVISIBLE);
                mProgress.setVisibility(INVISIBLE);
                break;
            case 2:
                mProgress.setText("上传失败");
                mProgress.setVisibility(VISIBLE);
                mOverlay.setVisibility(VISIBLE);
                break;
        }
    }

    private TextView mProgress;
    private ImageView mOverlay;
    private ImageView mImage;
    private String tag;

    private void init() {
        // Inflating with this view as root attaches the layout's children here, which the three
        // lookups below depend on.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_uploadimageview, this);
        mProgress = (TextView) findViewById(R.id.uploadImageView_progress);
        mOverlay = (ImageView) findViewById(R.id.uploadImageView_overlay);
        mImage = (ImageView) findViewById(R.id.uploadImageView_image);
    }

    public ImageView getImageView() {
        return mImage;
    }

    public void setImageBitmap(Bitmap bitmap) {
        mImage.setImageBitmap(bitmap);
    }

    public void setImageDrawable(Drawable drawable) {
        mImage.setImageDrawable(drawable);
    }

    public void setProgress(int progress) {
        // Example: setProgress(45) queues message 0 with arg1 set to 45, and the handler then
        // shows the label as 45%.
        Message message = mHandler.obtainMessage(0);
        message.arg1 = progress;
        mHandler.sendMessage(message);
    }

    /**
     * Needs layout params to exist already, as they do once the view has been added to a parent;
     * getLayoutParams returns null before that.
     */
    public void setSize(int width, int height) {
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        setLayoutParams(layoutParams);
    }

    public void success() {
        mHandler.sendEmptyMessage(1);
    }

    public void failure() {
        mHandler.sendEmptyMessage(2);
    }


    /**
     * Bound to the main looper, so setProgress, success and failure may be called from any thread
     * while the views change on the main thread in send order.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @SuppressLint("SetTextI18n")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    mProgress.setText(msg.arg1 + "%");
                    mProgress.setVisibility(VISIBLE);
                    mOverlay.setVisibility(VISIBLE);
                    break;
                case 1:
                    mOverlay.setVisibility(INVISIBLE);
                    mProgress.setVisibility(INVISIBLE);
                    break;
                case 2:
                    mProgress.setText("上传失败");
                    mProgress.setVisibility(VISIBLE);
                    mOverlay.setVisibility(VISIBLE);
                    break;


            }
        }
    };

    @Override
    public void onProgress(float percent) {
        // The fraction is scaled and then truncated by the cast: 0.456 becomes 45.6 and then 45.
        setProgress((int) (100 * percent));
    }

    @Override
    public void onSuccess() {
        success();
    }

    @Override
    public void onFailure() {
        failure();
    }
}
