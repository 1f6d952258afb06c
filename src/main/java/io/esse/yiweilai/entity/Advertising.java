/*
 * Holds one advertising record in plain mutable fields, each with a setter and getter and no
 * validation, so strings stay null and numbers stay zero until set.
 */
package io.esse.yiweilai.entity;

public class Advertising {
    
    private String name;
    /**
     * An int flag kept apart from deleted_at; no setter updates one when the other changes.
     */
    private int deleted;
    private String poster;
    /**
     * Timestamps are kept as raw strings; nothing here parses them or checks their format.
     */
    private String created_at;
    private String object_type;
    private String updated_at;
    private String object_id;
    private String deleted_at;
    /**
     * Stored as an int, whereas Comment, MyActivityInfo and Order store their id as a String.
     */
    private int id;

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setDeleted(int deleted) {
        this.deleted = deleted;
    }

    public int getDeleted() {
        return deleted;
    }

    public void setPoster(String poster) {
        this.poster = poster;
    }

    public String getPoster() {
        return poster;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setObject_type(String object_type) {
        this.object_type = object_type;
    }

    public String getObject_type() {
        return object_type;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public void setObject_id(String object_id) {
        this.object_id = object_id;
    }

    public String getObject_id() {
        return object_id;
    }

    public void setDeleted_at(String deleted_at) {
        this.deleted_at = deleted_at;
    }

    public String getDeleted_at() {
        return deleted_at;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

}
