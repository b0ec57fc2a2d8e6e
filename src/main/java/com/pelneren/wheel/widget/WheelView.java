package com.pelneren.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.pelneren.wheel.widget.adapter.NumericWheelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel of adapter items with the current one in the middle. Dragging or flinging
 * turns it: moving the items down brings the earlier ones to the middle.
 */
public class WheelView extends View {

	private static final int VISIBLE_ITEMS = 3;
	private static final int FRAME_MILLIS = 16;

	private NumericWheelAdapter mAdapter;
	private int mCurrentItem;
	/** How far the items are moved off their rest place, in pixels; under half an item. */
	private float mOffset;
	private final List<OnWheelChangedListener> mChangingListeners = new ArrayList<OnWheelChangedListener>();
	private final GestureDetector mGestureDetector;
	private final Scroller mScroller;
	private int mLastScrollY;
	private final Paint mCenterPaint = new Paint();
	private View mItemView;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mCenterPaint.setColor(Color.argb(60, 80, 80, 200));
		setBackgroundColor(Color.WHITE);
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// A scrolling parent leaves the drag to the wheel.
				getParent().requestDisallowInterceptTouchEvent(true);
				mScroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				turnBy(-distanceY);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				mLastScrollY = 0;
				mScroller.fling(0, 0, 0, (int) velocityY, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
				postDelayed(mFlingStep, FRAME_MILLIS);
				return true;
			}
		});
	}

	public void setViewAdapter(NumericWheelAdapter adapter) {
		mAdapter = adapter;
		invalidate();
	}

	public int getCurrentItem() {
		return mCurrentItem;
	}

	/**
	 * Moves to the item, kept within the adapter's range; the changing listeners hear of a change.
	 */
	public void setCurrentItem(int index) {
		if (mAdapter == null || mAdapter.getItemsCount() == 0) {
			return;
		}
		index = Math.max(0, Math.min(index, mAdapter.getItemsCount() - 1));
		if (index != mCurrentItem) {
			int old = mCurrentItem;
			mCurrentItem = index;
			for (OnWheelChangedListener listener : mChangingListeners) {
				listener.onChanged(this, old, index);
			}
		}
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		mChangingListeners.add(listener);
	}

	private int getItemHeight() {
		return Math.max(1, getHeight() / VISIBLE_ITEMS);
	}

	/**
	 * Moves the items by dy pixels, stepping the current item for each whole item passed.
	 */
	private void turnBy(float dy) {
		int height = getItemHeight();
		mOffset += dy;
		int steps = Math.round(mOffset / height);
		if (steps != 0) {
			int before = mCurrentItem;
			setCurrentItem(mCurrentItem - steps);
			mOffset -= (before - mCurrentItem) * height;
		}
		// At either end the wheel turns no further.
		if ((mCurrentItem == 0 && mOffset > 0) || (mAdapter != null && mCurrentItem == mAdapter.getItemsCount() - 1 && mOffset < 0)) {
			mOffset = 0;
		}
		mOffset = Math.max(-height / 2f, Math.min(height / 2f, mOffset));
		invalidate();
	}

	private final Runnable mFlingStep = new Runnable() {
		public void run() {
			boolean more = mScroller.computeScrollOffset();
			int y = mScroller.getCurrY();
			turnBy(y - mLastScrollY);
			mLastScrollY = y;
			if (more && !mScroller.isFinished()) {
				postDelayed(this, FRAME_MILLIS);
			} else {
				mOffset = 0;
				invalidate();
			}
		}
	};

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean handled = mGestureDetector.onTouchEvent(event);
		if (event.getAction() == MotionEvent.ACTION_UP && mScroller.isFinished()) {
			// A drag rests on the nearest item.
			mOffset = 0;
			invalidate();
		}
		return handled || super.onTouchEvent(event);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mAdapter == null) {
			return;
		}
		int height = getItemHeight();
		int top = (getHeight() - height) / 2;
		canvas.drawRect(0, top, getWidth(), top + height, mCenterPaint);
		int half = VISIBLE_ITEMS / 2 + 1;
		for (int i = -half; i <= half; i++) {
			int index = mCurrentItem + i;
			if (index < 0 || index >= mAdapter.getItemsCount()) {
				continue;
			}
			mItemView = mAdapter.getItem(index, mItemView, null);
			if (mItemView.getLayoutParams() == null) {
				mItemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
			}
			mItemView.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
			mItemView.layout(0, 0, getWidth(), height);
			canvas.save();
			canvas.translate(0, top + i * height + mOffset);
			mItemView.draw(canvas);
			canvas.restore();
		}
	}
}
