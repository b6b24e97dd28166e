/*
 * Mutable request-parameter bean for a quote, with one private field per value and a plain getter
 * and setter pair, and no validation, conversion or defaults beyond Java's own.
 */
package cn.calberia.CalbeRiaSeller.bean;

/**
 * 报价的请求参数
 */
public class Offer {
    /**
     * Stored as given; no date format is checked here.
     */
    private String createDate;
    /**
     * The int fields, including this one, read as 0 until set.
     */
    private int num;//报价的尺数
    private String remark;//备注
    private int deliveryTime;// 预期发货时间
    /**
     * A single String, unlike picUrls which is an array; this class does no splitting or joining
     * between them.
     */
    private String picIds; //报价可发图片id
    private int accountId;//卖家id
    private int demandId;//需求id
    private String code; //产地
    /**
     * Boxed Double, so an unset price reads as null rather than 0.0; unboxing it into a double
     * before it is set throws NullPointerException.
     */
    private Double bigPrice;//大货单价
    private Double shearPrice;//剪样单价
    private int sources;//版权来源
    private String bigUnit; //大货单位
    /**
     * The setter keeps the caller's array and the getter hands back that same array, so edits
     * through either side are shared.
     */
    private String[] picUrls;

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public int getDeliveryTime() {
        return deliveryTime;
    }

    public void setDeliveryTime(int deliveryTime) {
        this.deliveryTime = deliveryTime;
    }

    public int getAccountId() {
        return accountId;
    }

    public void setAccountId(int accountId) {
        this.accountId = accountId;
    }

    public int getDemandId() {
        return demandId;
    }

    public void setDemandId(int demandId) {
        this.demandId = demandId;
    }

    public String getPicIds() {
        return picIds;
    }

    public void setPicIds(String picIds) {
        this.picIds = picIds;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public Double getBigPrice() {
        return bigPrice;
    }

    public void setBigPrice(Double bigPrice) {
        this.bigPrice = bigPrice;
    }

    public Double getShearPrice() {
        return shearPrice;
    }

    public void setShearPrice(Double shearPrice) {
        this.shearPrice = shearPrice;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public int getSources() {
        return sources;
    }

    public void setSources(int sources) {
        this.sources = sources;
    }

    public String getBigUnit() {
        return bigUnit;
    }

    public void setBigUnit(String bigUnit) {
        this.bigUnit = bigUnit;
    }

    public String[] getPicUrls() {
        return picUrls;
    }

    public void setPicUrls(String[] picUrls) {
        this.picUrls = picUrls;
    }

}
