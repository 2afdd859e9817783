package com.lanvotor.selledor.process.manager;

/**
 * 账户管理公共方法.
 */
public class BaseMangerService {

    /**
     * 是否是手机号: 11 digits, the first one 1 (mainland mobile numbers).
     */
    public static boolean isPhone(String phone) {
        return phone != null && phone.matches("1\\d{10}");
    }
}
