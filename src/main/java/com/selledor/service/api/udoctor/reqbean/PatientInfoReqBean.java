package com.selledor.service.api.udoctor.reqbean;

/**
 * 受检者信息
 */
public class PatientInfoReqBean {
}
