/*
 * Four plain fields with accessors; show starts false, so a new result stays collapsed until
 * setShow(true), and score starts at 0.
 */
package io.esse.yiweilai.entity;

/**
 * Score of one assessment dimension; show is the expanded flag.
 */
public class AnswerResult {
    
    private String name;
    /**
     * rank is free text, not derived from score; setting one never changes the other.
     */
    private String rank;
    private boolean show;
    private int score;

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setRank(String rank) {
        this.rank = rank;
    }

    public String getRank() {
        return rank;
    }

    public void setShow(boolean show) {
        this.show = show;
    }

    public boolean isShow() {
        return show;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public int getScore() {
        return score;
    }

}
