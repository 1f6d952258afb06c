/*
 * Holds one delivery address; each setter stores its argument as given and each getter returns it,
 * with no checks or derived values. Writing an instance through Java serialization with a non-null
 * addrcode needs Addrcode to be Serializable as well.
 */
package io.esse.yiweilai.entity;

import java.io.Serializable;

/**
 * Delivery address. The JSON key "default" is a Java keyword, hence the field name isDefault.
 */
public class ShoppingAddress implements Serializable {
    
    /**
     * A new address starts as not the default one, since a boolean field defaults to false.
     */
    private boolean isDefault;
    private String name;
    private String phone;
    private String address;
    private String postcode;
    private Addrcode addrcode;
    private String id;
    /**
     * Stored independently of address and addrcode; nothing here builds it from them, so the two
     * can differ.
     */
    private String full_address;

    public void setDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPhone() {
        return phone;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAddress() {
        return address;
    }

    public void setPostcode(String postcode) {
        this.postcode = postcode;
    }

    public String getPostcode() {
        return postcode;
    }

    public void setAddrcode(Addrcode addrcode) {
        this.addrcode = addrcode;
    }

    public Addrcode getAddrcode() {
        return addrcode;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setFull_address(String full_address) {
        this.full_address = full_address;
    }

    public String getFull_address() {
        return full_address;
    }

}
