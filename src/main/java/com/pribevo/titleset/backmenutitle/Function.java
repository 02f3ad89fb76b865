/*
 * Base title-bar function whose separate flag, set fluently by showSeparate, asks BackMenuTitle
 * for a bar slot instead of the popup.
 */
package com.pribevo.titleset.backmenutitle;

public abstract class Function implements IFunction {
    public Function showSeparate() {
        mShowSeparate = true;
        return this;
    }

    private boolean mShowSeparate;

    public boolean isShowSeparate() {
        return mShowSeparate;
    }

}
