/*
 * Adapts the bottom cards on the map screen, one page per entry in a list copied at construction.
 * Each card shows the title, the raw price and an optional address. Its call and route texts are
 * grayed when the phone number or point is missing. Taps on detail and route go to the
 * onNaviListener set through setNaviListener, and with none set they do nothing. Calls go straight
 * to CallUtil.
 */
package com.calbedor.tibetqs.convenience.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calbedor.tibetqs.R;
import com.calbedor.tibetqs.convenience.entity.CommonConvenienceEntity;
import com.calbedor.util.CallUtil;
import com.calbedor.util.StringUtil;

import java.util.ArrayList;

/**
 * @描述 地图模式，底部弹出栏目适配器
 */

public class MapPageAdapter extends PagerAdapter {

    private Context mContext;
    private ArrayList<CommonConvenienceEntity> pageData = new ArrayList<>();

    /**
     * Optional; while it is null, detail and route taps are ignored.
     */
    private onNaviListener naviListener;

    public MapPageAdapter(Context mContext, ArrayList<CommonConvenienceEntity> pageData) {
        // Copies the entries into a list of its own, so later changes to the caller's list do not
        // change the page count.
        this.pageData.addAll(pageData);
        this.mContext = mContext;
    }

    public void setNaviListener(onNaviListener listener) {
        this.naviListener = listener;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_convenience_map_bottom, container, false);

        TextView name = (TextView) view.findViewById(R.id.name);
        TextView address = (TextView) view.findViewById(R.id.address);
        TextView cost = (TextView) view.findViewById(R.id.cost);
        LinearLayout linearAddr = (LinearLayout) view.findViewById(R.id.linear_addr);
        TextView call = (TextView) view.findViewById(R.id.call);
        TextView go = (TextView) view.findViewById(R.id.getto);

        final CommonConvenienceEntity item = pageData.get(position);
        // The price is shown as given, with no unit or label.
        cost.setText(item.getTikect());
        name.setText(item.getTitle());

        if (!StringUtil.isEmpty(item.getAddress())) {
            linearAddr.setVisibility(View.VISIBLE);
            address.setText(item.getAddress());
        } else {
            linearAddr.setVisibility(View.GONE);
        }

        if (!StringUtil.isEmpty(item.getPhonenumber())) {
            call.setTextColor(mContext.getResources().getColor(R.color.subcontent_txt_color));
        } else {
            call.setTextColor(mContext.getResources().getColor(R.color.tabbar_txt));
        }

        call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CallUtil.call(item.getPhonenumber(), mContext);
            }
        });

        if (!StringUtil.isEmpty(item.getPoint())) {
            go.setTextColor(mContext.getResources().getColor(R.color.subcontent_txt_color));
        } else {
            go.setTextColor(mContext.getResources().getColor(R.color.tabbar_txt));
        }

        view.findViewById(R.id.icon_detail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //跳转
                if (naviListener != null) {
                    naviListener.onDetail(item);
                }
            }
        });

        go.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //导航
                if (naviListener != null && !StringUtil.isEmpty(item.getPoint())) {
                    naviListener.onNavi(item);
                }
            }
        });

        // The pager needs the page added to the container and the same object returned.
        // isViewFromObject compares them by identity, and destroyItem removes that view.
        container.addView(view);
        return view;
    }

    @Override
    public int getCount() {
        // Fixed after construction, since nothing else changes pageData.
        return pageData.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    public interface onNaviListener {
        void onDetail(CommonConvenienceEntity item);

        void onNavi(CommonConvenienceEntity item);
    }
}
