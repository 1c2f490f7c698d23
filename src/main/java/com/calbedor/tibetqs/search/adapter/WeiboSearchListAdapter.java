/*
 * Binds ListItem results to item_weibo_search rows with title, summary and getRzzl text, plus six
 * account labels that show only when the item has that account. After the labels are set, the
 * title and the label row are measured at their natural width to pick a layout: the labels stay
 * beside the title if both fit the screen, or drop below it otherwise. Tapping a row only shows a
 * fixed short toast.
 */
package com.calbedor.tibetqs.search.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calbedor.adapter.AbsListAdapter;
import com.calbedor.tibetqs.QsApplication;
import com.calbedor.tibetqs.R;
import com.calbedor.types.ListItem;
import com.calbedor.util.StringUtil;

public class WeiboSearchListAdapter extends AbsListAdapter
{

    public WeiboSearchListAdapter(Context context)
    {
        super(context);
    }

    @Override
    public int getViewID()
    {
        return R.layout.item_weibo_search;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View view;

        if (convertView != null)
        {
            view = convertView;
        }
        else
        {
            view = LayoutInflater.from(getContext()).inflate(getViewID(), parent, false);
        }

        TextView title = (TextView) view.findViewById(R.id.title);
        TextView content = (TextView) view.findViewById(R.id.webcontent);
        TextView sohoaccount = (TextView) view.findViewById(R.id.sohoaccount);
        TextView wyaccount = (TextView) view.findViewById(R.id.wyaccount);
        TextView xhwaccount = (TextView) view.findViewById(R.id.xhwaccount);
        TextView qqaccount = (TextView) view.findViewById(R.id.qqacount);
        TextView sinaaccount = (TextView) view.findViewById(R.id.sinaaccount);
        TextView rmwaccount = (TextView) view.findViewById(R.id.rmwaccount);
        TextView authenData = (TextView) view.findViewById(R.id.authen_data);
        // Holds the six account labels; its measured width depends on which of them are visible.
        LinearLayout mLinear = (LinearLayout) view.findViewById(R.id.mLinear);
        ListItem item = getItem(position);

        title.setText(item.getTitle());
        content.setText(item.getSummary());
        authenData.setText(item.getRzzl());
        // Each label's text comes from the layout; only its visibility follows the item, and both
        // branches are set so a reused row doesn't keep the previous item's state.
        if (StringUtil.isEmpty(item.getSohoaccount()))
        {
            sohoaccount.setVisibility(View.GONE);
        }
        else
        {
            sohoaccount.setVisibility(View.VISIBLE);
        }
        if (StringUtil.isEmpty(item.getWyaccount()))
        {
            wyaccount.setVisibility(View.GONE);
        }
        else
        {
            wyaccount.setVisibility(View.VISIBLE);
        }
        if (StringUtil.isEmpty(item.getXhwaccount()))
        {
            xhwaccount.setVisibility(View.GONE);
        }
        else
        {
            xhwaccount.setVisibility(View.VISIBLE);
        }
        if (StringUtil.isEmpty(item.getQqaccount()))
        {
            qqaccount.setVisibility(View.GONE);
        }
        else
        {
            qqaccount.setVisibility(View.VISIBLE);
        }
        if (StringUtil.isEmpty(item.getSinaaccount()))
        {
            sinaaccount.setVisibility(View.GONE);
        }
        else
        {
            sinaaccount.setVisibility(View.VISIBLE);
        }
        if (StringUtil.isEmpty(item.getRmwaccount()))
        {
            rmwaccount.setVisibility(View.GONE);
        }
        else
        {
            rmwaccount.setVisibility(View.VISIBLE);
        }
        // 测量某个wrap_content控件的宽度
        title.measure(0, 0);
        // Measuring after the visibility changes makes GONE labels count for nothing in the row's
        // width.
        mLinear.measure(0, 0);
        // Example: on a 1080 px screen where size30 resolves to 90 px, a 700 px title plus a 400
        // px label row gives 1100 > 990, so the labels move below the title.
        if (title.getMeasuredWidth() + mLinear.getMeasuredWidth() > QsApplication.app().getScreenwidth()
                - getContext().getResources().getDimensionPixelSize(R.dimen.size30))
        {
            // New LayoutParams on each bind, so rules from a reused row's earlier layout don't
            // carry over.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            lp.addRule(RelativeLayout.BELOW, R.id.title);
            mLinear.setLayoutParams(lp);
        }
        else
        {
            // Fits on one line: labels sit right of the title, pinned to the right edge and
            // centred vertically.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            lp.addRule(RelativeLayout.CENTER_VERTICAL);
            lp.addRule(RelativeLayout.RIGHT_OF, R.id.title);
            mLinear.setLayoutParams(lp);
        }

        view.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The toast uses the adapter's context; a new listener replaces the old one on
                // each bind.
                Toast.makeText(getContext(), "正在开发中，敬请期待！", Toast.LENGTH_SHORT).show();
            }
        });
        return view;
    }

}
