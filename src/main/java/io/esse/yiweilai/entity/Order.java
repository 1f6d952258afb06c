/*
 * Holds one shop order as plain mutable fields: recipient and shipping details, a product list, a
 * points total and soft-delete markers. It is Serializable with no serialVersionUID, so the
 * runtime derives one from the class shape and any field change alters it. Accessors only read or
 * write their field; nothing is validated or computed from other fields.
 */
package io.esse.yiweilai.entity;

import java.io.Serializable;
import java.util.List;

public class Order implements Serializable {
    
    /**
     * Any string is accepted; the class defines no set of allowed statuses or transitions.
     */
    private String status;
    private String id;
    private String note;
    /**
     * Serializing an Order also writes this list and each Product in it, so both must be
     * serializable at that moment or writeObject throws NotSerializableException. The setter keeps
     * the caller's list, not a copy.
     */
    private List<Product> products;
    private String updated_at;
    private String shipper_name;
    private String reciever_name;
    private String reciever_postcode;
    private String created_at;
    private String shipped_number;
    private String deleted_at;
    private String family_id;
    private String reciever_phone;
    /**
     * Not summed from products; it holds only what was last set, so it can disagree with the
     * listed items.
     */
    private int total_wanbi_points;
    /**
     * A separate string from family_id; the class never keeps the two in agreement.
     */
    private String family;
    /**
     * Like the other timestamps, this is a raw string with no parsing.
     */
    private String shipped_date;
    private String reciever_address;
    /**
     * An int flag independent of deleted_at, defaulting to 0 until set.
     */
    private int deleted;

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getNote() {
        return note;
    }

    public void setReciever_name(String reciever_name) {
        this.reciever_name = reciever_name;
    }

    public String getReciever_name() {
        return reciever_name;
    }

    public void setReciever_phone(String reciever_phone) {
        this.reciever_phone = reciever_phone;
    }

    public String getReciever_phone() {
        return reciever_phone;
    }

    public void setShipped_number(String shipped_number) {
        this.shipped_number = shipped_number;
    }

    public String getShipped_number() {
        return shipped_number;
    }

    public void setFamily(String family) {
        this.family = family;
    }

    public String getFamily() {
        return family;
    }

    public void setDeleted(int deleted) {
        this.deleted = deleted;
    }

    public int getDeleted() {
        return deleted;
    }

    public void setProducts(List<Product> products) {
        this.products = products;
    }

    public List<Product> getProducts() {
        return products;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public void setShipper_name(String shipper_name) {
        this.shipper_name = shipper_name;
    }

    public String getShipper_name() {
        return shipper_name;
    }

    public void setShipped_date(String shipped_date) {
        this.shipped_date = shipped_date;
    }

    public String getShipped_date() {
        return shipped_date;
    }

    public void setFamily_id(String family_id) {
        this.family_id = family_id;
    }

    public String getFamily_id() {
        return family_id;
    }

    public void setReciever_postcode(String reciever_postcode) {
        this.reciever_postcode = reciever_postcode;
    }

    public String getReciever_postcode() {
        return reciever_postcode;
    }

    public void setReciever_address(String reciever_address) {
        this.reciever_address = reciever_address;
    }

    public String getReciever_address() {
        return reciever_address;
    }

    public void setDeleted_at(String deleted_at) {
        this.deleted_at = deleted_at;
    }

    public String getDeleted_at() {
        return deleted_at;
    }

    public void setTotal_wanbi_points(int total_wanbi_points) {
        this.total_wanbi_points = total_wanbi_points;
    }

    public int getTotal_wanbi_points() {
        return total_wanbi_points;
    }

}
