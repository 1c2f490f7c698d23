/*
 * Lists message-center entries, showing each one's title, optional body, date and an unread badge,
 * and lets the user mark or delete messages on a remote service. A tap calls markAsRead and hides
 * the badge at once; if the reply's message contains the success marker, the item's status becomes
 * "1" so later binds keep the badge hidden. A long press opens a confirm dialog whose OK button
 * shows a progress dialog and calls deleteItem. That method removes the item from datas and
 * refreshes the list only on a successful reply, and shows a failure toast otherwise. The type
 * given at construction goes out with every delete request.
 */
package com.calbedor.tibetqs.adapter;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.calbedor.tibetqs.R;
import com.calbedor.tibetqs.entity.MessageListEntity;
import com.calbedor.userinfo.UserInfo;
import com.calbedor.util.StringUtil;
import com.calbedor.wcm.RemoteDataService;
import com.calbedor.wcm.callback.BaseDataAsynCallback;

import java.util.ArrayList;

import net.endlessstudio.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageCenterAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<MessageListEntity.MessageListItem> datas = new ArrayList<MessageListEntity.MessageListItem>();
    /**
     * Stays "system" unless the constructor gets a non-empty value; deleteItem sends it as the
     * type query parameter.
     */
    private String type = "system";

    public MessageCenterAdapter(Context context, String type) {
        mContext = context;
        if (!StringUtil.isEmpty(type)) {
            this.type = type;
        }
        Log.e("WLH", "MessageCenterAdapter type:" + type);
    }

    /**
     * Neither addAll nor clear notifies the list, so callers need notifyDataSetChanged afterwards
     * for rows to redraw.
     */
    public void addAll(ArrayList<MessageListEntity.MessageListItem> dataList) {
        datas.addAll(dataList);
    }

    public void clear() {
        datas.clear();
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public MessageListEntity.MessageListItem getItem(int i) {
        return datas.get(i);
    }

    public int getViewID() {
        return R.layout.item_messagecenter;
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids of later rows shift down by one after deleteItem
        // removes an entry.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        if (convertView != null) {
            view = convertView;
        } else {
            view = LayoutInflater.from(mContext).inflate(getViewID(), parent, false);
        }
        // Views are looked up again on every bind, whether the row is new or recycled; the holder
        // only groups them for the listeners below.
        final ViewHolder holder = new ViewHolder();
        final MessageListEntity.MessageListItem item = getItem(position);
        holder.mTitle = (TextView) view.findViewById(R.id.title_messagecenter);
        holder.mContent = (TextView) view.findViewById(R.id.content_messagecenter);
        holder.mDate = (TextView) view.findViewById(R.id.date_messagecenter);
        holder.readorno = (TextView) view.findViewById(R.id.readorno);

        holder.mTitle.setText(Util.removeHtmlTag(item.getTitle()));
        // Visibility is set in both branches because a recycled row may still carry GONE from an
        // earlier item with no message.
        if (StringUtil.isEmpty(item.getMessage())) {
            holder.mContent.setVisibility(View.GONE);
        } else {
            holder.mContent.setVisibility(View.VISIBLE);
            holder.mContent.setText(item.getMessage());
        }
        holder.mDate.setText(item.getDate());

        // status "1" means the message has been read
        if (StringUtil.isEmpty(item.getStatus()) || !item.getStatus().equals("1")) {
            // The badge shows for a null or empty status and for any value other than "1", for
            // example "0".
            holder.readorno.setVisibility(View.VISIBLE);
        } else {
            holder.readorno.setVisibility(View.GONE);
        }

        // Listeners are replaced on each bind, so a recycled row always acts on the item it
        // currently shows.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                markAsRead(item, holder.readorno);
                // The badge is hidden without waiting for the reply; if the request fails, item
                // status stays unchanged and the next bind of this row shows the badge again.
                holder.readorno.setVisibility(View.GONE);
            }
        });

        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                showDialog(item);
                // Returning true consumes the long press, so the click listener does not also fire
                // and mark the message read.
                return true;
            }
        });

        return view;
    }

    private void showDialog(final MessageListEntity.MessageListItem item) {
        // The progress dialog is created here but shown only after OK; deleteItem dismisses it
        // when the request ends.
        final Dialog dialog = new Dialog(mContext, R.style.Transparent);
        final ProgressDialog mDlg = new ProgressDialog(mContext);
        dialog.setContentView(com.calbedor.mobile.R.layout.smssdk_send_msg_dialog);
        dialog.findViewById(com.calbedor.mobile.R.id.btn_dialog_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirm dialog is closed before the progress dialog appears, so only one
                // dialog is on screen during the request.
                dialog.dismiss();
                mDlg.setMessage("正在删除消息...");
                mDlg.setCanceledOnTouchOutside(false);
                mDlg.show();
                deleteItem(item, mDlg);
            }
        });
        dialog.findViewById(com.calbedor.mobile.R.id.btn_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    private void markAsRead(final MessageListEntity.MessageListItem item, final TextView view) {
        RemoteDataService rd = new RemoteDataService(mContext);
        // The user id and message id fill the %s slots; the token is appended after formatting.
        String url = String.format("https://service.example/api.php?mod=xzksModifynotice&uid=%s&noticeids=%s",
                UserInfo.getUid(), item.getId());
        Log.e("WLH", "markAsRead url:" + url);
        rd.alwaysLoadJSON(url + "&token=" + UserInfo.getToken(), new BaseDataAsynCallback() {
            @Override
            public void onDataLoad(String _result) {
                // Empty replies, replies without the success marker and JSON errors change
                // nothing, leaving the badge as the click set it.
                if (!StringUtil.isEmpty(_result)) {
                    try {
                        JSONObject json = new JSONObject(_result);
                        // getString throws JSONException when the reply has no "message" key; the
                        // catch below absorbs it.
                        String msg = json.getString("message");
                        Log.e("WLH", "markAsRead _result:" + _result);
                        if (!StringUtil.isEmpty(msg) && msg.contains("成功")) {
                            Log.e("WLH", "标记为已读成功");
                            item.setStatus("1");
                            view.setVisibility(View.GONE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(String msg) {
            }
        });
    }

    /**
     * Success needs a non-empty reply that parses as JSON with a message containing the marker;
     * every other outcome, including a parse error, falls through to the failure toast.
     */
    private void deleteItem(final MessageListEntity.MessageListItem item, final ProgressDialog mDlg) {
        RemoteDataService rd = new RemoteDataService(mContext);
        String url = String.format("https://service.example/api.php?mod=xzksCleannotice&uid=%s&id=%s&type=%s",
                UserInfo.getUid(), item.getId(), type);
        rd.alwaysLoadJSON(url + "&token=" + UserInfo.getToken(), new BaseDataAsynCallback() {
            @Override
            public void onDataLoad(String _result) {
                // The progress dialog is dismissed first in both callbacks, so it closes whatever
                // the outcome.
                mDlg.dismiss();
                if (!StringUtil.isEmpty(_result)) {
                    try {
                        JSONObject json = new JSONObject(_result);
                        String msg = json.getString("message");
                        if (!StringUtil.isEmpty(msg) && msg.contains("成功")) {
                            Toast.makeText(mContext, "消息删除成功", Toast.LENGTH_SHORT).show();
                            // The return skips the failure toast below; notifyDataSetChanged makes
                            // the list drop the removed row.
                            datas.remove(item);
                            notifyDataSetChanged();
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                Toast.makeText(mContext, "消息删除失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(String msg) {
                mDlg.dismiss();
                Toast.makeText(mContext, "消息删除失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Holds the four views of one row for the duration of a single getView call.
     */
    private class ViewHolder {
        TextView mTitle;
        TextView mContent;
        TextView mDate;
        TextView readorno;
    }
}
