/*
 * Pairs a child's name with a signed time, both stored as unchecked strings behind plain getters
 * and setters.
 */
package io.esse.yiweilai.entity;

public class SignUpChild {

	private String childName;
	
	private String signed_time;

	public String getChildName() {
		return childName;
	}

	public void setChildName(String childName) {
		this.childName = childName;
	}

	public String getSigned_time() {
		return signed_time;
	}

	public void setSigned_time(String signed_time) {
		this.signed_time = signed_time;
	}

}
