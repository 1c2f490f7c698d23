/*
 * Binds ListItem search results to item_weixin_search rows showing title, summary, source and
 * authentication text. No pictures are loaded, and tapping a row only shows a fixed short toast
 * without opening another screen.
 */
package com.calbedor.tibetqs.search.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.calbedor.adapter.AbsListAdapter;
import com.calbedor.tibetqs.R;
import com.calbedor.types.ListItem;

public class WeiXinSearchListAdapter extends AbsListAdapter
{


    public WeiXinSearchListAdapter(Context context)
    {
        super(context);
    }

    @Override
    public int getViewID()
    {
        return R.layout.item_weixin_search;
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
            // Passing parent with attachToRoot false keeps the layout's root sizes while leaving
            // attachment to the list.
            view = LayoutInflater.from(getContext()).inflate(getViewID(), parent, false);
        }

        TextView title = (TextView) view.findViewById(R.id.title);
        TextView content = (TextView) view.findViewById(R.id.webcontent);
        TextView weixin_account = (TextView) view.findViewById(R.id.weixin_account);
        TextView authen_data = (TextView) view.findViewById(R.id.authen_data);

        ListItem item = getItem(position);
        title.setText(item.getTitle());
        content.setText(item.getSummary());
        weixin_account.setText(item.getSource());
        // Every text is set on each bind, so a reused row keeps nothing from its previous item.
        authen_data.setText(item.getAuthentication());

        view.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Uses the adapter's context and LENGTH_SHORT; a new listener replaces the old one
                // on each bind.
                Toast.makeText(getContext(), "正在开发中，敬请期待！", Toast.LENGTH_SHORT).show();
            }
        });

        return view;
    }
}
