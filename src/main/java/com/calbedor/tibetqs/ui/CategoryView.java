/*
 * A two-pane category picker: the left list holds categories and the right list holds the values
 * of the checked category, with a loading view shown while data is fetched. setCategoryUrl stores
 * the URL and starts an asynchronous JSON load through RemoteDataService; parseData then fills the
 * left list behind a synthetic first row and resets the right list. A left click splits the chosen
 * entry into right-list options and restores that row's remembered choice. A right click records
 * the choice in rightPositions and broadcasts a category_changed intent carrying getParam() and
 * getCategoryName().
 */
package com.calbedor.tibetqs.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.Gson;
import com.calbedor.tibetqs.R;
import com.calbedor.tibetqs.convenience.adapter.CategoryLeftAdapter;
import com.calbedor.tibetqs.convenience.adapter.CategoryRightAdapter;
import com.calbedor.tibetqs.convenience.entity.CategoryEntity;
import com.calbedor.tibetqs.convenience.entity.Single;
import com.calbedor.wcm.RemoteDataService;
import com.calbedor.wcm.callback.IDataAsynCallback;

import java.util.ArrayList;

public class CategoryView extends LinearLayout {

	/**
	 * Format template whose single %s takes a tab name; categoryUrl below starts out formatted
	 * with "hotel".
	 */
	private static final String CATEGORY_URL = "http://search.example/search/res/finfo?tabName=%s";
	private ListView mLeftList;
	private ListView mRightList;
	private CategoryLeftAdapter adapter;
	private CategoryRightAdapter rightAdapter;
	private View mLoadingView;

	private String categoryUrl = String.format(CATEGORY_URL, "hotel");
	/**
	 * One slot per left row: the slot for the left row last picked from holds the checked right
	 * index, and the other slots hold -1.
	 */
	private int[] rightPositions;// position 0 --> rightListAll's selection
	/**
	 * When true, parseData drops the first server entry before filling the left list; it must be
	 * set before the load finishes to take effect.
	 */
	private boolean isSubItem = false;

	@TargetApi(11)
	public CategoryView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public CategoryView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CategoryView(Context context) {
		super(context);
		init(context);
	}

	/**
	 * Shared by all three constructors; inflating with attachToRoot true puts the layout inside
	 * this view, so the findViewById calls below find its children.
	 */
	private void init(Context context) {
		LayoutInflater.from(context).inflate(R.layout.dialog_category, this,
				true);
		mLeftList = (ListView) findViewById(R.id.list_left);
		mRightList = (ListView) findViewById(R.id.list_right);
		mLoadingView = findViewById(R.id.loading_view);

		adapter = new CategoryLeftAdapter(context);
		mLeftList.setAdapter(adapter);
		rightAdapter = new CategoryRightAdapter(context);
		mRightList.setAdapter(rightAdapter);

		setListener();
	}

	private void setListener() {
		mLeftList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Single item = adapter.getItem(position);
				// enmValue is a "~"-separated list, so "A~B~C" gives three right options; the
				// synthetic "全部~" gives one, because split drops trailing empty strings.
				String[] str = item.enmValue.split("~");
				adapter.setCheckedItem(position);
				rightAdapter.addData(str);
				// Restores the right choice remembered for this row, or passes -1 when the row has
				// none.
				rightAdapter.setCheckedItem(rightPositions[position]);
			}
		});

		mRightList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				rightAdapter.setCheckedItem(position);
				// Reads both positions back from the adapters, so the left index is the row
				// currently checked, not the one from an earlier click.
				setRightPositions(adapter.getCurrentPosition(), rightAdapter.getCurrentPosition());
				setBroadCast();
			}
		});
	}

	/**
	 * Example: length 4, left 2, right 1 gives [-1, -1, 1, -1], so only one left row keeps a
	 * choice at a time; it does nothing before data has loaded.
	 */
	private void setRightPositions(int currentleftPosition, int currentRightPosition) {
		if (rightPositions != null) {
			for (int i = 0; i < rightPositions.length; i++) {
				if (i != currentleftPosition) {
					rightPositions[i] = -1;
				} else {
					rightPositions[i] = currentRightPosition;
				}
			}
		}
	}

	/**
	 * 必须在所有数据设置完成后调用，建议在结尾设置
	 * 
	 * @param url
	 */
	public void setCategoryUrl(String url) {
		this.categoryUrl = url;
		// Each call starts a new load, so the lists are rebuilt from the new URL.
		initData();
	}

	public void setSubItem(boolean isSubItem) {
		this.isSubItem = isSubItem;
	}

	private void initData() {
		// Both onDataLoad and onError hide this view again; on error the lists keep whatever they
		// showed before.
		mLoadingView.setVisibility(View.VISIBLE);

		RemoteDataService rd = new RemoteDataService(getContext());
		rd.loadJSON(categoryUrl, new IDataAsynCallback() {

			@Override
			public void onDataChanged() {
			}

			@Override
			public void onDataLoad(String result, boolean bIsChanged) {
				mLoadingView.setVisibility(View.GONE);
				Log.e("WLH", "CategoryDialog loadData result:" + result);
				parseData(result);
			}

			@Override
			public void onError(String result) {
				mLoadingView.setVisibility(View.GONE);
				Log.e("WLH", "CategoryDialog loadData ERR---");
			}

		});
	}

	private void parseData(String result) {
		// A null or empty response leaves the lists and rightPositions unchanged.
		if (!TextUtils.isEmpty(result)) {
			Gson gson = new Gson();
			CategoryEntity entity = gson.fromJson(result, CategoryEntity.class);
			ArrayList<Single> datas = new ArrayList<Single>();
			// Synthetic row at position 0 meaning "no filter"; getParam returns "" while it is
			// checked.
			Single s = new Single();
			s.anotherName = "全部";
			s.enmValue = "全部~";
			datas.add(s);
			datas.addAll(entity.getSingle());
			if (datas != null && datas.size() > 0) {
				// Runs after the synthetic row is prepended, so index 1 is the first entry from
				// the server.
				if (datas.size() > 1 && isSubItem) {
					datas.remove(1);
					Log.e("WLH", "datas.remove(1)--datas.size:" + datas.size());
				}
				adapter.addData(datas);
				adapter.setCheckedItem(0);

				// Sized one larger than the row count. Example: 3 rows gives length 4, filled as
				// [0, -1, -1, -1], so the synthetic row starts with its only option checked.
				rightPositions = new int[datas.size() + 1];
				for (int i = 0; i < rightPositions.length; i++) {
					if (i == 0) {
						rightPositions[i] = 0;
					} else {
						rightPositions[i] = -1;
					}
				}

				// Resets the right list to the single option that matches the checked synthetic
				// row.
				rightAdapter.addData(new String[] { "全部" });
				rightAdapter.setCheckedItem(0);
			}
		}
	}

	/**
	 * Left position 0 gives "". Otherwise, with dbFieldName "x" and right condition "y", the
	 * result is "&item_x=3;y". It returns null when the row or its dbFieldName is empty.
	 */
	public String getParam() {
		String param = null;
		String name = null;
		if (adapter.getCurrentPosition() == 0) {
			param = "";
		} else {
			if (adapter.getItem(adapter.getCurrentPosition()) != null) {
				name = adapter.getItem(adapter.getCurrentPosition()).dbFieldName;
			}
			Log.e("WLH", "CategoryDialog mRightList onItemClick-- param:&item_" + name + "=" + rightAdapter.getCurrentPosition());
			if (!TextUtils.isEmpty(name)) {
				param = "&item_" + name + "=3;" + rightAdapter.getCurrentSearchCondition();
			}
		}
		return param;
	}
	
	private String getCategoryName() {
		// Takes the text before the first backtick of the checked right item, so "A`B" gives "A".
		// It returns null when that item is empty.
		String name = rightAdapter.getItem(rightAdapter.getCurrentPosition());
		if (!TextUtils.isEmpty(name)) {
			String[] str = name.split("`");
			if (str!=null && str.length > 0) {
				return str[0];
			}
		}
		return null;
	}

	private void setBroadCast() {
		Intent intent = new Intent();
		// OrderView sends the same action, so receivers tell the two apart by their extras. The
		// keys "params" and "catergoryname" must match the receiver's keys exactly.
		intent.setAction("com.calbedor.mobileapp.action.category_changed");
		intent.putExtra("params", getParam());
		intent.putExtra("catergoryname", getCategoryName());
		getContext().sendBroadcast(intent);
	}
}
