/*
 * Holds one user's profile as plain fields with getters and setters; it does no checking, so any
 * value set is kept as given.
 */
package com.zalrinix.bean;

/**
 * A user's profile: name is the account, nickname the shown name, sex 0 male and 1 female,
 * birthday yyyy-MM-dd, foot the step length.
 */
public class Userbean {
	private String name;
	private String nickname;
	/**
	 * 0 male, 1 female, as the class comment states; other values are not rejected.
	 */
	private int sex;
	private String birthday;
	private int height;
	private int weight;
	/**
	 * Step length, the value the database keeps in its footLength column.
	 */
	private int foot;
	private String type;
	private String deviceId;
	/**
	 * Settable only; no getter returns it and toString leaves it out.
	 */
	private byte[] headimage;
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getNickname() {
		return nickname;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public int getSex() {
		return sex;
	}
	public void setSex(int sex) {
		this.sex = sex;
	}
	public String getBirthday() {
		return birthday;
	}
	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}
	public int getHeight() {
		return height;
	}
	public void setHeight(int height) {
		this.height = height;
	}
	public int getWeight() {
		return weight;
	}
	public void setWeight(int weight) {
		this.weight = weight;
	}
	public int getFoot() {
		return foot;
	}
	public void setFoot(int foot) {
		this.foot = foot;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getDeviceId() {
		return deviceId;
	}
	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}
	public void setHeadimage(byte[] headimage) {
		this.headimage = headimage;
	}

	@Override
	public String toString() {
		// Lists every field but headimage, so printing a profile never dumps the image bytes.
		return "Userbean [name=" + name + ", nickname=" + nickname + ", sex=" + sex + ", birthday="
				+ birthday + ", height=" + height + ", weight=" + weight + ", foot=" + foot
				+ ", type=" + type + ", deviceId=" + deviceId + "]";
	}
}
