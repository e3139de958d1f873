/*
 * Plain data holder for one sleep record with two unrelated groups of fields: a time span (start
 * and end as strings, plus an int type) and an id with the three ints sleepx, sleepy and sleepz.
 * Nothing checks or links the values.
 */
package com.zalrinix.bean;

public class SleepBean {
	//睡眠数据时间段
	private String endTime;
	private String startTime;
	private int type;
	public String getEndTime() {
		return endTime;
	}
	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}
	public String getStartTime() {
		return startTime;
	}
	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}

	private int id;
	private int sleepx;
	private int sleepy;
	private int sleepz; 
	public SleepBean(){};
	/**
	 * Sets only the id and the three sleep values; startTime and endTime stay null and type stays
	 * 0.
	 */
	public SleepBean(int id,int sleepx,int sleepy,int sleepz){
		this.id=id;
		this.sleepx=sleepx;
		this.sleepy=sleepy;
		this.sleepz=sleepz;
	};
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getSleepx() {
		return sleepx;
	}
	public void setSleepx(int sleepx) {
		this.sleepx = sleepx;
	}
	public int getSleepy() {
		return sleepy;
	}
	public void setSleepy(int sleepy) {
		this.sleepy = sleepy;
	}
	public int getSleepz() {
		return sleepz;
	}
	public void setSleepz(int sleepz) {
		this.sleepz = sleepz;
	}
	
}
