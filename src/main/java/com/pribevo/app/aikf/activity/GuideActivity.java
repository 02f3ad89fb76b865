/*
 * Shows a three-page swipe introduction built from one layout inflated three times, with each page
 * given its own image in instantiateItem. A row of dots tracks the selected page by enabling only
 * the matching dot, and the row is hidden on the last page. The last page's button opens
 * LoginActivity, stores guide=false in the "setting" preferences and closes this screen.
 */
package com.pribevo.app.aikf.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pribevo.app.aikf.R;

import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_guide)
public class GuideActivity extends BaseActivity {

    @ViewInject(R.id.guide_pager)
    private ViewPager mViewPager;

    @ViewInject(R.id.guide_dot_root)
    private LinearLayout mDotRoot;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Declared final so the enter button's click listener, created later inside the adapter,
        // can write the flag.
        final SharedPreferences setting = getSharedPreferences("setting", MODE_PRIVATE);
        // Inflating with the pager as parent but attachToRoot false gives the views proper layout
        // params while leaving them detached; the adapter adds them itself in instantiateItem.
        View view1 = LayoutInflater.from(this).inflate(R.layout.layout_guide, mViewPager, false);
        View view2 = LayoutInflater.from(this).inflate(R.layout.layout_guide, mViewPager, false);
        View view3 = LayoutInflater.from(this).inflate(R.layout.layout_guide, mViewPager, false);

        // This fixed list sets the page count and order, and each position always maps to the same
        // View object.
        final ArrayList<View> viewArrayList = new ArrayList<>();
        viewArrayList.add(view1);
        viewArrayList.add(view2);
        viewArrayList.add(view3);

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Only the dot whose index equals the selected page is enabled, e.g. selecting
                // page 1 with three dots gives false, true, false.
                for (int i = 0; i < mDotRoot.getChildCount(); i++) {
                    View childAt = mDotRoot.getChildAt(i);
                    if (i == position) {
                        childAt.setEnabled(true);
                    } else {
                        childAt.setEnabled(false);
                    }
                    // Index 2 is the last of the three pages, where the dot row is hidden; moving
                    // back to page 0 or 1 makes it visible again.
                    if (position == 2) {
                        mDotRoot.setVisibility(View.GONE);
                    } else {
                        mDotRoot.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        mViewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return viewArrayList.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // This works because instantiateItem returns the page View itself as the key
                // object.
                return view == object;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Removes the stored View for that position so the same instance can be added
                // again when the pager re-creates the page.
                container.removeView(viewArrayList.get(position));
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View view = viewArrayList.get(position);
                ImageView guideImage = view.findViewById(R.id.guide_image);
                Button guideEnter = view.findViewById(R.id.guide_enter);
                // Pages 0 and 1 set the enter button to INVISIBLE, so it still takes up space;
                // only page 2 shows the button and sets its click listener.
                switch (position) {
                    case 0:
                        guideImage.setImageResource(R.drawable.guide_guide01);
                        guideEnter.setVisibility(View.INVISIBLE);
                        break;
                    case 1:
                        guideImage.setImageResource(R.drawable.guide_guide02);
                        guideEnter.setVisibility(View.INVISIBLE);
                        break;
                    case 2:
                        guideImage.setImageResource(R.drawable.guide_guide03);
                        guideEnter.setVisibility(View.VISIBLE);
                        guideEnter.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(GuideActivity.this, LoginActivity.class);
                                startActivity(intent);
                                // apply() updates the in-memory preferences at once and writes
                                // them to disk in the background.
                                setting.edit().putBoolean("guide", false).apply();
                                finish();
                            }
                        });
                        break;
                }

                // The page View must be added to the container before it is returned, since the
                // pager only displays what the adapter attaches.
                container.addView(view);
                return viewArrayList.get(position);
            }
        });
    }

}
