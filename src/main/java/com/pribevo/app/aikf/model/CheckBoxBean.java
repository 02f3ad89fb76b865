/*
 * Builds one multi-choice form field from an ExtendFormFieldSettingEntity. The constructor
 * inflates a labelled layout, adds one CheckBox per comma-separated option taken from
 * extensionField1, and pre-checks those named in the comma-separated default value. getValues
 * joins the checked labels with commas, and getIsBlank reports a required field with nothing
 * checked. saveValuesToSp and getValuesFromSp write and read one boolean per box under keys
 * "order"+N. N comes from running "count" and "get" counters kept through saveToSpUtils, the same
 * key names the text field beans use, so saving and restoring must visit fields and boxes in the
 * same order.
 */
package com.pribevo.app.aikf.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pribevo.app.aikf.R;
import com.pribevo.app.aikf.util.CacheUtils;
import com.pribevo.app.aikf.util.SaveToSpUtils;

public class CheckBoxBean extends ViewBaseBean {
    private Context activity;
    private TextView tv_process_customer;
    private View rl_root_ck;
    /**
     * Holds the generated CheckBox children, one per entry of options and in the same order.
     */
    private FlowRadioGroup rg_root;
    private TextView star_ck;
    private OrderBean.ResultEntity.ExtendFormFieldSettingEntity extendFormFieldSettingEntity;
    private String defaultValue;
    private SaveToSpUtils saveToSpUtils;
    private String uid;
    /**
     * Option labels in display order; position i here matches child i of rg_root.
     */
    private String[] options;
    /**
     * Labels to pre-check, used both at construction and again by resetValues.
     */
    private String[] defaultOptions;

    public CheckBoxBean(Context activity, OrderBean.ResultEntity.ExtendFormFieldSettingEntity extendFormFieldSettingEntity,
                        SaveToSpUtils saveToSpUtils) {
        this.activity = activity;
        this.extendFormFieldSettingEntity = extendFormFieldSettingEntity;
        this.saveToSpUtils = saveToSpUtils;
        rl_root_ck = initView();
        tv_process_customer = (TextView) rl_root_ck.findViewById(R.id.tv_process_customer);
        tv_process_customer.setText(extendFormFieldSettingEntity.getFieldChName());
        rg_root = (FlowRadioGroup) rl_root_ck.findViewById(R.id.rg_root);
        defaultValue = extendFormFieldSettingEntity.getDefaultValue();
        star_ck = (TextView) rl_root_ck.findViewById(R.id.star_ck);
        // Only the exact string "1" marks the field as required; any other value, null included,
        // leaves the star hidden.
        if ("1".equals(extendFormFieldSettingEntity.getIsRequired())) {
            star_ck.setVisibility(View.VISIBLE);
        }

        // The setting is typed Object and is cast to String before splitting; for example
        // "Red,Green,Blue" gives three options, and String.split drops trailing empty pieces, so
        // "A,B," gives two.
        options = ((String) extendFormFieldSettingEntity.getExtensionField1()).split(",");
        // Split the same way as the options, so a default of "Green,Blue" pre-checks two boxes and
        // a default of "Green" checks one.
        defaultOptions = defaultValue.split(",");

        // Both margins are converted from dp to pixels once, 8 on the left and 5 on top, and the
        // same values are reused for every box.
        int marginleft = CacheUtils.dip2px(activity, 8.0F);
        int topmargin = CacheUtils.dip2px(activity, 5.0F);
        // Child i of rg_root is always the box for options[i]. The default-matching loops index
        // children by that position, so the add order must not change.
        for (int i = 0; i < options.length; i++) {
            // Inflating with rg_root as parent but without attaching it lets the layout resolve
            // against the group; the box is attached explicitly by addView below.
            CheckBox checkBox = (CheckBox) LayoutInflater.from(activity).inflate(R.layout.layout_checkbox_model, rg_root, false);
            checkBox.setButtonDrawable(R.drawable.ck_process_rectangle);
            checkBox.setText(options[i]);
            ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // generateLayoutParams turns the plain margin params into the group's own params type,
            // so the left and top margins set next are honoured by the group.
            RadioGroup.LayoutParams groupParams = rg_root.generateLayoutParams(layoutParams);
            groupParams.leftMargin = marginleft;
            groupParams.topMargin = topmargin;
            checkBox.setLayoutParams(groupParams);
            rg_root.addView(checkBox);
        }

        // Checks every option that appears in defaultOptions. A value listed twice is simply checked twice,
        // and a default that matches no option is ignored.
        for (int i = 0; i < options.length; i++) {
            String option = options[i];
            for (int y = 0; y < defaultOptions.length; y++) {
                if (defaultOptions[y].equals(option)) {//如果相等
                    // The option's position i is also the box's child index, which holds because
                    // of the add order above.
                    CheckBox checkBox = (CheckBox) rg_root.getChildAt(i);
                    checkBox.setChecked(true);
                }
            }
        }
    }

    private View initView() {
        return LayoutInflater.from(activity).inflate(R.layout.item_workorder_checkbox, null);
    }

    public View getRl_root_ck() {
        return rl_root_ck;
    }

    public void setRl_root_ck(RelativeLayout rl_root_ck) {
        this.rl_root_ck = rl_root_ck;
    }

    public TextView getTv_process_customer() {
        return tv_process_customer;
    }

    public void setTv_process_customer(TextView tv_process_customer) {
        this.tv_process_customer = tv_process_customer;
    }

    @Override
    public boolean getIsBlank() {
        // For a required field the first checked box found ends the scan with false; a field that
        // isn't required is never blank, whatever is checked.
        if ("1".equals(extendFormFieldSettingEntity.getIsRequired())) {//是必填项
            for (int i = 0; i < rg_root.getChildCount(); i++) {
                CheckBox checkBox = (CheckBox) rg_root.getChildAt(i);
                if (checkBox.isChecked()) {
                    return false;
                }
            }
            return true;//全未选中返回true
        }
        return false;//不是必填项
    }

    @Override
    public String getFieldName() {
        return extendFormFieldSettingEntity.getFieldChName() != null ? extendFormFieldSettingEntity.getFieldChName() : super.getFieldName();
    }

    @Override
    public String getValues() {
        // Each checked label is appended with a trailing comma; with boxes "A", "B" and "C" and A
        // and C checked the buffer reads "A,C," and the last comma is cut to give "A,C".
        StringBuffer stringBuffer = new StringBuffer();
        boolean anyChecked = false;
        for (int i = 0; i < rg_root.getChildCount(); i++) {
            CheckBox checkBox = (CheckBox) rg_root.getChildAt(i);
            if (checkBox.isChecked()) {
                stringBuffer.append(checkBox.getText().toString() + ",");
                anyChecked = true;
            }
        }
        // Without the anyChecked guard the substring would run on an empty buffer with end index
        // -1; with nothing checked the result is "".
        return anyChecked ? stringBuffer.toString().substring(0, stringBuffer.length() - 1) : "";
    }

    @Override
    public String getFieldType() {
        // Returns the fixed code "4" instead of the entity's fieldType, unlike the text field
        // beans.
        return "4";
    }

    @Override
    public void resetValues() {
        // Every box is cleared first so that boxes the user checked outside the defaults don't
        // survive the reset; the defaults are then re-applied exactly as in the constructor.
        for (int i = 0; i < rg_root.getChildCount(); i++) {
            CheckBox checkBox = (CheckBox) rg_root.getChildAt(i);
            checkBox.setChecked(false);
        }

        for (int i = 0; i < options.length; i++) {
            String option = options[i];
            for (int y = 0; y < defaultOptions.length; y++) {
                if (defaultOptions[y].equals(option)) {//如果相等
                    CheckBox checkBox = (CheckBox) rg_root.getChildAt(i);
                    checkBox.setChecked(true);
                }
            }
        }
    }

    @Override
    public String getFieldSaveName() {
        return extendFormFieldSettingEntity.getFieldSaveName() != null ? extendFormFieldSettingEntity.getFieldSaveName() : "";
    }

    @Override
    public void saveValuesToSp() {
        // The counter is read and written again for every box, so each box takes its own key; with
        // "count" at 3 and three boxes the states land in order3, order4 and order5 and "count"
        // ends at 6.
        for (int i = 0; i < rg_root.getChildCount(); i++) {
            CheckBox checkBox = (CheckBox) rg_root.getChildAt(i);
            int count = saveToSpUtils.getInt(activity, "count", uid);
            saveToSpUtils.setBoolean(activity, "order" + count, checkBox.isChecked(), uid);
            count++;
            saveToSpUtils.setInt(activity, "count", count, uid);
        }
    }

    @Override
    public String getIsRequired() {
        return extendFormFieldSettingEntity.getIsRequired();
    }

    @Override
    public void getValuesFromSp() {
        // Mirrors saveValuesToSp with the separate "get" counter, so box i receives the value
        // saved at the same position provided both passes start from matching counter values.
        for (int i = 0; i < rg_root.getChildCount(); i++) {
            CheckBox checkBox = (CheckBox) rg_root.getChildAt(i);
            int get = saveToSpUtils.getInt(activity, "get", uid);
            checkBox.setChecked(saveToSpUtils.getBoolean(activity, "order" + get, uid));
            get++;
            saveToSpUtils.setInt(activity, "get", get, uid);
        }
    }
}
