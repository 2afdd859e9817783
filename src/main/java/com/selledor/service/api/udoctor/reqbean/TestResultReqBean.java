/*
 * Mutable holder for one test result in a request: scalar readings and identifiers plus nested
 * beans for device, phone, reagent and patient. Each accessor only reads or writes its field, with
 * no checks or conversion. Any field may therefore be null, and nested beans are kept by
 * reference, not copied.
 */
package com.selledor.service.api.udoctor.reqbean;

import com.selledor.service.api.udoctor.resbean.ReagentInfoResBean;

public class TestResultReqBean {
    private Long id;
    /**
     * testTime is kept as a String; no date format is checked or parsed here.
     */
    private String testTime;
    /**
     * god and value are boxed Float, so an unset reading stays null rather than 0; unboxing a null
     * into a float throws NullPointerException.
     */
    private Float god;
    private Float value;
    /**
     * qualitative is a String here, while ReagentBatchInfoResBean.qualitative is an Integer; this
     * bean does no conversion between them.
     */
    private String qualitative;
    private Integer analysisMode;
    private String barcode;
    private DeviceInfoReqBean deviceInfo;
    private PhoneInfoReqBean phoneInfo;
    /**
     * reagentInfo uses ReagentInfoResBean from the resbean package, unlike the other nested
     * fields, which are request beans.
     */
    private ReagentInfoResBean reagentInfo;
    private PatientInfoReqBean patientInfo;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTestTime() {
        return testTime;
    }

    public void setTestTime(String testTime) {
        this.testTime = testTime;
    }

    public Float getGod() {
        return god;
    }

    public void setGod(Float god) {
        this.god = god;
    }

    public Float getValue() {
        return value;
    }

    public void setValue(Float value) {
        this.value = value;
    }

    public String getQualitative() {
        return qualitative;
    }

    public void setQualitative(String qualitative) {
        this.qualitative = qualitative;
    }

    public Integer getAnalysisMode() {
        return analysisMode;
    }

    public void setAnalysisMode(Integer analysisMode) {
        this.analysisMode = analysisMode;
    }

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public DeviceInfoReqBean getDeviceInfo() {
        return deviceInfo;
    }

    public void setDeviceInfo(DeviceInfoReqBean deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public PhoneInfoReqBean getPhoneInfo() {
        return phoneInfo;
    }

    public void setPhoneInfo(PhoneInfoReqBean phoneInfo) {
        this.phoneInfo = phoneInfo;
    }

    public ReagentInfoResBean getReagentInfo() {
        return reagentInfo;
    }

    public void setReagentInfo(ReagentInfoResBean reagentInfo) {
        this.reagentInfo = reagentInfo;
    }

    public PatientInfoReqBean getPatientInfo() {
        return patientInfo;
    }

    public void setPatientInfo(PatientInfoReqBean patientInfo) {
        this.patientInfo = patientInfo;
    }

}
