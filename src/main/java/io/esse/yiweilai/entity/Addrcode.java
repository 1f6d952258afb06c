/*
 * Six independent text fields with plain accessors. Nothing ties a code to its name or a county to
 * its city, so callers must keep them consistent. Being Serializable, it is written along with an
 * ActivityInfo or Organization that holds it.
 */
package io.esse.yiweilai.entity;

import java.io.Serializable;

/**
 * Province, city and county names and codes, all kept as strings.
 */
public class Addrcode implements Serializable {
    
    private String city_name;
    private String province_name;
    /**
     * Codes kept as strings preserve leading zeros and must be compared with equals; a code such
     * as "010" would lose its zero as an int.
     */
    private String province_code;
    private String city_code;
    private String county_code;
    private String county_name;

    public void setCity_name(String city_name) {
        this.city_name = city_name;
    }

    public String getCity_name() {
        return city_name;
    }

    public void setProvince_name(String province_name) {
        this.province_name = province_name;
    }

    public String getProvince_name() {
        return province_name;
    }

    public void setProvince_code(String province_code) {
        this.province_code = province_code;
    }

    public String getProvince_code() {
        return province_code;
    }

    public void setCity_code(String city_code) {
        this.city_code = city_code;
    }

    public String getCity_code() {
        return city_code;
    }

    public void setCounty_code(String county_code) {
        this.county_code = county_code;
    }

    public String getCounty_code() {
        return county_code;
    }

    public void setCounty_name(String county_name) {
        this.county_name = county_name;
    }

    public String getCounty_name() {
        return county_name;
    }

}
