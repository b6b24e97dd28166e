package cn.calberia.CalbeRiaSeller.cascade.model;

/**
 * A province of a CountryModel's list. Nothing reads its members.
 */
public class ProvinceModel {
}
