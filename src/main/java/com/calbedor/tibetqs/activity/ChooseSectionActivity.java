/*
 * Shows a list of sections loaded as JSON from a remote service, highlights one, and returns the
 * chosen one to the caller. The caller may pass the name of the section already in use, and
 * getView highlights the row with that name until the user taps a row. A tap clears that name so
 * the tap decides the selection. The adapter reads the activity's dataList directly, so rows
 * appear only after onDataLoad has appended the parsed entries and notified the adapter. Pressing
 * done returns the chosen SectionEntity under the "fid" extra.
 */
package com.calbedor.tibetqs.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calbedor.app.TRSFragmentActivity;
import com.calbedor.tibetqs.R;
import com.calbedor.util.StringUtil;
import com.calbedor.view.TopBar;
import com.calbedor.wcm.RemoteDataService;
import com.calbedor.wcm.callback.BaseDataAsynCallback;

import java.io.Serializable;
import java.util.ArrayList;

import net.endlessstudio.util.json.JSONObjectHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *         选择板块页面
 */
public class ChooseSectionActivity extends TRSFragmentActivity {
	/**
	 * 当前选中的板块
	 */
	public static final String EXTRA_CURRENT_SECTION = "CURRENT_SECTION";

	private sectionAdapter adapter;
	private ListView mList;
	private ArrayList<SectionEntity> dataList = new ArrayList<SectionEntity>();
	private String currentSection = "";
	private View loadingView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_section);
		// Null when the caller sends no extra; getView checks for empty before it compares names.
		currentSection = getIntent().getStringExtra(EXTRA_CURRENT_SECTION);
		mList = (ListView) findViewById(R.id.list_view);
		loadingView = findViewById(R.id.loading_view);
		adapter = new sectionAdapter();
		mList.setAdapter(adapter);

		RemoteDataService rd = new RemoteDataService(this);
		loadingView.setVisibility(View.VISIBLE);
		// The loading view stays visible until either the success callback or the error callback
		// hides it.
		rd.loadJSON(
				"http://api.example/api.php?mod=xzksPlazafenlei",
				new BaseDataAsynCallback() {

					@Override
					public void onDataLoad(String _result) {
						loadingView.setVisibility(View.GONE);
						try {
							// Expects an object whose "datas" array holds one element per section,
							// each turned into a SectionEntity in server order.
							JSONArray array = new JSONObject(_result)
									.getJSONArray("datas");
							for (int i = 0; i < array.length(); i++) {
								JSONObject item = array.getJSONObject(i);
								dataList.add(new SectionEntity(item));
							}
							adapter.notifyDataSetChanged();
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(ChooseSectionActivity.this, R.string.data_parse_wrong, Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onError(String url) {
						loadingView.setVisibility(View.GONE);
					}
				});

		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long l) {
				// Clearing currentSection stops getView from moving the highlight back to the
				// caller's section on the redraw that setSelectedPosition triggers.
				currentSection = null;
				adapter.setSelectedPosition(position);
			}
		});
	}

	/**
	 * 完成按钮点击
	 */
	public void onBtnDoneClick(View view) {
		Intent intent = new Intent();
		// The "fid" extra carries the whole SectionEntity with result code 100. With no row chosen
		// there is no result, so the editor keeps the section it had.
		intent.putExtra("fid", adapter.getSelectedSection());
		if (adapter.getSelectedSection() != null)
			setResult(100, intent);
		finish();
	}

	@Override
	protected void initializeTopBar(TopBar topbar) {
		topbar.setTitleText("选择版块");
	}

	public class sectionAdapter extends BaseAdapter {

		/**
		 * -1 means nothing is selected. getSelectedSection then returns null.
		 */
		private int selectedPosition = -1;

		@Override
		public int getCount() {
			return dataList.size();
		}

		@Override
		public SectionEntity getItem(int i) {
			return dataList.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			if (convertView != null) {
				view = convertView;
			} else {
				// Reuses convertView when the list offers one; otherwise inflates without
				// attaching, because the ListView adds the row itself.
				view = LayoutInflater.from(ChooseSectionActivity.this).inflate(
						R.layout.item_choose_section, parent, false);
			}

			TextView name = (TextView) view.findViewById(R.id.setction_name);
			ImageView img = (ImageView) view.findViewById(R.id.img_section);

			SectionEntity entity = dataList.get(position);

			name.setText(entity.getName());

			// Matching is by name, not fid. With rows A, B, C and currentSection B, drawing row 1
			// sets selectedPosition to 1, and the check below then highlights that row.
			if (!StringUtil.isEmpty(currentSection) && currentSection.equals(entity.getName())) {
				selectedPosition = position;
			}
			if (selectedPosition == position) {
				name.setTextColor(getResources().getColor(R.color.tibet_qs_txt_selected));
				img.setVisibility(View.VISIBLE);
			} else {
				name.setTextColor(getResources().getColor(R.color.common_black));
				img.setVisibility(View.GONE);
			}
			return view;
		}

		public void setSelectedPosition(int position) {
			selectedPosition = position;
			notifyDataSetChanged();
		}

		/**
		 * Returns null for the initial -1, or for an index past the loaded list, for example
		 * before the data has arrived.
		 */
		public SectionEntity getSelectedSection() {
			if (dataList == null || selectedPosition < 0
					|| selectedPosition >= dataList.size()) {
				return null;
			}
			return dataList.get(selectedPosition);
		}

	}

	/**
	 * Serializable so a whole entry can travel as an Intent extra in the done result.
	 */
	public static class SectionEntity implements Serializable {

		private String fid;

		private String name;

		public SectionEntity(JSONObject obj) {
			JSONObjectHelper helper = new JSONObjectHelper(obj);
			// A missing key leaves fid or name null. A null name never equals currentSection in
			// getView.
			fid = helper.getString("fid", null);
			name = helper.getString("name", null);
		}

		public SectionEntity(String fid, String name) {
			this.fid = fid;
			this.name = name;
		}

		public String getFid() {
			return fid;
		}

		public String getName() {
			return name;
		}
	}
}
