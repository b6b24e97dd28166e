/*
 * Callback that hands filter selections back as a JSONArray.
 */
package cn.calberia.CalbeRiaSeller.customView;

import org.json.JSONArray;

/**
 * 筛选回调接口
 */
public interface ScreenParamCallback {
    void selectData(JSONArray array); //回调筛选
}
