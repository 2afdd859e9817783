/*
 * Holds public static settings, code values and display strings, plus lookup maps between test
 * stage names and stage ids. None of the fields are final, so any code can change them at run
 * time. The maps start empty and are filled only by init(), which must run before they are read.
 * Calling init again just overwrites the same keys.
 */
package com.bramefen.bluetooth.util;

import java.util.HashMap;
import java.util.Map;

/**
* 实体类静态资源类
*/
public class EntityStaticSource {

	//// 平台自身variable
	/**
	 * DEBUGFLAG
	 */
	public static  boolean DEBUGFLAG = true;
	
	public static  boolean BLUETOOCH = true;
	
	public static  boolean DEBUGDATA =false;
	
	/**
	 * 是否检查版本
	 */
	public static  boolean CHECK_VERSION =true;
	
	public static  boolean VERIFY_BARCODE = false;
	
	/**
	 * 测试实时
	 */
	public static  boolean REALTIME =true;
	
	public static  int SPERM_COUNT =30;
	
	public static  int SPERM_INTERAL =30;
	
	public static  int OTHER_FROMNOW =600;
	
	public static  boolean SAVE_PIC =false;
	
	
	public static String APP_NAME="eupregnant";

	/**
	 * 标示是否已经失效
	 */
	public static int EFFECTIVEFLAG_INVALIDITY = 0;// 失效
	public static int EFFECTIVEFLAG_VALID = 1;// 有效

	/**
	 * 标示流程类型
	 */
	public static int FLOW_PROGESTATION_NATION_DETECTION = 1;// 孕前国检

	public static int FLOW_QUESTIONNAIRE_SURVEY = 2;// 问卷

	public static int FLOW_OPERATION_PRACTICE = 3;// 操作练习

	public static int FLOW_TEST_PERIOD = 4;// 测试期

	public static String FLOW_NAME_PROGESTATION_NATION_DETECTION = "PROGESTATION_NATION_DETECTION";// 孕前国检

	public static String FLOW_NAME_QUESTIONNAIRE_SURVEY = "QUESTIONNAIRE_SURVEY";// 问卷

	public static String FLOW_NAME_OPERATION_PRACTICE = "OPERATION_PRACTICE";// 操作练习

	public static String FLOW_NAME_TEST_PERIOD = "TEST_PERIOD";// 测试期

	/**
	 * 规则执行任务状态 0暂未执行 1执行中 2执行完毕 3标示流程中不需要执行该次任务 -1中间执行失败（循环测测试子任务失败）
	 * -2彻底执行失败 -3结果验证失败
	 */
	public static Integer FLOW_STATUS_NOT_EXECUTION = 0;

	public static Integer FLOW_STATUS_RUNNING = 1;

	public static Integer FLOW_STATUS_FINISH = 2;

	public static Integer FLOW_STATUS_NOT_EXECUTION_IGNORE = 3;

	public static Integer FLOW_STATUS_EXCEPTION = -1;

	public static Integer FLOW_STATUS_FATAL_EXCEPTION = -2;

	public static Integer FLOW_STATUS_RESULT_EXCEPTION = -3;

	public static Integer FLOW_STATUS_RESULT_EXCEPTION_CONTINUE = -4;

	/**
	 * 测试阶段
	 */
	public static String[] TEST_STAGE_TYPE = { "sperm", "male_fsh",
			"egg_quality", "layegg", "pregnant", "embryo" };

	// 测试阶段类型
	public static String TEST_STAGE_SPERM = "sperm";

	public static String TEST_STAGE_EGG_QUALITY = "egg_quality";

	public static String TEST_STAGE_LAYEGG = "layegg";

	public static String TEST_STAGE_EMBRYO = "embryo";

	public static String TEST_STAGE_PREGNANT = "pregnant";
	
	public static String TEST_STAGE_MALE_FSH = "male_fsh";
	
	// 测试阶段Value
	public static Long TEST_STAGE_SPERM_VALUE = 1l;
	
	public static Long TEST_STAGE_MALE_FSH_VALUE = 2l;

	public static Long TEST_STAGE_EGG_QUALITY_VALUE = 3l;

	public static Long TEST_STAGE_LAYEGG_VALUE = 4l;

	public static Long TEST_STAGE_PREGNANT_VALUE = 5l;

	public static Long TEST_STAGE_EMBRYO_VALUE = 6l;
	
	
	
	// 测试阶段试剂滴试提示信息

	public static String TEST_STAGE_SPERM_VIEW = "1A号试剂卡";
	
	public static String TEST_STAGE_MALE_FSH_VIEW = "1B号试剂卡";

	/**
	 * The egg quality stage has two card labels; init maps only the single stage strings and does
	 * not use these.
	 */
	public static String TEST_STAGE_EGG_QUALITY_FSH_VIEW = "1C号试剂卡";

	public static String TEST_STAGE_EGG_QUALITY_LH_VIEW = "1D号试剂卡";

	public static String TEST_STAGE_LAYEGG_VIEW = "2号试剂卡";

	public static String TEST_STAGE_PREGNANT_VIEW = "3号试剂卡";

	public static String TEST_STAGE_EMBRYO_VIEW = "4号试剂卡";

	// 测试阶段详细信息

	public static String TEST_STAGE_SPERM_INFROMATION = "精液液化能力评估";
	
	public static String TEST_STAGE_MALE_FSH_INFROMATION = "生精能力评估";

	public static String TEST_STAGE_EGG_QUALITY_INFROMATION = "卵巢功能评估";

	public static String TEST_STAGE_LAYEGG_INFROMATION = "寻找黄金优孕期";

	public static String TEST_STAGE_PREGNANT_INFROMATION = "早期妊娠确认";

	public static String TEST_STAGE_EMBRYO_INFROMATION = "早期胚胎发育监测";
	
	/**
	 * 试剂类型
	 */
	public static String REAGENT_TYPE_FSH_LH_RATIO = "FSH_LH_RATIO";

	
	/**
	 * 初始化天数位移
	 */

	public static int EGG_QUALITY_DAY_NUM = 4;

	public static int lAY_EGG_DAY_NUM = 15;

	public static int PREGNANT_DAY_NUM =4;

	public static int EMBRYO_DAY_NUM = 7;

	public static int EGG_QUALITY_MENSTRUATION = 1;

	/**
	 * Each start day is built from the one before it: 1 + 4 + 3 = 8. These fields must stay below
	 * the fields they read, or static initialization would read them as 0.
	 */
	public static int lAY_EGG_MENSTRUATION = EGG_QUALITY_MENSTRUATION
			+ EGG_QUALITY_DAY_NUM + 3;

	/**
	 * Works out to 8 + 15 + 7 = 30.
	 */
	public static int PREGNANT_MENSTRUATION = lAY_EGG_MENSTRUATION 
	+lAY_EGG_DAY_NUM+ 7;

	/**
	 * Works out to 30 + 4 + 1 = 35.
	 */
	public static int EMBRYO_MENSTRUATION = PREGNANT_MENSTRUATION 
	+PREGNANT_DAY_NUM+ 1;
	
	
	/**
	 * Filled by init; stageNameMap and stageIdToNameMap are inverses over the six Chinese stage
	 * descriptions, and stageEnNameMap and stageIdToEnNameMap are inverses over the English stage
	 * keys.
	 */
	public static Map<String,Long> stageNameMap = new HashMap<String,Long>();
	public static Map<String,Long> stageEnNameMap = new HashMap<String,Long>();
	public static Map<Long,String> stageIdToNameMap=new HashMap<Long,String>();
	public static Map<Long,String> stageIdToEnNameMap=new HashMap<Long,String>();
	public static Map<String,Integer> testStageAskQuestionMap = new HashMap<String,Integer>();
	public static Map<String, Integer> audioActivityClassMap = new HashMap<String, Integer>();
	public static String STATUS_VIEW_NORMAL = "正常";

	public static String STATUS_VIEW_NEGATIVE = "阴性";

	public static String STATUS_VIEW_POSITIVE = "阳性";

	public static String STATUS_VIEW_EXCEPTION = "异常";
	
	public static String STATUS_VIEW_UNDO ="漏测";
	
	public static String STATUS_VIEW_UNKNOW ="未知";

	public static boolean queryMenstruationFlag = false;
	
	public static boolean queryIntercourseFlag=false;
	
	public static boolean doNotIntercourseFlag=false;

	public static String NOTIFICATION_MSG_TYPE_CONSULT = "consult";

	public static String NOTIFICATION_MSG_TYPE_TEST = "test";

	public static String NOTIFICATION_MSG_TYPE_TEST_RESULT = "test_result";

	public static String NOTIFICATION_MSG_TYPE_SCHEDULE = "test_schedule";

	
	public static String USERINFO_STATUS_SUSPEND = "suspend";

	/**
	 * 900000 ms is 15 minutes. The product is computed in int and then widened, which is fine at
	 * these sizes.
	 */
	public static long SERVICE_TIMEPROOFREAD = 15*60*1000;
	/**
	 * 3600000 ms is one hour, the same value as SERVICE_SYNCHRONIZE.
	 */
	public static long  SERVICE_ALARMTEST = 1 * 60 * 60*1000;
	public static long SERVICE_SYNCHRONIZE = 1 * 60 * 60*1000;
	
	/**
	 * 600000 ms is 10 minutes.
	 */
	public static long EARLY_TEST_RANGE =  10 * 60 * 1000;
	public static boolean NOT_EARLY_TEST_FLAG  = true;

	@Deprecated
	public static Map<Long,String> testValueTypeMap()
	{
		Map<Long,String> testValueTypeMap = new HashMap<Long,String>();
		testValueTypeMap.put(TEST_STAGE_SPERM_VALUE, TEST_STAGE_SPERM_INFROMATION);
		testValueTypeMap.put(TEST_STAGE_MALE_FSH_VALUE, TEST_STAGE_MALE_FSH_INFROMATION);
		testValueTypeMap.put(TEST_STAGE_EGG_QUALITY_VALUE,TEST_STAGE_EGG_QUALITY_INFROMATION);
		testValueTypeMap.put(TEST_STAGE_LAYEGG_VALUE, TEST_STAGE_LAYEGG_INFROMATION);
		testValueTypeMap.put(TEST_STAGE_PREGNANT_VALUE, TEST_STAGE_PREGNANT_INFROMATION);
		testValueTypeMap.put(TEST_STAGE_EMBRYO_VALUE, TEST_STAGE_EMBRYO_INFROMATION);
		return testValueTypeMap;
	}
	
	public static void init()
	{
		stageNameMap.put(TEST_STAGE_SPERM_INFROMATION, TEST_STAGE_SPERM_VALUE);
		stageNameMap.put(TEST_STAGE_MALE_FSH_INFROMATION, TEST_STAGE_MALE_FSH_VALUE);
		stageNameMap.put(TEST_STAGE_EGG_QUALITY_INFROMATION, TEST_STAGE_EGG_QUALITY_VALUE);
		stageNameMap.put(TEST_STAGE_LAYEGG_INFROMATION, TEST_STAGE_LAYEGG_VALUE);
		stageNameMap.put(TEST_STAGE_PREGNANT_INFROMATION, TEST_STAGE_PREGNANT_VALUE);
		stageNameMap.put(TEST_STAGE_EMBRYO_INFROMATION, TEST_STAGE_EMBRYO_VALUE);
		
		stageIdToNameMap.put(TEST_STAGE_SPERM_VALUE, TEST_STAGE_SPERM_INFROMATION);
		stageIdToNameMap.put(TEST_STAGE_MALE_FSH_VALUE, TEST_STAGE_MALE_FSH_INFROMATION);
		stageIdToNameMap.put(TEST_STAGE_EGG_QUALITY_VALUE,TEST_STAGE_EGG_QUALITY_INFROMATION);
		stageIdToNameMap.put(TEST_STAGE_LAYEGG_VALUE, TEST_STAGE_LAYEGG_INFROMATION);
		stageIdToNameMap.put(TEST_STAGE_PREGNANT_VALUE, TEST_STAGE_PREGNANT_INFROMATION);
		stageIdToNameMap.put(TEST_STAGE_EMBRYO_VALUE, TEST_STAGE_EMBRYO_INFROMATION);
		
		stageIdToEnNameMap.put(TEST_STAGE_SPERM_VALUE, TEST_STAGE_SPERM);
		stageIdToEnNameMap.put(TEST_STAGE_MALE_FSH_VALUE, TEST_STAGE_MALE_FSH);
		stageIdToEnNameMap.put(TEST_STAGE_EGG_QUALITY_VALUE,TEST_STAGE_EGG_QUALITY);
		stageIdToEnNameMap.put(TEST_STAGE_LAYEGG_VALUE, TEST_STAGE_LAYEGG);
		stageIdToEnNameMap.put(TEST_STAGE_PREGNANT_VALUE, TEST_STAGE_PREGNANT);
		stageIdToEnNameMap.put(TEST_STAGE_EMBRYO_VALUE, TEST_STAGE_EMBRYO);
		
		stageEnNameMap.put(TEST_STAGE_SPERM, TEST_STAGE_SPERM_VALUE);
		stageEnNameMap.put(TEST_STAGE_MALE_FSH, TEST_STAGE_MALE_FSH_VALUE);
		stageEnNameMap.put(TEST_STAGE_EGG_QUALITY,TEST_STAGE_EGG_QUALITY_VALUE);
		stageEnNameMap.put(TEST_STAGE_LAYEGG, TEST_STAGE_LAYEGG_VALUE);
		stageEnNameMap.put(TEST_STAGE_PREGNANT, TEST_STAGE_PREGNANT_VALUE);
		stageEnNameMap.put(TEST_STAGE_EMBRYO, TEST_STAGE_EMBRYO_VALUE);
		
		// init refers to fields declared below it. This works because it only runs after class
		// initialization has set them.
		testStageAskQuestionMap.put(TEST_STAGE_ASK_QUESTION_ABORT_STR, TEST_STAGE_ASK_QUESTION_ABORT);
		testStageAskQuestionMap.put(TEST_STAGE_ASK_QUESTION_SUSPECT_ILL_STR, TEST_STAGE_ASK_QUESTION_SUSPECT_ILL);
		testStageAskQuestionMap.put(TEST_STAGE_ASK_QUESTION_YES_STR, TEST_STAGE_ASK_QUESTION_YES);
		testStageAskQuestionMap.put(TEST_STAGE_ASK_QUESTION_NO_STR, TEST_STAGE_ASK_QUESTION_NO);
	}
	
	public static int TEST_STAGE_ASK_QUESTION_ABORT = 3;
	public static int TEST_STAGE_ASK_QUESTION_SUSPECT_ILL = 2;
	public static int TEST_STAGE_ASK_QUESTION_YES = 1;
	public static int TEST_STAGE_ASK_QUESTION_NO = 0;
	
	public static String TEST_STAGE_ASK_QUESTION_ABORT_STR = "abort";
	public static String TEST_STAGE_ASK_QUESTION_SUSPECT_ILL_STR = "suspect_ill";
	public static String TEST_STAGE_ASK_QUESTION_YES_STR = "ask_question";
	/**
	 * A null key is allowed in HashMap, so init maps null to 0 in testStageAskQuestionMap.
	 */
	public static String TEST_STAGE_ASK_QUESTION_NO_STR = null;
	/**
	 * Holds the same text as TEST_STAGE_ASK_QUESTION_YES_STR, so "ask_question" maps to 1.
	 */
	public static String TEST_STAGE_ASK_QUESTION_STR = "ask_question";
	
	public static boolean PLAY_AUDIO = false;
}
