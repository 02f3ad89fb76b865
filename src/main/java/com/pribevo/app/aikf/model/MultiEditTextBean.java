/*
 * Builds a multi-line text form field from loose setting strings rather than from an entity
 * object. The constructor stores each setting, inflates a layout, and puts in the default text,
 * the label and the required star. The validation getters return the stored strings, falling back
 * to the base class where a setting is null. Saving and restoring use the same "order"+N keys and
 * the running "count" and "get" counters as the other field beans, one key for this field, after
 * the base class step has run.
 */
package com.pribevo.app.aikf.model;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pribevo.app.aikf.R;
import com.pribevo.app.aikf.util.SaveToSpUtils;

public class MultiEditTextBean extends ViewBaseBean {
    private Activity activity;
    private View rl_root_text;
    private EditText et_multi;
    private LayoutInflater inflater;
    private String fieldName;
    private String defaultValue;
    private String isRequired;
    private String  maxLength;
    private String minLength;
    private String fieldType;
    private String fieldSaveName;
    private String validateType;
    private SaveToSpUtils saveToSpUtils;
    private String uid;

    /**
     * Every setting arrives as a separate String; isRequired is compared with "1", and
     * defaultValue is kept so that resetValues can restore it.
     */
    public MultiEditTextBean(Activity activity, String fieldName,
                             String defaultValue,
                             String isRequired,
                             String maxLength, String minLength,
                             String fieldType, String fieldSaveName, String validateType, SaveToSpUtils saveToSpUtils) {
        this.activity = activity;
        this.fieldName = fieldName;
        this.defaultValue = defaultValue;
        this.isRequired = isRequired;
        this.maxLength = maxLength;
        this.minLength = minLength ;
        this.fieldType = fieldType ;
        this.fieldSaveName = fieldSaveName ;
        this.validateType = validateType ;
        this.saveToSpUtils = saveToSpUtils;
        inflater = activity.getLayoutInflater();
        rl_root_text = initView();

        TextView tv_multi = (TextView) rl_root_text.findViewById(R.id.tv_multi);
        et_multi = (EditText) rl_root_text.findViewById(R.id.et_multi);

        TextView tv_multi_star = (TextView) rl_root_text.findViewById(R.id.tv_multi_star);
        et_multi.setText(defaultValue);
        if ("1".equals(isRequired)) {
            tv_multi_star.setVisibility(View.VISIBLE);
        }
        tv_multi.setText(fieldName);
    }

    public View getRl_root_text() {
        return rl_root_text;
    }

    private View initView() {
        return inflater.inflate(R.layout.item_workorder_multitext, null);
    }

    @Override
    public void resetValues() {
        // The base class reset runs first, then the text goes back to the default given at
        // construction.
        super.resetValues();
        //恢复默认设置
        et_multi.setText(defaultValue);
    }

    @Override
    public boolean getIsBlank() {
        if ("1".equals(isRequired)) {//必选按时此时为空
            // TextUtils.isEmpty is applied to the Editable itself, so only zero-length text counts
            // as blank; spaces count as content.
            if (TextUtils.isEmpty(et_multi.getText())) {
                return true;//为空
            }
        }
        return false;//不是必填，不为空，是必填不为空
    }

    @Override
    public String getFieldName() {
        return fieldName != null ? fieldName : super.getFieldName();
    }

    @Override
    public String getValues() {
        return et_multi.getText().toString();
    }

    @Override
    public String getMaxLength() {
        return maxLength!=null?maxLength:super.getMaxLength();
    }

    @Override
    public String getMinLength() {
        return minLength!=null?minLength:super.getMinLength();
    }

    @Override
    public String getFieldType() {
        return fieldType!=null?fieldType:super.getFieldType();
    }

    @Override
    public String getValidateType() {
        return validateType!=null?validateType:super.getValidateType();
    }

    @Override
    public String getFieldSaveName() {
        // A null save name becomes "" rather than null for callers.
        return fieldSaveName!=null?fieldSaveName:"";
    }

    @Override
    public void getValuesFromSp() {
        // Reads the value at the current "get" position and advances the counter, matching the
        // position that saveValuesToSp used for this field.
        super.getValuesFromSp();
        int get = saveToSpUtils.getInt(activity, "get", uid);
        String savedText = saveToSpUtils.getString(activity, "order" + get, uid);
        get ++;
        saveToSpUtils.setInt(activity, "get", get, uid);
        et_multi.setText(savedText);
    }

    @Override
    public String getIsRequired() {
        return isRequired;
    }

    @Override
    public void saveValuesToSp() {
        // After the base class step, the text takes the next "count" slot; with "count" at 2 it is
        // written to order2 and the counter becomes 3.
        super.saveValuesToSp();
        int count = saveToSpUtils.getInt(activity, "count", uid);
        saveToSpUtils.setString(activity,"order" + count,et_multi.getText().toString(),uid);
        count ++;
        saveToSpUtils.setInt(activity, "count", count, uid);
    }
}
