/*
 * A GridView whose touch handling lets items be dragged into a new order. A down over an item
 * posts mLongPress; if it fires before the finger moves beyond the touch slop, it turns on drag
 * mode, tells the listener and starts a drag. In drag mode, any move beyond the slop starts a drag
 * at once. While an item is dragged, moves over another item make the BaseDragAdapter reorder and
 * hide the new slot, and dispatchDraw paints a snapshot under the finger until it lifts.
 */
package com.calbedor.tibetqs.subscribe.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.GridView;

import com.calbedor.tibetqs.subscribe.adapter.BaseDragAdapter;

/**
 * 可拖动排序的 GridView：长按一项进入拖动模式（通知 OnDragViewItemLongCliclLisenter）并拖起该项；
 * 拖动模式下按住一项移动也可拖起。拖到另一项上时由适配器（BaseDragAdapter）调换顺序，拖起的项留空位。
 */
public class DragGridview extends GridView {
	public interface OnDragViewItemLongCliclLisenter {
		void onItemLongClick();
	}

	private OnDragViewItemLongCliclLisenter mListener;
	private boolean mDragMode;
	/**
	 * Grid position under the last down, or INVALID_POSITION when the down fell between items.
	 */
	private int mDownPosition = INVALID_POSITION;
	/**
	 * Current slot of the dragged item; INVALID_POSITION means no drag is running.
	 */
	private int mDragPosition = INVALID_POSITION;
	/**
	 * mOffsetX and mOffsetY hold the finger's distance from the dragged item's top-left corner, so
	 * the snapshot stays at the same point under the finger.
	 */
	private int mDownX, mDownY, mLastX, mLastY, mOffsetX, mOffsetY;
	private Bitmap mDragBitmap;
	private final int mTouchSlop;
	private final Runnable mLongPress = new Runnable() {
		@Override
		public void run() {
			mDragMode = true;
			if (mListener != null) {
				mListener.onItemLongClick();
			}
			startDrag();
		}
	};

	public DragGridview(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setListener(OnDragViewItemLongCliclLisenter listener) {
		mListener = listener;
	}

	public void setDrag(boolean drag) {
		mDragMode = drag;
		if (!drag) {
			onStopDrag();
		}
	}

	public boolean IsDragMode() {
		return mDragMode;
	}

	/**
	 * 拖动模式下且没有正在拖动的项时可以删除
	 */
	public boolean canDelete() {
		return mDragMode && mDragPosition == INVALID_POSITION;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int x = (int) ev.getX(), y = (int) ev.getY();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastX = x;
			mDownY = mLastY = y;
			mDownPosition = pointToPosition(x, y);
			if (mDownPosition != INVALID_POSITION) {
				// Only a down on an item can become a long press.
				postDelayed(mLongPress, ViewConfiguration.getLongPressTimeout());
			}
			break;
		case MotionEvent.ACTION_MOVE:
			mLastX = x;
			mLastY = y;
			if (mDragPosition != INVALID_POSITION) {
				int position = pointToPosition(x, y);
				// Example: dragging from slot 1 onto slot 4 reorders 1 to 4 and then hides slot 4,
				// so the gap follows the item.
				if (position != INVALID_POSITION && position != mDragPosition) {
					((BaseDragAdapter) getAdapter()).reorderItems(mDragPosition, position);
					mDragPosition = position;
					((BaseDragAdapter) getAdapter()).setHideItem(position);
				}
				invalidate();
			} else if (Math.abs(x - mDownX) > mTouchSlop || Math.abs(y - mDownY) > mTouchSlop) {
				// Moving past the slop cancels the pending long press, so a scroll never turns on
				// drag mode by itself.
				removeCallbacks(mLongPress);
				if (mDragMode) {
					startDrag();
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			removeCallbacks(mLongPress);
			if (mDragPosition != INVALID_POSITION) {
				onStopDrag();
				return true;
			}
			break;
		}
		// Returning true while dragging keeps every event from the grid, so it neither scrolls nor
		// clicks; otherwise the event goes on as usual.
		return mDragPosition != INVALID_POSITION || super.dispatchTouchEvent(ev);
	}

	/**
	 * 拖起按下的项：子控件收到 CANCEL，该项的位置留空，其图像跟随手指
	 */
	private void startDrag() {
		// Needs a down on an item and an adapter that can reorder and hide items.
		if (mDownPosition == INVALID_POSITION || !(getAdapter() instanceof BaseDragAdapter)) {
			return;
		}
		long now = SystemClock.uptimeMillis();
		MotionEvent cancel = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, mLastX, mLastY, 0);
		// The synthetic CANCEL clears the press and any pending click in the grid before the drag
		// takes over.
		super.dispatchTouchEvent(cancel);
		cancel.recycle();
		mDragPosition = mDownPosition;
		// Child indexes count from the first visible item, so the position minus
		// getFirstVisiblePosition finds the view.
		View child = getChildAt(mDragPosition - getFirstVisiblePosition());
		if (child != null && child.getWidth() > 0 && child.getHeight() > 0) {
			mDragBitmap = Bitmap.createBitmap(child.getWidth(), child.getHeight(), Bitmap.Config.ARGB_8888);
			child.draw(new Canvas(mDragBitmap));
			mOffsetX = mDownX - child.getLeft();
			mOffsetY = mDownY - child.getTop();
		}
		((BaseDragAdapter) getAdapter()).setHideItem(mDragPosition);
	}

	/**
	 * 结束拖动（若正在拖动），显示全部项
	 */
	public void onStopDrag() {
		mDragPosition = INVALID_POSITION;
		// Dropping the snapshot also stops dispatchDraw from painting it.
		mDragBitmap = null;
		if (getAdapter() instanceof BaseDragAdapter) {
			((BaseDragAdapter) getAdapter()).setHideItem(INVALID_POSITION);
		}
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mDragBitmap != null) {
			// Drawn after the children, so it floats above them.
			canvas.drawBitmap(mDragBitmap, mLastX - mOffsetX, mLastY - mOffsetY, null);
		}
	}
}
