/*
 * Holds one child's profile as plain fields. Most are Strings; height and weight are doubles and
 * deleted is an int. Each setter stores its value unchecked, and every field is written when an
 * instance is serialized.
 */
package io.esse.yiweilai.entity;

import java.io.Serializable;

/**
 * Child of the family.
 */
public class Children implements Serializable {
    
    /**
     * No serialVersionUID is declared, so the JVM derives one from the class shape; adding or
     * retyping a field makes copies serialized earlier fail to deserialize.
     */
    private String name;
    /**
     * gender is free text; any comparison must use equals and handle null.
     */
    private String gender;
    private String avatar;
    private String interest;
    /**
     * age and birthday are separate strings; nothing computes one from the other, so they can
     * disagree.
     */
    private String age;
    /**
     * id is a String and the class defines no equals, so lookups treat two copies of the same
     * child as different objects.
     */
    private String id;
    private String nickname;
    private String school;
    /**
     * height and weight start at 0.0, so a value never set looks like a measured zero; the class
     * stores no unit.
     */
    private double height;
    private double weight;
    private String description;
    private String birthday;
    private String breast_feed;
    private String last_growth_record_date;
    private String family_id;
    /**
     * deleted is an int beside the deleted_at string; setting one leaves the other unchanged.
     */
    private int deleted;
    private String created_at;
    private String updated_at;
    private String baby_sitting;
    private String born;
    private String last_act_date;
    private String deleted_at;

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getGender() {
        return gender;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setInterest(String interest) {
        this.interest = interest;
    }

    public String getInterest() {
        return interest;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getAge() {
        return age;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getNickname() {
        return nickname;
    }

    public void setSchool(String school) {
        this.school = school;
    }

    public String getSchool() {
        return school;
    }

    public void setHeight(double height) {
        this.height = height;
    }

    public double getHeight() {
        return height;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    public double getWeight() {
        return weight;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBreast_feed(String breast_feed) {
        this.breast_feed = breast_feed;
    }

    public void setLast_growth_record_date(String last_growth_record_date) {
        this.last_growth_record_date = last_growth_record_date;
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

    public void setBaby_sitting(String baby_sitting) {
        this.baby_sitting = baby_sitting;
    }

    public void setBorn(String born) {
        this.born = born;
    }

    public void setLast_act_date(String last_act_date) {
        this.last_act_date = last_act_date;
    }

    public void setDeleted_at(String deleted_at) {
        this.deleted_at = deleted_at;
    }

}
