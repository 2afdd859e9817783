/*
 * Sends phone details and log entries to two endpoints built from ApiUrl.BASE_URL through one
 * VolleyWrap. Both methods build a header map with all three arguments null and pass the URL,
 * request bean and callback to postHttpBase. Each callback is typed for a Map<String, Long> body.
 */
package com.selledor.service.api.udoctor;

import android.content.Context;

import com.selledor.service.api.VolleyCallBackImpl;
import com.selledor.service.api.VolleyWrap;
import com.selledor.service.api.home.ApiUrl;
import com.selledor.service.api.udoctor.reqbean.LogInfoReqBean;
import com.selledor.service.api.udoctor.reqbean.PhoneInfoReqBean;

import java.util.Map;

/**
 * 手机信息与日志上报接口；应答中"msg"为新记录的id
 */
public class ApiRest {
    public static final String PHONE_INFO = ApiUrl.BASE_URL + "phone_info";
    public static final String LOG_INFO = ApiUrl.BASE_URL + "log_info";
    private VolleyWrap volleyWrap;

    /**
     * Both upload methods reuse the instance that getVolleyWrap returns for this context.
     */
    public ApiRest(Context context) {
        volleyWrap = VolleyWrap.getVolleyWrap(context);
    }

    /**
     * 上报手机信息.
     */
    public void phoneInfoUpload(PhoneInfoReqBean request, VolleyCallBackImpl<Map<String, Long>> callBack) {
        Map<String, String> headerMap = volleyWrap.buildHeaderMap(null, null, null);
        volleyWrap.postHttpBase(PHONE_INFO, headerMap, request, callBack);
    }

    /**
     * 上报日志信息.
     */
    public void logInfoUpload(LogInfoReqBean request, VolleyCallBackImpl<Map<String, Long>> callBack) {
        Map<String, String> headerMap = volleyWrap.buildHeaderMap(null, null, null);
        volleyWrap.postHttpBase(LOG_INFO, headerMap, request, callBack);
    }
}
