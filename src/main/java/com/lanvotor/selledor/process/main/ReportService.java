/*
 * Uploads device details, user details and error logs through ApiRest. reportPhoneInfo builds a
 * fresh PhoneInfoReqBean from device data. On a successful upload the callback writes the
 * server-returned id into that bean and saves it in BaseApplication. reportUserInfo and
 * reportLogInfo reuse the bean saved there, and this class saves it only from a successful upload.
 */
package com.lanvotor.selledor.process.main;

import android.content.Context;

import com.lanvotor.selledor.controler.BaseApplication;
import com.lanvotor.selledor.util.AppConfig;
import com.selledor.service.api.BaseResBean;
import com.selledor.service.api.VolleyCallBackImpl;
import com.selledor.service.api.udoctor.ApiRest;
import com.selledor.service.api.udoctor.reqbean.LogInfoReqBean;
import com.selledor.service.api.udoctor.reqbean.PhoneInfoReqBean;
import com.selledor.service.api.udoctor.reqbean.SystemInfoReqBean;
import com.selledor.service.utils.LogUtil;
import com.bramefen.generalutil.SystemManagerUtil;

import java.util.Map;

public class ReportService {
	
	private static final String TAG = "ReportService";
	private Context context ;
	private ApiRest apiRest;
	
	public ReportService(Context context){
		this.context = context;
		this.apiRest = new ApiRest(this.context);
	}
	/**
	 * 构建手机关键信息，包含设备ID，用户信息
	 */
	public void reportPhoneInfo(){
		
		SystemManagerUtil smu = new SystemManagerUtil(context);
		Map<String,String> phoneInfoMap = smu.getPhoneInfo();
		
		PhoneInfoReqBean phoneInfoReqBean = new PhoneInfoReqBean();
		phoneInfoReqBean.setUniqueId(smu.getUniquePhoneID());
		phoneInfoReqBean.setImei(smu.getPhoneImei());
		phoneInfoReqBean.setWlanMac(smu.getWlanMacAddress());
		phoneInfoReqBean.setBtMac(smu.getBtMacAddress());
		phoneInfoReqBean.setPhoneBrand(phoneInfoMap.get("brand"));
		phoneInfoReqBean.setPhoneModel(phoneInfoMap.get("model"));
		phoneInfoReqBean.setOsVersion(phoneInfoMap.get("versionRelease"));
		// The phone number comes from the logged-in user's username, and is left unset when there
		// is no user or no username.
		if(BaseApplication.getUser_2()!=null&&BaseApplication.getUser_2().getUsername()!=null){
			phoneInfoReqBean.setPhoneNumber(BaseApplication.getUser_2().getUsername());
		}
		// The system id defaults to 3 and becomes 2 when AppConfig.VERSION_STANDARD is set; only
		// the id is placed in the nested SystemInfoReqBean.
		long sysId = 3;
		if(AppConfig.VERSION_STANDARD){
			sysId = 2;
		}
		SystemInfoReqBean systemInfoReqBean = new SystemInfoReqBean();
		systemInfoReqBean.setId(sysId);
		phoneInfoReqBean.setSystemInfo(systemInfoReqBean);
		apiRest.phoneInfoUpload(phoneInfoReqBean, new PhoneInfoBackImpl(phoneInfoReqBean));
	}
	
	/**
	 * 上报用户信息
	 */
	public void reportUserInfo(){
		// Without a saved bean the call does nothing. The saved bean is updated in place with the
		// current username before it is uploaded again.
		if(BaseApplication.getPhoneInfoReqBean()!=null ){
			PhoneInfoReqBean phoneInfoReqBean = BaseApplication.getPhoneInfoReqBean();
			if(BaseApplication.getUser_2()!=null&&BaseApplication.getUser_2().getUsername()!=null){
				phoneInfoReqBean.setPhoneNumber(BaseApplication.getUser_2().getUsername());
			}
			apiRest.phoneInfoUpload(phoneInfoReqBean, new PhoneInfoBackImpl(phoneInfoReqBean));
			
		}
	}
	/**
	 * 用户端错误信息上报
	 * @param content
	 */
	public void reportLogInfo(String content){
		// Reporting is gated by AppConfig.IS_REPORT_ERROR. When no device bean has been saved, an
		// empty PhoneInfoReqBean is attached instead, and the plain VolleyCallBackImpl handles the
		// response.
		if(AppConfig.IS_REPORT_ERROR){
			PhoneInfoReqBean phoneInfoReqBean = BaseApplication.getPhoneInfoReqBean();
			
			LogInfoReqBean logInfoReqBean = new LogInfoReqBean();
			logInfoReqBean.setType("error");
			logInfoReqBean.setContent(content);
			if(phoneInfoReqBean==null){
				phoneInfoReqBean = new PhoneInfoReqBean();;
			}
			logInfoReqBean.setPhoneInfo(phoneInfoReqBean);
			apiRest.logInfoUpload(logInfoReqBean, new VolleyCallBackImpl<Map<String,Long>>());
		}
		
	}
	
	
	/**
	 * The callback is bound to the bean it uploaded, so the id from the response lands on that
	 * same instance before it is stored application-wide.
	 */
	private class PhoneInfoBackImpl extends VolleyCallBackImpl<Map<String,Long>>{
		private PhoneInfoReqBean phoneInfoReqBean ;
		public PhoneInfoBackImpl(PhoneInfoReqBean phoneInfoReqBean ){
			this.phoneInfoReqBean = phoneInfoReqBean;
		}

		@Override
		public void onSuccess(BaseResBean<Map<String,Long>> baseRes) {
			super.onSuccess(baseRes);
			LogUtil.i(TAG, "信息上报成功");
			// The id is read from the "msg" entry of the result map.
			Long id=baseRes.getResultObj().get("msg");
			phoneInfoReqBean.setId(id);
			BaseApplication.setPhoneInfoReqBean(this.phoneInfoReqBean);
		}
		@Override
		public void onFailure(BaseResBean<Map<String, String>> baseRes) {
			super.onFailure(baseRes);
			LogUtil.e(TAG, "信息上报失败");
		}
		@Override
		public void onServerException(BaseResBean<Map<String, String>> baseRes) {
			super.onServerException(baseRes);
			LogUtil.e(TAG, "信息上报服务器异常");
		}
		@Override
		public void onNetWorkException() {
			super.onNetWorkException();
			LogUtil.e(TAG, "信息上报网络异常");
		}
	}
	
	
	
}
