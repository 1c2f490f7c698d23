/*
 * Lists the channels of one tag that the stored SubscribeList does not mark as subscribed. addAll
 * puts the full list in the base adapter. Each getCount call rebuilds mUnSubscribedList from that
 * list, and getItem indexes whatever getCount last built. notifyDataSetChanged rereads the
 * SubscribeList from SubscribeDB before the redraw, which is how a subscription change reaches the
 * next count.
 */
package com.calbedor.tibetqs.subscribe.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.calbedor.adapter.BaseListAdapter;
import com.calbedor.db.SubscribeDB;
import com.calbedor.tibetqs.R;
import com.calbedor.types.Channel;
import com.calbedor.types.SubscribeList;

import java.util.ArrayList;
import java.util.List;

public class UnSubscribeAdapter extends BaseListAdapter<Channel> {
    private Context mContext;
    private String mTag;
    private List<Channel> mUnSubscribedList = new ArrayList<>();
    private onItemClickListener itemClickListener;
    private SubscribeList mSubscribeList;
    private int totalChannelCount = 0;

    public UnSubscribeAdapter(Context context, String tag) {
        super(context);
        this.mTag = tag;
        if (mSubscribeList != null) {
            mSubscribeList.clear();
        }
        mSubscribeList = SubscribeDB.getInstance(getContext()).getList(mTag);
    }

    @Override
    public int getCount() {
        //计算用户订阅之后剩余的频道总数
        totalChannelCount = super.getCount();
        return getDisSubscribeItemCount();
    }

    @Override
    public Channel getItem(int i) {
        return mUnSubscribedList.get(i);
    }

    @Override
    public void addAll(List<Channel> dataList) {
        // Clears first so a new list replaces the old one instead of being appended.
        clear();
        super.addAll(dataList);
    }

    @Override
    public void updateView(View view, final int position, View convertView, ViewGroup parent) {
        super.updateView(view, position, convertView, parent);
        Button btn = (Button) view.findViewById(R.id.btn_subscribe);
        Channel item = getItem(position);
        btn.setText(item.getTitle());
        // The listener gets only the row position; the caller maps it to a channel through
        // getItem.
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != itemClickListener) {
                    itemClickListener.onItemClick(position);
                }
            }
        });
    }

    @Override
    public int getViewID() {
        return R.layout.item_subscribe;
    }

    public void setOnItemClick(onItemClickListener listener) {
        itemClickListener = listener;
    }

    public interface onItemClickListener {
        public void onItemClick(int position);
    }

    @Override
    public void notifyDataSetChanged(){
        mSubscribeList =  SubscribeDB.getInstance(getContext()).getList(mTag);
        super.notifyDataSetChanged();
    }

    /**
     * Counts and collects unsubscribed channels in base-list order. While nothing at all is
     * subscribed, channels whose getIsFixed is not 0 are left out. For example, unsubscribed A
     * (fixed 1) and B (fixed 0) give [B] and a count of 1, but once any item is subscribed, both
     * are listed.
     */
    private int getDisSubscribeItemCount() {
        int disabledCount = 0;
        mUnSubscribedList.clear();
        boolean hasSubItem = mSubscribeList.getSubscribeItems().size() > 0;
        for (Channel channel : getItemList()) {
            if (!mSubscribeList.isSubscribed(channel)) {
                Log.e("WLH", "getDisSubscribeItemCount UnSubscribedList.add title:" + channel.getTitle());

                if (hasSubItem) {
                    disabledCount++;
                    mUnSubscribedList.add(channel);
                } else {
                    if (channel.getIsFixed() == 0) {
                        disabledCount++;
                        mUnSubscribedList.add(channel);
                    }
                }

            }
        }
        return disabledCount;
    }
}
