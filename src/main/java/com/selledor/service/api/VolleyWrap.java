/*
 * Sends JSON POST and GET requests and multipart uploads through one Volley RequestQueue, and
 * turns each reply into a BaseResBean that carries a status code, the raw text and a Gson-parsed
 * object. Each public method builds one of the inner request classes, logs the URL and the header
 * names, and adds the request to the shared queue; all but one set a 20-second, no-retry policy
 * first. Every request class wraps its listeners in ResponseListenerProxy and
 * ResponseErrorListenerProxy, so each response or error is logged before the caller's listener
 * sees it. Asynchronous errors go through MyErrorListener, which sends HTTP 500, any other status
 * and a missing reply to three different callback methods. The two sync methods instead block on a
 * RequestFuture and fill the bean themselves.
 */
package com.selledor.service.api;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.selledor.service.utils.LogUtil;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;

/**
 * 功能介绍: 改造Volley
 */
public class VolleyWrap {

    private static final String TAG = "VolleyWrap";
    /**
     * Created on the first getVolleyWrap call and returned by every later call, whatever context
     * that call passes.
     */
    private static VolleyWrap instance;
    /**
     * One queue for every request this wrapper sends. It is built from the context given on the
     * first getVolleyWrap call.
     */
    private RequestQueue mQueue;

    /**
     * 创建Gson只创建一次
     */
    private Gson gson = new Gson();

    /**
     * 超时时间
     * 20000--20秒
     */
    public static final int DEFAULT_TIMEOUT_MS = 20000;
    /**
     * 重试次数,这里我们不重试
     */
    public static final int DEFAULT_MAX_RETRIES = 0;
    /**
     * 默认   DEFAULT_BACKOFF_MULT;
     */
    public static final float DEFAULT_BACKOFF_MULT = 1f;

    private VolleyWrap(Context context) {
        // Volley.newRequestQueue also starts the queue, so a request added later begins on
        // Volley's worker threads at once.
        mQueue = Volley.newRequestQueue(context);
    }

    /**
     * Returns the shared instance and creates it on the first call. The method and the inner block
     * both lock VolleyWrap.class, so two threads cannot build two queues.
     */
    public static synchronized VolleyWrap getVolleyWrap(Context context) {
        if (instance == null) {
            synchronized (VolleyWrap.class) {
                if (instance == null) {
                    instance = new VolleyWrap(context);
                }
            }
        }
        return instance;
    }

    /**
     * 只记录请求头的名称，不记录其值（其中含token）
     */
    private static Object headerKeys(Map<String, String> headerMap) {
        // Example: a map holding cellId and token gives a key set that Gson writes as
        // ["cellId","token"], in the map's own order. A null map is logged as null.
        return headerMap != null ? headerMap.keySet() : null;
    }

    /**
     * 提交Http(POST)同步请求
     *
     * @param url       请求url
     * @param headerMap 请求头 不需要头部则传null
     * @param resquestBean   请求参数
     * @param typeOfT   正常的JSON数据转换为该对象
     * @FIXME 需要不阻断的机制
     */
    public <T> BaseResBean<T> postHttpSync(String url, Map<String, String> headerMap, Object resquestBean, Type typeOfT) {
        // The future is passed as both the success and the error listener, so future.get() below
        // either returns the body or throws with the VolleyError as its cause.
        RequestFuture<String> future = RequestFuture.newFuture();
        PostStringRequest stringRequest = new PostStringRequest(url, headerMap, resquestBean, future, future);
        // The URL is logged at warning level, the header names and the body at API level. The body
        // text matches what is sent, because PostStringRequest.getBody serializes the same object
        // with the same Gson.
        LogUtil.w(TAG, "### resquest(sync) : " + url);
        LogUtil.apiI(TAG, "### resquest header(sync) : " + gson.toJson(headerKeys(headerMap)));
        LogUtil.apiI(TAG, "### resquest body(sync) : " + gson.toJson(resquestBean));
        //设置重试策略，主要设置超时时间
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(DEFAULT_TIMEOUT_MS,
                DEFAULT_MAX_RETRIES, DEFAULT_BACKOFF_MULT));
        // get() below has no timeout of its own. It waits until the retry policy ends the request:
        // one attempt with a 20000 ms timeout and no retries. Volley hands results to the main
        // thread, so this method must be called from a worker thread; on the main thread get()
        // would wait forever.
        mQueue.add(stringRequest);
        BaseResBean<T> baseRes = new BaseResBean<T>();
        try {
            // Any 2xx reply ends up here, and code is set to 200 even when the real status was
            // another 2xx value such as 201.
            String response = future.get();
            baseRes.setCode(200);
            baseRes.setResult(response);
            // An empty body gives a null resultObj. Text that is not valid JSON for typeOfT makes
            // Gson throw JsonSyntaxException, which neither catch clause below handles, so it
            // reaches the caller.
            T resultObj = gson.fromJson(response, typeOfT);
            baseRes.setResultObj(resultObj);
        } catch (InterruptedException e) {
            e.printStackTrace();
            // Restores the interrupt flag that get() cleared, so callers can still see the
            // interruption. The bean is returned with no code or result set by this method.
            Thread.currentThread().interrupt();
        } catch (ExecutionException e) {
            e.printStackTrace();
            // Volley completes the future with a VolleyError, and get() wraps it as the cause of
            // the ExecutionException.
            VolleyError error = (VolleyError)e.getCause();
            // networkResponse is present when the server answered with a status outside 2xx. For
            // example, a 404 gives code 404 and the error page as result, and resultObj stays
            // unset. A timeout or a failed connection has no networkResponse and takes the else
            // branch.
            if (error.networkResponse != null) {
                int statusCode = error.networkResponse.statusCode;
                byte[] htmlBodyBytes = error.networkResponse.data;
                baseRes.setCode(statusCode);
                if (htmlBodyBytes != null) {
                    // Decoded with the platform default charset, which is UTF-8 on Android.
                    baseRes.setResult(new String(htmlBodyBytes));
                }
            } else {
                baseRes.setCode(0); //exception : Network
            }
        }
        return baseRes;
    }

    /**
     * 提交Http(GET)同步请求
     * @param url
     * @param headerMap
     * @param typeOfT
     * @param <T>
     * @return
     */
    public <T> BaseResBean<T> getHttpSync(String url, Map<String, String> headerMap, Type typeOfT) {
        // Same flow as postHttpSync without a body. On success it sets 200 and the parsed object;
        // on an error reply, the HTTP status and the raw body; when no reply arrives, 0.
        RequestFuture<String> future = RequestFuture.newFuture();
        GetStringRequest stringRequest = new GetStringRequest(url, headerMap, future, future);
        LogUtil.w(TAG, "### resquest(sync) : " + url);
        LogUtil.apiI(TAG, "### resquest header(sync) : " + gson.toJson(headerKeys(headerMap)));
        //设置重试策略，主要设置超时时间
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(DEFAULT_TIMEOUT_MS,
                DEFAULT_MAX_RETRIES, DEFAULT_BACKOFF_MULT));
        mQueue.add(stringRequest);
        BaseResBean<T> baseRes = new BaseResBean<T>();
        try {
            // Blocks like the POST variant, so the same rule holds: call this off the main thread,
            // because Volley delivers to the main thread.
            String response = future.get();
            baseRes.setCode(200);
            baseRes.setResult(response);
            // Same parse rule as the POST variant: an empty body gives null, and malformed JSON
            // throws out of this method.
            T resultObj = gson.fromJson(response, typeOfT);
            baseRes.setResultObj(resultObj);
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
        } catch (ExecutionException e) {
            e.printStackTrace();
            VolleyError error = (VolleyError)e.getCause();
            if (error.networkResponse != null) {
                int statusCode = error.networkResponse.statusCode;
                byte[] htmlBodyBytes = error.networkResponse.data;
                baseRes.setCode(statusCode);
                if (htmlBodyBytes != null) {
                    baseRes.setResult(new String(htmlBodyBytes));
                }
            } else {
                baseRes.setCode(0); //exception : Network
            }
        }
        return baseRes;
    }

    /**
     * 提交Http(POST)异步请求
     *
     * @param url       请求url
     * @param headerMap 请求头 不需要头部则传null
     * @param resquestBean   请求参数
     * @param callBack
     */
    public <T> void postHttpBase(String url, Map<String, String> headerMap, Object resquestBean,
                                 final VolleyCallBackImpl<T> callBack) {

        //重写StringRequest，设置请求头与请求参数
        PostStringRequest stringRequest = new PostStringRequest(url, headerMap, resquestBean, new Response.Listener<String>() {
            /**String就是请求返回的数据*/
            @Override
            public void onResponse(String response) {
                if (callBack != null) {
                    // The target type comes from reflection, not from a parameter. callBack must
                    // be an instance of a subclass whose direct superclass is parameterized. For
                    // example, new VolleyCallBackImpl<UserBean>() {...} gives params[0] =
                    // UserBean, and the body is parsed into a UserBean. If the class's superclass
                    // is raw or not generic, the cast below throws ClassCastException.
                    Type t = callBack.getClass().getGenericSuperclass();
                    Type[] params = ((ParameterizedType) t).getActualTypeArguments();
                    BaseResBean<T> baseRes = new BaseResBean<T>();
                    baseRes.setCode(200);
                    baseRes.setResult(response);
                    // Because the full Type is read from the subclass, a generic target such as
                    // List<UserBean> keeps its element type when parsed. An empty body yields
                    // null.
                    T resultObj = params[0] != null ? gson.fromJson(response, params[0]) : null;
                    baseRes.setResultObj(resultObj);
                    // Runs on Volley's delivery thread, which is the main thread, after
                    // ResponseListenerProxy has logged the body.
                    callBack.onSuccess(baseRes);
                }
            }
        }, new MyErrorListener<>(callBack));
        LogUtil.apiI(TAG, "### resquest : " + url);
        LogUtil.apiI(TAG, "### resquest header : " + gson.toJson(headerKeys(headerMap)));
        LogUtil.apiI(TAG, "### resquest body : " + gson.toJson(resquestBean));

        //设置重试策略，主要设置超时时间
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(DEFAULT_TIMEOUT_MS,
                DEFAULT_MAX_RETRIES, DEFAULT_BACKOFF_MULT));
        // The method returns at once. The outcome arrives later through onSuccess or through
        // MyErrorListener's callbacks.
        mQueue.add(stringRequest);
    }

    /**
     * 提交Http(POST)异步请求
     * @param url
     * @param headerMap
     * @param resquestBean
     * @param responseBean
     * @param callBack
     * @param <T>
     */
    @Deprecated
    public <T> void postHttpBase(String url, Map<String, String> headerMap, Object resquestBean, final Class<T> responseBean, final VolleyCallBack<T> callBack) {

        //重写StringRequest，设置请求头与请求参数
        PostStringRequest stringRequest = new PostStringRequest(url, headerMap, resquestBean, new Response.Listener<String>() {
            /**String就是请求返回的数据*/
            @Override
            public void onResponse(String response) {
                // The target type is passed in as responseBean, so callBack can be any
                // VolleyCallBack. It must not be null, because onSuccess is called without a
                // check.
                BaseResBean<T> baseRes = new BaseResBean<T>();
                baseRes.setCode(200);
                baseRes.setResult(response);
                // A Class token cannot describe type arguments, so for a List target Gson fills
                // the list with generic maps instead of beans.
                T resultObj = gson.fromJson(response, responseBean);
                baseRes.setResultObj(resultObj);
                callBack.onSuccess(baseRes);
            }
        }, new MyErrorListener<>(callBack));
        LogUtil.apiI(TAG, "### resquest : " + url);
        LogUtil.apiI(TAG, "### resquest header : " + gson.toJson(headerKeys(headerMap)));
        LogUtil.apiI(TAG, "### resquest body : " + gson.toJson(resquestBean));

        //设置重试策略，主要设置超时时间
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(DEFAULT_TIMEOUT_MS,
                DEFAULT_MAX_RETRIES, DEFAULT_BACKOFF_MULT));
        mQueue.add(stringRequest);
    }

    /**
     * Deprecated POST overload with an explicit Type. It lets callers pass, for example, new
     * TypeToken<List<UserBean>>(){}.getType() for generic targets. callBack must not be null.
     */
    @Deprecated
    public <T> void postHttpBase(String url, Map<String, String> headerMap, Object resquestBean, final Type typeOfT, final VolleyCallBack<T> callBack) {

        //重写StringRequest，设置请求头与请求参数
        PostStringRequest stringRequest = new PostStringRequest(url, headerMap, resquestBean, new Response.Listener<String>() {
            /**String就是请求返回的数据*/
            @Override
            public void onResponse(String response) {
                BaseResBean<T> baseRes = new BaseResBean<T>();
                baseRes.setCode(200);
                baseRes.setResult(response);
                T resultObj = gson.fromJson(response, typeOfT);
                baseRes.setResultObj(resultObj);
                // Called after ResponseListenerProxy has logged the body. A malformed body makes
                // fromJson throw before this line, so onSuccess is not reached.
                callBack.onSuccess(baseRes);
            }
        }, new MyErrorListener<>(callBack));
        LogUtil.apiI(TAG, "### resquest : " + url);
        LogUtil.apiI(TAG, "### resquest header : " + gson.toJson(headerKeys(headerMap)));
        LogUtil.apiI(TAG, "### resquest body : " + gson.toJson(resquestBean));

        //设置重试策略，主要设置超时时间
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(DEFAULT_TIMEOUT_MS,
                DEFAULT_MAX_RETRIES, DEFAULT_BACKOFF_MULT));
        mQueue.add(stringRequest);
    }

    /**
     * 提交Http(GET)异步请求
     *
     * @param url       请求url
     * @param headerMap 请求头 不需要头部则传null
     * @param callBack
     */
    public <T> void getHttpBase(String url, Map<String, String> headerMap, final VolleyCallBackImpl<T> callBack) {

        //重写StringRequest，设置请求头与请求参数
        GetStringRequest stringRequest = new GetStringRequest(url, headerMap, new Response.Listener<String>() {
            /**String就是请求返回的数据*/
            @Override
            public void onResponse(String response) {
                // Same reflective type lookup and subclass requirement as the async POST. A null
                // callBack skips parsing entirely, while errors still go through MyErrorListener,
                // which checks for null itself.
                if (callBack != null) {
                    Type t = callBack.getClass().getGenericSuperclass();
                    Type[] params = ((ParameterizedType) t).getActualTypeArguments();
                    BaseResBean<T> baseRes = new BaseResBean<T>();
                    baseRes.setCode(200);
                    baseRes.setResult(response);
                    T resultObj = params.length > 0 && params[0] != null ? gson.fromJson(response, params[0]) : null;
                    baseRes.setResultObj(resultObj);
                    callBack.onSuccess(baseRes);
                }
            }
        }, new MyErrorListener(callBack));
        LogUtil.apiI(TAG, "### resquest : " + url);
        // No body is logged because this overload sends none; GetStringRequest's three-listener
        // constructor leaves body null.
        LogUtil.apiI(TAG, "### resquest header : " + gson.toJson(headerKeys(headerMap)));
        //设置重试策略，主要设置超时时间
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(DEFAULT_TIMEOUT_MS,
                DEFAULT_MAX_RETRIES, DEFAULT_BACKOFF_MULT));
        mQueue.add(stringRequest);
    }


    /**
     * 提交Http(带HttpBody的GET)异步请求
     *
     * @param url       请求url
     * @param headerMap 请求头 不需要头部则传null
     * @param callBack
     */
    public <T> void getHttpBase(String url, Map<String, String> headerMap, Object resquestBean, final VolleyCallBackImpl<T> callBack) {

        //重写StringRequest，设置请求头与请求参数
        GetStringRequest stringRequest = new GetStringRequest(url, headerMap, resquestBean, new Response.Listener<String>() {
            /**String就是请求返回的数据*/
            @Override
            public void onResponse(String response) {
                // Same success handling as the body-less GET above. Only the request differs,
                // because resquestBean is stored for GetStringRequest.getBody.
                if (callBack != null) {
                    Type t = callBack.getClass().getGenericSuperclass();
                    Type[] params = ((ParameterizedType) t).getActualTypeArguments();
                    BaseResBean<T> baseRes = new BaseResBean<T>();
                    baseRes.setCode(200);
                    baseRes.setResult(response);
                    T resultObj = params.length > 0 && params[0] != null ? gson.fromJson(response, params[0]) : null;
                    baseRes.setResultObj(resultObj);
                    callBack.onSuccess(baseRes);
                }
            }
        }, new MyErrorListener(callBack));
        LogUtil.apiI(TAG, "### resquest : " + url);
        LogUtil.apiI(TAG, "### resquest header : " + gson.toJson(headerKeys(headerMap)));
        // Logged with the same Gson that GetStringRequest.getBody uses to serialize this object.
        LogUtil.apiI(TAG, "### resquest body : " + gson.toJson(resquestBean));
        //设置重试策略，主要设置超时时间
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(DEFAULT_TIMEOUT_MS,
                DEFAULT_MAX_RETRIES, DEFAULT_BACKOFF_MULT));
        mQueue.add(stringRequest);
    }

    /**
     * Deprecated GET overload with a Class target. callBack must not be null, because onSuccess is
     * called without a check.
     */
    @Deprecated
    public <T> void getHttpBase(String url, Map<String, String> headerMap, final Class<T> responseBean, final VolleyCallBack<T> callBack) {

        //重写StringRequest，设置请求头与请求参数
        GetStringRequest stringRequest = new GetStringRequest(url, headerMap, new Response.Listener<String>() {
            /**String就是请求返回的数据*/
            @Override
            public void onResponse(String response) {
                BaseResBean<T> baseRes = new BaseResBean<T>();
                baseRes.setCode(200);
                baseRes.setResult(response);

                T resultObj = gson.fromJson(response, responseBean);
                baseRes.setResultObj(resultObj);
                callBack.onSuccess(baseRes);
            }
        }, new MyErrorListener(callBack));
        LogUtil.apiI(TAG, "### resquest : " + url);
        LogUtil.apiI(TAG, "### resquest header : " + gson.toJson(headerKeys(headerMap)));
        // No retry policy is set before this add, unlike every other method here, so Volley's
        // default policy applies to this request.
        mQueue.add(stringRequest);
    }

    /**
     * get的异步请求默认不用超时重连.
     * @param url
     * @param headerMap
     * @param typeOfT
     * @param callBack
     * @param <T>
     */
    @Deprecated
    public <T> void getHttpBase(String url, Map<String, String> headerMap, final Type typeOfT, final VolleyCallBack<T> callBack) {

        //重写StringRequest，设置请求头与请求参数
        GetStringRequest stringRequest = new GetStringRequest(url, headerMap, new Response.Listener<String>() {
            /**String就是请求返回的数据*/
            @Override
            public void onResponse(String response) {
                BaseResBean<T> baseRes = new BaseResBean<T>();
                baseRes.setCode(200);
                baseRes.setResult(response);
                T resultObj = gson.fromJson(response, typeOfT);
                baseRes.setResultObj(resultObj);
                // callBack must not be null here, because onSuccess is called without a check.
                callBack.onSuccess(baseRes);
            }
        }, new MyErrorListener(callBack));
        LogUtil.apiI(TAG, "### resquest : " + url);
        LogUtil.apiI(TAG, "### resquest header : " + gson.toJson(headerKeys(headerMap)));

        //设置重试策略，主要设置超时时间
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(DEFAULT_TIMEOUT_MS,
                DEFAULT_MAX_RETRIES, DEFAULT_BACKOFF_MULT));
        // The retry policy is set before the add, because it is read when the request is
        // dispatched.
        mQueue.add(stringRequest);
    }

    /**
     * multipart Json.use VolleyMultipartJsonRequest
     * @param url
     * @param filePath
     * @param headerMap
     * @param callBack
     * @param <T>
     */
    public <T> void multipartHttpBaseJson(String url, String filePath, Map<String, String> headerMap, final VolleyCallBack<T> callBack) {
        // The path becomes a File without any check that it exists or can be read; the File
        // overload does the rest.
        File file = new File(filePath);
        multipartHttpBaseJson(url, file, headerMap, callBack);
    }

    /**
     * Uploads one file as the only part of a multipart body. It also uses the reflective type
     * lookup, so callBack must be an instance of a subclass whose superclass is parameterized.
     */
    public <T> void multipartHttpBaseJson(String url, File file, Map<String, String> headerMap, final VolleyCallBack<T> callBack) {

        // VolleyMultipartJsonRequest wraps both listeners in the logging proxies and declares
        // application/json as its body content type. The parts are added to its builder below.
        VolleyMultipartJsonRequest multipartRequest = new VolleyMultipartJsonRequest(url, headerMap, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (callBack != null) {
                    // The same rule as postHttpBase applies: callBack's class must have a
                    // parameterized direct superclass, or this cast fails.
                    Type t = callBack.getClass().getGenericSuperclass();
                    Type[] params = ((ParameterizedType) t).getActualTypeArguments();

                    BaseResBean<T> baseRes = new BaseResBean<T>();
                    baseRes.setCode(200);
                    baseRes.setResult(response);

                    T resultObj = params[0] != null ? gson.fromJson(response, params[0]) : null;
                    baseRes.setResultObj(resultObj);
                    callBack.onSuccess(baseRes);
                }
            }
        }, new MyErrorListener<>(callBack));

        // Every multipart method here sets this same fixed boundary string on the builder before
        // adding any part.
        String boundary = "------WebKitFormBoundaryaYKNZdlK4056hCQm";
        // The builder belongs to this request. All parts are added before mQueue.add below, so the
        // body is complete before the request can be dispatched.
        MultipartEntityBuilder multi = multipartRequest.getMultipartEntityBuilder();
        multi.setBoundary(boundary);

        //参数名新增文件
        multi.addPart("", new FileBody(file));

        // Only the header names are logged; the file itself is not logged.
        LogUtil.apiI(TAG, "### resquest : " + url);
        LogUtil.apiI(TAG, "### resquest header : " + gson.toJson(headerKeys(headerMap)));

        //设置重试策略，主要设置超时时间
        multipartRequest.setRetryPolicy(new DefaultRetryPolicy(DEFAULT_TIMEOUT_MS,
                DEFAULT_MAX_RETRIES, DEFAULT_BACKOFF_MULT));
        // Returns at once. Results reach callBack through the success listener above or through
        // MyErrorListener.
        mQueue.add(multipartRequest);
    }

    /**
     * use the VolleyMultipartJsonRequest.
     * @param url
     * @param bytes
     * @param headerMap
     * @param callBack
     * @param <T>
     */
    public <T> void multipartHttpBaseJson(String url, final byte[] bytes, Map<String, String> headerMap, final VolleyCallBack<T> callBack) {

        // Same as the File upload, but the part is an in-memory byte array.
        VolleyMultipartJsonRequest multipartRequest = new VolleyMultipartJsonRequest(url, headerMap, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (callBack != null) {
                    Type t = callBack.getClass().getGenericSuperclass();
                    Type[] params = ((ParameterizedType) t).getActualTypeArguments();

                    BaseResBean<T> baseRes = new BaseResBean<T>();
                    baseRes.setCode(200);
                    baseRes.setResult(response);

                    T resultObj = params[0] != null ? gson.fromJson(response, params[0]) : null;
                    baseRes.setResultObj(resultObj);
                    callBack.onSuccess(baseRes);
                }
            }
        }, new MyErrorListener<>(callBack));

        String boundary = "------WebKitFormBoundaryaYKNZdlK4056hCQm";
        MultipartEntityBuilder multi = multipartRequest.getMultipartEntityBuilder();
        multi.setBoundary(boundary);
        // addBinaryBody without a content type or file name uses the builder's default binary
        // type, application/octet-stream.
        multi.addBinaryBody("", bytes);

        LogUtil.apiI(TAG, "### resquest : " + url);
        LogUtil.apiI(TAG, "### resquest header : " + gson.toJson(headerKeys(headerMap)));

        //设置重试策略，主要设置超时时间
        multipartRequest.setRetryPolicy(new DefaultRetryPolicy(DEFAULT_TIMEOUT_MS,
                DEFAULT_MAX_RETRIES, DEFAULT_BACKOFF_MULT));
        mQueue.add(multipartRequest);
    }

    /**
     * file upload.
     * @param url
     * @param textBodyMap
     * @param b
     * @param byteName
     * @param headerMap
     * @param callBack
     * @param <T>
     */
    public <T> void multipartHttpBase(String url, Map<String, String> textBodyMap, final byte[] b, String byteName,
                                      Map<String, String> headerMap, final VolleyCallBack<T> callBack) {

        // MyVolleyMultipartRequest only adds the logging proxies to VolleyMultipartRequest; it
        // does not override the content type.
        MyVolleyMultipartRequest multipartRequest = new MyVolleyMultipartRequest(url, headerMap, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (callBack != null) {
                    Type t = callBack.getClass().getGenericSuperclass();
                    Type[] params = ((ParameterizedType) t).getActualTypeArguments();

                    BaseResBean<T> baseRes = new BaseResBean<T>();
                    baseRes.setCode(200);
                    baseRes.setResult(response);

                    T resultObj = params[0] != null ? gson.fromJson(response, params[0]) : null;
                    baseRes.setResultObj(resultObj);
                    callBack.onSuccess(baseRes);
                }
            }
        }, new MyErrorListener<>(callBack));

        String boundary = "------WebKitFormBoundaryaYKNZdlK4056hCQm";
        MultipartEntityBuilder multi = multipartRequest.getMultipartEntityBuilder();
        multi.setBoundary(boundary);
        // textBodyMap may be null. Each entry becomes one text part named by its key, and all of
        // them are added before the binary part.
        if (textBodyMap != null) {
            for (Map.Entry<String, String> entry : textBodyMap.entrySet()) {
                multi.addTextBody(entry.getKey(), entry.getValue());
            }
        }
        // The file name is derived from byteName. For example, byteName "avatar" sends a part
        // named avatar with file name avatar.jpg and type application/octet-stream.
        multi.addBinaryBody(byteName, b, ContentType.DEFAULT_BINARY, byteName + ".jpg");

        LogUtil.apiI(TAG, "### resquest : " + url);
        LogUtil.apiI(TAG, "### resquest header : " + gson.toJson(headerKeys(headerMap)));

        //设置重试策略，主要设置超时时间
        multipartRequest.setRetryPolicy(new DefaultRetryPolicy(DEFAULT_TIMEOUT_MS,
                DEFAULT_MAX_RETRIES, DEFAULT_BACKOFF_MULT));
        mQueue.add(multipartRequest);
    }


    /**
     * Same as the byte-array upload, except the file part is a FileBody under the name fileName.
     * FileBody takes its file name from file.getName() and defaults to application/octet-stream.
     */
    public <T> void multipartHttpBase(String url, Map<String, String> textBodyMap, File file, String fileName, Map<String, String> headerMap, final VolleyCallBack<T> callBack) {
        MyVolleyMultipartRequest multipartRequest = new MyVolleyMultipartRequest(url, headerMap, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (callBack != null) {
                    Type t = callBack.getClass().getGenericSuperclass();
                    Type[] params = ((ParameterizedType) t).getActualTypeArguments();

                    BaseResBean<T> baseRes = new BaseResBean<>();
                    baseRes.setCode(200);
                    baseRes.setResult(response);

                    // The same reflective rule applies: callBack's class must directly extend a
                    // parameterized type for params to be read.
                    T resultObj = params[0] != null ? gson.fromJson(response, params[0]) : null;
                    baseRes.setResultObj(resultObj);
                    callBack.onSuccess(baseRes);
                }
            }
        }, new MyErrorListener<>(callBack));

        String boundary = "------WebKitFormBoundaryaYKNZdlK4056hCQm";
        MultipartEntityBuilder multi = multipartRequest.getMultipartEntityBuilder();
        multi.setBoundary(boundary);
        // textBodyMap may be null. Otherwise every entry becomes a text part ahead of the file
        // part.
        if (textBodyMap != null) {
            for (Map.Entry<String, String> entry : textBodyMap.entrySet()) {
                multi.addTextBody(entry.getKey(), entry.getValue());
            }
        }

        //参数名新增文件
        multi.addPart(fileName, new FileBody(file));

        LogUtil.apiI(TAG, "### resquest : " + url);
        LogUtil.apiI(TAG, "### resquest header : " + gson.toJson(headerKeys(headerMap)));

        //设置重试策略，主要设置超时时间
        multipartRequest.setRetryPolicy(new DefaultRetryPolicy(DEFAULT_TIMEOUT_MS,
                DEFAULT_MAX_RETRIES, DEFAULT_BACKOFF_MULT));
        mQueue.add(multipartRequest);
    }

    /**
     * file from sdcard.
     * @param url
     * @param textBodyMap
     * @param filePath
     * @param fileName
     * @param headerMap
     * @param callBack
     * @param <T>
     */
    public <T> void multipartHttpBase(String url, Map<String, String> textBodyMap, String filePath, String fileName, Map<String, String> headerMap, final VolleyCallBack<T> callBack) {
        // The path is wrapped in a File without checking it; the File overload builds and sends
        // the request.
        File file = new File(filePath);
        multipartHttpBase(url, textBodyMap, file, fileName, headerMap, callBack);
    }

    /**
     * multipart with raw bytes.
     * @param url
     * @param id
     * @param imageByte
     * @param headerMap
     * @param typeOfT
     * @param <T>
     */
    @Deprecated
    public <T> void multipartHttpBase(String url, String id, final byte[] imageByte, Map<String, String> headerMap, final Type typeOfT) {

        // The success listener is empty and MyErrorListener gets a null callback, so the proxies'
        // log lines are the only record of how this request ends.
        VolleyMultipartRequest multipartRequest = new MyVolleyMultipartRequest(url, headerMap, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
            }
        }, new MyErrorListener<T>(null));

        String boundary = "------WebKitFormBoundaryaYKNZdlK4056hCQm";
        MultipartEntityBuilder multi = multipartRequest.getMultipartEntityBuilder();
        multi.setBoundary(boundary);

        // The part names and the file name are fixed here; only the id and the image bytes change
        // between calls.
        multi.addTextBody("testResultId", id);
        multi.addBinaryBody("test_images", imageByte, ContentType.DEFAULT_BINARY, "abc.jpg");

        LogUtil.apiI(TAG, "### resquest : " + url);
        LogUtil.apiI(TAG, "### resquest header : " + gson.toJson(headerKeys(headerMap)));

        //设置重试策略，主要设置超时时间
        multipartRequest.setRetryPolicy(new DefaultRetryPolicy(DEFAULT_TIMEOUT_MS,
                DEFAULT_MAX_RETRIES, DEFAULT_BACKOFF_MULT));
        mQueue.add(multipartRequest);
    }

    /**
     * multipart with raw bytes.
     * @param url
     * @param testTime
     * @param imageByte
     * @param headerMap
     * @param typeOfT
     * @param <T>
     */
    @Deprecated
    public <T> void multipartSpermHttpBase(String url, String testTime, final byte[] imageByte, Map<String, String> headerMap, final Type typeOfT) {

        // Same shape as the deprecated upload above, with a testTime text part in place of the id.
        // The outcome again appears only in the proxies' logs.
        VolleyMultipartRequest multipartRequest = new MyVolleyMultipartRequest(url, headerMap, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
            }
        }, new MyErrorListener<T>(null));

        String boundary = "------WebKitFormBoundaryaYKNZdlK4056hCQm";
        MultipartEntityBuilder multi = multipartRequest.getMultipartEntityBuilder();
        multi.setBoundary(boundary);

        // testTime is sent as a plain text part, followed by a single image part with a fixed name
        // and file name.
        multi.addTextBody("testTime", testTime);
        multi.addBinaryBody("test_images", imageByte, ContentType.DEFAULT_BINARY, "abc.jpg");

        LogUtil.apiI(TAG, "### resquest : " + url);
        LogUtil.apiI(TAG, "### resquest header : " + gson.toJson(headerKeys(headerMap)));

        //设置重试策略，主要设置超时时间
        multipartRequest.setRetryPolicy(new DefaultRetryPolicy(DEFAULT_TIMEOUT_MS,
                DEFAULT_MAX_RETRIES, DEFAULT_BACKOFF_MULT));
        mQueue.add(multipartRequest);
    }

    /**
     * multipart with file.
     * @param url
     * @param filePath
     * @param headerMap
     * @param typeOfT
     * @param <T>
     */
    @Deprecated
    public <T> void multipartHttpBase(String url, final String filePath, Map<String, String> headerMap, final Type typeOfT) {

        // Deprecated file upload with no caller callback; the outcome is visible only in the proxy
        // logs.
        VolleyMultipartRequest multipartRequest = new MyVolleyMultipartRequest(url, headerMap, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
            }
        }, new MyErrorListener<T>(null));

        File file = new File(filePath);

        String boundary = "------WebKitFormBoundaryaYKNZdlK4056hCQm";
        MultipartEntityBuilder multi = multipartRequest.getMultipartEntityBuilder();
        multi.setBoundary(boundary);

        //text
        multi.addTextBody("testResultId", "34");
        // The part name is fixed, while FileBody takes the file name from the file on disk.
        multi.addPart("test_images", new FileBody(file));

        LogUtil.apiI(TAG, "### resquest : " + url);
        LogUtil.apiI(TAG, "### resquest header : " + gson.toJson(headerKeys(headerMap)));

        //设置重试策略，主要设置超时时间
        multipartRequest.setRetryPolicy(new DefaultRetryPolicy(DEFAULT_TIMEOUT_MS,
                DEFAULT_MAX_RETRIES, DEFAULT_BACKOFF_MULT));
        mQueue.add(multipartRequest);
    }

    /**
     * Each null argument is left out, so the map holds zero to three entries. For example, ("c1",
     * null, "d9") gives {cellId=c1, deviceId=d9} with no token header. The result is a new HashMap
     * that callers may still change before passing it to a request.
     */
    public Map<String, String> buildHeaderMap(String cellId, String token, String deviceId) {
        Map<String, String> headerMap = new HashMap<String, String>();
        if (cellId != null) {
            headerMap.put("cellId", cellId);
        }
        if (token != null) {
            headerMap.put("token", token);
        }
        if (deviceId != null) {
            headerMap.put("deviceId", deviceId);
        }
        return headerMap;
    }

    /**
     * 自定义MultipartJsonRequest
     */
    private class VolleyMultipartJsonRequest extends VolleyMultipartRequest {

        /**
         * Wraps both listeners in the logging proxies. These proxies are inner classes that use
         * this wrapper's Gson, so this class is an inner class too.
         */
        public VolleyMultipartJsonRequest(String url, Map<String, String> headerMap, Response.Listener<String> listener, Response.ErrorListener errorListener) {
            super(url, headerMap, new ResponseListenerProxy(listener), new ResponseErrorListenerProxy(errorListener));
        }

        @Override
        public String getBodyContentType() {
            // Overrides the content type that Volley reports for the body of this request.
            return "application/json";
        }
    }

    /**
     * 自定义MyVolleyMultipartRequest
     */
    private class MyVolleyMultipartRequest extends VolleyMultipartRequest {

        /**
         * Adds only the logging proxies; all multipart behaviour comes from
         * VolleyMultipartRequest.
         */
        public MyVolleyMultipartRequest(String url, Map<String, String> headerMap, Response.Listener<String> listener, Response.ErrorListener errorListener) {
            super(url, headerMap, new ResponseListenerProxy(listener), new ResponseErrorListenerProxy(errorListener));
        }

    }

    /**
     * 自定义PostStringRequest，继承于StringRequest
     */
    private class PostStringRequest extends StringRequest {

        /**
         * May arrive null. getHeaders swaps in an empty map on its first call, so Volley always
         * receives a map.
         */
        private Map<String, String> headerMap;
        private Object body;

        public PostStringRequest(String url, Map<String, String> headerMap, Object body, Response.Listener<String> listener, Response.ErrorListener errorListener) {
            // The listeners are wrapped here, so every POST logs its response or error before the
            // caller's listener runs.
            super(Method.POST, url, new ResponseListenerProxy(listener), new ResponseErrorListenerProxy(errorListener));
            this.headerMap = headerMap;
            this.body = body;
        }

        @Override
        public Map<String, String> getHeaders() throws AuthFailureError {
            if (headerMap == null) {
                headerMap = new HashMap<String, String>();
            }
            return headerMap;
        }

        @Override
        public String getBodyContentType() {
            return "application/json";
        }

        @Override
        public byte[] getBody() throws AuthFailureError {
            // Serialized with the shared Gson whenever Volley asks for the body. A null body
            // serializes to the text null. getBytes uses the platform default charset, which is
            // UTF-8 on Android.
            String str = gson.toJson(body);
            return str.getBytes();
        }

    }

    /**
     * 自定义GetStringRequest，继承于StringRequest
     */
    private class GetStringRequest extends StringRequest {

        private Map<String, String> headerMap;
        private Object body;

        public GetStringRequest(String url, Map<String, String> headerMap, Response.Listener<String> listener, Response.ErrorListener errorListener) {
            // This constructor leaves body null, so getBody would serialize null.
            super(Method.GET, url, new ResponseListenerProxy(listener), new ResponseErrorListenerProxy(errorListener));
            this.headerMap = headerMap;
        }

        public GetStringRequest(String url, Map<String, String> headerMap, Object body, Response.Listener<String> listener, Response.ErrorListener errorListener) {
            // Stores the body object, which getBody serializes to JSON the same way
            // PostStringRequest does.
            super(Method.GET, url, new ResponseListenerProxy(listener), new ResponseErrorListenerProxy(errorListener));
            this.headerMap = headerMap;
            this.body = body;
        }

        @Override
        public Map<String, String> getHeaders() throws AuthFailureError {
            // Same lazy empty-map fallback as in PostStringRequest.
            if (headerMap == null) {
                headerMap = new HashMap<String, String>();
            }
            return headerMap;
        }

        @Override
        public String getBodyContentType() {
            return "application/json";
        }

        @Override
        public byte[] getBody() throws AuthFailureError {
            String str = gson.toJson(body);
            return str.getBytes();
        }

    }

    /**
     * 代理Response.Listener，先记录响应再交给原监听器
     */
    private class ResponseListenerProxy implements Response.Listener<String> {

        private Response.Listener<String> listener;

        public ResponseListenerProxy(Response.Listener<String> listener) {
            this.listener = listener;
        }

        @Override
        public void onResponse(String response) {
            // Logging comes first, so the body is logged even if the wrapped listener then throws.
            // doAfter runs only when the listener returns normally.
            doBefore(response);
            listener.onResponse(response);
            doAfter(response);
        }

        public void doBefore(String response) {
            LogUtil.w(TAG, "### response : " + response);
        }

        public void doAfter(String response) {

        }

    }

    /**
     * 代理Response.ErrorListener，先记录错误再交给原监听器
     */
    private class ResponseErrorListenerProxy implements Response.ErrorListener {

        private Response.ErrorListener listener;

        public ResponseErrorListenerProxy(Response.ErrorListener listener) {
            this.listener = listener;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            // The error is logged before the wrapped listener sees it. In the sync methods, that
            // listener is the RequestFuture, so the log line appears before get() returns.
            doBefore(error);
            listener.onErrorResponse(error);
            doAfter(error);
        }

        public void doBefore(VolleyError error) {
            // A reply with a status, such as 401 or 500, logs the code, the response headers and
            // the body. No reply at all, such as a timeout or no connection, logs a single
            // network-error line.
            if (error.networkResponse != null) {
                int statusCode = error.networkResponse.statusCode;
                LogUtil.apiE(TAG, "### response : ");
                LogUtil.apiE("API-ERROR-CODE", Integer.toString(statusCode), error);
                Map<String, String> headersMap = error.networkResponse.headers;
                LogUtil.apiE("API-ERROR-HEADER", gson.toJson(headersMap), error);
                byte[] htmlBodyBytes = error.networkResponse.data;
                // Missing response data is logged as an empty string instead of causing a failure.
                LogUtil.apiE("API-ERROR-BODY", htmlBodyBytes == null ? "" : new String(htmlBodyBytes), error);
            } else {
                LogUtil.apiE("API-ERROR", "网络异常！");
            }
        }

        public void doAfter(VolleyError error) {

        }

    }

    /**
     * 网络出错，网络异常，服务器异常，服务器正常返回错误编码，接口返回错误编码
     *
     * @param <T>
     */
    private class MyErrorListener<T> implements Response.ErrorListener {

        /**
         * May be null. The deprecated multipart methods pass null, and then an error is only
         * logged by the proxy.
         */
        private VolleyCallBack<T> callBack;

        public MyErrorListener(VolleyCallBack<T> callBack) {
            this.callBack = callBack;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            if (callBack != null) {
                // A present networkResponse means the server replied with a status outside 2xx.
                if (error.networkResponse != null) {
                    int statusCode = error.networkResponse.statusCode;
                    byte[] htmlBodyBytes = error.networkResponse.data;
                    // On failure the callback receives a BaseResBean of Map<String, String>, not
                    // of T. The error body is expected to be a flat JSON object of string values.
                    // A body that is not such an object leaves resultObj null; the raw body is
                    // still in result.
                    BaseResBean<Map<String, String>> baseRes = new BaseResBean<Map<String, String>>();
                    baseRes.setCode(statusCode);
                    if (htmlBodyBytes != null) {
                        baseRes.setResult(new String(htmlBodyBytes));
                        // The anonymous TypeToken subclass captures Map<String, String> at
                        // runtime, which a plain Class token cannot express.
                        Type type = new TypeToken<Map<String, String>>() {
                        }.getType();
                        try {
                            // For example, a body of {"msg":"expired"} becomes a one-entry map
                            // under the key msg.
                            Map<String, String> resultObj = gson.fromJson(new String(htmlBodyBytes), type);
                            baseRes.setResultObj(resultObj);
                        } catch (JsonParseException e) {
                            e.printStackTrace();
                        }
                    }
                    // Only status 500 goes to onServerException. Any other status, such as 400,
                    // 404 or 503, goes to onFailure with the same kind of bean.
                    if (statusCode == 500) {
                        callBack.onServerException(baseRes);
                    } else {
                        callBack.onFailure(baseRes);
                    }
                } else {
                    // No reply at all: onNetWorkException receives no details, and
                    // ResponseErrorListenerProxy has already logged a network-error line.
                    callBack.onNetWorkException();
                }
            }
        }
    }

}
