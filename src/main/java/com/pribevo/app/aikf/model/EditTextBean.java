/*
 * Builds a single-line text form field from an ExtendFormFieldSettingEntity: inflates a layout
 * with title, star and EditText, fills in the default text and label, and shows the star when the
 * field is required. The entity answers the validation queries (length limits, validate type,
 * field type, save name), and the base class values are used where the entity holds null.
 * saveValuesToSp and getValuesFromSp store and read the text under "order"+N using the running
 * "count" and "get" counters, one key per field, so fields must be saved and restored in the same
 * order.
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

public class EditTextBean extends ViewBaseBean{
    private EditText et_message;
    private TextView tv_title;
    private Activity activity;
    private View view;
    private LayoutInflater inflater;
    private OrderBean.ResultEntity.ExtendFormFieldSettingEntity extendFormFieldSettingEntity;
    private TextView tv_star;
    private SaveToSpUtils saveToSpUtils;
    private String uid;

    public EditTextBean(Activity activity, OrderBean.ResultEntity.ExtendFormFieldSettingEntity extendFormFieldSettingEntity,
                        SaveToSpUtils saveToSpUtils) {
        this.activity = activity;
        this.extendFormFieldSettingEntity = extendFormFieldSettingEntity;
        this.saveToSpUtils  = saveToSpUtils;
        // The inflater comes from the activity, and initViews uses it to build the field's layout.
        inflater = activity.getLayoutInflater();
        // The views must be inflated before initData, which writes into them.
        initViews();
        initData();
    }

    private void initData() {
        // Applied again by resetValues, so the entity's default value is both the starting and the
        // reset text.
        et_message.setText(extendFormFieldSettingEntity.getDefaultValue());
        tv_title.setText(extendFormFieldSettingEntity.getFieldChName());
        if ("1".equals(extendFormFieldSettingEntity.getIsRequired())) {
            tv_star.setVisibility(View.VISIBLE);
        }
    }

    private void initViews() {
        view = inflater.inflate(R.layout.item_workorder_text, null);
        et_message = (EditText) view.findViewById(R.id.et_message);
        tv_title = (TextView) view.findViewById(R.id.tv_title);
        tv_star = (TextView) view.findViewById(R.id.tv_star);
    }

    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }

    public TextView getTv_title() {
        return tv_title;
    }

    public void setTv_title(TextView tv_title) {
        this.tv_title = tv_title;
    }

    public EditText getEt_message() {
        return et_message;
    }

    public void setEt_message(EditText et_message) {
        this.et_message = et_message;
    }

    @Override
    public String getValues() {
        // Returns the raw text as typed; no trimming or length checks happen here, those limits
        // are only exposed through getMaxLength and getMinLength.
        return et_message.getText().toString();
    }

    @Override
    public void resetValues() {
        //恢复默认设置
        et_message.setText(extendFormFieldSettingEntity.getDefaultValue());
    }

    @Override
    public void saveValuesToSp() {
        // One key per field: with "count" at 5 the text goes to order5 and "count" becomes 6 for
        // the next field.
        int count = saveToSpUtils.getInt(activity,"count",uid);
        saveToSpUtils.setString(activity,"order" +count, et_message.getText().toString(),uid);
        count ++;
        saveToSpUtils.setInt(activity,"count",count,uid);
    }

    @Override
    public void getValuesFromSp() {
        // The base class step runs first, then this field takes the next "get" slot, and the
        // counter moves on before the text is shown.
        super.getValuesFromSp();
        int get = saveToSpUtils.getInt(activity, "get", uid);
        String savedText = saveToSpUtils.getString(activity, "order" + get, uid);
        get ++;
        saveToSpUtils.setInt(activity, "get", get, uid);
        et_message.setText(savedText);
    }

    @Override
    public boolean getIsBlank() {
        // Whitespace-only text has a non-zero length and so counts as filled in; only an empty
        // string marks a required field as blank.
        if ("1".equals(extendFormFieldSettingEntity.getIsRequired())) {//必选按时此时为空
            if (TextUtils.isEmpty(et_message.getText().toString())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String getFieldName() {
        return extendFormFieldSettingEntity.getFieldChName()!=null?extendFormFieldSettingEntity.getFieldChName() : super.getFieldName();
    }

    @Override
    public String getMaxLength() {
        // The entity holds the limit as Object, so it is cast to String here; a null limit falls
        // back to the base class value, and the same pattern is used for the minimum length and
        // the validate type.
        return extendFormFieldSettingEntity.getMaxLength()!=null?(String) extendFormFieldSettingEntity.getMaxLength(): super.getMaxLength();
    }

    @Override
    public String getMinLength() {
        return extendFormFieldSettingEntity.getMinLength()!=null?(String) extendFormFieldSettingEntity.getMinLength():super.getMinLength();
    }

    @Override
    public String getFieldType() {
        // Passes the entity's fieldType straight through, with no base class fallback.
        return extendFormFieldSettingEntity.getFieldType();
    }

    @Override
    public String getValidateType() {
        return extendFormFieldSettingEntity.getValidateType()!=null?(String) extendFormFieldSettingEntity.getValidateType():super.getValidateType();
    }

    @Override
    public String getIsRequired() {
        return extendFormFieldSettingEntity.getIsRequired();
    }

    @Override
    public String getFieldSaveName() {
        // A null save name becomes "" rather than null for callers.
        return extendFormFieldSettingEntity.getFieldSaveName()!=null?extendFormFieldSettingEntity.getFieldSaveName():"";
    }
}
