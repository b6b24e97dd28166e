/*
 * One row in the demand lists on home, demands, my quotes and a buyer's demands. It is also the
 * base of Collection, so favourites share these fields.
 */
package cn.calberia.CalbeRiaSeller.bean;

/**
 * 需求列表的一项(首页、需求、我的报价、买家的需求列表)
 */
public class Demand_home {
    private int id;
    private int type; //0 求购 2 询价
    private String name;
    private int num;
    private String unit;
    private String timeDesc;
    private String[] picUrls;
    private int isRec; //1 优质
    private String createDate; //yyyy-MM-dd
    /**
     * Here 4 means long-term, while DemandDetail treats any value outside 0–3 as long-term.
     */
    private int expireDateType; //0:3天,1:1周,2:1月,3:3月,4:长期

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public int getNum() {
        return num;
    }

    public String getUnit() {
        return unit;
    }

    public String getTimeDesc() {
        return timeDesc;
    }

    public String[] getPicUrls() {
        return picUrls;
    }

    public int getIsRec() {
        return isRec;
    }

    public String getCreateDate() {
        return createDate;
    }

    public int getExpireDateType() {
        return expireDateType;
    }
}
