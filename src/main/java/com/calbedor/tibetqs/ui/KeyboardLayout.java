/*
 * Reports soft-keyboard show/hide from size changes alone. onSizeChanged keeps the tallest height
 * seen at the current width as the keyboard-free height and compares each new height with it. The
 * listener is called only when the shown/hidden verdict flips, so repeated resizes in one state
 * stay silent.
 */
package com.calbedor.tibetqs.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 能感知软键盘的布局：窗口因软键盘弹出而变矮时报告“键盘显示”，恢复原高度时报告“键盘隐藏”。
 */
public class KeyboardLayout extends RelativeLayout {
	/** 键盘隐藏 */
	public static final int KEYBOARD_STATE_HIDE = 2;
	/** 键盘显示 */
	public static final int KEYBOARD_STATE_SHOW = 3;

	private onKybdsChangeListener mListener;
	/** 没有键盘时的高度 */
	private int mFullHeight;
	private boolean mKeyboardShown;

	public KeyboardLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnkbdStateListener(onKybdsChangeListener listener) {
		mListener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// A width change (first layout, where oldw is 0, or rotation) resets the baseline, and any
		// taller height raises it.
		if (oldw != w || h > mFullHeight) {
			// 首次布局或屏幕旋转：以当前高度为无键盘时的高度
			mFullHeight = h;
		}
		// 比原高度矮四分之一以上视为键盘弹出
		boolean shown = h < mFullHeight * 3 / 4;
		// Example with a full height of 1000: h 700 is below 750, so shown; h 800 is not.
		if (shown != mKeyboardShown) {
			mKeyboardShown = shown;
			if (mListener != null) {
				mListener.onKeyBoardStateChange(shown ? KEYBOARD_STATE_SHOW : KEYBOARD_STATE_HIDE);
			}
		}
	}

	public interface onKybdsChangeListener {
		void onKeyBoardStateChange(int state);
	}
}
