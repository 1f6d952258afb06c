/*
 * Holds one article as plain fields, each with a getter and setter: text fields, a tag list, and
 * an int deleted flag beside a deleted_at string. Setters store values unchecked and getters
 * return them as stored.
 */
package io.esse.yiweilai.entity;

import java.io.Serializable;
import java.util.List;

/**
 * News article. Stubs may hold only id and name, with tags left null.
 */
public class Article implements Serializable {
    
    /**
     * With no serialVersionUID declared, the JVM derives one from the class shape, so changing the
     * fields breaks deserializing copies written before the change.
     */
    private String poster;
    private String name;
    private String summary;
    private String created_at;
    /**
     * No equals is defined, so two Article objects with the same id are distinct to indexOf,
     * contains or a HashSet.
     */
    private String id;
    private String content;
    private List<TagEntity> tags;
    private String category;
    private String status;
    private int deleted;
    private String updated_at;
    private String admin_id;
    private String deleted_at;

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

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getSummary() {
        return summary;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    /**
     * The list itself is stored and returned, not copied, so editing the returned list changes
     * this article's tags.
     */
    public void setTags(List<TagEntity> tags) {
        this.tags = tags;
    }

    public List<TagEntity> getTags() {
        return tags;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getCategory() {
        return category;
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

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public void setAdmin_id(String admin_id) {
        this.admin_id = admin_id;
    }

    public String getAdmin_id() {
        return admin_id;
    }

    public void setDeleted_at(String deleted_at) {
        this.deleted_at = deleted_at;
    }

    public String getDeleted_at() {
        return deleted_at;
    }

}
