/*
 * Turns an asynchronous Volley string request into a blocking call. The object is registered as
 * both success and error listener. Each callback stores its outcome under the object's monitor and
 * then calls notifyAll to wake any thread blocked in get. A success wraps the raw body in a
 * BaseResBean with code 200, and Gson parses it when responseBean is non-null. An error stores the
 * VolleyError, so get throws ExecutionException, while any HTTP status and body are still copied
 * into mResult. cancel and isCancelled only act after setRequest has been called.
 */
package com.selledor.service.api;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.selledor.service.api.home.ApiDescription;
import com.selledor.service.utils.LogUtil;
import com.google.gson.Gson;

import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class RequestFutureWrap<T> implements Response.Listener<String>, Response.ErrorListener {

	private Request<?> mRequest;// 请求
	/**
	 * This flag is separate from mResult because the error path can fill mResult without marking a
	 * result as received.
	 */
	private boolean mResultReceived = false;
	private BaseResBean<T> mResult;// 响应的包装结果
	private VolleyError mException;// Volley提供的异常信息
	private Class<T> responseBean;
	private Gson gson = new Gson();

	private RequestFutureWrap() {
	}

	/**
	 * 工厂方法用来创建实例
	 */
	public static <E> RequestFutureWrap<E> newFuture() {
		return new RequestFutureWrap<E>();
	}

	/**
	 * 设置请求的
	 *
	 * @param request
	 */
	public void setRequest(Request<?> request) {
		mRequest = request;
	}

	/**
	 * 取消请求
	 */
	public synchronized boolean cancel(boolean mayInterruptIfRunning) {
		// Returns false when no request is attached or the outcome is already known; only a live
		// request is cancelled.
		if (mRequest == null) {
			return false;
		}
		if (isDone()) {
			return false;
		}
		mRequest.cancel();
		return true;
	}

	/**
	 * 阻塞获取请求结果
	 *
	 * @return the request result.
	 */
	public BaseResBean<T> get() throws InterruptedException, ExecutionException {
		try {
			// A null timeout means a 1000 ms wait, so a reply slower than one second reaches this
			// caller as an AssertionError wrapping the TimeoutException.
			return doGet(null);
		} catch (TimeoutException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * 阻塞获取请求结果，有超时时间
	 *
	 * @return the request result.
	 * @throws TimeoutException     if the wait is timed out.
	 */
	public BaseResBean<T> get(long timeout, TimeUnit unit)
			throws InterruptedException, ExecutionException,
			TimeoutException {
		// For example, get(2, TimeUnit.SECONDS) waits 2000 ms. A zero or negative result skips the
		// wait and only returns an outcome that has already arrived.
		return doGet(TimeUnit.MILLISECONDS.convert(timeout, unit));
	}

	/**
	 * 阻塞获取请求结果，有超时时间
	 */
	private synchronized BaseResBean<T> doGet(Long timeoutMs)
			throws InterruptedException, ExecutionException,
			TimeoutException {
		// The error is checked before the result, because onErrorResponse can also set mResult.
		if (mException != null) {
			throw new ExecutionException(mException);
		}
		if (mResultReceived) {
			return mResult;
		}
		if (timeoutMs == null) {
			// 未指定超时时间，默认等待1秒
			wait(1000);
		} else if (timeoutMs > 0) {
			// 超时时间为指定时间
			wait(timeoutMs);
		}
		// The wait ends either on notifyAll from a callback or when the time runs out, so both
		// checks are repeated here.
		if (mException != null) {
			throw new ExecutionException(mException);
		}
		if (!mResultReceived) {
			throw new TimeoutException();
		}
		return mResult;
	}

	/**
	 * 请求是否被取消
	 */
	public boolean isCancelled() {
		if (mRequest == null) {
			return false;
		}
		return mRequest.isCanceled();
	}

	/**
	 * 是否完成
	 */
	public synchronized boolean isDone() {
		return mResultReceived || mException != null || isCancelled();
	}

	@Override
	public synchronized void onResponse(String response) {
		doBefore(response);
		BaseResBean<T> baseRes = new BaseResBean<>();
		baseRes.setCode(ApiDescription.RESPONSE_CODE_SUCCEED);
		baseRes.setResult(response);
		if (responseBean != null) {
			T resultObj = gson.fromJson(response, responseBean);
			baseRes.setResultObj(resultObj);
		}
		mResult = baseRes;
		// The flag is set only after mResult is assigned. Both happen under the lock, so a woken
		// waiter always sees the complete bean.
		mResultReceived = true;
		notifyAll();
	}

	@Override
	public synchronized void onErrorResponse(VolleyError error) {
		// The exception is stored first so that doGet throws even when mResult carries the status
		// and body; mResultReceived stays false on this path.
		mException = error;
		doBefore(error);

		if (error.networkResponse != null) {
			int statusCode = error.networkResponse.statusCode;
			byte[] htmlBodyBytes = error.networkResponse.data;
			BaseResBean<T> baseRes = new BaseResBean<>();
			baseRes.setCode(statusCode);
			if (htmlBodyBytes != null) {
				// new String decodes the body with the platform default charset.
				baseRes.setResult(new String(htmlBodyBytes));
			}
			mResult = baseRes;
		} else {
			// With no network response, for example when no connection was made, there is no
			// status or body to keep.
			mResult = null;
		}
		notifyAll();
	}

	// 对响应信息进行提前处理
	public void doBefore(String response) {
		LogUtil.apiI("RequestFutureWrap", "### response : " + response);
	}

	public void doBefore(VolleyError error) {
		if (error.networkResponse != null) {
			int statusCode = error.networkResponse.statusCode;
			LogUtil.apiE("RequestFutureWrap", "### response : ");
			LogUtil.apiE("API-ERROR-CODE", Integer.toString(statusCode), error);

			Map<String, String> headersMap = error.networkResponse.headers;
			LogUtil.apiE("API-ERROR-HEADER", gson.toJson(headersMap), error);

			byte[] htmlBodyBytes = error.networkResponse.data;
			LogUtil.apiE("API-ERROR-BODY", htmlBodyBytes == null ? "" : new String(htmlBodyBytes), error);
		} else {
			LogUtil.apiE("API-ERROR", "网络异常！");
		}

	}

}
