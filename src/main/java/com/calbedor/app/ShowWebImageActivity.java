/*
 * Shows a swipeable gallery of the article images passed in the launching intent, opened at the
 * tapped image. Touching any page shows or hides the floating overlay, and each page change
 * updates the "n/total" index. The save button copies the image loader's disk-cache file for the
 * current image into the Download folder on external storage. The share button passes the article
 * title, the tapped image and the article URL to the share helper.
 */
package com.calbedor.app;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.calbedor.adapter.WebPicsPageAdapter;
import com.calbedor.mobile.R;
import com.calbedor.util.ShareSDKUtil;
import com.calbedor.view.TopBar;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;

public class ShowWebImageActivity extends TRSFragmentActivity
{
	private ImageView saveBtn = null;
	private String imagePath = null;
	private ArrayList<String> imgageUrls = new ArrayList<String>();
	private RelativeLayout mFloat;
	private TextView text_index;
	private String article_title = null;
	private String article_url = null;
	private ViewPager pager;
	private WebPicsPageAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_webimage);
		
		imagePath = getIntent().getStringExtra("image");
		imgageUrls = (ArrayList<String>) getIntent().getSerializableExtra("imageurls");
		article_title = getIntent().getStringExtra("articletitle");
		article_url = getIntent().getStringExtra("articleurl");
		
		saveBtn = (ImageView)findViewById(R.id.save_btn);
		pager = (ViewPager) findViewById(R.id.viewpager);
		mFloat = (RelativeLayout) findViewById(R.id.webimage_float);
		adapter = new WebPicsPageAdapter(ShowWebImageActivity.this, imgageUrls);
		pager.setAdapter(adapter);
		
		text_index = (TextView) findViewById(R.id.pic_index);
		
		if(imgageUrls != null && imgageUrls.size() > 0){
			// With 5 URLs the index reads 1/5 before any swipe.
			text_index.setText("1/" + imgageUrls.size());
		}
		adapter.setImageTouchedListener(new ZoomableImageView.OnImageTouchedListener() {
			
			@Override
			public void onImageTouched() {
				if(mFloat.isShown()){
					mFloat.setVisibility(View.GONE);
				}else{
					mFloat.setVisibility(View.VISIBLE);
				}
			}
		});
		
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				
				if(imgageUrls != null && imgageUrls.size() > 0){
					// position is zero-based, so the third of 5 pages shows 3/5.
					text_index.setText((position + 1) + "/" + imgageUrls.size());
				}
				
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
		// Opens at the tapped image (the first one when it isn't in the list).
		if(imgageUrls != null) pager.setCurrentItem(imgageUrls.indexOf(imagePath), false);
		
		
		
		
		saveBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				if(imgageUrls != null && imgageUrls.size() > 0){
					
					String path = imgageUrls.get(pager.getCurrentItem());
					// Saves the file the image loader already cached for this URL instead of
					// downloading it again. The name is the cache file's last path segment, and
					// .jpg is added whatever the actual image type.
					String cachePath = ImageLoader.getInstance().getDiscCache().get(path).getPath();
					String name = getImageName(cachePath);
					String despath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Download/" + name + ".jpg";
					saveImage(ShowWebImageActivity.this, cachePath, despath);
				}
			}
		});
	}
	
	@Override
	protected void initializeTopBar(TopBar topbar) {
		topbar.setTitleText("快搜西藏");
	}
	
	public void onBtnShareClick(View view) {
		ShareSDKUtil.showShare(this, article_title, imagePath, article_url, this.getString(R.string.share_content));
	}
	
	/**
	 * Fetches the URL's content as a stream on the calling thread and decodes it into a Drawable.
	 */
	public static Drawable loadImageFromUrl(String url) throws IOException
	{
		URL     						m;
		InputStream                     i;
		
		m = new URL(url);
		i = (InputStream) m.getContent();
		Drawable d = Drawable.createFromStream(i, "src");
		i.close();
		
		return d;
	}
	
	
	/**复制单个文件 
	 * @param oldPath String 原文件路径 如：c:/fqf.txt 
	 * @param newPath String 复制后路径 如：f:/fqf.txt 
	 */  
	public static void saveImage(Context mContect, String oldPath, String newPath) { 
		try {  
			int bytesum = 0;  
			int byteread = 0; 
			File oldfile = new File(oldPath);
			File newFile = new File(newPath);
			// Copies only when the source exists and the target does not, so an earlier save is
			// never overwritten; the success toast shows only when the target exists.
			if (oldfile.exists() && !newFile.exists()) { //原文件存在且目标文件不存在时  
				
				InputStream is = new FileInputStream(oldPath); //读入原文件 
				OutputStream fs = new FileOutputStream(newPath);
				// Copies in 1 KB chunks; bytesum is only a running total printed to standard
				// output.
				byte[] buffer = new byte[1024];  
				while ( (byteread = is.read(buffer)) != -1) {  
					bytesum += byteread; //字节数 文件大小  
					System.out.println(bytesum);  
					fs.write(buffer, 0, byteread);
				}  
				is.close();
				fs.close();
			} 
			if (!newFile.exists()) throw new FileNotFoundException(oldPath);
			Toast.makeText(mContect, "已保存至/sdcard/Download/" + getImageName(newPath), Toast.LENGTH_LONG).show();
		} catch (Exception e) {   
		// Any exception, such as missing storage or a source not yet in the cache, shows the failure toast.
		Toast.makeText(mContect, "保存失败", Toast.LENGTH_SHORT).show();
		e.printStackTrace();  
		}  
	}
	
	public static String getImageName(String path)
	{
		// Returns the text after the last slash, or the whole path when there is no slash, since
		// lastIndexOf then gives -1. For example, /a/b/c.jpg gives c.jpg.
		return path.substring(path.lastIndexOf("/") + 1);
	}
	
}
