/*
 * Shows one local image: the MediaEntity passed under the argument key Media_entity supplies a
 * file path, which is decoded down-sampled to the screen width and eleven-thirteenths of the
 * screen height.
 */
package com.calbedor.tibetqs.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.calbedor.tibetqs.QsApplication;
import com.calbedor.tibetqs.R;
import com.calbedor.tibetqs.entity.MediaEntity;
import com.calbedor.tibetqs.utils.ImageUtils;

public class PreviewImageFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_preview_image, container, false);
		ImageView mImageView = (ImageView) view.findViewById(R.id.preview_image);
		MediaEntity entity = getArguments().getParcelable("Media_entity");
		// The height bound divides before it multiplies, so integer truncation applies: a
		// 1280-pixel screen gives 1280/13 = 98, then 98 * 11 = 1078.
		Bitmap bitmap = ImageUtils.decodeSampledBitmapFromPath(entity.getPath(), QsApplication.app().getScreenwidth(), (QsApplication.app().getScreenHeight() / 13) * 11);
		mImageView.setImageBitmap(bitmap);
		return view;
	}

}
