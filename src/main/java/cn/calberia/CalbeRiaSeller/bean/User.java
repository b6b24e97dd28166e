/*
 * Read-only profile of a user: display name, sex code, avatar picture id with its address, and
 * phone number.
 */
package cn.calberia.CalbeRiaSeller.bean;

/**
 * 用户信息
 */
public class User {
    private String name;
    private int sex; //0 男 1 女
    private int icon; //头像图片id
    /**
     * Address of the avatar picture whose id is held in icon.
     */
    private String iconUrl;
    private String phoneNo;

    public String getName() {
        return name;
    }

    public int getSex() {
        return sex;
    }

    public int getIcon() {
        return icon;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getPhoneNo() {
        return phoneNo;
    }
}
