/*
 * Lists logged meals grouped by day in an expandable list, filtered by four category flags and
 * optionally narrowed to a chosen day. initView rebuilds the adapter from SQLDataManager on every
 * resume, after the filter dialog's OK, when DateNumericActivity returns a time (request 56) and
 * when the date picker sets a date. bSelections holds the four category choices, all on at start,
 * and startDate holds the chosen day; while it is null, day 0 is requested. The screen also runs
 * the settings menu (reminders, feedback email, about box), a tip balloon, analytics sessions tied
 * to onStart and onStop, and the animated banner.
 */
package com.pelneren.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.format.DateUtils;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belterix.android.activity.BalloonManager;
import com.belterix.android.activity.DialogMaker;
import com.belterix.android.util.AnalyticsUtil;
import com.pelneren.android.adapter.WarningListAdapter;
import com.pelneren.android.data.SQLDataManager;
import com.pelneren.android.types.DayCollectionItem;

import java.util.ArrayList;
import java.util.Calendar;

public class ListView extends Activity implements View.OnClickListener {

	/**
	 * Index order matches the filter labels from ContextHolder.getFilters(), because both are
	 * handed to the same multi-choice dialog.
	 */
	private boolean[] bSelections = new boolean [4];
	private DateSetListener mDateSetListener = null;
	/**
	 * Stays null until a date comes back from DateNumericActivity. onCreateDialog and
	 * DateSetListener both read it and need it to be set.
	 */
	public Calendar startDate;
	private ArrayList<DayCollectionItem> mMeals;
	
	protected BalloonManager mBalloonManager;

	/**
	 * Has no messages of its own. It only schedules the delayed tip runnable on the UI thread.
	 */
	public Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list);
		
		findViewById(R.id.btn_setting).setOnClickListener(this);
		findViewById(R.id.btn_filter).setOnClickListener(this);
		findViewById(R.id.btn_home).setOnClickListener(this);
		findViewById(R.id.btn_calendar).setOnClickListener(this);
		
		mDateSetListener = new DateSetListener(this, 0);
		bSelections[0] = true;
		bSelections[1] = true;
		bSelections[2] = true;
		bSelections[3] = true;
		
		mBalloonManager = new BalloonManager(this);
		
		setBanner();
	}
	
	private void setBanner(){
		final ImageView img =  (ImageView)findViewById(R.id.image_view_banner);
		img.setBackgroundResource(R.drawable.anim_banner);
		img.post( new Runnable(){
			public void run(){
				AnimationDrawable frameAnimation = (AnimationDrawable)img.getBackground();
				frameAnimation.start();
			}
		});
		
		img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent webIntent = new Intent(Intent.ACTION_VIEW,  Uri.parse("http://www.apps.example/scd-to-4hb"));
				startActivity(webIntent);
				
			}
		});
		
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		// A new two-second delayed request is queued each time the window regains focus. Whether
		// the balloon appears again is left to BalloonManager.showOnce.
		if (hasFocus) {
			mHandler.postDelayed(new Runnable() {

				public void run() {
					if (mBalloonManager != null) {
						mBalloonManager.showOnce(ListView.this,
								findViewById(R.id.btn_setting),
								"To make tracking easier, set up reminders here");
					}
				}
			}, 2000);
		}
	}
	
    @Override
    protected void onStart() {
        super.onStart();

        // Opens an analytics session for each visible period; onStop closes it.
        AnalyticsUtil.startSession(this);
    }
    


    @Override
    protected void onStop() {
        super.onStop();

        AnalyticsUtil.endSession(this);
    }
    
	
	@Override
	public void onResume() {
		super.onResume();
		// Rebuilding here means changes made on other screens, such as a meal deleted in
		// DetailView, show up on return.
		initView();
	}
	
    protected Dialog onCreateDialog(int id) {
        DatePickerDialog dateDialog = null;
        switch(id) {
            // Reads startDate, so it must be non-null before this dialog id is requested. Any
            // other id returns null.
            case 101: {
                dateDialog = new DatePickerDialog(this,
                                                  mDateSetListener,
                                                  startDate.get(Calendar.YEAR),
                                                  startDate.get(Calendar.MONTH),
                                                  startDate.get(Calendar.DAY_OF_MONTH));
                break;
            }
            default:
                break;
        }
        return dateDialog;
    }
	
	private void initView()
	{		
		if(startDate==null)
			mMeals = SQLDataManager.getInstance().getMeals(0, bSelections);
		else{
			// day index counted from the epoch
			long time = startDate.getTimeInMillis();
			int days = (int)((time + startDate.getTimeZone().getOffset(time))/DateUtils.DAY_IN_MILLIS);
			// 86,400,000 ms per day, e.g. 172,800,000 ms gives 2 in UTC. The zone's offset makes it
			// count local days, as SQLDataManager.saveMeal does.
			mMeals = SQLDataManager.getInstance().getMeals(days, bSelections);
		}
		
		final ExpandableListView list = (ExpandableListView)findViewById(R.id.list_warnings);
		list.setAdapter(new WarningListAdapter(this, mMeals));
        // Returns true for every group click, so the click is consumed and tapping a header never
        // collapses a group.
        list.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                list.expandGroup(groupPosition);
                return true;
            }
        });

		// Each rebuild starts with every day group expanded.
		int size = mMeals.size();
		for(int i=0;i<size;++i)
			list.expandGroup(i);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
			case R.id.btn_home:
				setResult(RESULT_OK);				
				finish();						
			break;
			
			case R.id.btn_setting:
				// The array order fixes the values of which in the listener below: 0 opens
				// reminders, 1 opens feedback and 2 opens about.
				String[] choices =  {"Reminders", "Send Feedback", "About" };
				DialogMaker.showSimpleItemsDialog(ListView.this,  "Settings", choices, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

							switch(which){
							case 0: startActivity(new Intent(ListView.this, Setting.class)); break;
							case 1: showfeedbackdialog(); break;
							case 2: showInfoDialog(); break;
							}
						
					}
				});								
			break;
			
			case R.id.btn_filter:
				showFilters();
			break;
			
			case R.id.btn_calendar:
				startActivityForResult(new Intent(this, DateNumericActivity.class), 56);
			break;
			
		}
	}

	private void showInfoDialog()
	{
		// If the package lookup fails, an empty version string is shown.
		String versionName = "";
		try {
			PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			versionName = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {			
			e.printStackTrace();
		}
		
		final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.dialog_about);
		dialog.setTitle("About");
		TextView text = (TextView)dialog.findViewById(R.id.text_about);
		text.setMovementMethod(LinkMovementMethod.getInstance());
		// The LinkMovementMethod set just above is what makes the anchor in this HTML tappable.
		text.setText(Html.fromHtml("<b>The Slow-Carb Diet\u00ae App</b> is a simple photo diet tracker for those on The Slow-Carb Diet\u00ae and a complement to <a href=\"http://www.apps.example\">The 4-Hour Body\u00ae App</a>.<br/><br/>Version "+versionName+"<br/><br/>\u00a9 Copyright 2012 Example Studio. All rights reserved.<br/><br/>The 4-Hour Body\u00ae and The Slow-Carb Diet\u00ae logos are trademarks of Tim Ferriss, and are used by permission. Example Studio is not affiliated with Tim Ferriss."));
		dialog.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
	private void showfeedbackdialog(){
		String versionName = "";
		try {
			PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			versionName = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {			
			e.printStackTrace();
		}
		final Dialog dialog = new Dialog(this);
	    dialog.setContentView(R.layout.dialog_feedback);		    
	    
	    DisplayMetrics displaymetrics = new DisplayMetrics();
	    getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

	    // The dialog fills the screen width and its height wraps its content.
	    dialog.getWindow().setLayout(displaymetrics.widthPixels,
	                   ViewGroup.LayoutParams.WRAP_CONTENT);
	    
	    dialog.setTitle("Feedback");
	    
	   dialog.findViewById(R.id.button_sendfeedback).setOnClickListener(new View.OnClickListener() {
		   
			@Override
			public void onClick(View v) {
				String feedback = ((EditText)dialog.findViewById(R.id.edit_feedback)).getText().toString();
				// Fewer than three characters, for example "ok", gets a toast and leaves the
				// dialog open.
				if(feedback.length()<3)
				{
					Toast.makeText(ListView.this, "Please enter your feedback", Toast.LENGTH_LONG).show();
				}
				else{
					
					Intent i = new Intent(Intent.ACTION_SEND);
					// The message/rfc822 type limits the chooser to apps that send email.
					i.setType("message/rfc822");
					i.putExtra(Intent.EXTRA_EMAIL  , new String[]{"support@apps.example"});
					  
					i.putExtra(Intent.EXTRA_SUBJECT, "Feedback for The Slow-Carb Diet App");
					i.putExtra(Intent.EXTRA_TEXT   , feedback);
					  
					startActivity(Intent.createChooser(i, "Please select email application"));
					dialog.dismiss();	
				}
				
							
			}
		});
	    dialog.show();
	}
	
	private void showFilters()
	{		
		AlertDialog.Builder build = new AlertDialog.Builder(this);
		build.setTitle("Show only");
		build.setCancelable(true);
		
		// Works on a copy, so Cancel or dismissing the dialog leaves bSelections and the list
		// unchanged. Edits apply only on OK.
		final boolean[] currents = {bSelections[0], bSelections[1], bSelections[2], bSelections[3]};
		DialogInterface.OnMultiChoiceClickListener multiChoiceListener = new DialogInterface.OnMultiChoiceClickListener() {
			public void onClick(DialogInterface dialog, int which, boolean isChecked) {
				currents[which] = isChecked;
			}};
		build.setMultiChoiceItems(ContextHolder.getInstance().getFilters(), currents, multiChoiceListener);  					
		build.setPositiveButton("OK",  new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {    
				AnalyticsUtil.logEvent("MeallineShowOnlyOkButton");
				
				// If all four boxes are cleared, only a toast is shown, and the earlier filters
				// and list stay as they were.
				if(!currents[0] && !currents[1] && !currents[2] && !currents[3])
				{
					Toast.makeText(ListView.this, "No category is selected...", Toast.LENGTH_SHORT).show();				
				}
				else{
					bSelections[0] = currents[0];
					bSelections[1] = currents[1];
					bSelections[2] = currents[2];
					bSelections[3] = currents[3];
					initView();				
				}
			}
		});			
		
   		build.setNegativeButton("Cancel",  new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {       			    	   
			}
		});

   		build.show();
	}
	
	/**
	 * Request 55 passes RESULT_OK up and closes this screen. Request 56 takes the chosen day from
	 * the "time" extra and falls back to now if the extra is missing.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		if (resultCode != RESULT_OK)
		{

		} 
		else
		{
			switch(requestCode)
			{		
				case 55:
					setResult(RESULT_OK);				
					finish();							
				break;
				case 56:					
					startDate = Calendar.getInstance();
					startDate.setTimeInMillis(intent.getLongExtra("time", System.currentTimeMillis()));
					initView();					
				break;
			}
		}
	}

	/**
	 * Holds an explicit ListView reference because the class is static. Only type 0 acts, and it
	 * overwrites year, month and day on startDate, keeping its time of day, before reloading the
	 * list.
	 */
	public static class DateSetListener implements DatePickerDialog.OnDateSetListener {

	    int type_ = 0;
	    ListView context_ = null;

	    DateSetListener(ListView context, int type) {
	        type_ = type;
	        context_ = context;
	    }

	    public void setType(int type) {
	        type_ = type;
	    }

	    public void setContext(ListView context) {
	        context_ = context;
	    }
	    
	    @Override
	    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
	        if (type_ == 0) {
	            context_.startDate.set(Calendar.YEAR, year);
	            context_.startDate.set(Calendar.MONTH, monthOfYear);
	            context_.startDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
	            context_.initView();
	        } 
	    }
	}
}
