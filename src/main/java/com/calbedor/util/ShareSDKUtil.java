/*
 * Builds and opens a ShareSDK one-key share dialog from the caller's title, image, link and text,
 * filling any empty value from app resources or a default site link. When no image URL is given,
 * getImgpath supplies a local path instead, writing the app logo into the application cache
 * directory the first time and reusing that file afterwards.
 */
package com.calbedor.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.calbedor.app.TRSApplication;
import com.calbedor.mobile.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ShareSDKUtil {

    public static  void  showShare(Context mContext,String title,String imgurl,String url,String content) {
		OnekeyShare oks = new OnekeyShare();
		//关闭sso授权
		oks.disableSSOWhenAuthorize();
		oks.setNotification(R.drawable.qslogo, mContext.getResources().getString(R.string.qs_app_name));
		String title1,content1,url1;
		// TextUtils.isEmpty treats both null and "" as empty, so either one falls back to the app
		// name or the share_content string resource.
		title1 = TextUtils.isEmpty(title)? mContext.getResources().getString(R.string.qs_app_name) :title;
		content1 = TextUtils.isEmpty(content)? mContext.getResources().getString(R.string.share_content) : content;

        if(StringUtil.isEmpty(url)){
            url1 = "http://www.share-site.example/";
        }else {
            url1 = url;
        }
		// Text longer than 140 characters is cut to its first 136 plus an ellipsis, so a
		// 200-character text becomes 139 characters.
		if(content1.length()>140){
			content1 = content1.substring(0,136)+"...";
		}
		oks.setTitle(title1);
		oks.setTitleUrl(url1);
		oks.setText(content1);
		// A remote image URL wins; otherwise the cached local logo file is attached.
		if(!StringUtil.isEmpty(imgurl)){
			oks.setImageUrl(imgurl);
		}else{
			oks.setImagePath(getImgpath(mContext));
		}
		oks.setUrl(url1);
		Log.e("ShareTag", "ShareSDKUtil shareurl:"+url1);
		oks.setSite(mContext.getResources().getString(R.string.qs_app_name));
		oks.setSiteUrl("http://www.share-site.example/");
        oks.setDialogMode();
		// 启动分享GUI
		oks.show(mContext);
	}

    /**
     * 获取分享图片路径
     */
    public static String getImgpath(Context context) {
        String fileName =TRSApplication.app().getCacheDir()+"/logo.png";
        File f = new File(fileName);
        // An existing logo.png is returned untouched, so a changed drawable only reaches the share
        // once the cached file is removed.
        if(f.exists()){
            return f.getPath();
        }else{
            try {
                f.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.qslogo);
            FileOutputStream fOut = null;
            try {
                fOut = new FileOutputStream(f);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            // PNG is lossless, so the quality value of 100 does not change the output.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fOut);
            try {
                fOut.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                fOut.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return f.getPath();
        }
    }
}
