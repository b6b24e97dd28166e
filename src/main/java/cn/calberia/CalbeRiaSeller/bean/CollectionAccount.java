/*
 * A followed buyer as returned by the server. collectId identifies the follow record itself, while
 * accountId identifies the buyer.
 */
package cn.calberia.CalbeRiaSeller.bean;

/**
 * 关注的买家
 */
public class CollectionAccount {
    private int collectId; //关注记录id
    private int accountId; //买家id
    private String loginName;
    private String remark; //备注名,可为空
    private String iconUrl;

    public int getCollectId() {
        return collectId;
    }

    public int getAccountId() {
        return accountId;
    }

    public String getLoginName() {
        return loginName;
    }

    public String getRemark() {
        return remark;
    }

    public String getIconUrl() {
        return iconUrl;
    }
}
