/*
 * Serializable holder for a two-level map from integer keys to integer keys to lists of strings.
 */
package cn.calberia.CalbeRiaSeller.bean;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class Maps implements Serializable {
    private Map<Integer, Map<Integer, List<String>>> map;

    public Map<Integer, Map<Integer, List<String>>> getMap() {
        return map;
    }

    public void setMap(Map<Integer, Map<Integer, List<String>>> map) {
        this.map = map;
    }
}
