/*
 * Shows the about-me layout, whose views xUtils injects through BaseActivity, and closes the
 * screen when the back image button is tapped.
 */
package com.pribevo.app.aikf.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageButton;

import com.pribevo.app.aikf.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_about_me)
public class AboutMeActivity extends BaseActivity {

    @ViewInject(R.id.other_back)
    private ImageButton mOther_back;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The super call must come first because it performs the view injection that fills
        // mOther_back, which would otherwise still be null here.
        super.onCreate(savedInstanceState);

        mOther_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AboutMeActivity.this.finish();
            }
        });
    }
}
