/*
 * A Serializable category node whose types list nests further Type objects, forming a tree; id and
 * types can be set but are not read back here.
 */
package io.esse.yiweilai.entity;

import java.io.Serializable;
import java.util.List;

/**
 * Category; types holds the sub-categories.
 */
public class Type implements Serializable {
    
    private String name;
    private int id;
    private List<Type> types;

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setTypes(List<Type> types) {
        this.types = types;
    }

}
