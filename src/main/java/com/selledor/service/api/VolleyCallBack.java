/*
 * Callback contract for asynchronous API calls. Success carries a typed bean, while failure and
 * server errors carry string maps. The code constants alias ApiDescription values 200, 0, 500 and
 * 201.
 */
package com.selledor.service.api;

import com.selledor.service.api.home.ApiDescription;

import java.util.Map;

/**
 * 异步请求回调
 */
public interface VolleyCallBack<T> {
    int CODE_SUCCEED = ApiDescription.RESPONSE_CODE_SUCCEED;
    int CODE_NETWORK_EXCEPTION = ApiDescription.RESPONSE_CODE_NETWORK_EXCEPTION;
    int CODE_SERVER_EXCEPTION = ApiDescription.RESPONSE_CODE_SERVER_EXCEPTION;
    int CODE_FAILURE = ApiDescription.RESPONSE_CODE_201;

    void onSuccess(BaseResBean<T> bean);

    void onFailure(BaseResBean<Map<String,String>> bean);

    void onServerException(BaseResBean<Map<String,String>> beanBaseResBean);

    void onNetWorkException();
}
