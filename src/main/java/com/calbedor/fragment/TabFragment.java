/*
 * Loads a channel list from getUrl(), parses it with the subclass's createChannelList, and shows
 * one pager page per channel under a PagerSlidingTabStrip. onCreateView sets up the ViewPager, the
 * adapter and the tab strip before loadData starts, so the async callback always finds them in
 * place. A result that arrives before the pager has been laid out is run again once, posted after
 * the first layout. onDataReceived copies the list into ChannelPagerAdapter and refreshes the tab
 * strip before the adapter. The adapter then tells whichever AbsUrlFragment becomes the current
 * page that it is displayed.
 */
package com.calbedor.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.astuetz.PagerSlidingTabStrip;
import com.calbedor.app.FragmentFactory;
import com.calbedor.mobile.R;
import com.calbedor.types.Channel;
import com.calbedor.wcm.RemoteDataService;
import com.calbedor.wcm.callback.BaseDataAsynCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 标签页：从 getUrl() 取栏目列表，每个栏目一页（由 FragmentFactory 按栏目类型创建），上方为标签条。
 */
public abstract class TabFragment extends AbsUrlFragment {
	private ViewPager mViewPager;
	private PagerSlidingTabStrip mTab;
	private ChannelPagerAdapter mAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Subclasses may return another layout from getViewID, but it must contain a ViewPager
		// with id pager and a PagerSlidingTabStrip with id tab.
		View view = inflater.inflate(getViewID(), container, false);
		mViewPager = (ViewPager) view.findViewById(R.id.pager);
		mTab = (PagerSlidingTabStrip) view.findViewById(R.id.tab);
		// The child fragment manager makes the channel pages children of this fragment, saved and
		// restored along with it.
		mAdapter = new ChannelPagerAdapter(getChildFragmentManager());
		mViewPager.setAdapter(mAdapter);
		// The tab strip reads its titles from the pager's adapter, so the adapter must be set
		// before this call.
		mTab.setViewPager(mViewPager);
		loadData();
		return view;
	}

	public int getViewID() {
		return R.layout.tab_fragment;
	}

	/**
	 * 取栏目列表
	 */
	public void loadData() {
		new RemoteDataService(getActivity()).loadJSON(getUrl(), new BaseDataAsynCallback() {
			@Override
			public void onDataLoad(final String result) {
				// If the fragment was detached while loading, the result is dropped.
				if (getActivity() == null) {
					return;
				}
				if (!ViewCompat.isLaidOut(mViewPager)) {
					// 未布局的 ViewPager 不建页：布局后再处理，使 onDataReceived 返回时各页已在
					mViewPager.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
						@Override
						public void onLayoutChange(View v, int left, int top, int right, int bottom,
								int oldLeft, int oldTop, int oldRight, int oldBottom) {
							// The listener removes itself, so it fires only once; the posted call
							// repeats onDataLoad after this layout pass, when isLaidOut returns
							// true.
							v.removeOnLayoutChangeListener(this);
							v.post(new Runnable() {
								@Override
								public void run() {
									onDataLoad(result);
								}
							});
						}
					});
					return;
				}
				try {
					// A JSONException from the subclass parser leaves the current pages as they
					// are and shows the parse-error toast.
					onDataReceived(createChannelList(result));
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(getActivity(), R.string.data_parse_wrong, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onError(String url) {
				if (getActivity() != null) {
					Toast.makeText(getActivity(), R.string.internet_unavailable, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * 解析栏目列表
	 */
	protected abstract List<Channel> createChannelList(String data) throws JSONException;

	/**
	 * 栏目列表已取到：重建各页
	 */
	public void onDataReceived(List<Channel> channels) {
		// The list is replaced in full; because getItemPosition returns POSITION_NONE, the notify
		// that follows rebuilds every page.
		mAdapter.setChannels(channels);
		notifyChannelDataChanged();
	}

	public void notifyChannelDataChanged() {
		// 标签条先建好各标签：ViewPager 建页时会通知它页面滚动
		mTab.notifyDataSetChanged();
		mAdapter.notifyDataSetChanged();
	}

	public ViewPager getViewPager() {
		return mViewPager;
	}

	public PagerSlidingTabStrip getTab() {
		return mTab;
	}

	public ChannelPagerAdapter getAdapter() {
		return mAdapter;
	}

	/**
	 * 每个栏目一页；当前页变化时通知该页已显示
	 */
	public class ChannelPagerAdapter extends FragmentStatePagerAdapter {
		/**
		 * This is the adapter's own list; setChannels clears and refills it, so later changes to
		 * the caller's list don't reach the pager.
		 */
		private final List<Channel> mChannels = new ArrayList<Channel>();
		private Fragment mCurrentPrimaryItem;

		public ChannelPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		void setChannels(List<Channel> channels) {
			mChannels.clear();
			mChannels.addAll(channels);
		}

		@Override
		public Fragment getItem(int position) {
			// Each call builds a new fragment for the channel through FragmentFactory, whenever
			// the pager needs a page it doesn't hold.
			return FragmentFactory.createFragment(getActivity(), mChannels.get(position));
		}

		@Override
		public int getCount() {
			return mChannels.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return mChannels.get(position).getTitle();
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes every notifyDataSetChanged drop and recreate all pages, even
			// channels that did not change.
			return PagerAdapter.POSITION_NONE;
		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object) {
			super.setPrimaryItem(container, position, object);
			// setPrimaryItem is called many times for the same page; comparing with the last
			// object makes notifyDisplay fire only once per page change.
			if (object != mCurrentPrimaryItem) {
				mCurrentPrimaryItem = (Fragment) object;
				if (mCurrentPrimaryItem instanceof AbsUrlFragment) {
					((AbsUrlFragment) mCurrentPrimaryItem).notifyDisplay();
				}
			}
		}

		public Fragment getmCurrentPrimaryItem() {
			return mCurrentPrimaryItem;
		}
	}
}
