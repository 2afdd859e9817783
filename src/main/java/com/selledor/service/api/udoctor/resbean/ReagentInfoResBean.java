package com.selledor.service.api.udoctor.resbean;

/**
 * 试剂信息
 */
public class ReagentInfoResBean {
}
