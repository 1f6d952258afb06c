/*
 * Keeps the signed-in family's account data in one shared object. INSTANCE is created when the
 * class initializes, the private constructor blocks other instances, and getInstance always
 * returns that same object. Callers read and write fields through its accessors, so a value set in
 * one place is seen by every later getInstance caller.
 */
package io.esse.yiweilai.entity;

/**
 * Process-wide singleton shared by all threads; fields accumulate over updates and are never reset.
 */
public class Family {
    
    /**
     * Eager creation means the first use of the class builds the instance; the JVM runs class
     * initialization once, so no second Family appears.
     */
    private static final Family INSTANCE = new Family();

    /**
     * Family does not implement Serializable, so, unlike the other entity classes, it cannot be
     * written with ObjectOutputStream or put in a Bundle as a Serializable.
     */
    private String id;
    private String sid;
    /**
     * login starts false, and setLogin changes only this flag; it clears none of the other fields.
     */
    private boolean login;
    /**
     * Point balances are ints defaulting to 0, so a balance not yet loaded reads the same as an
     * empty one.
     */
    private int wanbi_points;
    private String avatar;
    private String nickname;
    private String phone;
    private int amy_points;
    /**
     * Holds the caller's Addrcode reference, which stays null until set; later edits to that
     * object show through here.
     */
    private Addrcode addrcode;
    private String qq;
    private String wechat;
    private String email;
    private String address;
    private String description;
    private String status;
    private String last_login_time;
    private String degree;
    private String created_at;
    private String updated_at;
    private String source;
    private String last_activity_time;
    private String deleted_at;
    private int deleted;

    /**
     * Private, so getInstance is the only way to reach a Family.
     */
    private Family() {
    }

    public static Family getInstance() {
        return INSTANCE;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getSid() {
        return sid;
    }

    public void setLogin(boolean login) {
        this.login = login;
    }

    public boolean isLogin() {
        return login;
    }

    public void setWanbi_points(int wanbi_points) {
        this.wanbi_points = wanbi_points;
    }

    public int getWanbi_points() {
        return wanbi_points;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getNickname() {
        return nickname;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPhone() {
        return phone;
    }

    public void setAmy_points(int amy_points) {
        this.amy_points = amy_points;
    }

    public int getAmy_points() {
        return amy_points;
    }

    public void setAddrcode(Addrcode addrcode) {
        this.addrcode = addrcode;
    }

    public Addrcode getAddrcode() {
        return addrcode;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    public String getQq() {
        return qq;
    }

    public void setWechat(String wechat) {
        this.wechat = wechat;
    }

    public String getWechat() {
        return wechat;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAddress() {
        return address;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setLast_login_time(String last_login_time) {
        this.last_login_time = last_login_time;
    }

    public void setDegree(String degree) {
        this.degree = degree;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setLast_activity_time(String last_activity_time) {
        this.last_activity_time = last_activity_time;
    }

    public void setDeleted_at(String deleted_at) {
        this.deleted_at = deleted_at;
    }

    public void setDeleted(int deleted) {
        this.deleted = deleted;
    }

}
