/*
 * Starting point for a video post: the camera app records a video, or a picker chooses one from
 * MediaStore, and both start for a result through start. onActivityResult turns the returned Uri
 * into a file path and wraps it as one checked VIDEO MediaEntity. It then opens EditPostActivity
 * in video mode and closes itself.
 */
package com.calbedor.tibetqs.activity;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import com.calbedor.app.TRSFragmentActivity;
import com.calbedor.tibetqs.R;
import com.calbedor.tibetqs.entity.MediaEntity;
import com.calbedor.tibetqs.utils.XzqsConstants;
import com.calbedor.view.TopBar;

import java.io.File;
import java.util.ArrayList;

/**
 * 视频发帖：用相机应用录一段视频，或从设备上选一段，然后以视频模式打开发帖页
 */
public class TakeVieoActivity extends TRSFragmentActivity {
	public static final int REQUEST_RECORD = 1;
	public static final int REQUEST_PICK = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_take_video);
	}

	@Override
	protected void initializeTopBar(TopBar topbar) {
		topbar.setTitleText("视频");
	}

	/**
	 * 录制视频
	 */
	public void onBtnRecordClick(View view) {
		start(new Intent(MediaStore.ACTION_VIDEO_CAPTURE), REQUEST_RECORD, "没有可以录像的应用");
	}

	/**
	 * 选择视频
	 */
	public void onBtnPickClick(View view) {
		start(new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI), REQUEST_PICK,
				"没有可以选择视频的应用");
	}

	private void start(Intent intent, int requestCode, String noAppMessage) {
		// When resolveActivity finds no app for the intent, a toast is shown instead of starting
		// it.
		if (intent.resolveActivity(getPackageManager()) == null) {
			Toast.makeText(this, noAppMessage, Toast.LENGTH_SHORT).show();
			return;
		}
		startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// requestCode is not checked, so recorded and picked videos are handled the same way.
		if (resultCode != RESULT_OK || data == null || data.getData() == null) {
			return;
		}
		String path = getPath(data.getData());
		// The path must point to an existing file; a Uri with no DATA value, or a file that is
		// gone, gives the toast.
		if (path == null || !new File(path).exists()) {
			Toast.makeText(this, "无法读取这段视频", Toast.LENGTH_SHORT).show();
			return;
		}
		MediaEntity video = new MediaEntity(new File(path).getName(), path, XzqsConstants.VIDEO);
		video.setChecked(true);
		ArrayList<MediaEntity> list = new ArrayList<MediaEntity>();
		list.add(video);
		Intent intent = new Intent(this, EditPostActivity.class);
		intent.putParcelableArrayListExtra(EditPostActivity.EXTRA_DATA_LIST, list);
		intent.putExtra(EditPostActivity.EXTRA_VIDEO, true);
		startActivity(intent);
		finish();
	}

	/**
	 * 视频的文件路径：file 地址直接取路径，媒体库地址查询其 DATA 列
	 */
	private String getPath(Uri uri) {
		// file Uris carry the path directly; others are queried for the DATA column, taking the
		// first row or returning null.
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		Cursor cursor = getContentResolver().query(uri, new String[] {MediaStore.Video.Media.DATA}, null, null, null);
		if (cursor == null) {
			return null;
		}
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}
}
