/*
 * A subscription editor with a draggable grid of subscribed channels (DragAdapter) and a grid of
 * unsubscribed ones (UnSubscribeAdapter). setUrl must run before any interaction: it loads the
 * SubscribeList for the tag and creates both adapters from the same channel list. A long-press
 * enters drag mode; Done or Close writes changes back through saveSubscribeOrder when
 * isSubscribeChanged() reports any. Deleting from the drag grid unsubscribes a channel, and
 * tapping the other grid subscribes one. A subscribe_changed broadcast reports the tag and the
 * tapped tab index.
 */
package com.calbedor.tibetqs.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calbedor.db.SubscribeDB;
import com.calbedor.tibetqs.R;
import com.calbedor.tibetqs.subscribe.adapter.DragAdapter;
import com.calbedor.tibetqs.subscribe.adapter.UnSubscribeAdapter;
import com.calbedor.tibetqs.subscribe.ui.DragGridview;
import com.calbedor.types.Channel;
import com.calbedor.types.SubscribeList;

import java.util.ArrayList;
import java.util.List;

public class QSScribeView extends LinearLayout {
	/**
	 * Extra key for the tapped tab index; the value is -1 when no tab was tapped.
	 */
	public static final String EXTRA_SELECTED_TAB_TITLE = "selected_title";

	private DragGridview mDragView;
	private GridView mDisScribedView;
	private LinearLayout mLinear_DisScribed;
	private ImageView mImgClose;
	private TextView mTxtDone;
	private Vibrator mVibrator;

	private SubscribeList mSubscribeList;
	private DragAdapter mDragAdapter;
	private UnSubscribeAdapter mUnscriceAdapter;

	private List<Channel> mChannelList = new ArrayList<Channel>();

	private String mTag;

	/**
	 * Set by the add and delete handlers in setUrl; the drag adapter's own flag is checked
	 * separately in isSubscribeChanged().
	 */
	private boolean isSubscribeChanged = false;

	/**
	 * Set only just before a broadcast from a tap and reset to -1 right after each broadcast.
	 */
	private int selectTab = -1; // 是否被点击了

	@TargetApi(11)
	public QSScribeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		LayoutInflater.from(context).inflate(R.layout.ui_subscribe_view, this, true);
		mDragView = (DragGridview) findViewById(R.id.tab_subscribe_scribed);
		mDisScribedView = (GridView) findViewById(R.id.tab_subscribe_disscribed);
		mLinear_DisScribed = (LinearLayout) findViewById(R.id.linear_disscribed);
		mImgClose = (ImageView) findViewById(R.id.close_subscribe_view);
		mTxtDone = (TextView) findViewById(R.id.edit_subscribe_view_done);
		// The three constructors repeat the same inflation and lookups before wiring the
		// listeners.
		initSetting();
	}

	public QSScribeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.ui_subscribe_view, this, true);
		mDragView = (DragGridview) findViewById(R.id.tab_subscribe_scribed);
		mDisScribedView = (GridView) findViewById(R.id.tab_subscribe_disscribed);
		mLinear_DisScribed = (LinearLayout) findViewById(R.id.linear_disscribed);
		mImgClose = (ImageView) findViewById(R.id.close_subscribe_view);
		mTxtDone = (TextView) findViewById(R.id.edit_subscribe_view_done);
		initSetting();
	}

	public QSScribeView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.ui_subscribe_view, this, true);
		mDragView = (DragGridview) findViewById(R.id.tab_subscribe_scribed);
		mDisScribedView = (GridView) findViewById(R.id.tab_subscribe_disscribed);
		mLinear_DisScribed = (LinearLayout) findViewById(R.id.linear_disscribed);
		mImgClose = (ImageView) findViewById(R.id.close_subscribe_view);
		mTxtDone = (TextView) findViewById(R.id.edit_subscribe_view_done);
		initSetting();
	}

	private void initSetting() {
		mVibrator = (Vibrator) getContext().getSystemService(
				Context.VIBRATOR_SERVICE);

		mDragView.setListener(new DragGridview.OnDragViewItemLongCliclLisenter() {

			@Override
			public void onItemLongClick() {
				Log.e("WLH", "onItemLongClick -------");
				mDragAdapter.setDragMode(true);
				mImgClose.setVisibility(View.GONE);
				mTxtDone.setVisibility(View.VISIBLE);
				mLinear_DisScribed.setVisibility(View.INVISIBLE);
			}
		});

		mImgClose.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A broadcast from here carries selectTab -1, because each earlier broadcast has
				// already reset it.
				if (isSubscribeChanged())
					saveSubscribeOrder();
				setBroadCast();
			}
		});
		mTxtDone.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mImgClose.setVisibility(View.VISIBLE);
				mTxtDone.setVisibility(View.GONE);
				dragModeDone();
			}
		});
	}

	/**
	 * Persists changes before drag mode is switched off, so a reordered grid is saved in its final
	 * order.
	 */
	public void dragModeDone() {
		if (isSubscribeChanged()) {
			saveSubscribeOrder();
		}
		mDragView.setDrag(false);
		mDragAdapter.setDragMode(false);
		mDragView.onStopDrag();
		mLinear_DisScribed.setVisibility(View.VISIBLE);
	}

	/**
	 * Clears the stored list and database, then rewrites subscribed channels in grid order
	 * followed by unsubscribed ones, so the stored order follows the dragged layout.
	 */
	public void saveSubscribeOrder() {
		mSubscribeList.clear();
		SubscribeDB.getInstance(getContext()).clear();

		for (int i = 0; i < mDragAdapter.getCount(); i++) {
			mSubscribeList.setSubscribed(getContext(),
					mDragAdapter.getItem(i), true);
		}
		for (int i = 0; i < mUnscriceAdapter.getCount(); i++) {
			mSubscribeList.setSubscribed(getContext(),
					mUnscriceAdapter.getItem(i), false);
		}
	}

	/**
	 * The parameter shadows the field, so the field receives a copy of the caller's list. The
	 * delete listener refers to mUnscriceAdapter before it is created below, which works because
	 * it only runs on a later user action.
	 */
	public void setUrl(String url, List<Channel> mChannelList) {
		this.mChannelList.clear();
		this.mChannelList.addAll(mChannelList);
		if (mSubscribeList != null)
			mSubscribeList.clear();
		mTag = url;
		mSubscribeList = SubscribeDB.getInstance(getContext()).getList(mTag);

		mDragAdapter = new DragAdapter(getContext(), mTag);
		mDragAdapter.addAll(mChannelList);
		mDragAdapter.notifyDataSetChanged();
		mDragView.setAdapter(mDragAdapter);
		mDragAdapter
				.setOnItemClick(new UnSubscribeAdapter.onItemClickListener() {

					@Override
					public void onItemClick(int position) {
						// Taps are ignored while dragging, so a drag does not also select a tab.
						if (!mDragView.IsDragMode()) {
							selectTab = position;
							setBroadCast();
						}
					}
				});
		mDragAdapter
				.setOnSubscribeDeleteClick(new DragAdapter.onScribeDeleteClickListener() {

					@Override
					public void onScibeDelete(int position) {
						if (mDragView.canDelete()) {
							// Channels whose getIsShow() is 1 cannot be removed; a toast is shown
							// instead.
							if (mDragAdapter.getItem(position).getIsShow() == 1) {
								Toast.makeText(getContext(), "该栏目不支持订阅",
										Toast.LENGTH_SHORT).show();
							} else {
								isSubscribeChanged = true;
								// Order: mark as unsubscribed, drop from the drag grid, refresh
								// the unsubscribed grid, which is not handed the item, then end
								// the drag and show its label.
								mSubscribeList.setSubscribed(getContext(),
										mDragAdapter.getItem(position), false);
								mDragAdapter.removeItem(mDragAdapter
										.getItem(position));
								mUnscriceAdapter.notifyDataSetChanged();
								mDragView.onStopDrag();
								findViewById(R.id.txt_disscribed).setVisibility(
										View.VISIBLE);
							}
						}
					}
				});

		mUnscriceAdapter = new UnSubscribeAdapter(getContext(), mTag);
		mUnscriceAdapter.addAll(mChannelList);
		mUnscriceAdapter.notifyDataSetChanged();
		mDisScribedView.setAdapter(mUnscriceAdapter);
		mUnscriceAdapter
				.setOnItemClick(new UnSubscribeAdapter.onItemClickListener() {

					@Override
					public void onItemClick(int position) {
						Log.e("WLH", "mDisScribedView onItemClick -----position:" + position);
						// Mirror of delete: mark as subscribed, append to the drag grid, then
						// refresh the unsubscribed grid.
						mSubscribeList.setSubscribed(getContext(),
								mUnscriceAdapter.getItem(position), true);
						mDragAdapter.addItem(mUnscriceAdapter
								.getItem(position));
						mUnscriceAdapter.notifyDataSetChanged();
						isSubscribeChanged = true;
					}
				});

		// Hides the unsubscribed label when that grid starts out empty.
		if (mUnscriceAdapter.getCount() == 0) {
			findViewById(R.id.txt_disscribed).setVisibility(View.GONE);
		}
	}

	public boolean isSubscribeChanged() {
		// Covers both add and delete edits and reorders tracked by the drag adapter.
		return isSubscribeChanged || mDragAdapter.isSubScribeChanged();
	}

	/**
	 * Resets selectTab after sending, so later broadcasts report -1 unless another tap sets it.
	 */
	private void setBroadCast() {
		Intent intent = new Intent();
		intent.setAction("com.calbedor.mobileapp.action.subscribe_changed");
		intent.putExtra("channel_tag", mTag);
		intent.putExtra(EXTRA_SELECTED_TAB_TITLE, selectTab);
		getContext().sendBroadcast(intent);
		selectTab = -1;
	}
}
