/*
 * Holds the shop record. shopName, area, address, telNo, busiLicenUrl and status match the extras
 * that AuthenticationActivity reads.
 */
package cn.calberia.CalbeRiaSeller.bean;

/**
 * 店铺信息
 */
public class Merchant {
    private int accountId;
    private String shopName;
    private String iconUrl;
    private String backPicUrl;
    private String busiLicenUrl; //营业执照
    private String mainBusi; //主营
    private String area;
    private String address;
    private String telNo;
    /**
     * AuthenticationActivity reads status as a String extra and compares it with "1" and "2". The
     * int must therefore be passed as text for the form to lock.
     */
    private int status; //0 未认证 1 审核中 2 已认证 3 未通过

    public int getAccountId() {
        return accountId;
    }

    public String getShopName() {
        return shopName;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getBackPicUrl() {
        return backPicUrl;
    }

    public String getBusiLicenUrl() {
        return busiLicenUrl;
    }

    public String getMainBusi() {
        return mainBusi;
    }

    public String getArea() {
        return area;
    }

    public String getAddress() {
        return address;
    }

    public String getTelNo() {
        return telNo;
    }

    public int getStatus() {
        return status;
    }
}
