/*
 * Data holder for a named country and its list of ProvinceModel entries, built either empty for
 * use with setters or fully through the three-argument constructor.
 */
package cn.calberia.CalbeRiaSeller.cascade.model;

import java.util.List;

public class CountryModel {
    private String countryId;
    private String name;
    private List<ProvinceModel> provincelist;

    public CountryModel() {
        super();
    }

    public CountryModel(String countryId, String name,
                        List<ProvinceModel> provincelist) {
        super();
        this.countryId = countryId;
        this.name = name;
        // The list is stored by reference, not copied.
        this.provincelist = provincelist;
    }

    public String getCountryId() {
        return countryId;
    }

    public void setCountryId(String countryId) {
        this.countryId = countryId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<ProvinceModel> getProvincelist() {
        return provincelist;
    }

    public void setProvincelist(List<ProvinceModel> provincelist) {
        this.provincelist = provincelist;
    }

    @Override
    public String toString() {
        // countryId is left out of the text; the province list prints through List.toString, which
        // calls each element's toString.
        return "CountryModel [name=" + name + ", provincelist=" + provincelist
                + "]";
    }

}
