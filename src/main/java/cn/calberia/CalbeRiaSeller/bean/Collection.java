package cn.calberia.CalbeRiaSeller.bean;

/**
 * 收藏的需求
 */
public class Collection {
    private int id; //需求id
    private int type; //0 求购 2 询价
    private String name;
    private int num;
    private String unit;
    private String timeDesc;
    private String[] picUrls;
    private int isRec; //1 优质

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
}
