/*
 * Holds a shop product category as four strings, each setter storing its argument unchanged; only
 * name and id can be read back, while description and status are stored but never returned here.
 */
package io.esse.yiweilai.entity;

/**
 * Shop product category.
 */
public class ProductCategory {
    
    private String name;
    private String id;
    private String description;
    private String status;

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

    public void setDescription(String description) {
        this.description = description;
    }

    public void setStatus(String status) {
        this.status = status;
    }

}
