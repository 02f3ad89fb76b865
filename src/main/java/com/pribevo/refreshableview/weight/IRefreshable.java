/*
 * Lets a content view report whether it can be pulled down or up, and pass overscroll amounts to a
 * listener.
 */
package com.pribevo.refreshableview.weight;

public interface IRefreshable {


    public interface OnOverScrollListener {
        public void onOverScroll(int overscroll);


    }

    public abstract boolean canPullDown();

    public abstract boolean canPullUp();

    public abstract void setOnOverScrollListener(OnOverScrollListener overScrollListener);


}
