package com.lanvotor.selledor.util;

import android.content.Context;

import com.lanvotor.selledor.R;
import com.lanvotor.selledor.db.entity.BaseReagent;
import com.lanvotor.selledor.db.entity.BaseTestType;

import java.util.ArrayList;
import java.util.List;

/**
 * 基础数据: the reagents and test types written into an empty database. Ids are given by the
 * database in list order, and other code relies on them: reagents 1, 2, 3 (SEMEN, MFSH, MOCK) are
 * the ones TestPlanResultDao.findResultPlanByWoman leaves out, and the female test types get
 * ascending ids egg_quality < layegg < pregnant < embryo, above the male and practice types.
 */
public class ResourceUtil {

    /**
     * 试剂: 名称, 缩写名称 (the server's testPaper), 试剂卡号 (title), 条码 (the first two characters
     * of the strip code the reader reports).
     */
    public static List<BaseReagent> getReagentInfo(Context context) {
        List<BaseReagent> reagentList = new ArrayList<BaseReagent>();
        reagentList.add(buildReagent("1A号试剂卡", "SEMEN", "1A", "1A"));
        reagentList.add(buildReagent("1B号试剂卡", "MFSH", "1B", "1B"));
        reagentList.add(buildReagent("练习试剂卡", "MOCK", "0", "00"));
        reagentList.add(buildReagent("1C号试剂卡", "FSH", "1C", "1C"));
        reagentList.add(buildReagent("1D号试剂卡", "WLH", "1D", "1D"));
        reagentList.add(buildReagent("2号试剂卡", "LH", "2", "02"));
        reagentList.add(buildReagent("3号试剂卡", "HCG_HIGH", "3", "03"));
        reagentList.add(buildReagent("4号试剂卡", "HCG_LOW", "4", "04"));
        return reagentList;
    }

    /**
     * 检测段: the Chinese names are the ones the screens show for each type.
     */
    public static List<BaseTestType> getTestTypeInfo(Context context) {
        List<BaseTestType> testTypeList = new ArrayList<BaseTestType>();
        testTypeList.add(buildTestType(context.getString(R.string.SemenText), "sperm"));
        testTypeList.add(buildTestType(context.getString(R.string.ManTest), "male_fsh"));
        testTypeList.add(buildTestType(context.getString(R.string.Mock), "mock_test"));
        testTypeList.add(buildTestType(context.getString(R.string.Oocytes), "egg_quality"));
        testTypeList.add(buildTestType(context.getString(R.string.OvulationPrediction), "layegg"));
        testTypeList.add(buildTestType(context.getString(R.string.Pregnancy), "pregnant"));
        testTypeList.add(buildTestType(context.getString(R.string.Embryo), "embryo"));
        return testTypeList;
    }

    private static BaseReagent buildReagent(String name, String enName, String title, String barcode) {
        BaseReagent reagent = new BaseReagent();
        reagent.setReagentName(name);
        reagent.setReagentEnName(enName);
        reagent.setReagentTitle(title);
        reagent.setReagentBarcode(barcode);
        return reagent;
    }

    private static BaseTestType buildTestType(String name, String enName) {
        BaseTestType testType = new BaseTestType();
        testType.setTestTypeName(name);
        testType.setTestTypeEnName(enName);
        return testType;
    }
}
