/*
 * Callback returning either a typed result or an integer code with a message.
 */
package com.pribevo.app.aikf.im;

public interface HLCallback<T> {
    void onSuccess(T response);

    void onError(int code, String error);
}
