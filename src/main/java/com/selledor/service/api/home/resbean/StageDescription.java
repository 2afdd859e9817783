/*
 * Read-only holder for one stage's advice text; it is null when unset.
 */
package com.selledor.service.api.home.resbean;

/**
 * 阶段建议描述
 */
public class StageDescription {
    private String desc;//描述

    public String getDesc() {
        return desc;
    }
}
