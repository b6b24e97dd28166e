/*
 * Tests MainActivity's home tab, opened at index 0 by home: the recommended demand list, the
 * banner's dots, which screen a tapped row opens, and what an offline tab shows after an online
 * one has loaded. names and pullDown are public static helpers that read a demand list and pull it
 * to refresh.
 */
package cn.calberia.CalbeRiaSeller.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.ViewGroup;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import cn.calberia.CalbeRiaSeller.R;
import cn.calberia.CalbeRiaSeller.SellerTestBase;
import cn.calberia.CalbeRiaSeller.activity.DetailsDemandActivity;
import cn.calberia.CalbeRiaSeller.activity.EnquiriesOrdersActivity;
import cn.calberia.CalbeRiaSeller.activity.MainActivity;
import cn.calberia.CalbeRiaSeller.adapter.DemandHomeAdapter;
import cn.calberia.CalbeRiaSeller.adapter.FirstAdapter;
import cn.calberia.CalbeRiaSeller.bean.Demand_home;

/** Job 10: the home tab's banner and recommended demands, kept for use without a network. */
public class AFragmentTest extends SellerTestBase {

	/**
	 * names() must give these in this order, since List.equals compares element by element.
	 */
	private static final List<String> RECOMMENDED = List.of("求购10安弹力牛仔布 靛蓝", "询价10安弹力牛仔布", "求购童装汗布");

	@Test
	public void homeShowsTheBannerAndTheRecommendedDemands() {
		signIn();
		MainActivity main = home();
		RecyclerView list = main.findViewById(R.id.first_demand_recyclerView);
		waitFor("the recommended demands", () -> RECOMMENDED.equals(names(list)));
		// The banner is checked through the dot row: two child views under first_dot.
		waitFor("the banner", () -> dots(main) == 2);
		// Row 0 opens DetailsDemandActivity and row 1 EnquiriesOrdersActivity, each with the
		// demand's id as the string extra id.
		list.getChildAt(0).performClick();
		Intent details = started(main);
		assertEquals(DetailsDemandActivity.class.getName(), details.getComponent().getClassName());
		assertEquals("201", details.getStringExtra("id"));
		list.getChildAt(1).performClick();
		Intent enquiry = started(main);
		assertEquals(EnquiriesOrdersActivity.class.getName(), enquiry.getComponent().getClassName());
		assertEquals("205", enquiry.getStringExtra("id"));
	}

	@Test
	public void theListIsRefreshedAndKeptForUseWithoutANetwork() {
		signIn();
		network(false);
		MainActivity first = home();
		RecyclerView empty = first.findViewById(R.id.first_demand_recyclerView);
		// Offline the list still gets an adapter, with no rows, so the adapter's presence, not a
		// row count, shows the tab has answered.
		waitFor("the empty list", () -> empty.getAdapter() != null);
		assertEquals(List.of(), names(empty));
		network(true);
		// The refresh fills the same RecyclerView, so the view named empty is the one watched for
		// the demands.
		pullDown(first.findViewById(R.id.swipeRefreshLayout));
		waitFor("the demands after a refresh", () -> RECOMMENDED.equals(names(empty)));

		MainActivity online = home();
		waitFor("the banner", () -> dots(online) == 2);
		// The offline screen opened after an online one must show the three demands and two dots
		// it kept, with no network to fetch them.
		network(false);
		MainActivity offline = home();
		RecyclerView saved = offline.findViewById(R.id.first_demand_recyclerView);
		waitFor("the saved demands", () -> saved.getAdapter() != null);
		assertEquals(RECOMMENDED, names(saved));
		assertEquals(2, dots(offline));
	}

	private static MainActivity home() {
		return open(MainActivity.class, new Intent().putExtra("index", 0));
	}

	private static int dots(MainActivity main) {
		return ((ViewGroup) main.findViewById(R.id.first_dot)).getChildCount();
	}

	/** The names of the demands that a list holds (null before it has any answer). */
	public static List<String> names(RecyclerView list) {
		RecyclerView.Adapter<?> a = list.getAdapter();
		// null marks a list with no adapter yet, unlike an adapter with no rows, which gives an
		// empty list.
		if (a == null) {
			return null;
		}
		List<String> out = new ArrayList<>();
		// A list whose adapter is not a FirstAdapter is cast to DemandHomeAdapter, so any third
		// adapter type throws ClassCastException.
		for (Demand_home d : a instanceof FirstAdapter ? ((FirstAdapter) a).getDataList() : ((DemandHomeAdapter) a).getDataList()) {
			out.add(d.getName());
		}
		return out;
	}

	/**
	 * Pulls the list down to refresh it. Robolectric never ends the widget's spinner animation, whose end
	 * calls the refresh listener, so the pull ends by calling that listener as the widget does.
	 */
	public static void pullDown(SwipeRefreshLayout layout) {
		try {
			// mListener holds the OnRefreshListener set on the widget; with none set the cast
			// gives null and onRefresh throws NullPointerException.
			Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
			listener.setAccessible(true);
			((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		// Idling the main looper runs the work the listener posted before the caller looks at the
		// list.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Scrolls the list to its end and lets the finger go there, as a pull up for more does. */
	public static void pullUp(RecyclerView list) {
		list.scrollToPosition(list.getAdapter().getItemCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		long t = SystemClock.uptimeMillis();
		// The finger goes down at the list's centre, moves 100 pixels up 100 ms later, and lifts
		// at that point 2000 ms after it went down.
		float x = list.getWidth() / 2f, y = list.getHeight() / 2f;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x, y - 100, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, x, y - 100, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
