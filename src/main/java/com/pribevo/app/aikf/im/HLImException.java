/*
 * Turns Smack and I/O failures into one checked exception that carries a numeric code from
 * HLErrorCode and a short Chinese message, or takes a code and message given directly. The
 * wrapping constructor classifies the cause with an instanceof chain and stores the result in
 * fields that getMessage and getErrorCode return.
 */
package com.pribevo.app.aikf.im;

import java.io.IOException;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;

/**
 * 自定义异常
 */
public class HLImException extends Exception {

    /**
     * Returned by getMessage in place of the superclass message, so it is also what callers see
     * for wrapped exceptions.
     */
    private String mMessage;
    /**
     * Stays 0 when a wrapped exception matches none of the branches below.
     */
    private int mErrorCode;
    private Exception mException;

    /**
     * Used when a callback already has a code and text, for example the login and connect error
     * callbacks in ReconnectionManager; the text goes to both the superclass and mMessage.
     */
    public HLImException(int errorCode, String detailMessage) {
        super(detailMessage);
        mMessage = detailMessage;
        mErrorCode = errorCode;
    }

    /**
     * Does not call super with a message, so the mapped text exists only in mMessage. The first
     * matching branch wins, so a specific type placed below a broader type it extends would never
     * be reached.
     */
    public HLImException(Exception exception) {
        mException = exception;
        if (exception instanceof SmackException) {
            if (exception instanceof SmackException.AlreadyConnectedException) {
                mErrorCode = HLErrorCode._10001;
                mMessage = "已经连接";
            } else if (exception instanceof SmackException.AlreadyLoggedInException) {
                mErrorCode = HLErrorCode._10002;
                mMessage = "已经登录";
            } else if (exception instanceof SmackException.ConnectionException) {
                mErrorCode = HLErrorCode._10003;
                mMessage = "连接错误";
            } else if (exception instanceof SmackException.FeatureNotSupportedException) {
                mErrorCode = HLErrorCode._10004;
                mMessage = "不受支持的特性";
            } else if (exception instanceof SmackException.IllegalStateChangeException) {
                mErrorCode = HLErrorCode._10005;
                mMessage = "非法状态";
            } else if (exception instanceof SmackException.NoResponseException) {
                mErrorCode = HLErrorCode._10006;
                mMessage = "没有响应";
            } else if (exception instanceof SmackException.NotConnectedException) {
                mErrorCode = HLErrorCode._10007;
                mMessage = "尚未连接";
            } else if (exception instanceof SmackException.NotLoggedInException) {
                mErrorCode = HLErrorCode._10008;
                mMessage = "尚未登录";
            } else if (exception instanceof SmackException.ResourceBindingNotOfferedException) {
                mErrorCode = HLErrorCode._10009;
                mMessage = "资源绑定错误";
            } else if (exception instanceof SmackException.SecurityNotPossibleException) {
                mErrorCode = HLErrorCode._10010;
                mMessage = "安全错误";
            } else if (exception instanceof SmackException.SecurityRequiredByClientException) {
                mErrorCode = HLErrorCode._10011;
                mMessage = "安全错误";
            } else if (exception instanceof SmackException.SecurityRequiredByServerException) {
                mErrorCode = HLErrorCode._10012;
                mMessage = "安全错误";
            } else if (exception instanceof SmackException.SecurityRequiredException) {
                mErrorCode = HLErrorCode._10013;
                mMessage = "安全错误";
            } else {
                mErrorCode = HLErrorCode._10014;
                mMessage = "未知错误";
            }
        } else if (exception instanceof IOException) {
            mErrorCode = HLErrorCode._10015;
            mMessage = "读写错误";
        } else if (exception instanceof XMPPException) {
            if (exception instanceof XMPPException.StreamErrorException) {
                mErrorCode = HLErrorCode._10016;
                mMessage = "协议流错误";
            } else if (exception instanceof XMPPException.XMPPErrorException) {
                mErrorCode = HLErrorCode._10017;
                mMessage = "协议错误";
            } else {
                mErrorCode = HLErrorCode._10018;
                mMessage = "未知协议错误";
            }
        }
    }

    /**
     * Returns the mapped text rather than the cause's own message; for an unmatched wrapped
     * exception this is null.
     */
    @Override
    public String getMessage() {
        return mMessage;
    }

    public int getErrorCode() {
        return mErrorCode;
    }
}
