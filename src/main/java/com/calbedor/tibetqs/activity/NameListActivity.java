/*
 * Shows the sign-up list for one item: a header with the applicant count and an optional image
 * from the intent extras, above a NameListFragment that receives the item's tid.
 */
package com.calbedor.tibetqs.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.calbedor.app.TRSFragmentActivity;
import com.calbedor.tibetqs.R;
import com.calbedor.tibetqs.fragment.NameListFragment;
import com.calbedor.util.ImageDownloader;

/**
 * 报名名单Activity
 */
public class NameListActivity extends TRSFragmentActivity{

    public static final String EXTRA_TID = "tid";
    public static final String EXTRA_APPLYNUMBER = "applynumber";
    private TextView mNumberofapply;
    private NameListFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_namelist);
        mNumberofapply = (TextView)findViewById(R.id.num_apply);
        // The count is shown exactly as received; the literal key matches EXTRA_APPLYNUMBER.
        String num = getIntent().getStringExtra("applynumber") ;
        mNumberofapply.setText(num);
        String imageurl = getIntent().getStringExtra("imageurl");
        // The image is loaded only when the "imageurl" extra is non-empty; otherwise the view
        // keeps its layout content.
        if(!TextUtils.isEmpty(imageurl)){
        	new ImageDownloader.Builder()
			   .setOptionsType(ImageDownloader.OptionsType.DEFAULT_PIC)
			   .build(imageurl, (ImageView)findViewById(R.id.img_active))
			   .start();
        	
        }
        
        fragment = new NameListFragment();
        Bundle _bundle = new Bundle();
        // The tid is forwarded unchanged under the same key and is null when the intent lacks it.
        _bundle.putString(EXTRA_TID , getIntent().getStringExtra(EXTRA_TID));
        _bundle.putString(NameListFragment.EXTRA_TITLE,"报名名单");
        fragment.setArguments(_bundle);
        FragmentManager fragmentManager = getSupportFragmentManager() ;
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.content, fragment).commit();
        fragment.notifyDisplay();
    }
}
