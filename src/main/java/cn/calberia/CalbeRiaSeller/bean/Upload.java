/*
 * Carries the id and address of an uploaded picture; the id can be set and read back, the address
 * can only be set.
 */
package cn.calberia.CalbeRiaSeller.bean;

/**
 * 上传图片后返回的图片id和地址
 */
public class Upload {
    private int id;
    private String url;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
