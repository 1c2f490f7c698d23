/*
 * Lists the people signed up for one activity by extending DocumentListFragment. It supplies the
 * request address built from the "tid" argument and a page number, and an adapter that draws each
 * entry's title and date. After each page it also sets whether more may follow.
 */
package com.calbedor.tibetqs.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calbedor.adapter.AbsListAdapter;
import com.calbedor.fragment.DocumentListFragment;
import com.calbedor.tibetqs.R;
import com.calbedor.types.ListItem;
import com.calbedor.types.Page;

/**
 * 报名名单：参数 "tid" 的活动已报名的人（姓名、报名时间）
 */
public class NameListFragment extends DocumentListFragment {
	public static final String EXTRA_TID = "tid";
	private static final String URL = "http://api.example/api.php?mod=activityapplylist&tid=%s&page=%s";

	/** 接口的页号从 1 开始，第一页的请求号 0 也取第 1 页 */
	@Override
	protected String getRequestUrl(int requestIndex) {
		// Example: request 0 and request 1 both ask for page 1, and request 3 asks for page 3. The
		// fragment must have arguments carrying "tid".
		return String.format(URL, getArguments().getString(EXTRA_TID), requestIndex == 0 ? 1 : requestIndex);
	}

	@Override
	protected AbsListAdapter createAdapter() {
		return new NameListAdapter(getActivity());
	}

	@Override
	protected void onDataReceived(Page page) {
		super.onDataReceived(page);
		setHasMore(page.getCount(), false);
	}

	private static class NameListAdapter extends AbsListAdapter {

		NameListAdapter(Context context) {
			super(context);
		}

		@Override
		public int getViewID() {
			return R.layout.item_namelist;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView != null ? convertView
					: LayoutInflater.from(getContext()).inflate(getViewID(), parent, false);
			// The entry's title goes in the name field and its date in the time field.
			ListItem item = getItem(position);
			((TextView) view.findViewById(R.id.name_apply)).setText(item.getTitle());
			((TextView) view.findViewById(R.id.date_apply)).setText(item.getDate());
			return view;
		}
	}
}
