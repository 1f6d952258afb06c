/*
 * Holds one organisation's details as plain fields: Strings for text, times and coordinates, an
 * int deleted flag and a nested Addrcode. Setters store values unchecked, and getters return them
 * as stored.
 */
package io.esse.yiweilai.entity;

import java.io.Serializable;

/**
 * Organisation or venue.
 */
public class Organization implements Serializable {
    
    /**
     * Without a declared serialVersionUID, the JVM derives one from the class shape, so adding or
     * retyping a field breaks deserializing copies written before.
     */
    private String poster;
    private String name;
    private String description;
    /**
     * No equals is defined, so two copies with the same id are different objects to indexOf or
     * contains.
     */
    private String id;
    /**
     * Coordinates are strings; parse them before numeric use, e.g. Double.parseDouble("121.5")
     * gives 121.5, and expect null if never set.
     */
    private String longitude;
    private String latitude;
    private String address;
    private String type;
    private String created_at;
    private String status;
    private String branch_id;
    /**
     * open_time and close_time are raw strings; nothing checks that opening comes before closing.
     */
    private String close_time;
    private String open_time;
    /**
     * deleted and deleted_at are set independently; one never updates the other.
     */
    private int deleted;
    private String found_time;
    private String updated_at;
    private String phone;
    /**
     * Only the reference is held; since Addrcode is Serializable, it is written along with this
     * object.
     */
    private Addrcode addrcode;
    private String deleted_at;
    private String email;

    public void setPoster(String poster) {
        this.poster = poster;
    }

    public String getPoster() {
        return poster;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAddress() {
        return address;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setBranch_id(String branch_id) {
        this.branch_id = branch_id;
    }

    public void setClose_time(String close_time) {
        this.close_time = close_time;
    }

    public void setOpen_time(String open_time) {
        this.open_time = open_time;
    }

    public void setDeleted(int deleted) {
        this.deleted = deleted;
    }

    public void setFound_time(String found_time) {
        this.found_time = found_time;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setAddrcode(Addrcode addrcode) {
        this.addrcode = addrcode;
    }

    public void setDeleted_at(String deleted_at) {
        this.deleted_at = deleted_at;
    }

    public void setEmail(String email) {
        this.email = email;
    }

}
