package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import java.util.Map;

import okhttp3.Headers;
import okhttp3.Request;

/**
 * Stand-in for the okhttputils library, which is not served: the common part of the builders.
 * Params whose value is null are left out of the request.
 */
public abstract class OkHttpRequestBuilder<T extends OkHttpRequestBuilder<T>> {
    protected String url;
    protected Map<String, String> headers;
    protected Map<String, String> params;

    @SuppressWarnings("unchecked")
    public T url(String url) {
        this.url = url;
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T headers(Map<String, String> headers) {
        this.headers = headers;
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T params(Map<String, String> params) {
        this.params = params;
        return (T) this;
    }

    protected Request.Builder requestBuilder() {
        Request.Builder builder = new Request.Builder();
        if (headers != null) {
            builder.headers(Headers.of(headers));
        }
        return builder;
    }

    public abstract RequestCall build();
}
