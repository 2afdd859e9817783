/*
 * Pairs a label table with a two-level table of stage descriptions; both maps are stored and
 * returned as given.
 */
package com.selledor.service.api.home.resbean;

import java.util.Map;

public class StageAdviceResponse {
    private Map<String, String> typeIntro;//	 4个标签的解释,分别是"0"表示未检测、"1"表示LH正常、"2"表示E3正常、"3"表示LH和E3正常
    /**
     * Looked up in two steps: the outer key picks an inner map, whose key then picks a
     * StageDescription.
     */
    private Map<String, Map<String, StageDescription>> typeCodes;//	极化图像的完整结果

    public Map<String, String> getTypeIntro() {
        return typeIntro;
    }

    public void setTypeIntro(Map<String, String> typeIntro) {
        this.typeIntro = typeIntro;
    }

    public Map<String, Map<String, StageDescription>> getTypeCodes() {
        return typeCodes;
    }

    public void setTypeCodes(Map<String, Map<String, StageDescription>> typeCodes) {
        this.typeCodes = typeCodes;
    }
}
