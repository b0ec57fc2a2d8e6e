/*
 * Adapts a list of days for an expandable list. Each day is a group row showing its name, and each
 * day's meals fill child rows of four thumbnails each. getChildrenCount and getChildView use the
 * same four-per-row split, so the number of rows and the meal indexes stay in step. setView fills
 * one thumbnail slot: it loads the image through the shared ImageLoader and opens DetailView for
 * that meal when the slot is tapped. Group rows and child rows are inflated only when the list
 * supplies no recycled view.
 */
package com.pelneren.android.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelneren.android.DetailView;
import com.pelneren.android.R;
import com.pelneren.android.components.ImageLoadView;
import com.pelneren.android.data.ImageLoader;
import com.pelneren.android.types.DayCollectionItem;
import com.pelneren.android.types.MealItem;

import java.util.ArrayList;

public class WarningListAdapter extends BaseExpandableListAdapter {
	private Activity mAct;
	private LayoutInflater mInflater; 
	private ArrayList<DayCollectionItem> mList;
	private ImageLoader mImageLoader;
	/**
	 * Keeps the caller's list reference rather than a copy, and takes the ImageLoader instance for
	 * this activity. The activity is kept so that thumbnail clicks can start DetailView for a
	 * result.
	 */
	public WarningListAdapter(Activity act, ArrayList<DayCollectionItem> list) { 
		mInflater = LayoutInflater.from(act); 
		mList = list;
		mImageLoader = ImageLoader.getInstance(act);
		mAct = act;
	}
	
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return new Object();
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, final int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		ViewChildHolder holder = null; 
		if (convertView == null) { 
			convertView = mInflater.inflate(R.layout.item_meal_data, null);
			holder = new ViewChildHolder(); 
			convertView.setTag(holder); 
		} else { 
			holder = (ViewChildHolder) convertView.getTag(); 
		}
		ImageLoadView imgThumb1 = (ImageLoadView)convertView.findViewById(R.id.img_propertyThumb1);
		ImageLoadView imgThumb2 = (ImageLoadView)convertView.findViewById(R.id.img_propertyThumb2);
		ImageLoadView imgThumb3 = (ImageLoadView)convertView.findViewById(R.id.img_propertyThumb3);
		ImageLoadView imgThumb4 = (ImageLoadView)convertView.findViewById(R.id.img_propertyThumb4);
		
		// each child row shows up to four meal thumbnails
		int startIndex = childPosition * 4;
		
		// Passing the day's meal count lets setView hide any slot past the end of the list.
		int count = mList.get(groupPosition).getMeals().size();
		
		// Child 1 of a day with 6 meals has startIndex 4, so slots 4 and 5 show meals and slots 6
		// and 7 are hidden.
		setView(imgThumb1, startIndex, count, mList.get(groupPosition).getMeals());
		setView(imgThumb2, startIndex + 1, count, mList.get(groupPosition).getMeals());
		setView(imgThumb3, startIndex + 2, count, mList.get(groupPosition).getMeals());
		setView(imgThumb4, startIndex + 3, count, mList.get(groupPosition).getMeals());
		
		return convertView; 
	}

	/**
	 * Shows the meal at index in this slot, or hides the slot when index is not below count.
	 */
	private void setView(ImageLoadView imageView, int index, int count, ArrayList<MealItem> meals) {
		if(index < count) {
			imageView.setVisibility(View.VISIBLE);
		
			final long id = meals.get(index).getId();
			final int dayId = meals.get(index).getDay();
			
			// The image is looked up by the key "img_<meal id>_thumb".
			mImageLoader.DisplayImage("img_" + id + "_thumb", imageView);
			
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Passes the meal's long id and int day to DetailView, with request code 55,
					// so the activity's onActivityResult can tell this result apart.
					mAct.startActivityForResult(new Intent(mAct, DetailView.class).putExtra("id", id).putExtra("day_id", dayId), 55);
				}
			});
		} else {
			// INVISIBLE rather than GONE keeps the empty slot's space, so a partly filled last row
			// lines up with full rows.
			imageView.setVisibility(View.INVISIBLE);
		}
	}
	
	@Override
	public int getChildrenCount(int groupPosition) {
		int result = 0;
		
		// This is a ceiling of meals divided by 4: 6 meals go 6, 2, -2, which gives 2 rows. Zero
		// meals give zero rows.
		int mealsLeft = mList.get(groupPosition).getMeals().size();
		
		while(mealsLeft > 0) {
			mealsLeft -= 4;
			result++;
		}
		
		return result;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return  mList.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return mList.size(); 
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// The holder caches the day-name TextView, so a recycled group view skips the findViewById
		// lookup.
		ViewGroupHolder holder = null; 
		if (convertView == null) { 
			convertView = mInflater.inflate(R.layout.item_meal_day, null);
			holder = new ViewGroupHolder(); 
			holder.dayName = (TextView) convertView.findViewById(R.id.txt_day);
			convertView.setTag(holder); 
		} else { 
			holder = (ViewGroupHolder) convertView.getTag(); 
		}
		
		holder.dayName.setText(mList.get(groupPosition).getDayName());
		
		return convertView; 
	}

	@Override
	public boolean hasStableIds() {
		// Ids are plain positions, so they do not follow an item when the list changes.
		return false;
	}
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	class ViewChildHolder { 
		ImageView imgIcon; 
		TextView textWarning; 
	}
	
	class ViewGroupHolder {
		TextView dayName;
	} 
}
