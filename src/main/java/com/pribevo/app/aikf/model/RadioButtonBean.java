/*
 * Builds a labelled group of radio buttons from one form-field setting: each comma-separated
 * option becomes a button, the option equal to the default value starts checked, and an isRequired
 * of "1" shows the star and lets getIsBlank report an unchecked group. The field's value is the
 * text of the checked button. Saving and restoring go through saveToSpUtils as one boolean per
 * button, using "count" and "get" slot counters keyed by uid, so a three-option group takes three
 * consecutive slots.
 */
package com.pribevo.app.aikf.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.pribevo.app.aikf.R;
import com.pribevo.app.aikf.util.CacheUtils;
import com.pribevo.app.aikf.util.SaveToSpUtils;

public class RadioButtonBean extends ViewBaseBean {
    private View rl_root_radioButton;
    private FlowRadioGroup rd_root;
    private Context mContext;
    private OrderBean.ResultEntity.ExtendFormFieldSettingEntity extendFormFieldSettingEntity;
    private String uid;
    private SaveToSpUtils saveToSpUtils;


    public RadioButtonBean(Context mContext, OrderBean.ResultEntity.ExtendFormFieldSettingEntity extendFormFieldSettingEntity, SaveToSpUtils saveToSpUtils) {
        this.mContext = mContext;
        this.extendFormFieldSettingEntity = extendFormFieldSettingEntity;
        this.saveToSpUtils = saveToSpUtils;


        String fieldChName = extendFormFieldSettingEntity.getFieldChName();
        rl_root_radioButton = initView();
        TextView tv_rd_customer = rl_root_radioButton.findViewById(R.id.tv_rd_customer);
        tv_rd_customer.setText(fieldChName);
        TextView star_rd = rl_root_radioButton.findViewById(R.id.star_rd);
        rd_root = rl_root_radioButton.findViewById(R.id.rd_root);
        // extensionField1 must be a non-null String; for example "Low,Mid,High" gives three
        // options, and split drops trailing empty pieces, so "A,B," gives two.
        String[] options = ((String) extendFormFieldSettingEntity.getExtensionField1()).split(",");

        // 转换成px，这里定义8dp为空余dp
        int leftMargin = CacheUtils.dip2px(mContext, 8);
        for (int i = 0; i < options.length; i++) {
            // Inflated with attachToRoot false, so the button is attached only once, by the
            // addView below.
            RadioButton rb = (RadioButton) LayoutInflater.from(mContext).inflate(R.layout.layout_radiobutton_model, rd_root, false);
            rb.setButtonDrawable(R.drawable.ck_priority_oval);
            rb.setText(options[i]);
            // Converting through the group's generateLayoutParams keeps the left margin.
            RadioGroup.LayoutParams lp = rd_root.generateLayoutParams(new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            lp.leftMargin = leftMargin;
            rb.setLayoutParams(lp);
            rd_root.addView(rb);
        }

        // Assumes child i is the button added for options[i].
        for (int i = 0; i < options.length; i++) {
            // The match is exact and case-sensitive; a null default matches no option, leaving
            // every button unchecked.
            if (options[i].equals(extendFormFieldSettingEntity.getDefaultValue())) {
                RadioButton radioButton = (RadioButton) rd_root.getChildAt(i);
                radioButton.setChecked(true);
            }
        }

        // Only the exact string "1" marks the field required; getIsBlank applies the same test.
        if ("1".equals(extendFormFieldSettingEntity.getIsRequired())) {
            star_rd.setVisibility(View.VISIBLE);
        }


    }

    /**
     * Inflated with a null parent; the caller must add the returned root to a container.
     */
    private View initView() {
        return LayoutInflater.from(mContext).inflate(R.layout.item_workorder_radiobutton, null);
    }

    public View getRl_root_radioButton() {
        return rl_root_radioButton;
    }

    public void setRl_root_radioButton(LinearLayout rl_root_radioButton) {
        this.rl_root_radioButton = rl_root_radioButton;
    }

    @Override
    public String getValues() {
        String values = "";
        // Scans every button and keeps the text of the last checked one, returning an empty string
        // when none is checked.
        for (int i = 0; i < rd_root.getChildCount(); i++) {
            RadioButton radioButton = (RadioButton) rd_root.getChildAt(i);
            if (radioButton.isChecked()) {
                values = radioButton.getText().toString();
            }
        }
        return values;
    }

    @Override
    public void resetValues() {
        for (int i = 0; i < rd_root.getChildCount(); i++) {
            RadioButton radioButton = (RadioButton) rd_root.getChildAt(i);
            // Unchecks every other button, so only the default ends up checked, or none if no
            // option equals it (or there is no default).
            if (radioButton.getText().toString().equals(extendFormFieldSettingEntity.getDefaultValue())) {
                radioButton.setChecked(true);
            } else {
                radioButton.setChecked(false);
            }
        }
    }

    @Override
    public String getFieldSaveName() {
        // 如果没有填写保存
        if (extendFormFieldSettingEntity.getFieldSaveName() == null) {
            return "";
        } else {
            return extendFormFieldSettingEntity.getFieldSaveName();
        }
    }

    @Override
    public String getFieldType() {
        // The type is fixed at "3" for this bean and is not read from the setting.
        return "3";
    }

    @Override
    public void saveValuesToSp() {
        // Writes one boolean per button into consecutive slots, rereading count each time; for
        // example three buttons starting at count 5 fill order5 to order7 and leave count at 8.
        for (int i = 0; i < rd_root.getChildCount(); i++) {
            RadioButton radioButton = (RadioButton) rd_root.getChildAt(i);
            int count = saveToSpUtils.getInt(mContext, "count", uid);
            saveToSpUtils.setBoolean(mContext, "order" + count, radioButton.isChecked(), uid);
            count++;
            saveToSpUtils.setInt(mContext, "count", count, uid);
        }
    }

    @Override
    public void getValuesFromSp() {
        // Restores in child order starting from get, so the group must have the same number and
        // order of buttons as when it was saved, or every later slot is read shifted.
        for (int i = 0; i < rd_root.getChildCount(); i++) {
            RadioButton radioButton = (RadioButton) rd_root.getChildAt(i);
            int get = saveToSpUtils.getInt(mContext, "get", uid);
            radioButton.setChecked(saveToSpUtils.getBoolean(mContext, "order" + get, uid));
            get++;
            saveToSpUtils.setInt(mContext, "get", get, uid);
        }
    }

    @Override
    public String getFieldName() {
        // 如果没有获取到字段名称
        if (extendFormFieldSettingEntity.getFieldChName() == null) {
            // The base getFieldName returns null, so this fallback yields null.
            return super.getFieldName();
        } else {
            return extendFormFieldSettingEntity.getFieldChName();
        }
    }

    @Override
    public String getIsRequired() {
        return extendFormFieldSettingEntity.getIsRequired();
    }

    @Override
    public boolean getIsBlank() {
        // An optional group is never blank; a required one is blank until any of its buttons is
        // checked.
        if ("1".equals(extendFormFieldSettingEntity.getIsRequired())) {
            boolean isNull = true;
            for (int i = 0; i < rd_root.getChildCount(); i++) {
                RadioButton radioButton = (RadioButton) rd_root.getChildAt(i);
                if (radioButton.isChecked()) {
                    isNull = false;
                    break;
                }
            }
            return isNull;
        } else {
            return false;
        }

    }
}
