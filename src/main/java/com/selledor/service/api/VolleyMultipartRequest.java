/*
 * Sends a POST whose body is a multipart entity and delivers the response body as a string.
 * Callers add parts through getMultipartEntityBuilder and then queue the request. Volley then asks
 * getBodyContentType and getBody, and both use one entity built the first time either needs it.
 */
package com.selledor.service.api;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;

import org.apache.http.HttpEntity;
import org.apache.http.entity.mime.MultipartEntityBuilder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * Multipart(POST)请求：请求体由MultipartEntityBuilder构建，响应按字符串返回
 */
public class VolleyMultipartRequest extends Request<String> {

    /**
     * Add every part before Volley first asks for the body or its content type. After that the
     * built entity is reused, and parts added later are not sent.
     */
    private final MultipartEntityBuilder multipartEntityBuilder = MultipartEntityBuilder.create();
    private final Map<String, String> headers;
    private final Response.Listener<String> listener;
    private HttpEntity httpEntity;

    public VolleyMultipartRequest(String url, Response.Listener<String> listener) {
        // This short form starts with an empty header map and no error listener.
        this(url, new HashMap<String, String>(), listener, null);
    }

    public VolleyMultipartRequest(String url, Map<String, String> headers, Response.Listener<String> listener,
                                  Response.ErrorListener errorListener) {
        super(Method.POST, url, errorListener);
        this.headers = headers;
        this.listener = listener;
    }

    public MultipartEntityBuilder getMultipartEntityBuilder() {
        return multipartEntityBuilder;
    }

    private HttpEntity getHttpEntity() {
        // Building only once keeps the boundary named in the Content-Type header the same as the
        // one written into the body.
        if (httpEntity == null) {
            httpEntity = multipartEntityBuilder.build();
        }
        return httpEntity;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return headers;
    }

    @Override
    public String getBodyContentType() {
        return getHttpEntity().getContentType().getValue();
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            getHttpEntity().writeTo(bos);
        } catch (IOException e) {
            VolleyLog.e("IOException writing to ByteArrayOutputStream");
        }
        return bos.toByteArray();
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String parsed;
        try {
            // The charset comes from the response headers; if the runtime does not support it, the
            // platform default decodes the bytes.
            parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            parsed = new String(response.data);
        }
        return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        listener.onResponse(response);
    }
}
