/*
 * A LinearLayout that inflates R.layout.image_view into itself. It switches between showing a
 * bitmap and showing a progress indicator, and remembers the last bitmap it was given.
 */
package com.pelneren.android.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelneren.android.R;

public class ImageLoadView extends LinearLayout {
	private Bitmap mBitmap;
    /**
     * This is the two-argument constructor used when the view is inflated from XML.
     */
    public ImageLoadView(Context context, AttributeSet attrs) {

        super(context, attrs);
        setupView(context, attrs);
    }

    public void setupView(Context context, AttributeSet attrs) {

        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaching to this view makes img_content and prg_progress its children, so findViewById
        // in setImage can find them.
        layoutInflater.inflate(R.layout.image_view, this, true);
    }
    
    // shows the bitmap, or the progress indicator while no bitmap is available
    public void setImage(Bitmap bitmap) {
    	if(bitmap != null) {
	    	mBitmap = bitmap;
	    	ImageView image = (ImageView)findViewById(R.id.img_content);
	    	image.setImageBitmap(bitmap);
	    	findViewById(R.id.img_content).setVisibility(View.VISIBLE);
	    	findViewById(R.id.prg_progress).setVisibility(View.GONE);
    	} else {
    		// Clearing the bitmap keeps getBitmap in step with what is shown.
    		mBitmap = null;
	    	findViewById(R.id.img_content).setVisibility(View.GONE);
	    	findViewById(R.id.prg_progress).setVisibility(View.VISIBLE);
    	}
    }
    /**
     * Returns the last non-null bitmap passed to setImage, or null while the progress indicator is
     * showing.
     */
    public Bitmap getBitmap() {
    	return mBitmap;
    }
}
