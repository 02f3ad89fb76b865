/*
 * Request parameters that every constructor finishes through wrapper(), so each request built from
 * this class carries the same retry, body, cookie and timeout settings.
 */
package com.pribevo.app.aikf.aikf;

import com.pribevo.app.aikf.GlobalParams;

import org.xutils.http.RequestParams;
import org.xutils.http.app.HttpRetryHandler;
import org.xutils.http.app.ParamsBuilder;
import org.xutils.http.request.UriRequest;

/**
 * Description: 基本网络请求参数设置，设置请求超时，请求头信息等
 */
public class BaseRequestParams extends RequestParams {
    public BaseRequestParams() {
        super();
        wrapper();
    }

    public BaseRequestParams(String uri) {
        super(uri);
        wrapper();
    }

    public BaseRequestParams(String uri, ParamsBuilder builder, String[] signs, String[] cacheKeys) {
        super(uri, builder, signs, cacheKeys);
        wrapper();
    }

    /**
     * Retries are turned off in two ways: a handler that always refuses and a maximum retry count
     * of zero.
     */
    private void wrapper() {
        //禁止错误重试
        setHttpRetryHandler(new HttpRetryHandler() {
            @Override
            public boolean canRetry(UriRequest request, Throwable ex, int count) {
                return false;
            }
        });
        setMaxRetryCount(0);
        addBodyParameter("appVersion", "1.0.0");
        addBodyParameter("appOs", "Android");
        addBodyParameter("appToken", "");
        // The session is read when the params are constructed, so params built while loginResult
        // is still null are sent without the cookie.
        if (GlobalParams.loginResult != null) {
            addHeader("Cookie", "JSESSIONID=" + GlobalParams.loginResult.getSessionId());//sessionId标识
        }
        setConnectTimeout(Constant.CONNECTION_TIMEOUT);
    }
}
