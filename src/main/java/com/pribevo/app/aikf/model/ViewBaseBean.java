/*
 * Default field-bean behaviour that form widgets override: getters return null, getIsBlank returns
 * false, and reset, save and restore do nothing, so a subclass overrides only what it supports.
 */
package com.pribevo.app.aikf.model;

public class ViewBaseBean {

    public String getValues() {
        return null;
    }

    public void resetValues() {
    }

    public boolean getIsBlank() {
        return false;
    }


    public String getFieldName() {
        return null;
    }

    public String getMaxLength() {
        return null;
    }

    public String getMinLength() {
        return null;
    }

    public String getFieldType() {
        return null;
    }

    public String getValidateType() {
        return null;
    }

    public String getFieldSaveName() {
        return null;
    }

    public String getIsRequired() {
        return null;
    }

    public void saveValuesToSp() {
    }

    public void getValuesFromSp() {
    }
}
