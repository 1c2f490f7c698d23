/*
 * Binds the rows of a paged list of convenience entries. Each row shows a name, a price whose
 * label depends on the tab, a distance, an address and up to four thumbnails, plus bottom-bar
 * buttons for comments, the map and calling. tabName is normalized ("restaurant" becomes "food"),
 * decides which fields show, and forms part of image URLs; tabName and tabTitle are also passed to
 * the detail and map screens. addAll appends one page and records its start in pageStarts, which
 * the map button uses to send only the tapped row's page. clear empties both lists together so
 * pageStarts stays aligned with datas.
 */
package com.calbedor.tibetqs.convenience.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calbedor.tibetqs.QsApplication;
import com.calbedor.tibetqs.R;
import com.calbedor.tibetqs.activity.CommentListActivity;
import com.calbedor.tibetqs.convenience.ConvenienceDetailActivity;
import com.calbedor.tibetqs.convenience.ConvenienceMapActivity;
import com.calbedor.tibetqs.convenience.entity.CommonConvenienceEntity;
import com.calbedor.tibetqs.fragment.CommentListFragment;
import com.calbedor.util.CallUtil;
import com.calbedor.util.ImageDownloader;
import com.calbedor.util.StringUtil;
import com.calbedor.util.Tool;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * @描述 便民列表条目适配器
 */

public class CommonConvenienceAdapter extends BaseAdapter {

    private Context mContext;

    /**
     * All pages appended in arrival order; list positions index straight into it.
     */
    private ArrayList<CommonConvenienceEntity> datas = new ArrayList<>();
    private String backImageUrl;
    /**
     * Defaults used when the constructor or setters get an empty value.
     */
    private String tabName = "travel";
    private String tabTitle = "景点";
    // 每批（页）条目在 datas 中的起始位置
    private ArrayList<Integer> pageStarts = new ArrayList<>();

    public CommonConvenienceAdapter(Context mContext) {
        this.mContext = mContext;
    }

    public CommonConvenienceAdapter(Context mContext, String tabName, String title, String backImgUrl) {
        this.mContext = mContext;
        if (!StringUtil.isEmpty(tabName)) {
            // Stored as "food" so the price label and the image URL path both use the "food" form.
            if (tabName.equals("restaurant")) {
                this.tabName = "food";
            } else {
                this.tabName = tabName;
            }
        }
        if (!StringUtil.isEmpty(title)) {
            this.tabTitle = title;
        }
        this.backImageUrl = backImgUrl;
    }

    public void setTabName(String tabName) {
        // Same normalization as the constructor; empty input keeps the current value.
        if (!StringUtil.isEmpty(tabName)) {
            if (tabName.equals("restaurant")) {
                this.tabName = "food";
            } else {
                this.tabName = tabName;
            }
        }
    }

    public void setTabTitle(String title) {
        if (!StringUtil.isEmpty(title)) {
            this.tabTitle = title;
        }
    }

    public void setBackImageUrl(String backImgUrl) {
        this.backImageUrl = backImgUrl;
    }

    /**
     * datas keeps growing across pages, and pageStarts records where each batch begins; the map
     * screen receives the batch (page) holding the tapped row. There is no notifyDataSetChanged
     * here, so the caller refreshes the list.
     */
    public void addAll(ArrayList<CommonConvenienceEntity> pageData) {
        // The start is recorded before appending. For pages of 10 and 8 rows, pageStarts is [0,
        // 10] and datas has 18 rows. An empty page still adds a start equal to the next one.
        this.pageStarts.add(datas.size());
        this.datas.addAll(pageData);
    }

    public void clear() {
        // Both lists are emptied together; clearing only datas would leave starts pointing past
        // its end.
        datas.clear();
        pageStarts.clear();
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public CommonConvenienceEntity getItem(int i) {
        // No range check, so an index outside datas throws IndexOutOfBoundsException.
        return datas.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View convertView, ViewGroup viewGroup) {
        View view;
        if (null != convertView) {
            view = convertView;
        } else {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_tourist_spot_list, viewGroup, false);
        }

        // A new holder is filled on every bind and not stored on the view, so every lookup runs
        // again for recycled rows.
        ViewHolder vh = new ViewHolder();
        vh.spotName = (TextView) view.findViewById(R.id.spot_name);
        vh.spotImages = (LinearLayout) view.findViewById(R.id.spot_images);
        vh.spotTicket = (TextView) view.findViewById(R.id.spot_ticket);
        vh.spotTicketName = (TextView) view.findViewById(R.id.spot_ticket_name);
        vh.spotAddress = (TextView) view.findViewById(R.id.spot_address);
        vh.spotFeature = (TextView) view.findViewById(R.id.spot_feature);
        vh.spotBottombar = view.findViewById(R.id.bottom_bar_spot);
        vh.spotDistance = (TextView) view.findViewById(R.id.spot_distance);
        vh.btnCall = (LinearLayout) vh.spotBottombar.findViewById(R.id.btn_spot_call);
        vh.linearTicket = (LinearLayout) view.findViewById(R.id.spot_linear_ticket);
        vh.linearAddress = (LinearLayout) view.findViewById(R.id.spot_linear_addr);
        vh.linearFeature = (LinearLayout) view.findViewById(R.id.spot_linear_feature);

        final CommonConvenienceEntity spot = getItem(i);

        vh.spotName.setText(spot.getTitle());
        // The price row is hidden for the life, goods, gouwu and travel tabs, or when the price is
        // empty or "0". Otherwise the label comes from the tab below.
        if (tabName.equals("life") || tabName.equals("goods")
                || tabName.equals("gouwu") || tabName.equals("travel")
                || StringUtil.isEmpty(spot.getTikect()) || spot.getTikect().equals("0")) {
            vh.linearTicket.setVisibility(View.GONE);
        } else {
            vh.linearTicket.setVisibility(View.VISIBLE);
            // House prices are shown as given, with no "元" suffix.
            if (tabName.equals("house")) {
                vh.spotTicket.setText(spot.getTikect());
                vh.spotTicketName.setText("均价：");
            } else {
                vh.spotTicket.setText(spot.getTikect() + "元");
                if (tabName.equals("xiuxian")) {
                    vh.spotTicketName.setText("人均消费：");
                } else if (tabName.equals("food")) {
                    vh.spotTicketName.setText("价格：");
                } else if (tabName.equals("hotel")) {
                    vh.spotTicketName.setText("最低价格：");
                }
            }
        }

        Log.e("ConvenienceLog", "position:" + i + "  distance:" + spot.getDistance());

        //获取距离,电商数据直接隐藏
        if (!StringUtil.isEmpty(spot.getDistance()) && !StringUtil.isEmpty(spot.getPoint())) {
            if (!tabName.equals("goods") && getDistanceString(spot.getDistance()) != null) {
                vh.spotDistance.setVisibility(View.VISIBLE);
                vh.spotDistance.setText(getDistanceString(spot.getDistance()));
            } else {
                vh.spotDistance.setVisibility(View.GONE);
            }
        } else {
            vh.spotDistance.setVisibility(View.GONE);
        }


        if (tabName.equals("goods")) {
            vh.linearAddress.setVisibility(View.GONE);
        } else {
            if (!StringUtil.isEmpty(spot.getAddress())) {
                vh.linearAddress.setVisibility(View.VISIBLE);
                vh.spotAddress.setText(spot.getAddress());
            } else {
                vh.linearAddress.setVisibility(View.GONE);
            }
        }

        // Click handlers are set again on each bind so a recycled row acts on its current entry.
        vh.spotBottombar.findViewById(R.id.btn_spot_comment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, CommentListActivity.class);
                intent.putExtra("acticletitle", spot.getTitle());
                intent.putExtra(CommentListFragment.EXTRA_TID, spot.getId());
                mContext.startActivity(intent);
            }
        });

        // Without a point the map button is grayed, and its click handler below then does nothing.
        if (!StringUtil.isEmpty(spot.getPoint())) {
            ((ImageView) view.findViewById(R.id.icon_convenience_map)).setImageResource(R.drawable.icon_map_qs);
            ((TextView) view.findViewById(R.id.icon_convenience_map_txt)).setTextColor(mContext.getResources().getColor(R.color.subcontent_txt_color));
        } else {
            ((ImageView) view.findViewById(R.id.icon_convenience_map)).setImageResource(R.drawable.icon_map_qs_gray);
            ((TextView) view.findViewById(R.id.icon_convenience_map_txt)).setTextColor(mContext.getResources().getColor(R.color.tabbar_txt));
        }

        vh.spotBottombar.findViewById(R.id.btn_spot_map).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!StringUtil.isEmpty(spot.getPoint())) {
                    Intent intent = new Intent(mContext, ConvenienceMapActivity.class);
                    // the page holding row i, and the row's index in that page
                    int page = pageStarts.size() - 1;
                    while (page > 0 && pageStarts.get(page) > i) {
                        page--;
                    }
                    int start = pageStarts.get(page);
                    int end = page + 1 < pageStarts.size() ? pageStarts.get(page + 1) : datas.size();
                    // A subList view is not Serializable, so the page is copied into a new
                    // ArrayList before being put in the Intent.
                    intent.putExtra("items", new ArrayList<>(datas.subList(start, end)));
                    intent.putExtra("index", i - start);
                    intent.putExtra("category", tabTitle);
                    intent.putExtra("tabname", tabName);
                    mContext.startActivity(intent);
                }
            }
        });

        if (!StringUtil.isEmpty(spot.getPhonenumber())) {
            ((ImageView) view.findViewById(R.id.icon_convenience_call)).setImageResource(R.drawable.icon_call);
            ((TextView) view.findViewById(R.id.txt_spot_call)).setTextColor(mContext.getResources().getColor(R.color.subcontent_txt_color));
        } else {
            ((ImageView) view.findViewById(R.id.icon_convenience_call)).setImageResource(R.drawable.icon_call_gray);
            ((TextView) view.findViewById(R.id.txt_spot_call)).setTextColor(mContext.getResources().getColor(R.color.tabbar_txt));
        }

        vh.btnCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CallUtil.call(spot.getPhonenumber(), mContext);
            }
        });

        // imageUrl holds a comma-separated list, turned into at most four URLs by getImageUrls.
        if (!StringUtil.isEmpty(spot.getImageUrl())) {
            vh.spotImages.setVisibility(View.VISIBLE);
            ArrayList<String> listimageurl = getImageUrls(spot.getImageUrl());
            setImages(vh.spotImages, listimageurl);
        } else {
            vh.spotImages.setVisibility(View.GONE);
        }

        // Tapping anywhere else on the row opens the detail screen with the entity itself and the
        // tab info.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, ConvenienceDetailActivity.class);
                intent.putExtra("category", tabTitle);
                intent.putExtra("tabname", tabName);
                intent.putExtra("listitem", spot);
                mContext.startActivity(intent);
            }
        });

        return view;
    }

    /**
     * Parses the distance in meters as an int, using BigDecimal.toPlainString to expand exponent
     * forms first. Below 1000 it returns the original string plus "米", otherwise whole kilometers,
     * truncated. For example, "850" gives "850米", "1.5E3" gives "1公里" and "2999" gives "2公里". A
     * value like "12.5" fails to parse, so null is returned and the caller hides the distance.
     */
    private String getDistanceString(String juliString) {
        String result = null;
        try {
            int juli;
            if (juliString.contains("E") || juliString.contains("e")) {
                BigDecimal decimal = new BigDecimal(juliString);
                String string = decimal.toPlainString();
                juli = Integer.parseInt(string);
            } else {
                juli = Integer.parseInt(juliString);
            }
            //小于1000米,直接显示米
            if ((juli / 1000) < 1) {
                result = juliString + "米";
            } else {
                result = juli / 1000 + "公里";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    private ArrayList<String> getImageUrls(String imageUrls) {
        // Entries starting with "http" are used as they are. Other entries longer than 8
        // characters go into the base pattern with tabName, characters 2 to 7 as a folder, and the
        // whole name. For example, "xx123456_p.jpg" uses folder "123456". Shorter entries are
        // dropped.
        String[] imageurlArr = imageUrls.split(",");
        String baseurl = "http://203.0.113.1:8080/pub/metacenter/%s/%s/%s";
        ArrayList<String> listimageurl = new ArrayList<>();
        listimageurl.clear();
        for (int j = 0; j < imageurlArr.length; j++) {
            if (!StringUtil.isEmpty(imageurlArr[j])) {
                //url为http开头时直接使用
                if (imageurlArr[j].startsWith("http")) {
                    listimageurl.add(imageurlArr[j]);
                } else {
                    String formatparam = imageurlArr[j];
                    if (formatparam.length() > 8) {
                        //按照日期模式进行解析
                        String newurl = String.format(baseurl, tabName, formatparam.substring(2, 8), formatparam);
                        listimageurl.add(newurl);
                    }
                }
            }
            // The check comes after the entry is handled, so entries 0 to 3 are read: at most
            // four.
            if (j >= 3)
                break;
        }

        return listimageurl;
    }

    private class ViewHolder {
        private TextView spotName;
        private LinearLayout spotImages;
        private TextView spotTicket;
        private TextView spotTicketName;
        private TextView spotAddress;
        private TextView spotFeature;
        private View spotBottombar;
        private TextView spotDistance;//距离

        private LinearLayout btnCall;
        private LinearLayout linearTicket;
        private LinearLayout linearAddress;
        private LinearLayout linearFeature;
    }

    /**
     * Each URL gets a square cell of (screen width − size20) / 4 pixels; for example, 1080 and 20
     * give 265. The cell holds a 40dp placeholder loaded from backImageUrl, centered, with the
     * photo center-cropped on top.
     */
    private void setImages(LinearLayout imageview, ArrayList<String> spotsimage) {
        int size20 = (int) mContext.getResources().getDimension(R.dimen.size20);
        int img_width = (QsApplication.app().getScreenwidth() - size20) / 4;
        Log.e("ConvenienceLog", "img_width px:" + img_width);
        // Recycled rows still hold the previous entry's cells, so they are removed before new ones
        // are added.
        imageview.removeAllViews();

        for (int cur_info_image = 0; cur_info_image < spotsimage.size(); cur_info_image++) {
            FrameLayout frameLayout = new FrameLayout(mContext);
            FrameLayout.LayoutParams framelayoutparams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            framelayoutparams.height = img_width;
            framelayoutparams.width = img_width;
            frameLayout.setLayoutParams(framelayoutparams);

            ImageView imageBack = new ImageView(mContext);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            params.height = Tool.dip2px(mContext, 40);
            params.width = Tool.dip2px(mContext, 40);
            params.gravity = Gravity.CENTER;
            imageBack.setLayoutParams(params);
            // ImageView.setAlpha(int) takes 0–255, so 55 draws the placeholder at about a fifth of
            // full opacity.
            imageBack.setAlpha(55);

            new ImageDownloader.Builder().setOptionsType(ImageDownloader.OptionsType.DEFAULT_PIC)
                    .build(backImageUrl, imageBack).start();
            frameLayout.addView(imageBack);

            ImageView img = new ImageView(mContext);
            // The photo reuses the frame's own LayoutParams object, so both are img_width square.
            framelayoutparams.height = img_width;
            framelayoutparams.width = img_width;
            img.setLayoutParams(framelayoutparams);
            img.setScaleType(ImageView.ScaleType.CENTER_CROP);

            // For an empty URL the cell is skipped and neither the frame nor the photo is added to
            // the row.
            if (StringUtil.isEmpty(spotsimage.get(cur_info_image)))
                continue;
            new ImageDownloader.Builder().setOptionsType(ImageDownloader.OptionsType.DEFAULT_PIC)
                    .build(spotsimage.get(cur_info_image), img).start();
            frameLayout.addView(img);
            imageview.addView(frameLayout);
        }
    }
}
