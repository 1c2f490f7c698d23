/*
 * Builds the interaction tabs. createChannelList reads the datas array and gives each channel a
 * list URL keyed by its type as fid, then sets its type to 6. It also saves the first channel's
 * fid and title to the PlazaTabData preferences.
 */
package com.calbedor.tibetqs.fragment;

import android.content.Context;
import android.content.SharedPreferences;

import com.calbedor.fragment.TabFragment;
import com.calbedor.tibetqs.R;
import com.calbedor.types.Channel;
import com.calbedor.view.TopBar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlazaTabFragment extends TabFragment{
	
	public static final String DATA_NAME = "PlazaTabData";
	
	@Override
	public String getTitle(){
		return super.getTitle().equals("互动")?"互动":super.getTitle();
	}
@Override
	protected void updateTopBar(TopBar topbar) {
		super.updateTopBar(topbar);
		topbar.getRightButton().setImageResource(R.drawable.icon_plaza_right);
	}
	
	@Override
	protected List<Channel> createChannelList(String json) throws JSONException {
	    // Needs an attached activity to open the preferences.
	    SharedPreferences sp = getActivity().getSharedPreferences(DATA_NAME , Context.MODE_PRIVATE);
	    SharedPreferences.Editor e = sp.edit();
	    
		JSONObject jsonobj = new JSONObject(json);
		JSONArray jsonarray = jsonobj.getJSONArray("datas");
		List<Channel> channelList = new ArrayList<Channel>();
		for(int i=0;i < jsonarray.length();i++){
			Channel channel = new Channel(jsonarray.getJSONObject(i));
			if(i == 0) {
				// Only the first channel is saved, with each value committed at once. An empty
				// array leaves the stored values as they were.
				e.putString("fid", channel.getType()).commit();
				e.putString("name", channel.getTitle()).commit();
			}
			// The URL uses the channel's original type, so it has to be built before setType
			// replaces that type.
			channel.setUrl(String.format("http://api.example/api.php?mod=xzksPlazalistbyfid&fid=%s", channel.getType()));
			channel.setType("6");
			channelList.add(channel);
		}
		return channelList;
	}
}
