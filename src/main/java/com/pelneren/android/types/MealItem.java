package com.pelneren.android.types;

/**
 * One stored meal; its id is the time it was logged, in epoch milliseconds.
 */
public class MealItem {
	private long id;
	private String desc;
	private String category;
	private int day;
	private String dayName;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public int getDay() {
		return day;
	}

	public void setDay(int day) {
		this.day = day;
	}

	public void setDayName(String dayName) {
		this.dayName = dayName;
	}
}
