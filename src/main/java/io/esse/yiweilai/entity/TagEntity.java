/*
 * Holds one tag's name, id, creation text and count; all four have setters, but only name and id
 * have getters here.
 */
package io.esse.yiweilai.entity;

import java.io.Serializable;

/**
 * Tag. Tags parsed from plain string arrays carry only a name.
 */
public class TagEntity implements Serializable {
    
    private String name;
    private String id;
    private String created_at;
    /**
     * A primitive int, so a tag built from a name alone has count 0.
     */
    private int count;

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public void setCount(int count) {
        this.count = count;
    }

}
