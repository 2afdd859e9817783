/*
 * Numeric and string constants shared by the API code: HTTP-style response codes, server error
 * codes, test stage codes, test result codes, test type names and reagent type names. Several
 * values overlap across groups. For example, 200 is both the success code and
 * STAGE_CODE_FINISH_NORMAL, and 500 is both the server-exception code and RESULT_CODE_500. A
 * comparison is only meaningful within the group its value came from.
 */
package com.selledor.service.api.home;

/**
 * The class holds only static constants and is final, so it cannot be extended.
 */
public final class ApiDescription{

    /**
     * response code
     */
    public static final int RESPONSE_CODE_SUCCEED = 200;
    /**
     * 201 is a 2xx code but is aliased as VolleyCallBack.CODE_FAILURE, so it is treated as a
     * failure rather than a success.
     */
    public static final int RESPONSE_CODE_201 = 201;
    public static final int RESPONSE_CODE_401 = 401;
    public static final int RESPONSE_CODE_402 = 402;
    public static final int RESPONSE_CODE_202 = 202;
    public static final int RESPONSE_CODE_404 = 404;
    public static final int RESPONSE_CODE_408 = 408;
    public static final int RESPONSE_CODE_409 = 409;
    public static final int RESPONSE_CODE_SERVER_EXCEPTION = 500;
    /**
     * Zero is not an HTTP status; it marks a request that got no response at all.
     */
    public static final int RESPONSE_CODE_NETWORK_EXCEPTION = 0;

    /**
     * response error code : response.body.err_code
     */
    public static final int RESPONSE_CODE_100 = 100;    //MOCK测试未开启
    public static final int RESPONSE_CODE_101 = 101;    //该条码未绑定设备
    public static final int RESPONSE_CODE_102 = 102;    //设备状态错误(设备未工作、设备进行mock测试)
    public static final int RESPONSE_CODE_103 = 103;    //设备状态未发生变化
    public static final int RESPONSE_CODE_104 = 104;    //已经开始当前阶段的测试
    public static final int RESPONSE_CODE_110 = 110;    //managerCode错误 ,Code 信息校验错误

    public static final int RESPONSE_CODE_120 = 120;    //barcode对应的Pregna_Id的数据改变，通过测试
    public static final int RESPONSE_CODE_121 = 121;    //不是本用户的登录
    public static final int RESPONSE_CODE_122 = 122;    //barcode有效，但已经存在某种类型的测试

    public static final int RESPONSE_CODE_130 = 130;    //测试记录不存在！
    public static final int RESPONSE_CODE_131 = 131;    //测试状态不通!
    public static final int RESPONSE_CODE_132 = 132;    //测试结果已经存在!
    public static final int RESPONSE_CODE_133 = 133;    //不是本用户的Test_Id
    public static final int RESPONSE_CODE_134 = 134;    //stageCode错误
    public static final int RESPONSE_CODE_135 = 135;    //代表设备提交失败

    public static final int RESPONSE_CODE_140 = 140;    //找不到Code对应的用户
    public static final int RESPONSE_CODE_141 = 141;    //找不到barcode对应的用户

    public static final int RESPONSE_CODE_142 = 142;    //生成OTP码失败 (uuid不存在:)
    public static final int RESPONSE_CODE_143 = 143;    //手机号码有效，但已注册

    public static final int RESPONSE_CODE_151 = 151;    //测试启动类型错误
    public static final int RESPONSE_CODE_152 = 152;    //插入试剂信息 错误
    public static final int RESPONSE_CODE_153 = 153;    //插入测试信息 错误
    public static final int RESPONSE_CODE_154 = 154;

    public static final int RESPONSE_CODE_155 = 155;    //记录没有插入成功
    public static final int RESPONSE_CODE_161 = 161;    //阶段停止提交 错误
    public static final int RESPONSE_CODE_162 = 162;    //阶段结果提交 错误

    /**
     * 阶段代码,代表测试完成的状态
     */
    public static final int STAGE_CODE_FINISH_NORMAL = 200;//正常，测试完成
    /**
     * The stage codes follow a pattern. The hundreds digit gives completion: 2 means finished, 3
     * means unfinished. The tens digit gives the kind: 0 normal, 1 warning, 2 error, 3 unknown.
     * For example, 310 is an unfinished test with a warning.
     */
    public static final int STAGE_CODE_FINISH_ERROR = 220;//常规错误，测试失败
    public static final int STAGE_CODE_FINISH_WARNING = 210;//警告，测试失败
    public static final int STAGE_CODE_FINISH_UNKNOWN = 230;//未知错误，测试失败
    public static final int STAGE_CODE_UNFINISH_NORMAL = 300;//正常，测试未完成
    public static final int STAGE_CODE_UNFINISH_ERROR = 320;//常规错误，测试未完成
    public static final int STAGE_CODE_UNFINISH_WARNING = 310;//警告，测试未完成
    public static final int STAGE_CODE_UNFINISH_UNKNOWN = 330;//未知错误，测试未完成
    /**
     * 350 falls outside the pattern above: it marks a test that never ran, not a finished or
     * unfinished state.
     */
    public static final int STAGE_CODE_UNTEST = 350;//未测试

    /**
     * 测试的结果
     */
    public final static int RESULT_CODE_500 = 500;//观察胶体金观察和确认结果
    /**
     * The result codes run from 500 to 504, with 503 meaning no result yet. They share a numeric
     * range with the server-exception code.
     */
    public final static int RESULT_CODE_501 = 501;//手动确认样品已加入反应杯
    public final static int RESULT_CODE_502 = 502;//测光反应完成
    public final static int RESULT_CODE_UNTEST = 503;//还没有测试的结果

    public final static int RESULT_CODE_504 = 504;//系统或者测试注册有误


    /**
     * This is an alias of RESPONSE_CODE_SUCCEED, so both names compare equal to 200.
     */
    public static final int RESPONSE_CODE_200 = RESPONSE_CODE_SUCCEED;

    /**
     * 测试类型
     */
    public static final String TEST_TYPE_EGGQUALITY = "egg_quality";
    /**
     * Test type values are lowercase strings, and some use underscores, such as male_fsh and
     * mock_test.
     */
    public static final String TEST_TYPE_PREGNANT = "pregnant";
    public static final String TEST_TYPE_EMBTYO = "embryo";
    public static final String TEST_TYPE_LAYEGG = "layegg";
    public static final String TEST_TYPE_SPERM = "sperm";
    public static final String TEST_TYPE_MFSH = "male_fsh";
    public static final String TEST_TYPE_MOCK = "mock_test";

    /**
     * 测试试剂类型
     */
    public static final String REAGENT_TYPE_MOCK = "MOCK";
    public static final String REAGENT_TYPE_FSH_LH_RATIO = "FSH_LH_RATIO";
    public static final String REAGENT_TYPE_HCG_LOW = "HCG_LOW";
    public static final String REAGENT_TYPE_HCG_HIGH = "HCG_HIGH";
    public static final String REAGENT_TYPE_WLH = "WLH";
    public static final String REAGENT_TYPE_FSH = "FSH";
    public static final String REAGENT_TYPE_LH = "LH";
    public static final String REAGENT_TYPE_MFSH = "MFSH";
    /**
     * The value here is SEMEN, unlike the constant name, so server data must be matched against
     * the value rather than the name.
     */
    public static final String REAGENT_TYPE_SPERM = "SEMEN";
    
}
