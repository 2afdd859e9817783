/*
 * Read-only result of finishing a test stage; an unset code reads as 0.
 */
package com.selledor.service.api.home.resbean;

/**
 * 结束测试阶段的结果
 */
public class FinishTestResponse {
    private int code;//阶段结果码
    private String comment;//阶段评语

    public int getCode() {
        return code;
    }

    public String getComment() {
        return comment;
    }
}
