/*
 * Holds the optional extra specs of a product, stored in ProductDetailData.moreInfo as JSON text.
 * Gson maps each field through its @SerializedName key.
 */
package cn.calberia.CalbeRiaSeller.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 更多规格信息,空值不显示；键是 AddProductActivity 写入的字符串资源(支数、密度…)
 */
public class MoreInfoObj {
    /**
     * The JSON key comes from the annotation, not the field name. Java fields can be renamed
     * freely, but changing a key breaks reading of data already stored.
     */
    @SerializedName("支数")
    private String count; //纱支,如 40x40
    @SerializedName("密度")
    private String density; //密度,如 133x72
    @SerializedName("克重")
    private String weight; //克重,数值和单位以空格分开
    @SerializedName("幅宽")
    private String width; //幅宽,数值和单位以空格分开
    @SerializedName("厚度")
    private String thickness;
    @SerializedName("弹性")
    private String pellet; //弹性
    @SerializedName("手感")
    private String feel; //手感

    public String getCount() {
        return count;
    }

    public String getDensity() {
        return density;
    }

    public String getWeight() {
        return weight;
    }

    public String getWidth() {
        return width;
    }

    public String getThickness() {
        return thickness;
    }

    public String getPellet() {
        return pellet;
    }

    public String getFeel() {
        return feel;
    }
}
