/*
 * Binds ListItem entries to website rows. getView recycles or inflates the row, fills in the
 * title, summary and address, and attaches a click listener that opens the address in
 * WebviewActvitity.
 */
package com.calbedor.tibetqs.search.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calbedor.adapter.AbsListAdapter;
import com.calbedor.tibetqs.R;
import com.calbedor.types.ListItem;
import com.calbedor.util.WebviewActvitity;

/**
 * Website navigation row: the site's name, its summary and its address. Tapping opens the site.
 */
public class WebNaviAdapter extends AbsListAdapter
{

    public WebNaviAdapter(Context context)
    {
        super(context);
    }

    @Override
    public int getViewID()
    {
        return R.layout.item_webnavi;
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
            // Inflated without attaching; the list adds the row itself.
            view = LayoutInflater.from(getContext()).inflate(getViewID(), parent, false);
        }

        TextView title = (TextView) view.findViewById(R.id.title);
        TextView content = (TextView) view.findViewById(R.id.webcontent);
        TextView url = (TextView) view.findViewById(R.id.weburl);

        // Final so that the click listener below can keep the item this row shows now.
        final ListItem item = getItem(position);
        title.setText(item.getTitle());
        content.setText(item.getSummary());
        url.setText(item.getUrl());

        // A new listener is attached on every bind, so a recycled row opens its current item
        // rather than the one it showed before.
        view.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Intent intent = new Intent(WebNaviAdapter.this.getContext(), WebviewActvitity.class);
                intent.putExtra(WebviewActvitity.EXTRA_URL, item.getUrl());
                // The title doubles as the share title, and the summary is passed as the page
                // content.
                intent.putExtra(WebviewActvitity.EXTRA_TITLE, item.getTitle());
                intent.putExtra(WebviewActvitity.EXTRA_SHARETITLE, item.getTitle());
                intent.putExtra(WebviewActvitity.EXTRA_CONTENT, item.getSummary());
                WebNaviAdapter.this.getContext().startActivity(intent);
            }
        });

        return view;
    }
}
