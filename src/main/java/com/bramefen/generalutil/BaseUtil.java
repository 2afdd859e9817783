package com.bramefen.generalutil;

import java.math.BigDecimal;

public class BaseUtil {
	/**
     * 四舍五入保留几位小数
     * @param newScale 保留几位小数
     */
    public static double formatDouble(double val, int newScale) { 
        // The decimal string form of the value is rounded: 2.675 at scale 2 gives 2.68.
        return BigDecimal.valueOf(val).setScale(newScale, BigDecimal.ROUND_HALF_UP).doubleValue();
    } 
}
