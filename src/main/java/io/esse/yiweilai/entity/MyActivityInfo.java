/*
 * Holds one activity sign-up record as plain mutable fields and is Serializable, so it can be
 * written through Java object streams. It declares no serialVersionUID, so the runtime derives one
 * from the class shape. Adding or renaming fields changes that value and makes earlier serialized
 * forms unreadable.
 */
package io.esse.yiweilai.entity;

import java.io.Serializable;

public class MyActivityInfo implements Serializable {
    
    /**
     * The _vol flags use is-prefixed getters while signed_in and signed_up use get-prefixed ones,
     * so code that finds accessors by name sees both styles.
     */
    private boolean signed_in_vol;
    private boolean signed_up_vol;
    /**
     * Kept as a raw string; nothing parses or orders it.
     */
    private String begin_datetime;
    private String activity_id;
    private boolean signed_up;
    private String accompany;
    /**
     * A single name held apart from the child_id array; nothing checks that they describe the same
     * children.
     */
    private String child_name;
    private String activity_name;
    /**
     * The array reference is stored and returned as is, so edits to its elements by any holder
     * show up here, and null stays null.
     */
    private String[] child_id;
    private String id;
    private String full_address;
    private String created_at;
    private String member_name;
    private boolean signed_in;

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setAccompany(String accompany) {
        this.accompany = accompany;
    }

    public String getAccompany() {
        return accompany;
    }

    public boolean isSigned_up_vol() {
		return signed_up_vol;
	}

	public void setSigned_up_vol(boolean signed_up_vol) {
		this.signed_up_vol = signed_up_vol;
	}

	public boolean isSigned_in_vol() {
		return signed_in_vol;
	}

	public void setSigned_in_vol(boolean signed_in_vol) {
		this.signed_in_vol = signed_in_vol;
	}

	public void setChild_name(String child_name) {
        this.child_name = child_name;
    }

    public String getChild_name() {
        return child_name;
    }

    public void setSigned_in(boolean signed_in) {
        this.signed_in = signed_in;
    }

    public boolean getSigned_in() {
        return signed_in;
    }

    public void setActivity_name(String activity_name) {
        this.activity_name = activity_name;
    }

    public String getActivity_name() {
        return activity_name;
    }

    public void setMember_name(String member_name) {
        this.member_name = member_name;
    }

    public String getMember_name() {
        return member_name;
    }

    public void setSigned_up(boolean signed_up) {
        this.signed_up = signed_up;
    }

    public boolean getSigned_up() {
        return signed_up;
    }

    public void setChild_id(String[] child_id) {
        this.child_id = child_id;
    }

    public String[] getChild_id() {
        return child_id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
    

	public String getActivity_id() {
		return activity_id;
	}

	public void setActivity_id(String activity_id) {
		this.activity_id = activity_id;
	}

	public String getFull_address() {
		return full_address;
	}

	public void setFull_address(String full_address) {
		this.full_address = full_address;
	}

	public String getBegin_datetime() {
		return begin_datetime;
	}

	public void setBegin_datetime(String begin_datetime) {
		this.begin_datetime = begin_datetime;
	}
    

}
