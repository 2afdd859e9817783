/*
 * Serializable bean that carries one device test's settings: a bar code, an array of image names
 * and five int values, read and written only through plain getters and setters. TestingParamVo
 * holds one of these alongside the test's result data. The ints read 0 and the strings and array
 * null until set.
 */
package com.lanvotor.selledor.entity.vo;

import java.io.Serializable;

public class DeviceTestModel implements Serializable {

    /**
     * Fixed serial version keeps serialized copies readable across builds; a field added later
     * just takes its default, 0 or null, when older data is read.
     */
    private static final long serialVersionUID = -2809303064377185592L;
    private String barCode;
    private String[] imagesName;
    private int interal;
    private int fromNow;
    private int count;
    private int testTime;

    public String getBarCode() {
        return barCode;
    }

    public void setBarCode(String barCode) {
        this.barCode = barCode;
    }

    public String[] getImagesName() {
        return imagesName;
    }

    public void setImagesName(String[] imagesName) {
        this.imagesName = imagesName;
    }

    public int getInteral() {
        return interal;
    }

    public void setInteral(int interal) {
        this.interal = interal;
    }

    public int getFromNow() {
        return fromNow;
    }

    public void setFromNow(int fromNow) {
        this.fromNow = fromNow;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getTestTime() {
        return testTime;
    }

    public void setTestTime(int testTime) {
        this.testTime = testTime;
    }

    public int getExposureAbsolute() {
        return exposureAbsolute;
    }

    public void setExposureAbsolute(int exposureAbsolute) {
        this.exposureAbsolute = exposureAbsolute;
    }

    private int exposureAbsolute;
}
