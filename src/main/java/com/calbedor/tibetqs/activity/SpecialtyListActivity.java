/*
 * Hosts a SpecialtyListFragment in the content container and passes it the URL and title extras
 * this activity was started with.
 */
package com.calbedor.tibetqs.activity;

import android.os.Bundle;

import com.calbedor.app.TRSFragmentActivity;
import com.calbedor.tibetqs.R;
import com.calbedor.tibetqs.convenience.fragment.SpecialtyListFragment;

public class SpecialtyListActivity extends TRSFragmentActivity {
    private SpecialtyListFragment fragment;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_travel);
        fragment = new  SpecialtyListFragment();
        Bundle b = new Bundle();
        // Extras are forwarded under the fragment's own keys; a missing extra becomes a null
        // argument.
        b.putString(SpecialtyListFragment.EXTRA_URL,getIntent().getStringExtra(SpecialtyListFragment.EXTRA_URL));
        b.putString(SpecialtyListFragment.EXTRA_TITLE,getIntent().getStringExtra(SpecialtyListFragment.EXTRA_TITLE));

        fragment.setArguments(b);
        getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment).commit();
        fragment.notifyDisplay();
    }

}
