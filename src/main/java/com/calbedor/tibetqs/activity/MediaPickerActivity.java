/*
 * Image picker grid. loadImages reads every MediaStore image row into mMediaList and sorts it, and
 * MediaAdapter draws each one as a square cell. The selection is kept in mCheckedList as display
 * names, capped at mCanSelectCount; toggle, the preview result and getCheckedMedia all read or
 * rewrite that list. Tapping an image opens PreviewImageActivity for a result, which either
 * replaces the selection or finishes at once. finishWith returns the checked entities to the
 * caller or opens EditPostActivity, depending on mFromAct.
 */
package com.calbedor.tibetqs.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calbedor.app.TRSFragmentActivity;
import com.calbedor.tibetqs.QsApplication;
import com.calbedor.tibetqs.R;
import com.calbedor.tibetqs.entity.MediaEntity;
import com.calbedor.tibetqs.utils.ImageUtils;
import com.calbedor.tibetqs.utils.XzqsConstants;
import com.calbedor.util.Tool;
import com.calbedor.view.TopBar;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 选择图片：列出设备上的图片（新的在前），勾选至多 can_Select_count 张（默认 9）。
 * 从发帖页打开（fromAct 0）时带着勾选的图片（CheckedMediaList）返回；从主页打开（fromAct 1）时用它们打开发帖页。
 * 点图片全屏预览（PreviewImageActivity 的选图模式），在那里也可勾选或直接完成。
 */
public class MediaPickerActivity extends TRSFragmentActivity {
	public static final String EXTRA_FROM_ACT = "fromAct";
	public static final String EXTRA_CAN_SELECT_COUNT = "can_Select_count";
	public static final int REQUEST_PREVIEW = 1;

	private final ArrayList<MediaEntity> mMediaList = new ArrayList<MediaEntity>();
	private final ArrayList<String> mCheckedList = new ArrayList<String>();
	private int mCanSelectCount;
	private int mMediaType;
	private int mFromAct;
	private MediaAdapter mAdapter;
	private TextView mTxtDone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_media_picker);
		// The default is FROMACT_PICKER_IMAGE; only FROMACT_EDITPOST_IMAGE returns a result, and
		// any other value opens the edit page.
		mFromAct = getIntent().getIntExtra(EXTRA_FROM_ACT, XzqsConstants.FROMACT_PICKER_IMAGE);
		mMediaType = getIntent().getIntExtra(XzqsConstants.MEDIA_MODE, XzqsConstants.IMAGE);
		// The cap defaults to PreviewImageActivity.mMaxSelectCount, so both screens use the same
		// limit when none is passed.
		mCanSelectCount = getIntent().getIntExtra(EXTRA_CAN_SELECT_COUNT, PreviewImageActivity.mMaxSelectCount);
		mTxtDone = (TextView) findViewById(R.id.txt_media_done);
		GridView grid = (GridView) findViewById(R.id.grid_media);
		// The list is filled on this thread before the adapter is created, so the first draw
		// already has every row.
		loadImages();
		mAdapter = new MediaAdapter();
		grid.setAdapter(mAdapter);
		grid.setEmptyView(findViewById(R.id.txt_media_empty));
		updateDoneText();
	}

	@Override
	protected void initializeTopBar(TopBar topbar) {
		topbar.setTitleText("选择图片");
	}

	/**
	 * 读取设备上的图片，与 PreviewImageActivity 的选图模式同序，使两边的位置一致
	 */
	private void loadImages() {
		String[] columns = new String[] {MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME,
				MediaStore.Images.Media.DATE_TAKEN};
		// No selection or sort order is passed; the order comes from Collections.sort below, using
		// MediaEntity's natural order.
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null, null);
		// A null cursor leaves the list empty, and the grid then shows txt_media_empty.
		if (cursor == null) {
			return;
		}
		try {
			int pathIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			int nameIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME);
			int timeIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_TAKEN);
			while (cursor.moveToNext()) {
				MediaEntity entity = new MediaEntity(cursor.getString(nameIndex), cursor.getString(pathIndex), mMediaType);
				entity.setCreateTime(cursor.getLong(timeIndex));
				mMediaList.add(entity);
			}
		} finally {
			cursor.close();
		}
		Collections.sort(mMediaList);
	}

	private void updateDoneText() {
		// For example, two checked with a cap of nine reads 完成(2/9).
		mTxtDone.setText("完成(" + mCheckedList.size() + "/" + mCanSelectCount + ")");
	}

	/**
	 * 勾选或取消一张图片；已选满时提示
	 */
	private void toggle(MediaEntity entity) {
		// Check state is keyed by display name, so images with the same name are checked or
		// unchecked together and count once toward the cap.
		if (mCheckedList.contains(entity.getName())) {
			mCheckedList.remove(entity.getName());
		} else if (mCheckedList.size() < mCanSelectCount) {
			mCheckedList.add(entity.getName());
		} else {
			// At the cap, for example 9 of 9 checked, a new image is refused with a toast, and
			// nothing is redrawn.
			Toast.makeText(this, "您最多只能选择" + mCanSelectCount + "个项目", Toast.LENGTH_SHORT).show();
			return;
		}
		mAdapter.notifyDataSetChanged();
		updateDoneText();
	}

	private ArrayList<MediaEntity> getCheckedMedia() {
		ArrayList<MediaEntity> checked = new ArrayList<MediaEntity>();
		for (MediaEntity entity : mMediaList) {
			// Each entity's checked flag is rewritten from mCheckedList, so the returned entities
			// carry the current state in grid order.
			entity.setChecked(mCheckedList.contains(entity.getName()));
			if (entity.getChecked()) {
				checked.add(entity);
			}
		}
		return checked;
	}

	/**
	 * 完成
	 */
	public void onBtnDoneClick(View view) {
		finishWith(getCheckedMedia());
	}

	private void finishWith(ArrayList<MediaEntity> checked) {
		// With nothing checked, the screen stays open.
		if (checked.isEmpty()) {
			Toast.makeText(this, "您还没有选择图片", Toast.LENGTH_SHORT).show();
			return;
		}
		if (mFromAct == XzqsConstants.FROMACT_EDITPOST_IMAGE) {
			Intent data = new Intent();
			data.putParcelableArrayListExtra(EditPostActivity.EXTRA_DATA_LIST, checked);
			setResult(RESULT_OK, data);
		} else {
			Intent intent = new Intent(this, EditPostActivity.class);
			intent.putParcelableArrayListExtra(EditPostActivity.EXTRA_DATA_LIST, checked);
			// EXTRA_VIDEO set to false opens the edit page in image mode.
			intent.putExtra(EditPostActivity.EXTRA_VIDEO, false);
			startActivity(intent);
		}
		finish();
	}

	private void preview(int position) {
		Intent intent = new Intent(this, PreviewImageActivity.class);
		// Only the checked names and the tapped grid position are passed, so the preview must list
		// the images in the same order, as loadImages notes.
		intent.putStringArrayListExtra("Media_list", mCheckedList);
		intent.putExtra("Select_count", mCheckedList.size());
		intent.putExtra("Select_number", position);
		intent.putExtra(EXTRA_CAN_SELECT_COUNT, mCanSelectCount);
		intent.putExtra("request_Code", REQUEST_PREVIEW);
		startActivityForResult(intent, REQUEST_PREVIEW);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other request, a cancel or missing data leaves the selection unchanged.
		if (requestCode != REQUEST_PREVIEW || resultCode != RESULT_OK || data == null) {
			return;
		}
		if (data.getBooleanExtra("isPreviewDone", false)) {
			// When the preview finishes directly, its own entity list is passed to finishWith
			// instead of mCheckedList.
			ArrayList<MediaEntity> checked = data.getParcelableArrayListExtra("MediaList");
			finishWith(checked);
		} else {
			// Otherwise the preview's name list replaces the selection; if that list is missing,
			// the old selection stays.
			ArrayList<String> names = data.getStringArrayListExtra("mCheckedList");
			if (names != null) {
				mCheckedList.clear();
				mCheckedList.addAll(names);
				mAdapter.notifyDataSetChanged();
				updateDoneText();
			}
		}
	}

	private class MediaAdapter extends BaseAdapter {
		/**
		 * Three square cells per row, from the screen width minus 16 dp; for example, if 16 dp is
		 * 48 px on a 1080-px screen, each cell is (1080 - 48) / 3 = 344 px.
		 */
		private final int mSize = (QsApplication.app().getScreenwidth() - Tool.dip2px(MediaPickerActivity.this, 16)) / 3;

		@Override
		public int getCount() {
			return mMediaList.size();
		}

		@Override
		public MediaEntity getItem(int position) {
			return mMediaList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = convertView != null ? convertView
					: LayoutInflater.from(MediaPickerActivity.this).inflate(R.layout.item_media_picker, parent, false);
			// Layout params are set on every bind, so recycled views also keep the square size.
			view.setLayoutParams(new AbsListView.LayoutParams(mSize, mSize));
			final MediaEntity entity = getItem(position);
			ImageView img = (ImageView) view.findViewById(R.id.img_media);
			// Each bind decodes its bitmap on the spot, sampled down to the cell size.
			img.setImageBitmap(ImageUtils.decodeSampledBitmapFromPath(entity.getPath(), mSize, mSize));
			// Listeners are set again on each bind, so a recycled view acts on its current
			// position and entity.
			img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					preview(position);
				}
			});
			ImageView check = (ImageView) view.findViewById(R.id.img_media_check);
			check.setImageResource(mCheckedList.contains(entity.getName()) ? R.drawable.btn_media_checked
					: R.drawable.btn_media_unchecked);
			check.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					toggle(entity);
				}
			});
			return view;
		}
	}
}
