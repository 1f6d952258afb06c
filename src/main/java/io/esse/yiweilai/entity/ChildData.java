/*
 * Holds one child's measurements and habits as plain mutable fields with a getter and setter each.
 * Values are stored as given, with no range or unit checks. Because these are primitives, an unset
 * field reads as zero or false, which looks the same as a real zero or false.
 */
package io.esse.yiweilai.entity;

public class ChildData {
    
    private String child_id;
    /**
     * Kept as a double next to the int born_days; nothing computes one from the other, so a caller
     * that changes one must also set the other if both are read.
     */
    private double age;
    private double height;
    private double weight;
    /**
     * Body sizes are ints while height and weight are doubles. A fractional value must be
     * converted by the caller before it reaches the setter, and a plain cast truncates it, e.g.
     * 45.8 becomes 45.
     */
    private int head_size;
    private int breast_size;
    private int hip_size;
    private int avg_sleep_time;
    private boolean sleep_regular;
    private boolean sleep_alone;
    private boolean sexual_precocity;
    private int hospital_time;
    private boolean breast_milk;
    private int born_days;
    /**
     * food_month and born_days are plain ints with no lower bound, so a negative value is stored
     * unchanged.
     */
    private int food_month;

    public void setChild_id(String child_id) {
        this.child_id = child_id;
    }

    public String getChild_id() {
        return child_id;
    }

    public void setHeight(double height) {
        this.height = height;
    }

    public double getHeight() {
        return height;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    public double getWeight() {
        return weight;
    }

    public void setHead_size(int head_size) {
        this.head_size = head_size;
    }

    public int getHead_size() {
        return head_size;
    }

    public void setBreast_size(int breast_size) {
        this.breast_size = breast_size;
    }

    public int getBreast_size() {
        return breast_size;
    }

    public void setHip_size(int hip_size) {
        this.hip_size = hip_size;
    }

    public int getHip_size() {
        return hip_size;
    }

    public void setAvg_sleep_time(int avg_sleep_time) {
        this.avg_sleep_time = avg_sleep_time;
    }

    public int getAvg_sleep_time() {
        return avg_sleep_time;
    }

    public void setSleep_regular(boolean sleep_regular) {
        this.sleep_regular = sleep_regular;
    }

    public boolean getSleep_regular() {
        return sleep_regular;
    }

    public void setSleep_alone(boolean sleep_alone) {
        this.sleep_alone = sleep_alone;
    }

    public boolean getSleep_alone() {
        return sleep_alone;
    }

    public void setSexual_precocity(boolean sexual_precocity) {
        this.sexual_precocity = sexual_precocity;
    }

    public boolean getSexual_precocity() {
        return sexual_precocity;
    }

    public void setHospital_time(int hospital_time) {
        this.hospital_time = hospital_time;
    }

    public int getHospital_time() {
        return hospital_time;
    }

    public void setBreast_milk(boolean breast_milk) {
        this.breast_milk = breast_milk;
    }

    public boolean getBreast_milk() {
        return breast_milk;
    }

    public void setFood_month(int food_month) {
        this.food_month = food_month;
    }

    public int getFood_month() {
        return food_month;
    }

    public void setAge(double age) {
        this.age = age;
    }

    public double getAge() {
        return age;
    }

    public void setBorn_days(int born_days) {
        this.born_days = born_days;
    }

    public int getBorn_days() {
        return born_days;
    }

}
