package com.pelbelia.common.http;

/**
 * The answer of one request, on the main thread: onSuccess with the reply's code, msg and info
 * (each element as its JSON text), or onError; onFinish after either.
 */
public abstract class HttpCallback {

    public abstract void onSuccess(int code, String msg, String[] info);

    public void onError() {
    }

    public void onFinish() {
    }
}
