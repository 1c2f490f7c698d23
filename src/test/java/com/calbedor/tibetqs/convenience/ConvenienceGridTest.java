/*
 * Opens the 便民 tab, builds every grid cell to check the served category titles in order, waits for
 * the first cell's picture to load, then taps that cell and checks the list screen it opens.
 */
package com.calbedor.tibetqs.convenience;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calbedor.tibetqs.AppRun;
import com.calbedor.tibetqs.AppTest;
import com.calbedor.tibetqs.AppTestRunner;
import com.calbedor.tibetqs.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class ConvenienceGridTest extends AppTest {
	@Test
	public void theTabShowsTheServedCategoriesAndOpensOne() throws Exception {
		Activity main = AppRun.mainScreen("便民");
		// The grid only exists after the tab's fragment has inflated.
		AppRun.waitFor(() -> main.findViewById(R.id.gridview) != null);
		GridView grid = (GridView) main.findViewById(R.id.gridview);
		AppRun.waitFor(() -> grid.getAdapter().getCount() > 0);
		ListAdapter cells = grid.getAdapter();
		StringBuilder titles = new StringBuilder();
		for (int i = 0; i < cells.getCount(); i++) {
			// A null convertView builds each cell fresh, so cells that are off screen are read
			// too.
			titles.append(((TextView) cells.getView(i, null, grid).findViewById(R.id.title)).getText()).append(' ');
		}
		assertEquals("酒店 美食 景点 停车场 加油站 ", titles.toString());
		ImageView picture = (ImageView) cells.getView(0, null, grid).findViewById(R.id.img);
		// the served picture (64x48), not the placeholder shown while it loads
		AppRun.waitFor(() -> ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth() == 64);
		// A null view at position 0 still runs the grid's item listener, for 酒店.
		grid.performItemClick(null, 0, 0);
		ConvenienceSecondaryActivity list = AppRun.next(main);
		assertEquals("酒店", list.getTopBar().getTitleText());
		ListView rows = ((PullToRefreshListView) list.findViewById(R.id.list_view)).getRefreshableView();
		// The rows sit behind a HeaderViewListAdapter; 5 is the size of the first page.
		AppRun.waitFor(() -> ((HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter().getCount() == 5);
	}
}
