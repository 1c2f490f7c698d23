/*
 * A Fragment that inflates the user-info layout and drives it through a UserInfoViewController
 * that allows logout. The controller is created in onCreateView, which the fragment lifecycle runs
 * before onStart, so the forwarded onStart, onResume and onStop calls always find it set.
 */
package com.calbedor.userinfo;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calbedor.mobile.R;

public class UserInfoFragment extends Fragment {

	private View mView;
	private UserInfoViewController mUserInfoViewController;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.userinfo, null);
		initializeView();
		return mView;
	}

	@Override
	public void onResume() {
		super.onResume();
		updateView();
	}

	private void initializeView() {
		mUserInfoViewController = new UserInfoViewController(getActivity(), mView, true);
	}

	private void updateView() {
		mUserInfoViewController.updateView();
	}

	@Override
	public void onStart() {
		super.onStart();
		// This registers the receivers and reloads the stored state; onStop below unregisters
		// them, so the two calls stay paired.
		mUserInfoViewController.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
		mUserInfoViewController.onStop();
	}
}
