/*
 * Runs xUtils HTTP GET and POST requests and turns each outcome into one call on a
 * DefaultCallBack. A successful body is parsed as a JSON object and checked for the keys that the
 * callback lists in checkResult before onSuccess receives it. Parse failures, missing keys and
 * transport failures all reach onError with an AikfErrorCode value and a display message. Both
 * methods return the library's Cancelable, and cancelling a request produces no callback at all.
 */
package com.pribevo.app.aikf.aikf;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pribevo.app.aikf.util.LogUtil;

import java.net.ConnectException;
import java.net.SocketTimeoutException;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Description: 网络请求抽象
 */
public class NetworkUtil {

    /**
     * Static, unlike post, so it can be called without an instance.
     */
    public static Callback.Cancelable get(RequestParams requestParams, final DefaultCallBack callback) {
        return x.http().get(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // Keys are checked in array order, and the first missing key ends the check. For
                // example, with keys {"code","data"} and a body that holds only code, onError gets
                // data_no_required_key and onSuccess is never called.
                String[] requiredKeys = callback.checkResult();
                try {
                    JSONObject jsonObject = JSON.parseObject(result);
                    for (String key : requiredKeys) {
                        if (!jsonObject.containsKey(key)) {
                            LogUtil.e(this, "缺少" + key + "字段");
                            callback.onError(AikfErrorCode.data_no_required_key, "系统错误");
                            return;
                        }
                    }
                    // This call is inside the try, so an exception thrown by the callback's own
                    // onSuccess is caught below and reported to its onError as data_format_error.
                    callback.onSuccess(jsonObject);
                } catch (Exception e) {
                    LogUtil.e(this, "服务器数据错误", e);
                    callback.onError(AikfErrorCode.data_format_error, "系统错误");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // When the library flags a failure as raised from callback code, it is reported as
                // request_callback_error without looking at the exception type.
                if (!isOnCallback) {
                    if (ex instanceof ConnectException) {
                        callback.onError(AikfErrorCode.network_not_connected, "您似乎没有连接网络哦");
                    } else if (ex instanceof SocketTimeoutException) {
                        callback.onError(AikfErrorCode.request_timeout, "请求超时,请检查您的网络连接");
                    } else {
                        LogUtil.e(this, "网络请求错误", ex);
                        callback.onError(AikfErrorCode.request_error, "网络请求错误");
                    }
                } else {
                    callback.onError(AikfErrorCode.request_callback_error, "系统错误");
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Same success path as get, but its error path classifies every failure by exception type and
     * ignores isOnCallback.
     */
    public Callback.Cancelable post(RequestParams requestParams, final DefaultCallBack callback) {
        return x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                String[] requiredKeys = callback.checkResult();
                try {
                    JSONObject jsonObject = JSON.parseObject(result);
                    for (String key : requiredKeys) {
                        if (!jsonObject.containsKey(key)) {
                            LogUtil.e(this, "缺少" + key + "字段");
                            callback.onError(AikfErrorCode.data_no_required_key, "系统错误");
                            return;
                        }
                    }
                    callback.onSuccess(jsonObject);
                } catch (Exception e) {
                    LogUtil.e(this, "服务器数据错误", e);
                    callback.onError(AikfErrorCode.data_format_error, "系统错误");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // ConnectException is treated as no network and SocketTimeoutException as a
                // timeout. Any other failure is logged and reported as request_error.
                if (ex instanceof ConnectException) {
                    callback.onError(AikfErrorCode.network_not_connected, "请检查您的网络连接");
                } else if (ex instanceof SocketTimeoutException) {
                    callback.onError(AikfErrorCode.request_timeout, "请求超时,请检查您的网络");
                } else {
                    LogUtil.e(this, "网络请求错误", ex);
                    callback.onError(AikfErrorCode.request_error, "网络请求错误");
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * 网络回调抽象
     */
    public interface DefaultCallBack {
        /**
         * 网络请求成功
         *
         * @param result json结果
         */
        void onSuccess(JSONObject result);

        /**
         * 网络请求结果校验
         *
         * @return 必须存在的json字段
         */
        String[] checkResult();

        /**
         * 网络请求错误
         *
         * @param errorCode 错误码
         * @param message   错误信息
         */
        void onError(int errorCode, String message);
    }
}
