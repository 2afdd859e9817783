/*
 * Holds the backend endpoint strings, each made by joining a base URL with a path. The base URL is
 * read from the "selledor.api.url" system property, with a built-in fallback, once when the class
 * is initialized. Some constants end in "/" or in "?name=", so callers append a path segment or a
 * query value. Several pairs point to the same path, such as the clientinfo, event, avatar and
 * consult entries.
 */
package com.selledor.service.api.home;

public class ApiUrl {
  /**
   * Because this is a static final read at class initialization, setting the system property after
   * ApiUrl is first used does not change any URL.
   */
  public static final String BASE_URL = System.getProperty("selledor.api.url", "http://api.service.example:8000/api/v4/");


  /**
   * 登录.
   */
  public static final String LOGIN = BASE_URL + "login";
  public static final String LOGOUT = BASE_URL + "logout";
  /**
   * 获取新版本信息.
   */
  public static final String VERSION_UPDATE = BASE_URL + "app_info?package=Selledor";
  /**
   * Same path as VERSION_UPDATE, but without the package query.
   */
  public static final String GET_APPINFO = BASE_URL + "app_info";
  /**
   * 注册.
   */
  public static final String REGISTER = BASE_URL + "register";
  /**
   * 注册后绑定.
   */
  public static final String REGISTER_BIND = BASE_URL + "app_register_bind";

  /**
   * 上传图片.
   */
  public static final String UPLOAD_TEST = BASE_URL + "upload_test_pic/";
  /**
   * 上传手机号判断是否可用.
   */
  public static final String PHONE_VERIFY = BASE_URL + "username_verify";
  /**
   * 发送短信.
   */
  public static final String SEND_SMS = BASE_URL + "send_sms?reset_password=true";
  /**
   * 短信验证.
   */
  public static final String SMS_VERIFY = BASE_URL + "sms_verify";
  /**
   * 修改用户信息.
   */
  public static final String CHANGE_CLIENTIFFO = BASE_URL + "clientinfo";
  /**
   * 获取用户信息.
   */
  public static final String GET_CLIENTIFFO = BASE_URL + "clientinfo";
  public static final String CHANGE_PASSWORD = BASE_URL + "change_password";

  /**
   * 阶段建议文案.
   */
  public static final String STAGE_ADVICE = BASE_URL + "code_string";
  /**
   * 上传app信息.
   */
  public static final String REPORT_APP_INFO = BASE_URL + "app_clientappinfo";
  /**
   * 检测Token.
   */
  public static final String CHECK_TOKEN = BASE_URL + "check_token";
  /**
   * 绑定设备.
   */
  public static final String BIND_DEVICE = BASE_URL + "bind_device";
  /**
   * 流产.
   */
  public static final String TF_EVENT = BASE_URL + "event";
  /**
   * 怀孕.
   */
  public static final String YJ_EVENT = BASE_URL + "event";
  /**
   * 上传底部拍不出图片.
   */
  public static final String UPLOAD_UNKNOWN_PIC = BASE_URL + "upload_unknown_pic";
  /**
   * 上传头像.
   */
  public static final String UPLOAD_AVATAR = BASE_URL + "avatar";
  /**
   * 下载头像.
   */
  public static final String DOWNLOAD_AVATAR = BASE_URL + "avatar";
  /**
   * 获取测试建议.
   */
  public static final String SUGGEST_TESTS = BASE_URL + "suggest_tests";
  /**
   * 获取设备型号.
   */
  public static final String DEVICE_NAME = BASE_URL + "device_name";
  /**
   * 上传日志文件.
   */
  public static final String UPLOAD_APP_LOG = BASE_URL + "upload_app_log/";
  /**
   * 结束自定义建议测试.
   */
  public static final String FINISH_TEST = BASE_URL + "finish_test?test_type=";
  /**
   * 告知缺测.
   */
  public static final String REPORT_MISSED_TEST = BASE_URL + "report_missed_test/";

  /**
   * These two are bare query fragments, not full URLs. ApiRest appends them after
   * REPORT_MISSED_TEST and the count, in this order, so "?" comes before "&".
   */
  public static final String REPORT_MISSED_TEST_TESTTYPE = "?test_type=";
  public static final String REPORT_MISSED_TEST_PLANDATE = "&plan_date=";

  /**
   * Ends with "?test_type=", so callers append the type value directly.
   */
  public static final String RESPONSE_TEST_QUESTION = BASE_URL + "response_test_question?test_type=";
  /**
   * 获取问卷.
   */
  public static final String GET_QUESTIONS = BASE_URL + "get_questions";

  public static final String GET_TEST_QUESTIONS = BASE_URL + "test_questions";


  /**
   * The get and change forms share one path string.
   */
  public static final String GET_Consult = BASE_URL + "consult";
  public static final String CHANGE_Consult = BASE_URL + "consult";

  /**
   * 获取历史前13次测试情况.
   */
  public static final String GET_PRE13TEST = BASE_URL + "get_pre13test";

  public static final String SERVER_TIME = BASE_URL + "server_time";

  /**
   * 同步测试数据.
   */
  public static final String TEST_DATA = BASE_URL + "test_data";
  /**
   * 同步测试计划.
   */
  public static final String TEST_SCHEDULE = BASE_URL + "test_schedule";

  /**
   * 用户意见.
   */
  public static final String USER_OPTION = BASE_URL + "user_option";

  /**
   * 取值范围.
   */
  public static final String PAPER_PARAM = BASE_URL + "paperparam";

  /**
   * 获取APP动态配置.
   */
  public static final String APP_CONFIG = BASE_URL + "get_app_config/";

  /**
   * Both the status lookups and the status update in ApiRest use this one path, told apart by
   * query key and HTTP method.
   */
  public static final String DEVICE_STATUS = BASE_URL + "device_status";

  /**
   * Already carries the event=bleeding query, so any further parameter must be joined with "&".
   */
  public static final String NOTIFY_BLEEDING = BASE_URL + "notify_event_date?event=bleeding";
  
  public static final String GET_TEST_SET = BASE_URL + "test_set";

    /**
     * The trailing "/" expects a path segment appended after it, like UPLOAD_TEST.
     */
    public static final String UPLOAD_MTEST_PIC = BASE_URL + "upload_mtest_pic/";

    /**
     * 检查确认上传条码.
     */
    public static final String UPLOAD_BARCODE = BASE_URL + "upload_barcode_pic/";
}
