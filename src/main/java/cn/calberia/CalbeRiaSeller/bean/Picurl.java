/*
 * Holds one home banner image; only its URL is mapped.
 */
package cn.calberia.CalbeRiaSeller.bean;

/**
 * 首页轮播图
 */
public class Picurl {
    private String picUrl;

    public String getPicUrl() {
        return picUrl;
    }
}
