/*
 * Grid page that loads a channel list from getUrl() and has the subclass parse it with
 * createFromJson. It shows one cell per channel with a picture and a title. mChannelList is the
 * single data source for both the inner adapter and the click handler, which passes the tapped
 * channel to OnItemClick. Loading starts as soon as the view is created, and the loading view
 * stays visible until a reply or an error arrives.
 */
package com.calbedor.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calbedor.mobile.R;
import com.calbedor.types.Channel;
import com.calbedor.util.ImageDownloader;
import com.calbedor.wcm.RemoteDataService;
import com.calbedor.wcm.callback.BaseDataAsynCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 宫格页：从 getUrl() 取栏目列表，每个栏目一格（图片 + 标题），点击交给 OnItemClick。
 * 布局（getContentViewID）需含 GridView（id gridview）和加载提示（id loading_view）。
 */
public abstract class GridFragment extends AbsUrlFragment {
	private GridView mGridView;
	private View mLoadingView;
	private ChannelGridAdapter mAdapter;
	/**
	 * Shared by the adapter and by click handling; its contents are replaced on each reply.
	 */
	private ArrayList<Channel> mChannelList = new ArrayList<Channel>();

	public abstract int getContentViewID();

	/**
	 * 点击一格
	 */
	protected abstract void OnItemClick(Channel item);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(getContentViewID(), container, false);
		mGridView = (GridView) view.findViewById(R.id.gridview);
		mLoadingView = view.findViewById(R.id.loading_view);
		mAdapter = new ChannelGridAdapter(getActivity());
		mGridView.setAdapter(mAdapter);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// The position indexes mChannelList directly, which matches the adapter because
				// the adapter reads the same list.
				OnItemClick(mChannelList.get(position));
			}
		});
		// Must run after mLoadingView is found, because loadData shows it right away.
		loadData();
		return view;
	}

	/**
	 * 取栏目列表（网络失败时用上次的缓存）
	 */
	public void loadData() {
		// Needs onCreateView to have run, since mLoadingView is used here without a null check.
		mLoadingView.setVisibility(View.VISIBLE);
		new RemoteDataService(getActivity()).loadJSON(getUrl(), new BaseDataAsynCallback() {
			@Override
			public void onDataLoad(String result) {
				// Replies that arrive after the fragment is detached are ignored.
				if (getActivity() == null) {
					return;
				}
				mLoadingView.setVisibility(View.GONE);
				try {
					// The list is cleared before parsing, so a parse error leaves the grid empty
					// while the adapter is still notified.
					mChannelList.clear();
					mChannelList.addAll(createFromJson(result));
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(getActivity(), R.string.data_parse_wrong, Toast.LENGTH_SHORT).show();
				}
				mAdapter.notifyDataSetChanged();
			}

			// The error description is not used; only a generic toast is shown.
			@Override
			public void onError(String desc) {
				if (getActivity() != null) {
					mLoadingView.setVisibility(View.GONE);
					Toast.makeText(getActivity(), R.string.internet_unavailable, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * 解析栏目列表
	 */
	protected abstract List<Channel> createFromJson(String json) throws JSONException;

	/**
	 * 当前显示的栏目
	 */
	public ArrayList<Channel> getChannelList() {
		return mChannelList;
	}

	private class ChannelGridAdapter extends BaseAdapter {
		private final Context mContext;

		ChannelGridAdapter(Context context) {
			mContext = context;
		}

		@Override
		public int getCount() {
			return mChannelList.size();
		}

		@Override
		public Channel getItem(int position) {
			return mChannelList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView != null ? convertView
					: LayoutInflater.from(mContext).inflate(R.layout.list_item_grid, parent, false);
			Channel channel = getItem(position);
			((TextView) view.findViewById(R.id.title)).setText(channel.getTitle());
			// The picture is requested on every bind, so a recycled cell is reloaded with its new
			// channel's picture.
			new ImageDownloader.Builder().setOptionsType(ImageDownloader.OptionsType.DEFAULT_PIC)
					.build(channel.getPic(), (ImageView) view.findViewById(R.id.img)).start();
			return view;
		}
	}
}
