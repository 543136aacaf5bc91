/*
 * Tests the home screen through MainActivity. Each test launches the activity, reaches the per-tab
 * XListViews through the home ViewPager's adapter, and waits for their adapters to fill before it
 * checks counts and joke texts. The helpers skip header and footer rows, so counts and positions
 * refer to jokes only. A page holds 15 jokes. Load-more is a tap on the footer, and refresh is a
 * downward drag.
 */
package com.lanvivan.coldjoke;

import static com.lanvivan.coldjoke.TestUtil.texts;
import static com.lanvivan.coldjoke.TestUtil.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.lanvivan.coldjoke.activity.MainActivity;
import com.lanvivan.coldjoke.adapter.MyViewPagerAdapter;
import com.lanvivan.coldjoke.model.JokeModel;
import com.lanvivan.coldjoke.ui.XListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Start and home: popular and new tabs, pull-to-refresh and load-more against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	private MainActivity activity;

	private XListView page(int index) {
		ViewPager pager = (ViewPager) activity.findViewById(R.id.home_vp);
		// Reads the adapter's public mXListViews list directly; the tests use index 0 for the
		// popular tab and index 1 for the new tab.
		return ((MyViewPagerAdapter) pager.getAdapter()).mXListViews.get(index);
	}

	private static int jokes(ListView list) {
		// Example: an adapter count of 17 with one header and one footer gives 15 jokes.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private static String joke(ListView list, int position) {
		// The position is shifted past the headers, so position 0 is the first joke and not a
		// header row.
		return ((JokeModel) list.getItemAtPosition(position + list.getHeaderViewsCount())).getJokeText();
	}

	private void start() throws Exception {
		activity = TestUtil.launch();
		waitUntil("the popular jokes", () -> jokes(page(0)) > 0);
	}

	@Test
	public void startsOnHomeWithThePopularJokes() throws Exception {
		start();
		ListView popular = page(0);
		assertEquals(15, jokes(popular));
		// joke 10 has the most likes of the week in the seed data
		assertTrue(joke(popular, 0).contains("翻身"));
		assertTrue(texts(activity.getWindow().getDecorView()).contains(joke(popular, 0)));
	}

	@Test
	public void newTabShowsTheNewestJokes() throws Exception {
		start();
		activity.findViewById(R.id.img_home_new).performClick();
		waitUntil("the new jokes", () -> jokes(page(1)) == 15);
		// joke 1 is the newest in the seed data
		assertTrue(joke(page(1), 0).startsWith("老师问"));
	}

	@Test
	public void loadMoreAddsTheNextPageAndRefreshStartsOver() throws Exception {
		start();
		XListView popular = page(0);
		// the footer is the list's last row; tapping it loads the next 15
		popular.getAdapter().getView(popular.getAdapter().getCount() - 1, null, popular).performClick();
		waitUntil("the second page", () -> jokes(popular) == 30);
		// The second page's first joke is kept so the load after the refresh can be compared with
		// it.
		String second = joke(popular, 15);
		assertTrue(second.length() > 0);

		// Drags at x 100 from y 0 down to y 400, a pull-down from the top of the list; the count
		// dropping back to 15 shows the list was replaced, not appended to.
		TestUtil.drag(popular, 100, 0, 100, 400);
		waitUntil("the refreshed first page", () -> jokes(popular) == 15);
		assertTrue(joke(popular, 0).contains("翻身"));
		// after the refresh the next load brings the second page again
		popular.getAdapter().getView(popular.getAdapter().getCount() - 1, null, popular).performClick();
		waitUntil("the second page after the refresh", () -> jokes(popular) == 30);
		// Had the refresh kept the old offset, this load would bring the third page and the text
		// here would differ.
		assertEquals(second, joke(popular, 15));
	}
}
