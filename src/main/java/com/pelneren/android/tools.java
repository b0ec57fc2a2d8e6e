/*
 * Schedules and cancels four daily meal reminders with AlarmManager. Each one is a repeating
 * RTC_WAKEUP broadcast with action com.pelneren.android.alarm, and its id (1 breakfast, 2 lunch, 3
 * lunch2nd, 4 dinner) is both the PendingIntent request code and the "alarmid" extra. That shared
 * id lets CancelAlarm rebuild the matching PendingIntent. ReCreateAlarms reads each hour, minute
 * and on/off flag from the default shared preferences.
 */
package com.pelneren.android;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Calendar;

public class tools {
	Context mainContext;
	SharedPreferences prefs;
	 public  tools(Context c){
		   mainContext=c;
		   prefs = PreferenceManager.getDefaultSharedPreferences(mainContext);
	   }
	 public  void SetAlarm(Context context,int AlarmId,long starttime,long repeattime){
		 Intent incomm = new Intent("com.pelneren.android.alarm");
	     incomm.putExtra("alarmid", AlarmId);
  
         // FLAG_UPDATE_CURRENT reuses a PendingIntent with the same request code and refreshes its
         // extras, so setting an id again replaces that alarm rather than adding a second one.
         PendingIntent contentIntent = PendingIntent.getBroadcast(context, AlarmId, incomm, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);    		
         Calendar c = Calendar.getInstance();
         c.setTimeInMillis(starttime);
      
         Calendar cal_now = Calendar.getInstance();
          
         // a time already passed today starts tomorrow
         if(c.before(cal_now)){
        	 // Example: at 09:00, a 07:00 breakfast time gets its first trigger at 07:00 tomorrow.
        	 c.add(Calendar.DATE, 1);
         }
         AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
         
         // Later triggers repeat every repeattime milliseconds from that first time;
         // ReCreateAlarms passes one day.
         am.setRepeating(AlarmManager.RTC_WAKEUP,c.getTimeInMillis() , repeattime, contentIntent);
	 }
	 /**
	  * Defaults are 07:00, 12:00, 16:00 and 20:20, and every on/off flag defaults to false, so an
	  * alarm never turned on is cancelled. One Calendar is reused, with each block overwriting
	  * hour, minute and second.
	  */
	 public  void ReCreateAlarms(Context context){
		tools alarmTools=new tools(context);
		Calendar cal = Calendar.getInstance();	 				
		//first alarm
		cal.set(Calendar.HOUR_OF_DAY, 	prefs.getInt("breakfast_h",7));	
    	cal.set(Calendar.MINUTE, prefs.getInt("breakfast_m",0));	
    	cal.set(Calendar.SECOND, 0);
    	if(prefs.getBoolean("breakfast_alarmset",false)  ){
    		alarmTools.SetAlarm(context, 1, cal.getTimeInMillis(),AlarmManager.INTERVAL_DAY);
    	}else{
    		alarmTools.CancelAlarm(context, 1);	
    	}

        
        //second alarm
		cal.set(Calendar.HOUR_OF_DAY, 	prefs.getInt("lunch_h",12));	
    	cal.set(Calendar.MINUTE, prefs.getInt("lunch_m",0));	
    	cal.set(Calendar.SECOND, 0);
    	if(prefs.getBoolean("lunch_alarmset",false)  ){
    		alarmTools.SetAlarm(context, 2, cal.getTimeInMillis(),AlarmManager.INTERVAL_DAY);
    	}else{
    		alarmTools.CancelAlarm(context, 2);	
    	}
        
        //Third alarm
		cal.set(Calendar.HOUR_OF_DAY, 	prefs.getInt("lunch2nd_h",16));	
    	cal.set(Calendar.MINUTE, prefs.getInt("lunch2nd_m",0));	
    	cal.set(Calendar.SECOND, 0);
    	if(prefs.getBoolean("lunch2nd_alarmset",false)  ){
    		alarmTools.SetAlarm(context, 3, cal.getTimeInMillis(),AlarmManager.INTERVAL_DAY);
    	}else{
    		alarmTools.CancelAlarm(context, 3);	
    	}
           
        

        //Fourth alarm
		cal.set(Calendar.HOUR_OF_DAY, 	prefs.getInt("dinner_h",20));	
    	cal.set(Calendar.MINUTE, prefs.getInt("dinner_m",20));	
    	cal.set(Calendar.SECOND, 0);
    	if(prefs.getBoolean("dinner_alarmset",false)  ){
    		alarmTools.SetAlarm(context, 4, cal.getTimeInMillis(),AlarmManager.INTERVAL_DAY);
    	}else{
    		alarmTools.CancelAlarm(context, 4);	
    	}
         
	 }

	 public  void CancelAlarm(Context context, int alarmid){
         //cancel the existing alarm
		 Intent incomm = new Intent("com.pelneren.android.alarm");
         // Only the action and request code must match for cancel to find the alarm; extras are
         // not part of Intent matching, so none are added.
         PendingIntent sender = PendingIntent.getBroadcast(context, alarmid, incomm, PendingIntent.FLAG_IMMUTABLE);
         AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
         alarmManager.cancel(sender);		 
	 }
   
	 /**
	  * Turns a count of seconds into "HH:MM", dropping the seconds. Example: 3725 gives hr 1, rem
	  * 125, mn 2, so "01:02".
	  */
	 public String getTimeString(long l){
		int hr = (int) l / 3600;
		int rem = (int) (l - hr * 3600);
		int mn = rem / 60;
		rem = rem - mn * 60;
		int sec = rem;
		return String.format("%02d:%02d", hr, mn); 
    }
}
