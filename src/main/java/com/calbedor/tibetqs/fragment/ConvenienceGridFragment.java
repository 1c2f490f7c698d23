/*
 * Shows a grid of convenience-query channels parsed from a JSON array and opens
 * ConvenienceSecondaryActivity for a tapped channel. createFromJson turns the array into Channel
 * objects. OnItemClick packs the channel's title, encoded items, tab name and picture, plus the
 * whole channel list, into the Intent.
 */
package com.calbedor.tibetqs.fragment;

import android.content.Intent;

import com.calbedor.fragment.GridFragment;
import com.calbedor.tibetqs.R;
import com.calbedor.tibetqs.convenience.ConvenienceSecondaryActivity;
import com.calbedor.types.Channel;
import com.calbedor.util.StringUtil;
import com.calbedor.view.TopBar;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class ConvenienceGridFragment extends GridFragment {

    @Override
    public int getContentViewID() {
        return R.layout.fragment_convenience;
    }

    @Override
    protected void updateTopBar(TopBar topbar) {
        super.updateTopBar(topbar);
        topbar.getRightButton().setImageResource(R.drawable.icon_title_setting);
    }

    @Override
    protected List<Channel> createFromJson(String json) throws JSONException {
        JSONArray jsonArray = new JSONArray(json);
        List<Channel> channelList = new ArrayList<Channel>();
        for (int i = 0; i < jsonArray.length(); i++) {
            // Every channel gets type "0"; only channels whose isShow is 1 are kept, in array
            // order.
            Channel channel = new Channel(jsonArray.getJSONObject(i));
            channel.setType("0");
            if (channel.getIsShow() == 1)
                channelList.add(channel);
        }
        return channelList;
    }

    @Override
    public String getTitle() {
        return "便民查询";
    }

    @Override
    protected void OnItemClick(Channel item) {
        Intent intent = new Intent(getActivity(), ConvenienceSecondaryActivity.class);
        intent.putExtra("title", item.getTitle());
        // eg. 5667;居住证办理
        String items = item.getItems();
        if (!StringUtil.isEmpty(items)) {
            // Only a value with exactly two parts is rewritten: the second part is URL-encoded as
            // UTF-8 and rejoined, e.g. "12;a b" becomes "12;a+b"; any other value passes through
            // unchanged.
            String[] strings = items.split(";");
            if (strings != null && strings.length == 2){
                try {
                    strings[1] = URLEncoder.encode(strings[1],"utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                items = strings[0] + ";" + strings[1];
            }
        }
        intent.putExtra(ConvenienceSecondaryActivity.EXTRA_ITEMS,items);
        // The tab name is sent under the URL key, and getChannelList() passes the full channel
        // list on to the next screen.
        intent.putExtra(ConvenienceSecondaryActivity.EXTRA_URL,item.getTabName());
        intent.putExtra(ConvenienceSecondaryActivity.EXTRA_CHANNELS,getChannelList());
        intent.putExtra("backimgurl",item.getPic());
        getActivity().startActivity(intent);
    }

}
