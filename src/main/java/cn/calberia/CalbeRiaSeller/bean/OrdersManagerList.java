/*
 * Holds one sales order with its status code, total, timestamps, buyer contact, item list and
 * shop. The lowercase nested types details and merchant give the shapes for the item rows and the
 * shop name.
 */
package cn.calberia.CalbeRiaSeller.bean;

import java.util.List;

/**
 * 销售订单
 */
public class OrdersManagerList {
    private int id;
    private String code; //订单号
    /**
     * Status is a two-letter code rather than a number; the comment lists each value and its
     * meaning.
     */
    private String status; //NE 待付款 CP 待确认 DV 待发货 RV 已发货 OV 已完成 CL 已关闭
    /**
     * amt is the order total as sent by the server, not computed here from the items.
     */
    private double amt; //总价
    private String createDate;
    private String payDate;
    private String deliverDate;
    private String completeDate;
    /**
     * contact, contactPhone and contactAddr describe the delivery recipient.
     */
    private String contact;
    private String contactPhone;
    private String contactAddr;
    /**
     * The field and its element type share the lowercase name details; the field name must stay as
     * the JSON key.
     */
    private List<details> details;
    private merchant merchant;

    public int getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public String getStatus() {
        return status;
    }

    public double getAmt() {
        return amt;
    }

    public String getCreateDate() {
        return createDate;
    }

    public String getPayDate() {
        return payDate;
    }

    public String getDeliverDate() {
        return deliverDate;
    }

    public String getCompleteDate() {
        return completeDate;
    }

    public String getContact() {
        return contact;
    }

    public String getContactPhone() {
        return contactPhone;
    }

    public String getContactAddr() {
        return contactAddr;
    }

    public List<details> getDetails() {
        return details;
    }

    public merchant getMerchant() {
        return merchant;
    }

    /**
     * 订单中的一件商品
     */
    public static class details {
        /**
         * orderId refers back to the enclosing order's id.
         */
        private int orderId;
        private int productId;
        private String productName;
        private String productPic;
        private double price;
        private String unit;
        /**
         * price is per unit; num is the quantity in that unit.
         */
        private int num;

        public int getOrderId() {
            return orderId;
        }

        public int getProductId() {
            return productId;
        }

        public String getProductName() {
            return productName;
        }

        public String getProductPic() {
            return productPic;
        }

        public double getPrice() {
            return price;
        }

        public String getUnit() {
            return unit;
        }

        public int getNum() {
            return num;
        }
    }

    /**
     * 订单的店铺
     */
    public static class merchant {
        /**
         * Only the shop name is mapped for an order; other shop fields are not read.
         */
        private String shopName;

        public String getShopName() {
            return shopName;
        }
    }
}
