/*
 * Builds one labelled drop-down form field from an inflated layout: tapping the selection text
 * opens a popup list of the given strings, and picking an item writes that string back into the
 * text, which is the field's value. The constructor inflates and binds the views, then initData
 * wires the click handler and builds the list, while the PopupWindow itself is created lazily on
 * the first click. The value can be reset to defaultValue or pushed to and pulled from
 * saveToSpUtils through running "count" and "get" slot counters keyed by uid.
 */
package com.pribevo.app.aikf.model;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pribevo.app.aikf.R;
import com.pribevo.app.aikf.util.CacheUtils;
import com.pribevo.app.aikf.util.SaveToSpUtils;

import java.util.List;

public class PullDownBean_exist extends ViewBaseBean implements View.OnClickListener {
    private Activity activity;
    private List<String> list;
    /**
     * Drives both the star marker and whether getIsBlank can report the field as blank.
     */
    private boolean isVisible;
    private String groupId;
    private String uid;
    private String fieldName;
    private String fieldSaveName;
    private String fieldType;
    private String defaultValue;
    private SaveToSpUtils saveToSpUtils;


    private View rl_root_text;//总控件
    /**
     * Null until the first click on the selection text; after that the same window is reused for
     * every opening.
     */
    private PopupWindow pw;
    private ListView listView_pw;
    private TextView tv_pull_group;
    private TextView tv_select_pw;
    private ImageView iv_pull_group;
    private TextView tv_pull_star;

    /**
     * fieldName becomes the label and defaultValue the initial text. isVisible shows the star and
     * decides whether an empty value counts as blank.
     */
    public PullDownBean_exist(Activity activity, List<String> list, String fieldName, boolean isVisible, String fieldSaveName, String fieldType, String defaultValue, SaveToSpUtils saveToSpUtils) {
        this.activity = activity;
        this.list = list;
        this.isVisible = isVisible;
        this.fieldName = fieldName;
        this.fieldSaveName = fieldSaveName;
        this.fieldType = fieldType;
        this.defaultValue = defaultValue;
        this.saveToSpUtils = saveToSpUtils;
        // Inflated with a null parent, so the root's layout_ attributes only take effect once a
        // caller adds rl_root_text to a container.
        View view = LayoutInflater.from(activity).inflate(R.layout.item_workorder_pulldown, null);

        rl_root_text = view;
        tv_select_pw = view.findViewById(R.id.tv_select_pw);
        iv_pull_group =  view.findViewById(R.id.iv_pull_group);
        tv_pull_group =  view.findViewById(R.id.tv_pull_group);
        tv_pull_group.setText(fieldName);
        tv_pull_star = view.findViewById(R.id.tv_pull_star);
        tv_select_pw.setText(defaultValue);
        initData();

    }

    public void initData() {
        // The star is only switched on here; nothing in this class hides it again.
        if (isVisible) {
            tv_pull_star.setVisibility(View.VISIBLE);
        }
        tv_select_pw.setOnClickListener(this);
        listView_pw = new ListView(activity);
        listView_pw.setBackgroundResource(R.drawable.listview_background);
        listView_pw.setFocusable(true);
        listView_pw.setFocusableInTouchMode(true);
        // The adapter keeps no copy of its own and indexes the outer list field on each call.
        listView_pw.setAdapter(new PwAdapter());
        listView_pw.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the same list the adapter displayed, and pw is already set
                // because the list can only be shown inside the popup opened by onClick.
                tv_select_pw.setText(list.get(position));
                pw.dismiss();
            }
        });
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public List<String> getList() {
        return list;
    }

    public void setList(List<String> list) {
        this.list = list;
    }

    public boolean isvisible() {
        return isVisible;
    }

    public void setVisible(boolean visible) {
        isVisible = visible;
    }

    public TextView getTv_pull_group() {
        return tv_pull_group;
    }

    public void setTv_pull_group(TextView tv_pull_group) {
        this.tv_pull_group = tv_pull_group;
    }

    public View getRl_root_text() {
        return rl_root_text;
    }

    public void setRl_root_text(RelativeLayout rl_root_text) {
        this.rl_root_text = rl_root_text;
    }

    public TextView getTv_select_pw() {
        return tv_select_pw;
    }

    public void setTv_select_pw(TextView tv_select_pw) {
        this.tv_select_pw = tv_select_pw;
    }

    public ImageView getIv_pull_group() {
        return iv_pull_group;
    }

    public void setIv_pull_group(ImageView iv_pull_group) {
        this.iv_pull_group = iv_pull_group;
    }

    /**
     * Feeds list to the popup's ListView; every item id is 0, so rows must be told apart by
     * position.
     */
    class PwAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Recycles rows: a row is inflated and its TextView cached in a ViewHolder tag only
            // when no recycled view is passed in.
            if (convertView == null) {
                convertView = View.inflate(activity, R.layout.item_pw, null);
                holder = new ViewHolder();
                holder.textView = convertView.findViewById(R.id.tv_item_pw);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.textView.setText(list.get(position));
            return convertView;
        }

    }

    static class ViewHolder {
        public TextView textView;
    }

    @Override
    public void onClick(View v) {
        // Built once, so the popup width is the selection text's width at the first click; later
        // size changes are not picked up.
        if (pw == null) {
            int height = CacheUtils.dip2px(activity, 167);
            pw = new PopupWindow(activity);
            pw.setWidth(tv_select_pw.getWidth());
            pw.setHeight(height);
            pw.setContentView(listView_pw);
            pw.setFocusable(true);
        }

        // Anchors the list directly below the selection text.
        pw.showAsDropDown(tv_select_pw);
    }

    public String getValues() {
        return tv_select_pw.getText().toString();
    }

    @Override
    public String getFieldSaveName() {
        // 如果没有填写保存
        if (fieldSaveName == null) {
            return "";
        } else {
            return fieldSaveName;
        }
    }

    @Override
    public void resetValues() {
        tv_select_pw.setText(defaultValue);
    }

    @Override
    public boolean getIsBlank() {
        // Only a starred field can be blank; for example empty text with isVisible false still
        // returns false.
        if (isVisible) {
            return TextUtils.isEmpty(tv_select_pw.getText());
        } else {
            return false;
        }
    }

    @Override
    public String getFieldType() {
        return fieldType;
    }

    @Override
    public String getFieldName() {
        return fieldName;
    }

    @Override
    public void saveValuesToSp() {
        // Writes the current text at the next free slot and advances the counter: with count 3 it
        // stores key order3 and then count 4. getValuesFromSp walks its own get counter the same
        // way, so beans must be restored in the order they were saved.
        int count = saveToSpUtils.getInt(activity, "count", uid);
        saveToSpUtils.setString(activity, "order" + count, tv_select_pw.getText().toString(), uid);
        count++;
        saveToSpUtils.setInt(activity, "count", count, uid);
    }

    @Override
    public String getIsRequired() {
        // Whether this field is required is expressed through isVisible in getIsBlank; this string
        // is always empty.
        return "";
    }

    @Override
    public void getValuesFromSp() {
        // The base implementation is empty.
        super.getValuesFromSp();

        // Reads slot order+get and advances get by one, mirroring saveValuesToSp; for example get
        // 3 reads order3 and stores get 4.
        int get = saveToSpUtils.getInt(activity, "get", uid);
        String savedText = saveToSpUtils.getString(activity, "order" + get, uid) ;
        get++;
        saveToSpUtils.setInt(activity, "get", get, uid);
        tv_select_pw.setText(savedText);

    }

}
