/*
 * Flat record for one reagent batch: an id and batch code, Float line geometry, two nine-entry
 * series n0–n8 and god0–god8, god bounds, Integer mode codes and a reagent id. Every method is a
 * bare getter or setter with no validation or derived value, so a field is null until set and
 * holds whatever was last stored. The series are separate fields, not arrays, so code that walks
 * them has to call each accessor by its index name.
 */
package com.selledor.service.api.udoctor.resbean;

public class ReagentBatchInfoResBean {

    /**
     * id and reagentId are boxed Long, so an absent id stays null instead of 0.
     */
    private Long id;
    private String batchCode;
    /**
     * lineWidth through line2R are stored independently; nothing checks their range or order, so
     * for example line0L may exceed line0R.
     */
    private Float lineWidth;
    private Float lineLength;
    private Float linePx;
    private Float linePy;
    private Float line0L;
    private Float line0R;
    private Float lineL;
    private Float lineR;
    private Float line2L;
    private Float line2R;
    /**
     * n0 to n8 use the same indexes 0 to 8 as god0 to god8 further down. The bean keeps no count,
     * so any mix of set and null entries is accepted.
     */
    private Float n0;
    private Float n1;
    private Float n2;
    private Float n3;
    private Float n4;
    private Float n5;
    private Float n6;
    private Float n7;
    private Float n8;
    /**
     * god0 to god8 are the second series; no value set here is checked against topGod or lowerGod.
     */
    private Float god0;
    private Float god1;
    private Float god2;
    private Float god3;
    private Float god4;
    private Float god5;
    private Float god6;
    private Float god7;
    private Float god8;
    /**
     * topGod and lowerGod are separate fields; lowerGod is not required to be below topGod.
     */
    private Float topGod;
    private Float lowerGod;
    /**
     * wei through qualitative are Integer codes with no allowed set enforced here, so any int or
     * null is accepted.
     */
    private Integer wei;
    private Integer showtype;
    private Integer method;
    private Integer judgeMethod;
    private Integer duration;
    /**
     * qualitative is an Integer here, unlike the String of the same name in TestResultReqBean.
     */
    private Integer qualitative;
    /**
     * godPositive and godNegative are stored as given; no relation to each other or to topGod and
     * lowerGod is checked.
     */
    private Float godPositive;
    private Float godNegative;
    private Long reagentId;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /**
     * batchCode is returned exactly as stored, with no trimming or format check.
     */
    public String getBatchCode() {
        return batchCode;
    }

    public void setBatchCode(String batchCode) {
        this.batchCode = batchCode;
    }

    public Float getLineWidth() {
        return lineWidth;
    }

    public void setLineWidth(Float lineWidth) {
        this.lineWidth = lineWidth;
    }

    public Float getLineLength() {
        return lineLength;
    }

    public void setLineLength(Float lineLength) {
        this.lineLength = lineLength;
    }

    public Float getLinePx() {
        return linePx;
    }

    public void setLinePx(Float linePx) {
        this.linePx = linePx;
    }

    public Float getLinePy() {
        return linePy;
    }

    public void setLinePy(Float linePy) {
        this.linePy = linePy;
    }

    public Float getLine0L() {
        return line0L;
    }

    public void setLine0L(Float line0L) {
        this.line0L = line0L;
    }

    public Float getLine0R() {
        return line0R;
    }

    public void setLine0R(Float line0R) {
        this.line0R = line0R;
    }

    public Float getLineL() {
        return lineL;
    }

    public void setLineL(Float lineL) {
        this.lineL = lineL;
    }

    public Float getLineR() {
        return lineR;
    }

    public void setLineR(Float lineR) {
        this.lineR = lineR;
    }

    public Float getLine2L() {
        return line2L;
    }

    public void setLine2L(Float line2L) {
        this.line2L = line2L;
    }

    public Float getLine2R() {
        return line2R;
    }

    public void setLine2R(Float line2R) {
        this.line2R = line2R;
    }

    /**
     * Like every Float getter here, this returns the boxed value as stored; assigning a null
     * result to a float throws NullPointerException.
     */
    public Float getN0() {
        return n0;
    }

    public void setN0(Float n0) {
        this.n0 = n0;
    }

    public Float getN1() {
        return n1;
    }

    public void setN1(Float n1) {
        this.n1 = n1;
    }

    public Float getN2() {
        return n2;
    }

    public void setN2(Float n2) {
        this.n2 = n2;
    }

    public Float getN3() {
        return n3;
    }

    public void setN3(Float n3) {
        this.n3 = n3;
    }

    public Float getN4() {
        return n4;
    }

    public void setN4(Float n4) {
        this.n4 = n4;
    }

    public Float getN5() {
        return n5;
    }

    public void setN5(Float n5) {
        this.n5 = n5;
    }

    public Float getN6() {
        return n6;
    }

    public void setN6(Float n6) {
        this.n6 = n6;
    }

    public Float getN7() {
        return n7;
    }

    public void setN7(Float n7) {
        this.n7 = n7;
    }

    public Float getN8() {
        return n8;
    }

    public void setN8(Float n8) {
        this.n8 = n8;
    }

    public Float getGod0() {
        return god0;
    }

    public void setGod0(Float god0) {
        this.god0 = god0;
    }

    public Float getGod1() {
        return god1;
    }

    public void setGod1(Float god1) {
        this.god1 = god1;
    }

    public Float getGod2() {
        return god2;
    }

    public void setGod2(Float god2) {
        this.god2 = god2;
    }

    public Float getGod3() {
        return god3;
    }

    public void setGod3(Float god3) {
        this.god3 = god3;
    }

    public Float getGod4() {
        return god4;
    }

    public void setGod4(Float god4) {
        this.god4 = god4;
    }

    public Float getGod5() {
        return god5;
    }

    public void setGod5(Float god5) {
        this.god5 = god5;
    }

    public Float getGod6() {
        return god6;
    }

    public void setGod6(Float god6) {
        this.god6 = god6;
    }

    public Float getGod7() {
        return god7;
    }

    public void setGod7(Float god7) {
        this.god7 = god7;
    }

    public Float getGod8() {
        return god8;
    }

    public void setGod8(Float god8) {
        this.god8 = god8;
    }

    public Float getTopGod() {
        return topGod;
    }

    public void setTopGod(Float topGod) {
        this.topGod = topGod;
    }

    public Float getLowerGod() {
        return lowerGod;
    }

    public void setLowerGod(Float lowerGod) {
        this.lowerGod = lowerGod;
    }

    public Integer getWei() {
        return wei;
    }

    public void setWei(Integer wei) {
        this.wei = wei;
    }

    public Integer getShowtype() {
        return showtype;
    }

    public void setShowtype(Integer showtype) {
        this.showtype = showtype;
    }

    public Integer getMethod() {
        return method;
    }

    public void setMethod(Integer method) {
        this.method = method;
    }

    public Integer getJudgeMethod() {
        return judgeMethod;
    }

    public void setJudgeMethod(Integer judgeMethod) {
        this.judgeMethod = judgeMethod;
    }

    public Integer getDuration() {
        return duration;
    }

    public void setDuration(Integer duration) {
        this.duration = duration;
    }

    public Integer getQualitative() {
        return qualitative;
    }

    public void setQualitative(Integer qualitative) {
        this.qualitative = qualitative;
    }

    public Float getGodPositive() {
        return godPositive;
    }

    public void setGodPositive(Float godPositive) {
        this.godPositive = godPositive;
    }

    public Float getGodNegative() {
        return godNegative;
    }

    public void setGodNegative(Float godNegative) {
        this.godNegative = godNegative;
    }

    public Long getReagentId() {
        return reagentId;
    }

    public void setReagentId(Long reagentId) {
        this.reagentId = reagentId;
    }
}
