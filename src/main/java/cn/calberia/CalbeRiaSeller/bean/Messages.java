/*
 * A system message; type says whether rId points to a demand or an order.
 */
package cn.calberia.CalbeRiaSeller.bean;

/**
 * 系统消息
 */
public class Messages {
    private int type; //1 需求 2 订单
    private int rId; //消息所指的需求或订单id
    private String content;
    private String createDate;

    public int getType() {
        return type;
    }

    /**
     * The getter keeps the field's lowercase-r spelling, getrId.
     */
    public int getrId() {
        return rId;
    }

    public String getContent() {
        return content;
    }

    public String getCreateDate() {
        return createDate;
    }
}
