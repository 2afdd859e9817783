/*
 * Carries one HTTP call's outcome to callbacks: the status code, the raw body, the object parsed
 * from it and a status description. The getters and setters do no checks. resultObj stays null
 * until set, and WXEntryActivity treats a null resultObj as a failed exchange.
 */
package com.selledor.service.api;

/**
 * 接口响应的包装：HTTP状态码、原始响应体和解析后的对象
 */
public class BaseResBean<T> {

    private int code;//HTTP状态码，0表示网络异常
    private String result;//原始响应体
    private T resultObj;//解析后的对象
    private String codeDescription;//状态描述

    public BaseResBean() {
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public T getResultObj() {
        return resultObj;
    }

    public void setResultObj(T resultObj) {
        this.resultObj = resultObj;
    }

    public String getCodeDescription() {
        return codeDescription;
    }

    public void setCodeDescription(String codeDescription) {
        this.codeDescription = codeDescription;
    }
}
