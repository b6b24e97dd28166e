/*
 * Holds one product row of a store's listing: id, name, picture addresses, price and unit, who may
 * view it, sale status, view count and creation date. It has getters only.
 */
package cn.calberia.CalbeRiaSeller.bean;

/**
 * 店铺商品列表的一项
 */
public class ProductSale {
    private int id;
    private String name;
    /**
     * getPics hands back this array itself, not a copy, so changes made through it alter this
     * object.
     */
    private String[] pics;
    private double price;
    private String unit;
    private int viewType; //0 所有 1 认证供货商 2 VIP
    private String status; //OL 在售 UL 已下架
    private int pageView; //浏览量
    private String createDate;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String[] getPics() {
        return pics;
    }

    public double getPrice() {
        return price;
    }

    public String getUnit() {
        return unit;
    }

    public int getViewType() {
        return viewType;
    }

    public String getStatus() {
        return status;
    }

    public int getPageView() {
        return pageView;
    }

    public String getCreateDate() {
        return createDate;
    }
}
