/*
 * Holds one adult's profile as plain String fields plus an int deleted flag. Each field has a
 * setter that stores the value unchecked, and most also have a getter that returns it. Being
 * Serializable, every field is written when the object is serialized.
 */
package io.esse.yiweilai.entity;

import java.io.Serializable;

/**
 * Adult family member.
 */
public class Member implements Serializable {
    
    /**
     * role is free text with no fixed set of values enforced here; compare it with equals and
     * handle null.
     */
    private String role;
    private String phone;
    private String name;
    private String avatar;
    /**
     * id is a String and no equals is defined, so two Member objects with the same id are
     * different to indexOf or a HashSet.
     */
    private String id;
    private String gender;
    private String wechat;
    private String qq;
    private String email;
    /**
     * birthday is raw text and is never parsed here.
     */
    private String birthday;
    private String nickname;
    private String job;
    private String description;
    /**
     * family_id is a plain String; nothing links it to the Family singleton's id.
     */
    private String family_id;
    /**
     * No serialVersionUID is declared, so the JVM derives one from the class shape, and changing
     * the fields makes copies serialized earlier fail to deserialize.
     */
    private int deleted;
    private String created_at;
    private String updated_at;
    private String deleted_at;

    public void setRole(String role) {
        this.role = role;
    }

    public String getRole() {
        return role;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPhone() {
        return phone;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getGender() {
        return gender;
    }

    public void setWechat(String wechat) {
        this.wechat = wechat;
    }

    public String getWechat() {
        return wechat;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    public String getQq() {
        return qq;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getNickname() {
        return nickname;
    }

    public void setJob(String job) {
        this.job = job;
    }

    public String getJob() {
        return job;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public void setFamily_id(String family_id) {
        this.family_id = family_id;
    }

    public void setDeleted(int deleted) {
        this.deleted = deleted;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    public void setDeleted_at(String deleted_at) {
        this.deleted_at = deleted_at;
    }

}
