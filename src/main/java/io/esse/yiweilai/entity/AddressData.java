/*
 * A name, a code and a child list with plain accessors form one node; a tree is built by setting
 * each node's list to its children.
 */
package io.esse.yiweilai.entity;

import java.util.List;

/**
 * Node of the province / city / county tree, also used as a plain name/code row. Compared by
 * identity (callers look nodes up with indexOf).
 */
public class AddressData {
    
    private String name;
    private List<AddressData> list;
    private String code;

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * The list is stored, not copied, and stays null until set, so a walk over the tree must check
     * it.
     */
    public void setList(List<AddressData> list) {
        this.list = list;
    }

    public List<AddressData> getList() {
        return list;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

}
