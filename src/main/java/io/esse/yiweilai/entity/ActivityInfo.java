/*
 * Holds one activity record as plain fields, each with a getter and setter. Most fields are
 * Strings; counts are ints, charge is a double, tags is a list and the address is a nested
 * Addrcode. Times and coordinates are kept as unparsed text. Setters store their argument as given
 * and getters return it, with no check or conversion. Being Serializable, the whole object graph,
 * including addrcode and tags, is written when an instance is serialized.
 */
package io.esse.yiweilai.entity;

import java.io.Serializable;
import java.util.List;

/**
 * Activity (event). Also built as a stub holding only id and name, so the other fields may keep
 * their defaults (tags null, charge 0).
 */
public class ActivityInfo implements Serializable {
    
    /**
     * No serialVersionUID is declared, so the JVM derives one from the class shape. Adding,
     * removing or retyping a field changes it, and copies serialized earlier then fail to
     * deserialize with InvalidClassException.
     */
    private String poster;
    private String name;
    /**
     * Start and end times are raw strings; comparing them as strings orders them correctly only if
     * both use the same zero-padded format.
     */
    private String begin_datetime;
    private String address;
    /**
     * A never-set charge reads 0.0, the same value as an explicit zero, so the two cannot be told
     * apart here; being a double, amounts such as 0.1 are not stored exactly.
     */
    private double charge;
    private String created_at;
    /**
     * Coordinates are strings and must be parsed before numeric use, e.g.
     * Double.parseDouble("31.2") gives 31.2. Parsing throws NullPointerException on null and
     * NumberFormatException on non-numeric text.
     */
    private String longitude;
    private String latitude;
    /**
     * id is a String and the class defines no equals, so two copies with the same id are still
     * different objects to List.indexOf, contains or a HashSet.
     */
    private String id;
    private String end_datetime;
    private String target_child;
    private int size;
    private int volunteer_number;
    private String organization;
    private String organization_id;
    private String remarks;
    private String summary;
    /**
     * When set, serializing this object also serializes the list and every TagEntity in it, so
     * both must be Serializable or writeObject throws NotSerializableException.
     */
    private List<TagEntity> tags;
    private String content;
    private String type;
    private String updated_at;
    private String purchase_project;
    /**
     * is_crowdfunding, is_series and fee_required are strings rather than booleans, so checks must
     * compare text and handle null.
     */
    private String is_crowdfunding;
    private String subject;
    private String deleted_at;
    private String is_series;
    private String email;
    private String status;
    /**
     * deleted is an int beside the deleted_at string; the class keeps them independent, and
     * setting one never updates the other.
     */
    private int deleted;
    private String visibility;
    private String phone;
    private Addrcode addrcode;
    private String budget;
    private String person;
    private String advert_id;
    private String fee_required;
    private String fee_form;
    /**
     * like, comm and look are ints that start at 0; no method here increments them, and setLike,
     * setComm and setLook replace the whole value.
     */
    private int like;
    private int comm;
    private int look;
    /**
     * Category ids are ints, so a value never set reads 0 and cannot be told apart from an id of
     * 0.
     */
    private int parent_category_id;
    private int category_id;
    private String parent_category_name;
    private String category_name;

    /**
     * Each accessor below only reads or writes its own field; none validates, trims or converts.
     */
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

    public void setBegin_datetime(String begin_datetime) {
        this.begin_datetime = begin_datetime;
    }

    public String getBegin_datetime() {
        return begin_datetime;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAddress() {
        return address;
    }

    public void setCharge(double charge) {
        this.charge = charge;
    }

    public double getCharge() {
        return charge;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getCreated_at() {
        return created_at;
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

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setEnd_datetime(String end_datetime) {
        this.end_datetime = end_datetime;
    }

    public String getEnd_datetime() {
        return end_datetime;
    }

    public void setTarget_child(String target_child) {
        this.target_child = target_child;
    }

    public String getTarget_child() {
        return target_child;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public int getSize() {
        return size;
    }

    public void setVolunteer_number(int volunteer_number) {
        this.volunteer_number = volunteer_number;
    }

    public int getVolunteer_number() {
        return volunteer_number;
    }

    public void setOrganization(String organization) {
        this.organization = organization;
    }

    public String getOrganization() {
        return organization;
    }

    public void setOrganization_id(String organization_id) {
        this.organization_id = organization_id;
    }

    public String getOrganization_id() {
        return organization_id;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getSummary() {
        return summary;
    }

    /**
     * Stores the caller's list itself, not a copy, so later changes through either reference show
     * up in this object.
     */
    public void setTags(List<TagEntity> tags) {
        this.tags = tags;
    }

    public List<TagEntity> getTags() {
        return tags;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public void setPurchase_project(String purchase_project) {
        this.purchase_project = purchase_project;
    }

    public String getPurchase_project() {
        return purchase_project;
    }

    public void setIs_crowdfunding(String is_crowdfunding) {
        this.is_crowdfunding = is_crowdfunding;
    }

    public String getIs_crowdfunding() {
        return is_crowdfunding;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getSubject() {
        return subject;
    }

    public void setDeleted_at(String deleted_at) {
        this.deleted_at = deleted_at;
    }

    public String getDeleted_at() {
        return deleted_at;
    }

    public void setIs_series(String is_series) {
        this.is_series = is_series;
    }

    public String getIs_series() {
        return is_series;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }

    public void setDeleted(int deleted) {
        this.deleted = deleted;
    }

    public int getDeleted() {
        return deleted;
    }

    public void setVisibility(String visibility) {
        this.visibility = visibility;
    }

    public String getVisibility() {
        return visibility;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPhone() {
        return phone;
    }

    /**
     * Only the reference is stored, so the Addrcode is shared with whoever passed it, and it may
     * be null.
     */
    public void setAddrcode(Addrcode addrcode) {
        this.addrcode = addrcode;
    }

    public Addrcode getAddrcode() {
        return addrcode;
    }

    public void setBudget(String budget) {
        this.budget = budget;
    }

    public String getBudget() {
        return budget;
    }

    public void setPerson(String person) {
        this.person = person;
    }

    public String getPerson() {
        return person;
    }

    public void setAdvert_id(String advert_id) {
        this.advert_id = advert_id;
    }

    public String getAdvert_id() {
        return advert_id;
    }

    public void setFee_required(String fee_required) {
        this.fee_required = fee_required;
    }

    public String getFee_required() {
        return fee_required;
    }

    public void setFee_form(String fee_form) {
        this.fee_form = fee_form;
    }

    public String getFee_form() {
        return fee_form;
    }

    public void setLike(int like) {
        this.like = like;
    }

    public int getLike() {
        return like;
    }

    public void setComm(int comm) {
        this.comm = comm;
    }

    public int getComm() {
        return comm;
    }

    public void setLook(int look) {
        this.look = look;
    }

    public int getLook() {
        return look;
    }

    public void setParent_category_id(int parent_category_id) {
        this.parent_category_id = parent_category_id;
    }

    public void setCategory_id(int category_id) {
        this.category_id = category_id;
    }

    public void setParent_category_name(String parent_category_name) {
        this.parent_category_name = parent_category_name;
    }

    public void setCategory_name(String category_name) {
        this.category_name = category_name;
    }

}
