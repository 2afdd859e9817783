/*
 * Test stage names as mutable static strings; TEST_STAGE_SPERM equals the "sperm" literal that
 * computePastTime checks.
 */
package com.lanvotor.selledor.util;

public class EntityStaticSource {

    //属性列表
    public static String TEST_STAGE_SPERM = "sperm";
    public static String TEST_STAGE_EGG_QUALITY = "egg_quality";
    public static String TEST_STAGE_LAYEGG = "layegg";
    public static String TEST_STAGE_EMBRYO = "embryo";
    public static String TEST_STAGE_PREGNANT = "pregnant";
    public static String TEST_STAGE_MALE_FSH= "male_fsh";
}
