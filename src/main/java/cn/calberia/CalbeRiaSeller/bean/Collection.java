package cn.calberia.CalbeRiaSeller.bean;

/**
 * 收藏的需求：字段与需求列表的条目相同
 */
public class Collection extends Demand_home {
}
