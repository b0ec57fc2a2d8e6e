/*
 * Handles two broadcasts: after boot it registers the meal alarms again through
 * tools.ReCreateAlarms, and on the app's own alarm action it opens the notify activity for the
 * alarm id carried in the extras.
 */
package com.pelneren.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.text.SimpleDateFormat;
import java.util.Date;

public class bootbroadcast extends BroadcastReceiver {
	String TAG="com.pelneren.android"; 
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED) ){
			// alarms are lost on reboot, so schedule them again
			tools alarmTools=new tools(context);
			alarmTools.ReCreateAlarms(context);
	    }
		else if(intent.getAction().equals("com.pelneren.android.alarm")){  
			// The id is the request code tools.SetAlarm stored as "alarmid"; it is passed through
			// unchanged to notify.
			int alarmid=intent.getExtras().getInt("alarmid");
			setnotify(context,alarmid);
	    }
		  
	}
    private void setnotify(Context context,int alarmid){
    	Intent i=new Intent(context, notify.class);
    	i.putExtra("alarmid",alarmid);
    	// NEW_TASK is required to start an activity from a receiver's context; CLEAR_TOP with
    	// SINGLE_TOP reuses a running notify instead of stacking another.
    	i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
 				Intent.FLAG_ACTIVITY_NEW_TASK |
 				Intent.FLAG_ACTIVITY_CLEAR_TOP |
 				Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT |
 				Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		 context.startActivity(i);
    }

    
    private String gettime(long t) {
	   	  SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm");
	   	  Date date2 = new Date(t);
	   	  
	   	  return sdf2.format(date2);
	   	 }
}
