/*
 * Shows one logged meal and lets the user swipe through the other meals of the same day, share the
 * shown meal, delete it, or leave. onCreate loads the day's meals from SQLDataManager and finds
 * the index whose id matches the "id" extra. showMealInfo then renders meals[selectedIndex] and
 * copies its id into mId, which the share and delete paths read. MyGestureDetector moves
 * selectedIndex within the list's bounds and sets the direction flags that pick the slide
 * animation. Deletion is a chain of handler messages: 0 shows a progress dialog, 1 starts the
 * worker thread, and 2 or 3 dismiss the dialog and finish.
 */
package com.pelneren.android;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelneren.android.components.ImageLoadView;
import com.pelneren.android.data.ImageLoader;
import com.pelneren.android.data.SQLDataManager;
import com.pelneren.android.types.MealItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class DetailView extends ShareView implements View.OnClickListener, View.OnTouchListener {

	/**
	 * Static, so every instance shares it; onCreate and each shown meal overwrite it, so share and
	 * delete both act on the meal shown.
	 */
	private static long mId;
	/**
	 * Set once in onCreate. It receives every meal image and every horizontal fling.
	 */
	private ImageLoadView mImgView;
	private ImageLoader mImageLoader;
	private ProgressDialog mProgress;
	private ArrayList<MealItem> meals;
	private int selectedIndex;
	/**
	 * Only one of the two flags is true after a fling. Both are false until the first fling, so
	 * the first meal shown has no slide animation.
	 */
	private boolean swipedLeft = false;
	private boolean swipedRight = false;
	private int dayId;
	
	private GestureDetector gestureDetector;
	View.OnTouchListener gestureListener;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Turns off HTTP persistent connections for every later HttpURLConnection in the process,
		// not only on this screen.
		System.setProperty("http.keepAlive", "false");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detail);
		
		gestureDetector = new GestureDetector(new MyGestureDetector());
        // Routes touches on the meal image into the gesture detector, so flings on the image reach
        // MyGestureDetector.onFling.
        gestureListener = new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        };

		findViewById(R.id.btn_home).setOnClickListener(this);
		findViewById(R.id.btn_share).setOnClickListener(this);
		findViewById(R.id.btn_delete).setOnClickListener(this);
		findViewById(R.id.btn_list).setOnClickListener(this);
		// A missing extra gives 0. If no meal in the list has that id, selectedIndex keeps its
		// default of 0 and the day's first meal is shown.
		mId = getIntent().getLongExtra("id", 0);
		dayId = getIntent().getIntExtra("day_id", 0);
		boolean[] selections = new boolean [4];
		// An all-false selection array is passed. Only the first day group is used, and its meals
		// become the list that swipes move through.
		meals = SQLDataManager.getInstance().getMeals(dayId, selections).get(0).getMeals();
		int i = 0;
		for(MealItem mi: meals)
		{
			long id = mi.getId();
			if(id == mId)
				selectedIndex = i;
			++i;
		}
		mImageLoader  = ImageLoader.getInstance(this);
		mImgView = (ImageLoadView)findViewById(R.id.img_logMeal);
		mImgView.setOnClickListener(this);
		mImgView.setOnTouchListener(gestureListener);
		mIntentData = CALLBACKURL_DET;
		showMealInfo();
		setBanner();
	}
	
	private void setBanner(){
		final ImageView img =  (ImageView)findViewById(R.id.image_view_banner);
		img.setBackgroundResource(R.drawable.anim_banner);
		// Posting defers start() until the view is attached; a frame animation started directly in
		// onCreate may not run.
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
		
	public void showMealInfo()
	{
		// Relies on selectedIndex being in range, which onCreate and the fling bounds checks keep.
		// The call fails if the day's list is empty.
		MealItem meal = meals.get(selectedIndex);
		mId = meal.getId();
		mImageLoader.DisplayImage("img_"+meal.getId(), mImgView);
		
		if(swipedRight)
		{
			Animation anim = AnimationUtils.loadAnimation(this, R.anim.translate_from_right_to_left);
			anim.reset();
			mImgView.clearAnimation();
			mImgView.startAnimation(anim);
		}
		else if(swipedLeft)
		{
			Animation anim = AnimationUtils.loadAnimation(this, R.anim.translate_from_left_to_right);
			anim.reset();
			mImgView.clearAnimation();
			mImgView.startAnimation(anim);
		}
		
		// The meal id is read as epoch milliseconds, so the caption shows the meal's own day as
		// weekday, full month name, two-digit day and four-digit year.
		SimpleDateFormat sdf = new SimpleDateFormat("EEEE, MMMM dd, yyyy");
		((TextView)findViewById(R.id.txt_category)).setText(meal.getDesc()+" for "+meal.getCategory()+" on "+sdf.format(new Date(meal.getId())));
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
			case R.id.btn_home:
				Intent intent = new Intent(this, CamView.class);
				// If CamView is already in the task, the activities above it are closed and it
				// comes to the front instead of being stacked again.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);	
				finish();
			break;
			
			case R.id.btn_list:
				finish();
			break;
						
			case R.id.btn_delete:
				startDelete();	
			break;
			
			case R.id.btn_share:
			{
				SimpleDateFormat sdf = new SimpleDateFormat("EEEE, MMMM dd, yyyy");
				// Re-reads the meal from the database by the current mId instead of taking it from
				// the list.
				MealItem meal = SQLDataManager.getInstance().getMealById(mId);
				// Both strings share the same description, category and date. The first adds a
				// mention prefix and hashtags around it.
				String descForTwitter = ".@tferriss @exampleapp " + meal.getDesc()+" for "+meal.getCategory()+" on "+sdf.format(new Date(meal.getId())) + " #slowcarb #4hb";
				String descForFacebook = meal.getDesc()+" for "+meal.getCategory()+" on "+sdf.format(new Date(meal.getId()));
	
				storeDescription(descForFacebook, descForTwitter);
				// Takes the bitmap now on screen, so the shared picture matches the meal whose
				// text was stored above.
				mShareImage = mImgView.getBitmap();
				showShareDialog();
				break;
			}
		}
	}
	
	private void startDelete()
	{
		new AlertDialog.Builder(this)
		.setTitle("Confirm")
		.setCancelable(true)
		.setMessage("Do you want to delete this meal?")
		.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// Only starts the message chain. The progress dialog and the worker thread follow
				// from the handler.
				mHandler.sendEmptyMessage(0);
			}
		})
		.setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				
			}
		}).show();
	}
	
	/**
	 * Runs on a worker thread; the file goes first, then the database row. Message 2 is posted
	 * when this succeeds and message 3 when it fails, so the progress dialog is always dismissed.
	 */
	public void doDelete()
	{
		new Thread()
		{
			public void run()
			{		
				try {
					ImageLoader.getInstance(DetailView.this).deleteFile(mId);
					SQLDataManager.getInstance().deleteMeal(mId);
					mHandler.sendEmptyMessageDelayed(2, 200);
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessageDelayed(3, 200);
				}
			}
		}.start();
	}
	
	/**
	 * Only RESULT_OK is acted on. For request 55 it is passed up to the caller, and this screen
	 * closes too.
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
			}
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}
	
	/**
	 * Created with the activity on the UI thread, so every case runs there and may touch dialogs.
	 * Message 0 must come first, because cases 2 and 3 dismiss the mProgress it creates.
	 */
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch(msg.what)
			{								
				case 0:
					mProgress = new ProgressDialog(DetailView.this);
					mProgress.setTitle("Deleting meal. Please wait...");
					mProgress.show();	
					// The 300 ms delay lets the progress dialog appear before the worker thread
					// starts.
					mHandler.sendEmptyMessageDelayed(1, 300);
					break;
					
				case 1:
					doDelete();
				break;
				
				case 2:
					mProgress.dismiss();
					Toast.makeText(DetailView.this, "The meal was deleted", Toast.LENGTH_SHORT).show();
					finish();
				break;
				
				case 3:
					mProgress.dismiss();
					Toast.makeText(DetailView.this, "Ooops... error during save process", Toast.LENGTH_SHORT).show();
					finish();
				break;
			}
		}
	};

	@Override
	public boolean onTouch(View v, MotionEvent event) {		
			return gestureDetector.onTouchEvent(event);
	}

    private class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
        /**
         * Both limits are in pixels: distance for the threshold and pixels per second for the
         * velocity.
         */
        private static final int SWIPE_THRESHOLD = 100;
        private static final int SWIPE_VELOCITY_THRESHOLD = 100;
        
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                float velocityY) {
        	boolean result = false;
            try {
                float diffY = e2.getY() - e1.getY();
                float diffX = e2.getX() - e1.getX();
                // Mostly vertical flings are ignored. For example, diffX = -150, diffY = 40 and
                // velocityX = -800 passes every test and moves to the next meal.
                if (Math.abs(diffX) > Math.abs(diffY)) {
                    if (Math.abs(diffX) > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                        if (diffX < 0) {
                        		// A leftward fling on the last meal, or a rightward fling on the
                        		// first, changes nothing.
                        		if(selectedIndex+1 < meals.size())
                        		{
                        			swipedLeft = true;
                        			swipedRight = false;
                        			++selectedIndex;
                        			showMealInfo();
                        		}
                        }
                        else
                        {
                        	if(selectedIndex-1 >=0)
                    		{
                    			swipedRight = true;
                    			swipedLeft = false;
                    			--selectedIndex;
                    			
                    			showMealInfo();
                    		}
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }
    }    
}
