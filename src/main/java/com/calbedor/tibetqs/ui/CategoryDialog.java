/*
 * Dialog for choosing one filter value. The left list shows categories, led by an "all" row, and
 * the right list shows the values of the checked category. setCategoryUrl loads the category JSON,
 * parses it with Gson, fills the left list and selects "all" on both sides. rightPositions
 * remembers which right row is checked for each left row, so switching back to a category restores
 * its choice. Clicking a right row stores that choice, builds a query fragment in getParam and
 * sends it in a broadcast.
 */
package com.calbedor.tibetqs.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.calbedor.tibetqs.R;
import com.calbedor.tibetqs.convenience.adapter.CategoryLeftAdapter;
import com.calbedor.tibetqs.convenience.adapter.CategoryRightAdapter;
import com.calbedor.tibetqs.convenience.entity.CategoryEntity;
import com.calbedor.tibetqs.convenience.entity.Single;
import com.calbedor.wcm.RemoteDataService;
import com.calbedor.wcm.callback.IDataAsynCallback;

/**
 * Description : 分类查询对话框
 */

public class CategoryDialog extends Dialog {
    /**
     * Default query with tabName hotel. It is loaded only once setCategoryUrl is called, which
     * replaces it.
     */
    private String categoryUrl = String.format("http://www.search-service.example/search/res/finfo?tabName=%s", "hotel");
    private CategoryLeftAdapter adapter;
    private CategoryRightAdapter rightAdapter;
    private ListView mLeftList;
    private ListView mRightList;
    /**
     * One slot per left row, including "all"; -1 means no right row is checked for that category.
     * Stays null until a load returns at least one category.
     */
    private int[] rightPositions;
    private View mLoadingView;

    public CategoryDialog(Context context) {
        super(context);
        init(context);
    }

    public CategoryDialog(Context context,
                          int themeResId) {
        super(context, themeResId);
        init(context);
    }

    protected CategoryDialog(Context context,
                             boolean cancelable,
                             DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        init(context);
    }

    private void init(Context context) {
        setContentView(R.layout.dialog_category);
        mLeftList = (ListView) findViewById(R.id.list_left);
        mRightList = (ListView) findViewById(R.id.list_right);
        mLoadingView = findViewById(R.id.loading_view);
        adapter = new CategoryLeftAdapter(context);
        mLeftList.setAdapter(adapter);
        rightAdapter = new CategoryRightAdapter(context);
        mRightList.setAdapter(rightAdapter);
        setListener();
    }

    private void setListener() {
        mLeftList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Row 0 is the added "all" row, so data rows sit at i - 1 in the left adapter.
                if (i == 0) {
                    String[] enmValue = {"全部"};
                    adapter.setCheckedItem(i);
                    rightAdapter.addData(enmValue);
                    rightAdapter.setCheckedItem(rightPositions[i]);
                } else if (i > 0) {
                    Single item = adapter.getItem(i - 1);
                    // Values arrive as one "~"-separated string; for example, "a~b~c" gives three
                    // right rows.
                    String[] enmValue = item.enmValue.split("~");
                    adapter.setCheckedItem(i);
                    rightAdapter.addData(enmValue);
                    // Restores the earlier choice for this category, or -1 for none.
                    rightAdapter.setCheckedItem(rightPositions[i]);
                }


            }
        });
        mRightList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                rightAdapter.setCheckedItem(i);
                setRightPositions(adapter.getCurrentPosition(), rightAdapter.getCurrentPosition());
                setBroadCast();
            }
        });
    }

    /**
     * Keeps a choice only for the current left row. For example, with four slots, left 2 and right
     * 1 give [-1, -1, 1, -1], so choosing in one category clears the others.
     */
    private void setRightPositions(int currentleftPosition, int currentRightPosition) {
        if (rightPositions != null) {
            for (int i = 0; i < rightPositions.length; i++) {
                if (i != currentleftPosition) {
                    rightPositions[i] = -1;
                } else {
                    rightPositions[i] = currentRightPosition;
                }
            }
        }
    }

    public void setCategoryUrl(String url) {
        this.categoryUrl = url;
        initData();
    }

    private void initData() {
        // Stays visible until either callback hides it.
        mLoadingView.setVisibility(View.VISIBLE);
        RemoteDataService rd = new RemoteDataService(getContext());
        rd.loadJSON(categoryUrl, new IDataAsynCallback() {
            @Override
            public void onDataLoad(String result, boolean bIsChanged) {
                mLoadingView.setVisibility(View.GONE);
                Log.e("WLH", "CategoryDialog loadData result:" + result);
                if (!TextUtils.isEmpty(result)) {
                    CategoryEntity entity = new Gson().fromJson(result, CategoryEntity.class);
                    // Runs before the size check, so the left adapter receives the list even when
                    // it is empty.
                    adapter.addData(entity.getSingle());
                    if (entity.getSingle() != null && entity.getSingle().size() > 0) {
                        // 左侧首项为"全部"，故多留一位
                        rightPositions = new int[entity.getSingle().size() + 1];
                        for (int i = 0; i < rightPositions.length; i++) {
                            if (i == 0) {
                                // Start state: "all" with its single right row checked, and no
                                // choice yet for any real category.
                                rightPositions[i] = 0;
                            } else {
                                rightPositions[i] = -1;
                            }
                        }
                        String[] enmValue = {"全部"};
                        adapter.setCheckedItem(0);
                        rightAdapter.addData(enmValue);
                        rightAdapter.setCheckedItem(0);
                    }
                }
            }

            @Override
            public void onDataChanged() {
            }

            @Override
            public void onError(String desc) {
                // On error the lists keep their previous contents.
                mLoadingView.setVisibility(View.GONE);
                Log.e("WLH", "CategoryDialog loadData ERR---");
            }
        });
    }

    /**
     * Returns "" for "all". Otherwise it returns "&field=index", where the value is the checked
     * right row's index, not its text; field star and row 2 give "&star=2". Returns null when the
     * category has no field name.
     */
    public String getParam() {
        String param = null;
        if (adapter.getCurrentPosition() == 0) {
            param = "";
        } else {
            String dbName = null;
            if (adapter.getItem(adapter.getCurrentPosition() - 1) != null) {
                dbName = adapter.getItem(adapter.getCurrentPosition() - 1).dbFieldName;
            }
            Log.e("WLH", "CategoryDialog mRightList onItemClick-- param:" + "&" + dbName + "=" + rightAdapter.getCurrentPosition() );
            if (!TextUtils.isEmpty(dbName)) {
                param = "&" + dbName + "=" + rightAdapter.getCurrentPosition();
            }
        }
        return param;
    }

    private void setBroadCast() {
        Intent intent = new Intent();
        intent.setAction("com.calbedor.mobileapp.action.category_changed");
        // The extra is "", null or a query fragment, exactly as getParam returns it.
        intent.putExtra("params", getParam());
        getContext().sendBroadcast(intent);
    }
}
