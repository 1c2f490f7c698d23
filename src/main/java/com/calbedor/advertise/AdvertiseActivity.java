/*
 * An activity that runs only the base creation step and sets no layout.
 */
package com.calbedor.advertise;

import android.app.Activity;
import android.os.Bundle;

public class AdvertiseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

}
