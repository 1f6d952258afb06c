/*
 * Holds one comment record with author fields, attached media lists and soft-delete markers as
 * plain mutable fields. Every accessor just reads or writes its field, so no value is validated or
 * derived, and the list setters keep the caller's list object rather than a copy.
 */
package io.esse.yiweilai.entity;

import java.util.List;

public class Comment {
    
    private String comment;
    private String admin_id;
    private String family_id;
    private String family_avatar;
    private String family_name;
    /**
     * An int flag stored separately from deleted_at; neither setter touches the other.
     */
    private int deleted;
    private String created_at;
    private String source;
    /**
     * Defaults to 0 when never set; the class applies no ordering or range to it.
     */
    private int rank;
    /**
     * Stored as given; the class never checks it against any other id, including this comment's
     * own.
     */
    private String parent_id;
    /**
     * The setter and getter share the same List reference, so changes made through either are
     * visible to everyone holding it, and a null list is stored as null.
     */
    private List<String> videos;
    private List<String> photos;
    private String updated_at;
    private String deleted_at;
    private String activity_id;
    /**
     * A String here, while Advertising stores its id as an int.
     */
    private String id;
    /**
     * A String, not derived from photos; nothing keeps it equal to the list size.
     */
    private String photo_number;

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getComment() {
        return comment;
    }

    public void setActivity_id(String activity_id) {
        this.activity_id = activity_id;
    }

    public String getActivity_id() {
        return activity_id;
    }

    public void setVideos(List<String> videos) {
        this.videos = videos;
    }

    public List<String> getVideos() {
        return videos;
    }

    public void setPhotos(List<String> photos) {
        this.photos = photos;
    }

    public List<String> getPhotos() {
        return photos;
    }

    public void setDeleted(int deleted) {
        this.deleted = deleted;
    }

    public int getDeleted() {
        return deleted;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setPhoto_number(String photo_number) {
        this.photo_number = photo_number;
    }

    public String getPhoto_number() {
        return photo_number;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public int getRank() {
        return rank;
    }

    public void setAdmin_id(String admin_id) {
        this.admin_id = admin_id;
    }

    public String getAdmin_id() {
        return admin_id;
    }

    public void setFamily_id(String family_id) {
        this.family_id = family_id;
    }

    public String getFamily_id() {
        return family_id;
    }

    public String getFamily_name() {
		return family_name;
	}

	public void setFamily_name(String family_name) {
		this.family_name = family_name;
	}

	public void setParent_id(String parent_id) {
        this.parent_id = parent_id;
    }

    public String getParent_id() {
        return parent_id;
    }

    public void setDeleted_at(String deleted_at) {
        this.deleted_at = deleted_at;
    }

    public String getDeleted_at() {
        return deleted_at;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getSource() {
        return source;
    }

	public String getFamily_avatar() {
		return family_avatar;
	}

	public void setFamily_avatar(String family_avatar) {
		this.family_avatar = family_avatar;
	}

}
