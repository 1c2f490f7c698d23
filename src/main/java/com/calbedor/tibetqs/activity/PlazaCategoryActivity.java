/*
 * Opens a category list for the ListItem passed in "listitem". It builds a Channel whose URL is
 * the base address plus the item's fid, with type "6", and FragmentFactory turns that Channel into
 * the fragment placed in the content area.
 */
package com.calbedor.tibetqs.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.calbedor.app.FragmentFactory;
import com.calbedor.app.TRSFragmentActivity;
import com.calbedor.tibetqs.R;
import com.calbedor.types.Channel;
import com.calbedor.types.ListItem;
import com.calbedor.view.TopBar;

public class PlazaCategoryActivity extends TRSFragmentActivity {

	private String URL = "http://bbs.example/api.php?mod=xzksPlazalistbyfid&fid=";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_plaza_category);

		ListItem item = (ListItem) getIntent().getSerializableExtra("listitem");

		Channel channel = new Channel();
		channel.setTitle(item.getCategory());
		// The base address ends in "fid=", so the fid is appended directly, with no encoding.
		channel.setUrl(URL + item.getFid());
		channel.setType("6");

		FragmentManager fm = getSupportFragmentManager();
		fm.beginTransaction()
				.replace(R.id.content,
						FragmentFactory.createFragment(this, channel)).commit();
	}

	@Override
	protected void initializeTopBar(TopBar topbar) {
		super.initializeTopBar(topbar);
	}

}
