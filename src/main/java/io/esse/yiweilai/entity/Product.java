/*
 * Holds one product as plain fields, with setters that store values unchecked and getters for most
 * fields. Descriptive fields, weight, images and category_id are Strings. Nothing here computes a
 * total or checks stock.
 */
package io.esse.yiweilai.entity;

import java.io.Serializable;

/**
 * Shop product or cart line; prices are doubles, points and quantities ints.
 */
public class Product implements Serializable {
    
    /**
     * No serialVersionUID is declared, so the JVM derives one from the class shape; adding or
     * retyping a field makes copies serialized earlier fail to deserialize.
     */
    private String poster;
    private String name;
    /**
     * units_in_stock and units_on_order are ints defaulting to 0; quantity is never checked
     * against either.
     */
    private int units_in_stock;
    private int units_on_order;
    /**
     * price_one and price are set independently; no method multiplies price_one by quantity. Any
     * total a caller computes in double arithmetic can be inexact, e.g. 0.1 + 0.2 gives
     * 0.30000000000000004.
     */
    private double price_one;
    /**
     * wanbi_points_one and wanbi_points are likewise separate; neither is derived from quantity.
     */
    private int wanbi_points_one;
    private double price;
    private int wanbi_points;
    /**
     * quantity starts at 0 and accepts negatives; nothing here limits it.
     */
    private int quantity;
    private String color;
    /**
     * No equals is defined, so cart lines with the same id are distinct objects to indexOf or
     * contains.
     */
    private String id;
    private String summary;
    private String description;
    private String brand;
    private String model;
    private String category;
    private String size;
    private String material;
    private String rank;
    private String pack;
    private String madein;
    private String note;
    /**
     * weight is a String here, unlike the double weight in Children, so it needs parsing before
     * arithmetic.
     */
    private String weight;
    private String updated_at;
    /**
     * images is one String; this class does not split it into separate entries.
     */
    private String images;
    private String deleted_at;
    private String status;
    /**
     * deleted and deleted_at are independent; setting one leaves the other as it was.
     */
    private int deleted;
    private String created_at;
    /**
     * category_id and category are separate Strings; setting one does not update the other.
     */
    private String category_id;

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

    public void setUnits_in_stock(int units_in_stock) {
        this.units_in_stock = units_in_stock;
    }

    public int getUnits_in_stock() {
        return units_in_stock;
    }

    public void setUnits_on_order(int units_on_order) {
        this.units_on_order = units_on_order;
    }

    public int getUnits_on_order() {
        return units_on_order;
    }

    public void setPrice_one(double price_one) {
        this.price_one = price_one;
    }

    public double getPrice_one() {
        return price_one;
    }

    public void setWanbi_points_one(int wanbi_points_one) {
        this.wanbi_points_one = wanbi_points_one;
    }

    public int getWanbi_points_one() {
        return wanbi_points_one;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public double getPrice() {
        return price;
    }

    public void setWanbi_points(int wanbi_points) {
        this.wanbi_points = wanbi_points;
    }

    public int getWanbi_points() {
        return wanbi_points;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getColor() {
        return color;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getSummary() {
        return summary;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getBrand() {
        return brand;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getModel() {
        return model;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getCategory() {
        return category;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getSize() {
        return size;
    }

    public void setMaterial(String material) {
        this.material = material;
    }

    public String getMaterial() {
        return material;
    }

    public void setRank(String rank) {
        this.rank = rank;
    }

    public String getRank() {
        return rank;
    }

    public void setPack(String pack) {
        this.pack = pack;
    }

    public String getPack() {
        return pack;
    }

    public void setMadein(String madein) {
        this.madein = madein;
    }

    public String getMadein() {
        return madein;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getNote() {
        return note;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    public void setImages(String images) {
        this.images = images;
    }

    public void setDeleted_at(String deleted_at) {
        this.deleted_at = deleted_at;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setDeleted(int deleted) {
        this.deleted = deleted;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public void setCategory_id(String category_id) {
        this.category_id = category_id;
    }

}
