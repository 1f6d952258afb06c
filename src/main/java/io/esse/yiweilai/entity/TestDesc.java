/*
 * Holds the texts for one assessment dimension: its name and description and one text each for the
 * low, medium and high levels, all stored and returned unchanged, plus the show flag.
 */
package io.esse.yiweilai.entity;

/**
 * Description of one assessment dimension; show is the expanded flag.
 */
public class TestDesc {
    
    private String name;
    private String description;
    private String low;
    private String medium;
    private String high;
    /**
     * Defaults to false, so a new dimension starts collapsed until setShow(true) is called.
     */
    private boolean show;

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public void setLow(String low) {
        this.low = low;
    }

    public String getLow() {
        return low;
    }

    public void setMedium(String medium) {
        this.medium = medium;
    }

    public String getMedium() {
        return medium;
    }

    public void setHigh(String high) {
        this.high = high;
    }

    public String getHigh() {
        return high;
    }

    public void setShow(boolean show) {
        this.show = show;
    }

    public boolean isShow() {
        return show;
    }

}
