package com.pribevo.refreshableview.headerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribevo.refreshableview.R;
import com.pribevo.refreshableview.animation.IPullAnimation;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Pull header: the arrow turns with the pull, and while refreshing a spinning icon replaces it.
 */
public class RotateHeaderView extends FrameLayout implements IPullAnimation {
    private ImageView mImage;
    private TextView mStateText;
    private TextView mLastRefreshText;

    public RotateHeaderView(Context context) {
        super(context);
        init();
    }

    public RotateHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RotateHeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.refreshableview_rotate_header, this);
        setBackgroundResource(R.color.def_background_l);
        mImage = (ImageView) findViewById(R.id.header_image);
        mStateText = (TextView) findViewById(R.id.header_text_1);
        mLastRefreshText = (TextView) findViewById(R.id.header_text_2);
        reset();
    }

    /**
     * The arrow turns half a circle over the full pull; past it, releasing refreshes.
     */
    @Override
    public void onPull(int progress, int maxProgress) {
        mImage.setRotation(180f * Math.min(progress, maxProgress) / maxProgress);
        mStateText.setText(progress < maxProgress ? "下拉刷新" : "松开刷新");
    }

    @Override
    public void reset() {
        mImage.clearAnimation();
        mImage.setRotation(0);
        mImage.setImageResource(R.drawable.refreshableview_hna);
        mStateText.setText("下拉刷新");
    }

    @Override
    public void start() {
        mImage.setRotation(0);
        mImage.setImageResource(R.drawable.refreshable_view_refresh);
        RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(800);
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setInterpolator(new LinearInterpolator());
        mImage.startAnimation(rotate);
        mStateText.setText("正在刷新...");
    }

    /**
     * Stops the spinning and records the time of this refresh in the second line.
     */
    @Override
    public void stop() {
        mImage.clearAnimation();
        mLastRefreshText.setText("上次刷新: " + new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date()));
    }
}
