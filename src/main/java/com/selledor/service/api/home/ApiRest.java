/*
 * Builds the HTTP calls the app makes to its backend and hands each one to a shared VolleyWrap.
 * Every method follows the same steps: take an endpoint from ApiUrl, add any path segment or query
 * parameters, build headers with buildHeaderMap, then send a GET, POST or multipart upload.
 * Methods that take a VolleyCallBackImpl deliver the result through that callback. Methods that
 * return a BaseResBean use VolleyWrap's sync calls and give the parsed result straight back to the
 * caller. Query values are appended exactly as passed, so callers must supply them already fit for
 * a URL.
 */
package com.selledor.service.api.home;

import android.content.Context;
import android.os.Environment;

import com.selledor.service.api.BaseResBean;
import com.selledor.service.api.VolleyCallBackImpl;
import com.selledor.service.api.VolleyWrap;
import com.selledor.service.api.home.reqbean.AppInfoRequest;
import com.selledor.service.api.home.reqbean.BindDeviceRequest;
import com.selledor.service.api.home.reqbean.ChangeClientInfoReqBean;
import com.selledor.service.api.home.reqbean.ChangePassWordReqBean;
import com.selledor.service.api.home.reqbean.DeviceStatusRequest;
import com.selledor.service.api.home.reqbean.EventRequest;
import com.selledor.service.api.home.reqbean.LoginReqBean;
import com.selledor.service.api.home.reqbean.RegisterReqBean;
import com.selledor.service.api.home.reqbean.SMSVerifyReqBean;
import com.selledor.service.api.home.reqbean.SendSMSReqBean;
import com.selledor.service.api.home.reqbean.UploadImageRequest;
import com.selledor.service.api.home.resbean.AppConfigResponse;
import com.selledor.service.api.home.resbean.ClientInfoResponse;
import com.selledor.service.api.home.resbean.DeviceStatusResponse;
import com.selledor.service.api.home.resbean.FinishTestResponse;
import com.selledor.service.api.home.resbean.PhoneNumberResponse;
import com.selledor.service.api.home.resbean.ReportMissedTestResponse;
import com.selledor.service.api.home.resbean.StageAdviceResponse;
import com.selledor.service.api.home.resbean.SuggestTestResponse;
import com.selledor.service.api.home.resbean.SyncPlanResponse;
import com.selledor.service.api.home.resbean.SyncResultResponse;
import com.selledor.service.api.home.resbean.UploadPictureResponse;
import com.selledor.service.api.home.resbean.VersionResponse;
import com.google.gson.reflect.TypeToken;
import com.bramefen.generalutil.TimeUtil;

import java.io.File;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ApiRest {
  /**
   * A random UUID made once when the class loads, so every ApiRest instance in the process sends
   * the same value. It is the first argument to buildHeaderMap in every method except
   * versionUpdate, phoneVerify and buildStageAdvice, which pass null for all three header values.
   */
  public static final UUID CELLID = UUID.randomUUID();
  private VolleyWrap volleyWrap;

  /**
   * The wrapper comes from VolleyWrap.getVolleyWrap, so the headers and transport are whatever
   * that factory gives for this context.
   */
  public ApiRest(Context context) {
    volleyWrap = VolleyWrap.getVolleyWrap(context);
  }

  /**
   * 登录.
   */
  public void login(LoginReqBean loginReqBody, VolleyCallBackImpl<Map<String, String>> callBack) {
    String url = ApiUrl.LOGIN;
    Map<String, String> headerMap = volleyWrap.buildHeaderMap(CELLID.toString(), null, null);
    volleyWrap.postHttpBase(url, headerMap, loginReqBody, callBack);
  }

  /**
   * 获取新版本信息.
   */
  public void versionUpdate(VolleyCallBackImpl<VersionResponse> callBack) {
    String url = ApiUrl.VERSION_UPDATE;
    Map<String, String> headerMap = volleyWrap.buildHeaderMap(null, null, null);
    volleyWrap.getHttpBase(url, headerMap, callBack);
  }

  /**
   * 注册.
   */
  public void register(RegisterReqBean reqBean, String VerificationCode,
      VolleyCallBackImpl<Map<String, ?>> callBack) {
    // The verification code goes in the query string, while reqBean is sent as the POST body.
    String url = ApiUrl.REGISTER + "?verify_code=" + VerificationCode;
    Map<String, String> headerMap = volleyWrap.buildHeaderMap(CELLID.toString(), null, null);
    volleyWrap.postHttpBase(url, headerMap, reqBean, callBack);
  }

  /**
   * 上传图片.
   */
  public void sendImage(UploadImageRequest request, String token, String deviceId,
      VolleyCallBackImpl<UploadPictureResponse> callBack) {
    // The barcode is a path segment, and type and time are query values. For example, barcode X,
    // type T and time S give UPLOAD_TEST + "X?test_type=T&test_date=S".
    String url =
        ApiUrl.UPLOAD_TEST + request.getBarCode() + "?test_type=" + request.getTestType() + "&test_date=" + request
            .getTestTime();
    // plan_date is added only when a plan time is set, and debug_mode only in debug mode, so the
    // server sees neither key otherwise.
    if (request.getPlanTime() != null) {
      url = url + "&plan_date=" + request.getPlanTime();
    }
    if (request.isDebug()) {
      url = url + "&debug_mode=true";
    }
    // This is the only upload that sends both the token and the device id in the headers.
    Map<String, String> header = volleyWrap.buildHeaderMap(CELLID.toString(), token, deviceId);
    // The image goes up as the raw bytes from the request, not as a file path as in
    // buildPutAvatar.
    volleyWrap.multipartHttpBaseJson(url, request.getPicByte(), header, callBack);
  }

  /**
   * 手机查重.
   */
  public void phoneVerify(String userName, VolleyCallBackImpl<PhoneNumberResponse> callBack) {
    // The user name is sent only as a query parameter, and the POST body is null.
    String url = ApiUrl.PHONE_VERIFY + "?username=" + userName;
    Map<String, String> headerMap = volleyWrap.buildHeaderMap(null, null, null);
    volleyWrap.postHttpBase(url, headerMap, null, callBack);
  }

  /**
   * 发送短信.
   */
  public void sendSMS(SendSMSReqBean request, VolleyCallBackImpl<Map<String, ?>> callBack) {
    String url = ApiUrl.SEND_SMS;
    Map<String, String> headerMap = volleyWrap.buildHeaderMap(CELLID.toString(), null, null);
    volleyWrap.postHttpBase(url, headerMap, request, callBack);
  }

  /**
   * 校验短信.
   */
  public void verifySMS(SMSVerifyReqBean request, VolleyCallBackImpl<Map<String, ?>> callBack) {
    String url = ApiUrl.SMS_VERIFY;
    Map<String, String> headerMap = volleyWrap.buildHeaderMap(CELLID.toString(), null, null);
    volleyWrap.postHttpBase(url, headerMap, request, callBack);
  }

  /**
   * 修改信息.
   */

  public void modifyClientInfo(String token, ChangeClientInfoReqBean request,
      VolleyCallBackImpl<ClientInfoResponse> callBack) {
    String url = ApiUrl.CHANGE_CLIENTIFFO;
    Map<String, String> headerMap = volleyWrap.buildHeaderMap(CELLID.toString(), token, null);
    volleyWrap.postHttpBase(url, headerMap, request, callBack);
  }

  /**
   * 修改密码.
   */
  public void buildChangePassword(String verifyCode, ChangePassWordReqBean request,
      VolleyCallBackImpl<Map<String, ?>> callBack) {
    // No token is sent: the verify_code query value together with the request body carries the
    // change.
    String url = ApiUrl.CHANGE_PASSWORD + "?verify_code=" + verifyCode;
    Map<String, String> headerMap = volleyWrap.buildHeaderMap(CELLID.toString(), null, null);
    volleyWrap.postHttpBase(url, headerMap, request, callBack);
  }

  /**
   * 阶段建议.
   */

  public void buildStageAdvice(VolleyCallBackImpl<StageAdviceResponse> callBack) {
    String url = ApiUrl.STAGE_ADVICE;
    Map<String, String> headerMap = volleyWrap.buildHeaderMap(null, null, null);
    volleyWrap.getHttpBase(url, headerMap, callBack);
  }

  /**
   * 上传app信息.
   */

  public void buildReportAppInfo(String token, AppInfoRequest request,
      VolleyCallBackImpl<Map<String, ?>> callBack) {
    String url = ApiUrl.REPORT_APP_INFO;
    Map<String, String> headerMap = volleyWrap.buildHeaderMap(CELLID.toString(), token, null);
    volleyWrap.postHttpBase(url, headerMap, request, callBack);
  }

  /**
   * 检测token.
   */
  public void buildCheckToken(String token, VolleyCallBackImpl<Map<String, Boolean>> callBack) {
    String url = ApiUrl.CHECK_TOKEN;
    Map<String, String> headerMap = volleyWrap.buildHeaderMap(CELLID.toString(), token, null);
    // The token is sent only in the headers, with no body. The callback receives a map of Boolean
    // values.
    volleyWrap.postHttpBase(url, headerMap, null, callBack);
  }

  /***
   * 获取用户信息.
   */
  public void buildGetClientInfo(String token, VolleyCallBackImpl<ClientInfoResponse> callBack) {
    String url = ApiUrl.GET_CLIENTIFFO;
    Map<String, String> headerMap = volleyWrap.buildHeaderMap(CELLID.toString(), token, null);
    volleyWrap.postHttpBase(url, headerMap, null, callBack);
  }

  /**
   * 绑定设备.
   */
  public void buildBindDevice(String token, BindDeviceRequest request,
      VolleyCallBackImpl<Map<String, String>> callBack) {
    String url = ApiUrl.BIND_DEVICE;
    Map<String, String> headerMap = volleyWrap.buildHeaderMap(CELLID.toString(), token, null);
    volleyWrap.postHttpBase(url, headerMap, request, callBack);
  }

  /***
   * 孕检流产事件.
   */
  public void buildEvent(String token, EventRequest request,
      VolleyCallBackImpl<UploadPictureResponse> callBack) {
    String url = ApiUrl.TF_EVENT;
    Map<String, String> headerMap = volleyWrap.buildHeaderMap(CELLID.toString(), token, null);
    volleyWrap.postHttpBase(url, headerMap, request, callBack);
  }

  /**
   * 上传头像.
   */
  public void buildPutAvatar(String filePath, String token, VolleyCallBackImpl<Map<String, ?>> callBack) {
    String url = ApiUrl.UPLOAD_AVATAR;
    Map<String, String> headerMap = volleyWrap.buildHeaderMap(CELLID.toString(), token, null);
    // The avatar file is passed by path, and VolleyWrap is left to read it.
    volleyWrap.multipartHttpBaseJson(url, filePath, headerMap, callBack);
  }

  /**
   * 测试建议.
   */
  public void buildSuggestTest(String token, VolleyCallBackImpl<SuggestTestResponse> callBack) {
    String url = ApiUrl.SUGGEST_TESTS;
    Map<String, String> headerMap = volleyWrap.buildHeaderMap(CELLID.toString(), token, null);
    volleyWrap.postHttpBase(url, headerMap, null, callBack);
  }

  /**
   * 获取设备型号.
   */
  public void buildGetDeviceName(String device_code,
      VolleyCallBackImpl<Map<String, String>> callBack) {
    // Runs without a token, so it can be called before login. device_code is sent only in the
    // query.
    String url = ApiUrl.DEVICE_NAME + "?device_code=" + device_code;
    Map<String, String> headerMap = volleyWrap.buildHeaderMap(CELLID.toString(), null, null);
    volleyWrap.postHttpBase(url, headerMap, null, callBack);
  }

  /**
   * 上传日志文件.
   */
  public void buildUploadDeviceLog(String token, String logName,
      VolleyCallBackImpl<Map<String, String>> callBack) {
    // Points to a file named logName in the "selledor_log" folder under the external storage root.
    // Only the path is built here; the file is neither created nor checked.
    String filePath =
        Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "selledor_log"
            +
            File.separator + logName;
    String url = ApiUrl.UPLOAD_APP_LOG;
    Map<String, String> headerMap = volleyWrap.buildHeaderMap(CELLID.toString(), token, null);
    volleyWrap.multipartHttpBaseJson(url, filePath, headerMap, callBack);
  }

  /**
   * FINISH_TEST already ends in "?test_type=", so testType becomes that query value. The async
   * form reports through callBack.
   */
  public void buildSentFinishTest(String token, String testType,
      VolleyCallBackImpl<FinishTestResponse> callBack) {
    String url = ApiUrl.FINISH_TEST + testType;
    Map<String, String> headerMap = volleyWrap.buildHeaderMap(CELLID.toString(), token, null);
    volleyWrap.postHttpBase(url, headerMap, null, callBack);
  }

  /**
   * Sync twin of the method above. It builds the same URL and headers but returns the parsed
   * BaseResBean directly.
   */
  public BaseResBean<FinishTestResponse> buildSentFinishTest(String token, String testType) {
    String url = ApiUrl.FINISH_TEST + testType;
    Map<String, String> headerMap = volleyWrap.buildHeaderMap(CELLID.toString(), token, null);
    return volleyWrap.postHttpSync(url, headerMap, null, FinishTestResponse.class);
  }

  /**
   * 报告缺测.
   */
  public BaseResBean<ReportMissedTestResponse> reportMissTest(String token, String deviceId, String testType,
      int num, Long planReportDate) {
    // Builds REPORT_MISSED_TEST + num + "?test_type=" + testType + "&plan_date=" + the plan time
    // converted by TimeUtil to the Beijing zone. For example, num 3 and type T give
    // ".../report_missed_test/3?test_type=T&plan_date=...".
    String url = ApiUrl.REPORT_MISSED_TEST + num + ApiUrl.REPORT_MISSED_TEST_TESTTYPE + testType
        + ApiUrl.REPORT_MISSED_TEST_PLANDATE + TimeUtil.toBeijingZone(TimeUtil.getDateTime(planReportDate));
    Map<String, String> headerMap = volleyWrap.buildHeaderMap(CELLID.toString(), token, deviceId);
    // Every space in the finished URL, such as one the formatted time may hold, becomes %20. No
    // other character is escaped.
    url = url.replaceAll(" ", "%20");
    return volleyWrap.postHttpSync(url, headerMap, null, ReportMissedTestResponse.class);
  }

  /**
   * Both bounds are optional, and the separator is chosen so the query stays valid. B and E give
   * "?begin_data=B&end_data=E", E alone gives "?end_data=E", and neither gives the bare TEST_DATA
   * path.
   */
  public void syncTestData(String token, String beginDate, String endDate,
      VolleyCallBackImpl<List<SyncResultResponse>> callBack) {
    String url = ApiUrl.TEST_DATA;
    if (beginDate != null) {
      url += "?begin_data=" + beginDate;
    }
    if (endDate != null) {
      // Uses "&" only when begin_data already opened the query with "?".
      url += (beginDate != null ? "&" : "?") + "end_data=" + endDate;
    }
    Map<String, String> headerMap = volleyWrap.buildHeaderMap(CELLID.toString(), token, null);
    volleyWrap.getHttpBase(url, headerMap, callBack);
  }

  /**
   * Sync twin of the method above, with the same query rules.
   */
  public BaseResBean<List<SyncResultResponse>> syncTestData(String token, String beginDate, String endDate) {
    String url = ApiUrl.TEST_DATA;
    if (beginDate != null) {
      url += "?begin_data=" + beginDate;
    }
    if (endDate != null) {
      url += (beginDate != null ? "&" : "?") + "end_data=" + endDate;
    }
    Map<String, String> headerMap = volleyWrap.buildHeaderMap(CELLID.toString(), token, null);
    // The anonymous TypeToken subclass keeps the generic List element type, which a plain Class
    // literal cannot express, so Gson can parse a list of SyncResultResponse.
    Type type = new TypeToken<List<SyncResultResponse>>(){}.getType();
    return volleyWrap.getHttpSync(url, headerMap, type);
  }


  /**
   * Same optional begin_data/end_data query rules as syncTestData, but against TEST_SCHEDULE.
   */
  public void syncTestPlan(String token, String beginDate, String endDate,
                                VolleyCallBackImpl<List<SyncPlanResponse>> callBack) {
    String url = ApiUrl.TEST_SCHEDULE;
    if (beginDate != null) {
      url += "?begin_data=" + beginDate;
    }
    if (endDate != null) {
      url += (beginDate != null ? "&" : "?") + "end_data=" + endDate;
    }
    Map<String, String> headerMap = volleyWrap.buildHeaderMap(CELLID.toString(), token, null);
    volleyWrap.getHttpBase(url, headerMap, callBack);
  }

  /**
   * Sync twin of syncTestPlan, parsing a list of SyncPlanResponse through a TypeToken.
   */
  public BaseResBean<List<SyncPlanResponse>> syncTestPlan(String token, String beginDate, String endDate) {
    String url = ApiUrl.TEST_SCHEDULE;
    if (beginDate != null) {
      url += "?begin_data=" + beginDate;
    }
    if (endDate != null) {
      url += (beginDate != null ? "&" : "?") + "end_data=" + endDate;
    }
    Map<String, String> headerMap = volleyWrap.buildHeaderMap(CELLID.toString(), token, null);
    Type type = new TypeToken<List<SyncPlanResponse>>(){}.getType();
    return volleyWrap.getHttpSync(url, headerMap, type);
  }

  /**
   * Sync GET on the clientinfo path, parsed into ClientInfoResponse.
   */
  public BaseResBean<ClientInfoResponse> getClientInfo(String token) {
    String url = ApiUrl.CHANGE_CLIENTIFFO;
    Map<String, String> headerMap = volleyWrap.buildHeaderMap(CELLID.toString(), token, null);
    Type type = new TypeToken<ClientInfoResponse>(){}.getType();
    return volleyWrap.getHttpSync(url, headerMap, type);
  }

  /**
   * Fetches the config as a raw map and copies selected keys into an AppConfigResponse, instead of
   * parsing straight into that class.
   */
  public BaseResBean<AppConfigResponse> getAppConfigInfo(String token) {
    String url = ApiUrl.APP_CONFIG;
    Map<String, String> headerMap = volleyWrap.buildHeaderMap(CELLID.toString(), token, null);
    // Parsed as a generic map, so each field below has to be read by key and cast.
    Type type = new TypeToken<Map<String, ?>>(){}.getType();
    BaseResBean<Map<String, ?>> baseResBean = volleyWrap.getHttpSync(url, headerMap, type);
    BaseResBean<AppConfigResponse> baseResBeanAppConfig = new BaseResBean<>();
    // The fields are copied only when the code is not 0 and a result map is present. Otherwise
    // only the code is carried over, and the result object stays unset.
    if(baseResBean.getCode() != 0 && baseResBean.getResultObj() != null){
      Map<String, ?> resultObj = baseResBean.getResultObj();

      // Each value is cast to the type its setter takes, with use_hx read as a Boolean. A missing
      // key gives null.
      String cso_app_key = (String) resultObj.get("cso_app_key");
      String cso_cert = (String) resultObj.get("cso_cert");
      String cso_name = (String) resultObj.get("cso_name");
      Boolean use_hx = (Boolean) resultObj.get("use_hx");
      String cso_username = (String) resultObj.get("cso_username");
      String cso_password = (String) resultObj.get("cso_password");
      AppConfigResponse appConfigResponse = new AppConfigResponse();
      appConfigResponse.setCsoAppKey(cso_app_key);
      appConfigResponse.setCsoCert(cso_cert);
      appConfigResponse.setCsoName(cso_name);
      appConfigResponse.setUseHx(use_hx);
      appConfigResponse.setCsoUsername(cso_username);
      appConfigResponse.setCsoPassword(cso_password);
      // The status fields are copied from the raw response, so callers see the same code, result
      // and description.
      baseResBeanAppConfig.setResultObj(appConfigResponse);
      baseResBeanAppConfig.setCode(baseResBean.getCode());
      baseResBeanAppConfig.setResult(baseResBean.getResult());
      baseResBeanAppConfig.setCodeDescription(baseResBean.getCodeDescription());
    }else {
      // In this branch the returned bean carries only the code. Its result and description are
      // left at their defaults.
      baseResBeanAppConfig.setCode(baseResBean.getCode());
    }

    return baseResBeanAppConfig;
  }

  /**
   * No token is needed. The barcode is sent only as a query value.
   */
  public void getPaperParam(String barcode,VolleyCallBackImpl<Map<String, ?>> callBack) {
    String url = ApiUrl.PAPER_PARAM + "?barcode=" + barcode;
    Map<String, String> headerMap = volleyWrap.buildHeaderMap(CELLID.toString(), null, null);
    volleyWrap.getHttpBase(url, headerMap, callBack);
  }

  /**
   * Looks up status on DEVICE_STATUS by the deviceNo query key. getDeviceStatusForCode uses the
   * same endpoint with deviceCode instead.
   */
  public void getDeviceStatus(String token, String device_no, VolleyCallBackImpl<DeviceStatusResponse> callBack) {
    String url = ApiUrl.DEVICE_STATUS + "?deviceNo=" + device_no;
    Map<String, String> headerMap = volleyWrap.buildHeaderMap(CELLID.toString(), token, null);
    volleyWrap.getHttpBase(url, headerMap, callBack);
  }
  public void getDeviceStatusForCode(String token, String device_code, VolleyCallBackImpl<DeviceStatusResponse> callBack) {
    String url = ApiUrl.DEVICE_STATUS + "?deviceCode=" + device_code;
    Map<String, String> headerMap = volleyWrap.buildHeaderMap(CELLID.toString(), token, null);
    volleyWrap.getHttpBase(url, headerMap, callBack);
  }

  /**
   * Writes status by POSTing to the same DEVICE_STATUS endpoint, keyed by deviceCode in the query,
   * with the request as the body.
   */
  public void putDeviceStatus(String token, String device_code, DeviceStatusRequest request, VolleyCallBackImpl<Map<String, ?>> callBack) {
    String url = ApiUrl.DEVICE_STATUS + "?deviceCode=" + device_code;
    Map<String, String> headerMap = volleyWrap.buildHeaderMap(CELLID.toString(), token, null);
    volleyWrap.postHttpBase(url, headerMap, request, callBack);
  }
}
