/*
 * Keeps the channels a user has subscribed to under one tag and shows them as buttons that can be
 * dragged into a new order or deleted. addAll stores the full channel list in the base adapter,
 * then builds mSubscribedList from it, filtered and ordered by the SubscribeList read from
 * SubscribeDB. getCount and getItem serve only that filtered list. A drag host calls setHideItem
 * to blank the dragged row and reorderItems to move it, which sets the flag that
 * isSubScribeChanged returns. notifyDataSetChanged rereads the stored SubscribeList before every
 * redraw, but only addAll rebuilds the filtered list.
 */
package com.calbedor.tibetqs.subscribe.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.calbedor.adapter.BaseListAdapter;
import com.calbedor.db.SubscribeDB;
import com.calbedor.tibetqs.R;
import com.calbedor.types.Channel;
import com.calbedor.types.SubscribeItem;
import com.calbedor.types.SubscribeList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DragAdapter extends BaseListAdapter<Channel> implements BaseDragAdapter {
    private String TAG = "DragAdapter";
    /**
     * Index of the row drawn invisible during a drag; -1 matches no row, so nothing is hidden.
     */
    private int mHidePosition = -1;
    private String mTag;
    /**
     * Rows actually shown. addItem, removeItem and reorderItems change this list without touching
     * the base list or the database.
     */
    private List<Channel> mSubscribedList = new ArrayList<>();
    private boolean isDragmode = false;
    private UnSubscribeAdapter.onItemClickListener itemClickListener;
    private onScribeDeleteClickListener itemDeleteClickListener;
    private SubscribeList mSubscribeList;
    /**
     * Set by the first reorder that passes its bounds check and never cleared here, so it tells
     * whether any reorder happened since construction.
     */
    private boolean isSubScribeChanged = false;

    public DragAdapter(Context context, String tag) {
        super(context);
        this.mTag = tag;
        if (mSubscribeList != null) {
            mSubscribeList.clear();
        }
        mSubscribeList = SubscribeDB.getInstance(context).getList(this.mTag);
    }

    @Override
    public void addAll(List<Channel> dataList) {
        // Clearing first makes addAll replace the base data rather than append to it.
        clear();
        super.addAll(dataList);
        // Must run after super.addAll, because it filters the list the base class now holds.
        getSubscribeItem();
    }

    /**
     * 添加到已订阅
     *
     * @param c
     */
    public void addItem(Channel c) {
        mSubscribedList.add(c);
        notifyDataSetChanged();
    }

    public void setDragMode(boolean flag) {
        isDragmode = flag;
        notifyDataSetChanged();
    }
    public boolean isSubScribeChanged() {
        return isSubScribeChanged;
    }


    /**
     * 移除Item
     *
     * @param c
     */
    public void removeItem(Channel c) {
        mSubscribedList.remove(c);
        notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChanged() {
        // Rereads the stored list so later filtering sees the latest subscriptions.
        mSubscribeList = SubscribeDB.getInstance(getContext()).getList(mTag);
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mSubscribedList.size();
    }

    @Override
    public Channel getItem(int i) {
        return mSubscribedList.get(i);
    }

    @Override
    public int getViewID() {
        return R.layout.item_subscribe;
    }

    @Override
    public void updateView(View view, final int position, View convertView, ViewGroup parent) {
        super.updateView(view, position, convertView, parent);
        Button btn = (Button) view.findViewById(R.id.btn_subscribe);
        TextView txtDelete = (TextView) view.findViewById(R.id.scribe_delete);
        if (isDragmode) { //编辑模式
            // Row 0's delete control stays hidden, also on a reused row view.
            if (position != 0) {
                txtDelete.setVisibility(View.VISIBLE);
            } else {
                txtDelete.setVisibility(View.GONE);
            }
        } else {
            txtDelete.setVisibility(View.GONE);
        }
        // INVISIBLE rather than GONE keeps the row's space in the layout, so the other items stay
        // in place while it is dragged.
        if (position == mHidePosition) {
            view.setVisibility(View.INVISIBLE);
        } else {
            view.setVisibility(View.VISIBLE);
        }
        Channel item = getItem(position);
        btn.setText(item.getTitle());
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != itemClickListener) {
                    itemClickListener.onItemClick(position);
                }
            }
        });
        txtDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != itemDeleteClickListener) {
                    itemDeleteClickListener.onScibeDelete(position);
                }
            }
        });
    }

    public void setOnItemClick(UnSubscribeAdapter.onItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setOnSubscribeDeleteClick(onScribeDeleteClickListener listener) {
        itemDeleteClickListener = listener;
    }

    public interface onScribeDeleteClickListener {
        void onScibeDelete(int position);
    }

    /**
     * Shows every channel when there is no stored list, the list is empty, or none of the loaded
     * channels is subscribed. Otherwise the outer loop over stored items makes the result follow
     * the stored order: stored [B, A] with loaded [A, B, C], both subscribed, gives [B, A].
     */
    private void getSubscribeItem() {
        mSubscribedList.clear();
        if (mSubscribeList == null || mSubscribeList.size() <= 0 || getItemList() == null || !mSubscribeList.hasSubscribedItem(getItemList())) {
            mSubscribedList.addAll(getItemList());
        } else {
            for (SubscribeItem item : mSubscribeList) {
                for (Channel channel : getItemList()) {
                    // Matching compares the stored name with the channel title, so a channel whose
                    // title no longer matches drops out of the list.
                    if (item.getName().equals(channel.getTitle())) {
                        if (mSubscribeList.isSubscribed(channel))
                            mSubscribedList.add(channel);
                    }
                }
            }

        }
    }

    @Override
    public void reorderItems(int oldPosition, int newPosition) {
        Log.e(TAG, "oldPosition:" + oldPosition + "  newPosition:" + newPosition + " mSubscribedList size:" + mSubscribedList.size());
        // Moves one item by shifting the ones between old and new. For [a, b, c, d] with old 1 and
        // new 3, swaps (1,2) and (2,3) give [a, c, d, b].
        if (mSubscribedList != null && mSubscribedList.size() > 0 && oldPosition < mSubscribedList.size() && newPosition < mSubscribedList.size()) {
            Channel temp = null;
            if (oldPosition > -1 && oldPosition < mSubscribedList.size()) {
                temp = mSubscribedList.get(oldPosition);
            }
            if (oldPosition < newPosition) {
                for (int i = oldPosition; i < newPosition; i++) {
                    Collections.swap(mSubscribedList, i, i + 1);
                }
            } else if (oldPosition > newPosition) {
                for (int i = oldPosition; i > newPosition; i--) {
                    Collections.swap(mSubscribedList, i, i - 1);
                }
            }
            // The swap chain has already put temp at newPosition, so this set leaves the list as
            // the swaps made it.
            if (oldPosition > -1 && oldPosition < mSubscribedList.size() && temp != null) {
                mSubscribedList.set(newPosition, temp);
            }
            Log.e(TAG, "mSubscribedList size:" + mSubscribedList.size());
            isSubScribeChanged = true;
        }
    }

    @Override
    public void setHideItem(int hidePosition) {
        // Redraws so the newly hidden row turns invisible and the previously hidden one shows
        // again.
        this.mHidePosition = hidePosition;
        notifyDataSetChanged();
    }

}
