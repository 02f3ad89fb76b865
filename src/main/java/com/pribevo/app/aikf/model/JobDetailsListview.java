package com.pribevo.app.aikf.model;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 工单详情中的操作历史列表: 放在ScrollView中, 高度按全部条目测量, 自身不滚动
 */
public class JobDetailsListview extends ListView {

    public JobDetailsListview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // AT_MOST with the largest size a MeasureSpec holds makes ListView measure every row.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
