package com.pelneren.android.types;

import java.util.ArrayList;

/**
 * The meals of one day, as one group of the meal list.
 */
public class DayCollectionItem {
	private int dayId;
	private String dayName;
	private ArrayList<MealItem> meals = new ArrayList<MealItem>();

	public void setDayId(int dayId) {
		this.dayId = dayId;
	}

	public String getDayName() {
		return dayName;
	}

	public void setDayName(String dayName) {
		this.dayName = dayName;
	}

	public ArrayList<MealItem> getMeals() {
		return meals;
	}
}
