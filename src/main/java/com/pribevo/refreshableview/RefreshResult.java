package com.pribevo.refreshableview;

/**
 * Outcome of one refresh; the layout shows the message when the refresh ends.
 */
public class RefreshResult {
    private final boolean mSuccess;
    private final String mMessage;

    public RefreshResult(boolean success, String message) {
        mSuccess = success;
        mMessage = message;
    }

    public boolean isSuccess() {
        return mSuccess;
    }

    public String getMessage() {
        return mMessage;
    }
}
