/*
 * Exercises the demand lists against the seeded server: each test signs in, opens a screen, then
 * polls with waitFor until a tab's row names equal a slice of ALL. The demand tabs are found by
 * fragment class name through page and tab, so the same helpers work on DemandActivity and on
 * MainActivity's second tab. filter drives the FilterActivity round trip by hand: it opens the
 * intent the host started, lets the lambda choose, confirms, and hands the filter's result code
 * and intent back to the host. Tests depend on the seeded order of ALL and on a page size of ten
 * rows.
 */
package cn.calberia.CalbeRiaSeller.activity;

import static cn.calberia.CalbeRiaSeller.fragment.AFragmentTest.names;
import static cn.calberia.CalbeRiaSeller.fragment.AFragmentTest.pullDown;
import static cn.calberia.CalbeRiaSeller.fragment.AFragmentTest.pullUp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.IntStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import cn.calberia.CalbeRiaSeller.R;
import cn.calberia.CalbeRiaSeller.SellerTestBase;
import cn.calberia.CalbeRiaSeller.fragment.BFragment;
import cn.calberia.CalbeRiaSeller.util.GlobalVariable;

/** Job 11: demands browsed by kind, searched, filtered by category; one buyer's demands. */
public class DemandActivityTest extends SellerTestBase {

	/** Every seeded demand, newest first. */
	private static final List<String> ALL = List.of("求购10安弹力牛仔布 靛蓝", "询价10安弹力牛仔布", "求购印花雪纺", "求购童装汗布",
			"询价全棉斜纹白坯布", "求购亚麻混纺面料", "求购纯棉府绸", "求购真丝双绉", "求购羊毛呢面料", "求购PU人造革", "求购涤棉口袋布", "求购天丝牛仔布");

	/**
	 * Tab 1 lists all demands, tab 2 the recommended ones and tab 5 this week's; a search narrows
	 * the tab that is showing.
	 */
	@Test
	public void demandsAreBrowsedByKindAndSearched() {
		signIn();
		DemandActivity screen = open(DemandActivity.class);
		// Only the first page is shown: ten of the twelve seeded demands.
		waitFor("all demands", () -> ALL.subList(0, 10).equals(names(tab(screen, 1))));
		click(screen, R.id.recommend_tv2);
		// The recommended tab holds the first, second and fourth entries of ALL.
		waitFor("the recommended", () -> List.of(ALL.get(0), ALL.get(1), ALL.get(3)).equals(names(tab(screen, 2))));
		click(screen, R.id.recommend_tv5);
		waitFor("this week's", () -> ALL.subList(0, 6).equals(names(tab(screen, 5))));
		// The search runs only on the editor's GO action, so typing alone changes nothing.
		type(screen, R.id.title_et, "牛仔");
		((TextView) screen.findViewById(R.id.title_et)).onEditorAction(EditorInfo.IME_ACTION_GO);
		waitFor("this week's denim", () -> ALL.subList(0, 2).equals(names(tab(screen, 5))));
		// The second row of the narrowed tab opens its enquiries screen with the id "205".
		tab(screen, 5).getChildAt(1).performClick();
		Intent next = started(screen);
		assertEquals(EnquiriesOrdersActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("205", next.getStringExtra("id"));
	}

	/**
	 * A category or attribute chosen in the filter is sent with each later load of the list, from
	 * DemandActivity and from MainActivity alike.
	 */
	@Test
	public void theFilterSendsTheChosenCategoryAndAttributes() {
		signIn();
		DemandActivity screen = open(DemandActivity.class);
		// Waits only for a first answer, whatever its rows, so the filter's reload is not
		// overtaken by the initial load.
		waitFor("all demands", () -> names(tab(screen, 1)) != null);
		filter(screen, f -> tick(f, R.id.myfragment1_gridview8, "靛蓝"));
		waitFor("indigo denim", () -> List.of(ALL.get(0)).equals(names(tab(screen, 1))));
		// Marking the layout as refreshing first lets the test tell when the pull-down reload has
		// answered: it clears the flag.
		SwipeRefreshLayout refresh = page(screen, 1).findViewById(R.id.demand_swiperefresh);
		refresh.setRefreshing(true);
		pullDown(refresh);
		waitFor("the refresh", () -> !refresh.isRefreshing());
		// The reload still returns the single indigo demand, so the chosen filter survives a
		// refresh.
		assertEquals(List.of(ALL.get(0)), names(tab(screen, 1)));

		// The extra index 0 opens MainActivity on its first tab; clicking activity_second switches
		// to the demand tab.
		MainActivity main = open(MainActivity.class, new Intent().putExtra("index", 0));
		click(main, R.id.activity_second);
		waitFor("all demands on the tab", () -> names(tab(main, 1)) != null);
		// Clicking the third category alone, with no attribute ticked, leaves one demand.
		filter(main, f -> click(f, R.id.relativeLayout3));
		waitFor("chemical fibres", () -> List.of("求购印花雪纺").equals(names(tab(main, 1))));
		// Reset clears the indigo tick before black is ticked, so only black is sent and only one
		// demand matches.
		filter(main, f -> {
			tick(f, R.id.myfragment1_gridview8, "靛蓝");
			click(f, R.id.addassortment_reset);
			tick(f, R.id.myfragment1_gridview8, "黑色");
		});
		waitFor("black denim", () -> List.of("求购天丝牛仔布").equals(names(tab(main, 1))));
	}

	/**
	 * Pulling up past the end loads the next page; a failed attempt adds nothing and the retry
	 * asks for that same page; pulling down reloads from page one.
	 */
	@Test
	public void theEndOfTheListAppendsTheNextPageAgainAfterAFailureAndARefreshStartsOver() {
		signIn();
		DemandActivity screen = open(DemandActivity.class);
		RecyclerView all = tab(screen, 1);
		waitFor("the first page", () -> ALL.subList(0, 10).equals(names(all)));
		List<Integer> inserted = new ArrayList<>();
		// Each insertion is recorded as a start and count pair, so a second insertion would show
		// up as extra entries.
		all.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
			@Override
			public void onItemRangeInserted(int start, int count) {
				inserted.addAll(List.of(start, count));
			}
		});
		// Only the server is cut off; the device still reports a network, so the failure surfaces
		// as the network_error toast.
		serverReachable(false);
		pullUp(all);
		assertEquals(screen.getString(R.string.network_error), toast());
		serverReachable(true);
		pullUp(all);
		waitFor("both pages", () -> ALL.equals(names(all)));
		// Exactly one insertion of 2 rows at position 10: twelve demands minus the first page of
		// ten, appended after the ten rows already shown.
		assertEquals(List.of(10, 2), inserted);
		pullDown(page(screen, 1).findViewById(R.id.demand_swiperefresh));
		// The pull-down replaces both pages with the first one, so the list shrinks back to ten
		// rows.
		waitFor("the first page again", () -> ALL.subList(0, 10).equals(names(all)));
	}

	@Test
	public void noNetworkShowsItsViewAndAStaleSessionLeadsToLogin() {
		signIn();
		// With no network the page shows network_error_tv instead of a list.
		network(false);
		DemandActivity screen = open(DemandActivity.class);
		waitFor("the no-network view", () -> page(screen, 1).findViewById(R.id.network_error_tv) != null);
		View retry = page(screen, 1).findViewById(R.id.network_error_tv);
		retry.performClick();
		// Retrying while still offline only repeats the internet_no toast.
		assertEquals(screen.getString(R.string.internet_no), toast());
		network(true);
		retry.performClick();
		waitFor("all demands", () -> ALL.subList(0, 10).equals(names(tab(screen, 1))));

		// The next request carries this session id, and its answer sends the screen to
		// LoginActivity.
		GlobalVariable.sessionId = "stale";
		type(screen, R.id.title_et, "牛仔");
		((TextView) screen.findViewById(R.id.title_et)).onEditorAction(EditorInfo.IME_ACTION_GO);
		assertEquals(LoginActivity.class.getName(), started(screen).getComponent().getClassName());
	}

	@Test
	public void aFailedLoadIsNotSentAgainWhileOnlineNorAnsweredOnceTheScreenIsGone() throws InterruptedException {
		signIn();
		// The server is unreachable while the network is up, so every first load of the five tabs
		// and of the buyer's list fails.
		serverReachable(false);
		DemandActivity screen = open(DemandActivity.class);
		Demand2Activity buyer = open(Demand2Activity.class, new Intent().putExtra("accountId", "1").putExtra("loginName", "x"));
		// A visible refresh layout on the buyer screen and on all five tabs marks that each load
		// has come back failed.
		waitFor("the failed loads", () -> buyer.findViewById(R.id.swipeRefreshLayout).getVisibility() == View.VISIBLE
				&& IntStream.rangeClosed(1, 5).allMatch(n -> page(screen, n).findViewById(R.id.demand_swiperefresh).getVisibility() == View.VISIBLE));
		assertEquals(screen.getString(R.string.network_error), toast());
		// Settling twice gives any repeated request time to be sent and answered; none is, so each
		// tab and the buyer's list stay without rows.
		settle();
		settle();
		for (int n = 1; n <= 5; n++) {
			assertNull(names(tab(screen, n)));
		}
		assertNull(((RecyclerView) buyer.findViewById(R.id.demand2_recyclerview)).getAdapter());

		// A second DemandActivity is idled once so its loads go out, then destroyed before they
		// answer; the test passes if those late answers throw nothing.
		ActivityController<DemandActivity> gone = Robolectric.buildActivity(DemandActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), DemandActivity.class)).setup();
		shadowOf(Looper.getMainLooper()).idle();
		gone.pause().stop().destroy();
		settle();
	}

	@Test
	public void theDemandTabSearchesAfterTheMainScreenIsRebuilt() {
		signIn();
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("index", 0)).setup();
		click(controller.get(), R.id.activity_second);
		waitFor("all demands on the tab", () -> names(tab(controller.get(), 1)) != null);
		MainActivity main = controller.recreate().get();
		TextView search = null;
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof BFragment) {
				search = f.getView().findViewById(R.id.title_et);
			}
		}
		search.setText("牛仔");
		search.onEditorAction(EditorInfo.IME_ACTION_GO);
		// The result includes ALL's last entry, which was not on the first page, so the search is
		// answered by a new request and not taken from the rows already shown.
		waitFor("the denim", () -> List.of(ALL.get(0), ALL.get(1), ALL.get(11)).equals(names(tab(main, 1))));
	}

	@Test
	public void aFollowedBuyersDemandsAreListed() {
		signIn();
		FollowActivity follow = open(FollowActivity.class);
		RecyclerView buyers = follow.findViewById(R.id.follow_recyclerView);
		waitFor("followed buyers", () -> buyers.getChildCount() > 1);
		buyers.getChildAt(0).performClick();
		Demand2Activity screen = open(Demand2Activity.class, started(follow));
		assertEquals("老客户的求购", text(screen, R.id.title_name));
		waitFor("the buyer's demands", () -> List.of(ALL.get(0), ALL.get(5), ALL.get(7), ALL.get(10))
				.equals(names(screen.findViewById(R.id.demand2_recyclerview))));
	}

	/** The page of the demand tab (1..5) on a screen that holds the demand tabs. */
	private static View page(FragmentActivity host, int n) {
		// Returns the view of the first fragment whose simple class name is DemandFragment
		// followed by n; a missing tab fails the test.
		for (Fragment f : host.getSupportFragmentManager().getFragments()) {
			if (f.getClass().getSimpleName().equals("DemandFragment" + n)) {
				return f.getView();
			}
		}
		throw new AssertionError("no demand tab " + n);
	}

	private static RecyclerView tab(FragmentActivity host, int n) {
		// The tab's RecyclerView, which the names helper reads.
		return page(host, n).findViewById(R.id.demand_recyclerView);
	}

	/** Opens the filter from the host, chooses on it and confirms; the host gets its answer. */
	private static void filter(FragmentActivity host, Consumer<FilterActivity> choose) {
		// The filter button starts FilterActivity; started(host) takes that intent, which is also
		// passed back so the result matches the request.
		click(host, R.id.bfragment_filter);
		Intent intent = started(host);
		FilterActivity filter = open(FilterActivity.class, intent);
		choose.accept(filter);
		click(filter, R.id.addassortment_ok);
		// Confirming sets the filter's result; receiveResult delivers it to the host as if the
		// filter had finished.
		shadowOf(host).receiveResult(intent, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
	}

	/** Ticks the attribute value in the filter's group. */
	private static void tick(FilterActivity filter, int group, String value) {
		// Clicks the first child of the group whose text equals value exactly and stops; no match
		// fails the test.
		ViewGroup values = filter.findViewById(group);
		for (int i = 0; i < values.getChildCount(); i++) {
			if (((TextView) values.getChildAt(i)).getText().toString().equals(value)) {
				values.getChildAt(i).performClick();
				return;
			}
		}
		throw new AssertionError("no value " + value);
	}
}
