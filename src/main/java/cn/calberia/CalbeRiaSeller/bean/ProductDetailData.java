/*
 * Holds one product's full record. Images come twice: picIds as comma-separated ids and pics as
 * resolved addresses. moreInfo stays raw JSON text to be parsed into MoreInfoObj. The nested Attrs
 * class is shared by the product and demand attribute lists.
 */
package cn.calberia.CalbeRiaSeller.bean;

/**
 * 商品详情
 */
public class ProductDetailData {
    private int id;
    private String name;
    private String code; //货号
    private int thirdTypeId; //分类 7-15
    private int type; //0 现货 1 可定制
    private int viewType; //0 所有 1 认证供货商 2 VIP
    private double price;
    private String unit;
    private int stock; //库存
    private int moq; //起批量
    private String remark;
    private String status; //OL 在售 UL 已下架
    /**
     * Ids in a comma-joined string, kept alongside pics; the two describe the same images.
     */
    private String picIds; //图片id,以逗号分开
    private String[] pics; //图片地址
    /**
     * Parsed separately into MoreInfoObj; may be empty when no extra specs were filled in.
     */
    private String moreInfo; //MoreInfoObj 的 JSON 文本

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public int getThirdTypeId() {
        return thirdTypeId;
    }

    public int getType() {
        return type;
    }

    public int getViewType() {
        return viewType;
    }

    public double getPrice() {
        return price;
    }

    public String getUnit() {
        return unit;
    }

    public int getStock() {
        return stock;
    }

    public int getMoq() {
        return moq;
    }

    public String getRemark() {
        return remark;
    }

    public String getStatus() {
        return status;
    }

    public String getPicIds() {
        return picIds;
    }

    public String[] getPics() {
        return pics;
    }

    public String getMoreInfo() {
        return moreInfo;
    }

    /**
     * 商品的一个属性
     */
    public static class Attrs {
        /**
         * attrId identifies the attribute; attrName and attrValue are what ListViewProductAdapter
         * shows in each row.
         */
        private int attrId;
        private String attrName;
        private String attrValue; //多个值以、分开

        public int getAttrId() {
            return attrId;
        }

        public String getAttrName() {
            return attrName;
        }

        public String getAttrValue() {
            return attrValue;
        }
    }

    /**
     * 商品所属的店铺
     */
    public static class Merchants {
    }
}
