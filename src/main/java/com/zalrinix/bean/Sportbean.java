package com.zalrinix.bean;

/**
 * One five-minute slot of steps: start and end as yyyyMMddHHmm, with steps, calories and length.
 */
public class Sportbean {
	private String startTime;
	private String endTime;
	private int step;
	private int calorie;
	private int length;
	public String getStartTime() {
		return startTime;
	}
	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}
	public String getEndTime() {
		return endTime;
	}
	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}
	public int getStep() {
		return step;
	}
	public void setStep(int step) {
		this.step = step;
	}
	public int getCalorie() {
		return calorie;
	}
	public void setCalorie(int calorie) {
		this.calorie = calorie;
	}
	public void setLength(int length) {
		this.length = length;
	}
}
