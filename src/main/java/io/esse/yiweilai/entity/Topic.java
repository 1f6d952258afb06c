/*
 * Holds one questionnaire question: its qid, its text in name, and the user's reply, set and read
 * through plain accessors.
 */
package io.esse.yiweilai.entity;

/**
 * Questionnaire question. reply is -1 until answered, then 0 (no) or 1 (yes). Compared by identity.
 */
public class Topic {
    
    /**
     * setReply takes any int without checking, so only the callers keep reply within -1, 0 and 1.
     */
    private int reply = -1;
    private String qid;
    private String name;

    public void setReply(int reply) {
        this.reply = reply;
    }

    public int getReply() {
        return reply;
    }

    public void setQid(String qid) {
        this.qid = qid;
    }

    public String getQid() {
        return qid;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

}
