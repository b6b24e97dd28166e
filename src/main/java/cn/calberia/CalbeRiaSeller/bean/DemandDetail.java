/*
 * Holds one buyer demand, either a purchase request or a price inquiry, as returned by the server.
 * Only isCollect and isCollectAccount have setters, so a screen can flip them after a favourite or
 * follow toggle; every other field comes from the JSON mapping. Product, filled for inquiries,
 * carries the asked-about item.
 */
package cn.calberia.CalbeRiaSeller.bean;

/**
 * 需求详情(求购和询价)
 */
public class DemandDetail {
    private int id;
    private int accountId; //买家id
    private String accountIconUrl;
    private int accountLevel; //1-3 未认证 4 已认证 5 VIP
    private String[] picUrls;
    private String statusDesc; //审核中、进行中、已完成、未通过 ...
    private String content;
    private String contacts;
    private int typeId; //分类 7-15
    private String createDate; //yyyy-MM-dd
    /**
     * Unlike Demand_home, where 4 marks long-term, here every value outside 0–3 means long-term.
     */
    private int expireDateType; //0:3天,1:1周,2:1月,3:3月,其他:长期
    private String code;
    private int num;
    private String unit;
    /**
     * priceStart and priceEnd together give the buyer's expected price range.
     */
    private double priceStart;
    private double priceEnd;
    private int isAccept; //0 未报价 1 已报价
    private int isCollect; //已收藏需求 0 否 1 是
    private int isCollectAccount; //已关注买家 0 否 1 是
    private Product product; //询价的商品

    public int getId() {
        return id;
    }

    public int getAccountId() {
        return accountId;
    }

    public String getAccountIconUrl() {
        return accountIconUrl;
    }

    public int getAccountLevel() {
        return accountLevel;
    }

    public String[] getPicUrls() {
        return picUrls;
    }

    public String getStatusDesc() {
        return statusDesc;
    }

    public String getContent() {
        return content;
    }

    public String getContacts() {
        return contacts;
    }

    public int getTypeId() {
        return typeId;
    }

    public String getCreateDate() {
        return createDate;
    }

    public int getExpireDateType() {
        return expireDateType;
    }

    public String getCode() {
        return code;
    }

    public int getNum() {
        return num;
    }

    public String getUnit() {
        return unit;
    }

    public double getPriceStart() {
        return priceStart;
    }

    public double getPriceEnd() {
        return priceEnd;
    }

    public int getIsAccept() {
        return isAccept;
    }

    public int getIsCollect() {
        return isCollect;
    }

    /**
     * Changes only this copy; nothing here informs the server.
     */
    public void setIsCollect(int isCollect) {
        this.isCollect = isCollect;
    }

    public int getIsCollectAccount() {
        return isCollectAccount;
    }

    public void setIsCollectAccount(int isCollectAccount) {
        this.isCollectAccount = isCollectAccount;
    }

    /**
     * Describes the inquired item; its picUrls holds a single main-image address, not an array.
     */
    public Product getProduct() {
        return product;
    }

    /**
     * 需求的分类,属性在 attrs 中
     */
    public static class Category {

        /**
         * 分类的一个属性,如 成分: 棉、麻；与商品的属性同形
         */
        public static class CategoryAttrs extends ProductDetailData.Attrs {
        }
    }

    /**
     * 询价单所问的商品
     */
    public static class Product {
        /**
         * Fields mirror the item's own product record; code is its article number.
         */
        private int id;
        private String name;
        private String picUrls; //商品主图地址
        private double price;
        private String unit;
        private String code; //货号

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getPicUrls() {
            return picUrls;
        }

        public double getPrice() {
            return price;
        }

        public String getUnit() {
            return unit;
        }

        public String getCode() {
            return code;
        }
    }
}
