/*
 * Checks three things: the bridge on a plaza post's page opens the image gallery at the tapped
 * picture, saving a picture the server never delivered reports failure, and the pager adapter
 * drops the pages the pager destroys.
 */
package com.calbedor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.TextView;

import com.calbedor.adapter.WebPicsPageAdapter;
import com.calbedor.stubserver.Response;
import com.calbedor.tibetqs.AppRun;
import com.calbedor.tibetqs.AppTest;
import com.calbedor.tibetqs.AppTestRunner;
import com.calbedor.tibetqs.R;
import com.calbedor.tibetqs.activity.PlazaDetailActivity;
import com.calbedor.tibetqs.fragment.PlazaWebFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;

@RunWith(AppTestRunner.class)
public class ShowWebImageActivityTest extends AppTest {

	/** A plaza post's page: its script sends the tapped image to the "weblistener" bridge, which opens the gallery. */
	@Test
	public void pageImageBridgeOpensTheGalleryAtTheTappedImage() throws Exception {
		// Post 3003 is opened the way a list row would open it, with its tid and title extras.
		PlazaDetailActivity detail = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), PlazaDetailActivity.class)
				.putExtra(PlazaDetailActivity.EXTRA_TID, "3003").putExtra(PlazaDetailActivity.EXTRA_TITLE, "互动"));
		WebView web = ((PlazaWebFragment) detail.getSupportFragmentManager().findFragmentById(R.id.content)).getWebView();
		// The test fires onPageFinished itself, so the fragment's finished-page handling runs and
		// loads its image script.
		shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("javascript:(function(){var imgs=document.getElementsByTagName(\"img\")"));
		// The bridge is looked up by the name that the injected script calls.
		Object bridge = shadowOf(web).getJavascriptInterface("weblistener");
		Method openImage = bridge.getClass().getMethod("openImage", String.class, int.class, int.class, String[].class);
		// Page scripts can only call bridge methods annotated with @JavascriptInterface.
		assertTrue(openImage.isAnnotationPresent(JavascriptInterface.class));
		String[] images = {"http://forum.example/data/attachment/forum/3003_1.jpg", "http://forum.example/data/attachment/forum/3003_2.jpg",
				"http://forum.example/data/attachment/forum/3003_3.jpg", "http://forum.example/static/image/logo.png"};
		// the tapped picture doesn't come (the server is busy), so it never reaches the disk cache
		server.path("/data/attachment/forum/3003_2.jpg", request -> Response.text(503, "busy"));
		// Index 1 is the second URL, and the count argument is 4.
		openImage.invoke(bridge, images[1], 1, images.length, images);
		// AppRun.next returns the activity that the detail screen started.
		ShowWebImageActivity gallery = AppRun.next(detail);
		ViewPager pager = (ViewPager) gallery.findViewById(R.id.viewpager);
		// The four URLs passed become three pages, and the second page is current, labelled
		// one-based as 2/3.
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());
		assertEquals("2/3", ((TextView) gallery.findViewById(R.id.pic_index)).getText().toString());
		gallery.findViewById(R.id.save_btn).performClick();
		// Saving with no cached copy shows 保存失败.
		assertEquals("保存失败", ShadowToast.getTextOfLatestToast());
		// paging to either end destroys the far page; the adapter keeps only the pages the pager holds
		pager.setCurrentItem(2);
		pager.setCurrentItem(0);
		assertEquals(pager.getChildCount(), ((WebPicsPageAdapter) pager.getAdapter()).mViewList.size());
	}
}
