/*
 * A sort-order selector built from five radio buttons. A click on any button broadcasts the shared
 * category_changed action with an int order mode under
 * ConvenienceSecondaryActivity.EXTRA_ORDER_MODE. clearOrderCondition checks the "all" button in
 * the group programmatically, which fires no click listener and so sends no broadcast.
 */
package com.calbedor.tibetqs.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.calbedor.tibetqs.R;
import com.calbedor.tibetqs.convenience.ConvenienceSecondaryActivity;

public class OrderView extends LinearLayout {
	/**
	 * Kept as a field because clearOrderCondition needs its id.
	 */
	RadioButton order_all;

	@TargetApi(11)
	public OrderView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public OrderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public OrderView(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater.from(context).inflate(R.layout.pop_convenience_order,
				this, true);
		order_all = (RadioButton) findViewById(R.id.order_all);
		RadioButton order_nearby = (RadioButton) findViewById(R.id.order_nearby);
		RadioButton order_good = (RadioButton) findViewById(R.id.order_good);
		RadioButton order_new = (RadioButton) findViewById(R.id.order_new);
		RadioButton order_popular = (RadioButton) findViewById(R.id.order_popular);

		// Mode numbers are fixed per button: all 0, nearby 1, good 2, new 3, popular 4. Receivers
		// depend on these values.
		order_all.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setBroadCast(0);
			}
		});

		order_nearby.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setBroadCast(1);
			}
		});

		order_good.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setBroadCast(2);
			}
		});

		order_new.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setBroadCast(3);
			}
		});

		order_popular.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setBroadCast(4);
			}
		});
	}

	private void setBroadCast(int mode) {
		Intent intent = new Intent();
		intent.setAction("com.calbedor.mobileapp.action.category_changed");
		// Carries only the order mode, unlike CategoryView's broadcast, which uses the same
		// action.
		intent.putExtra(ConvenienceSecondaryActivity.EXTRA_ORDER_MODE, mode);
		getContext().sendBroadcast(intent);
	}
	
	public void clearOrderCondition(){
		RadioGroup rg = (RadioGroup) findViewById(R.id.order_group);
		// RadioGroup.check triggers no OnClickListener, so this resets only the visual selection.
		rg.check(order_all.getId());
	}

}
