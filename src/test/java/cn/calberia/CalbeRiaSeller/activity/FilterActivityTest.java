/*
 * Checks that the filter screen's tag pages keep their ticks: for each of the nine categories two
 * season tags are checked, the page fragment is detached and attached again, and the rebuilt boxes
 * and the shared map from getAlls must still hold them. A second test ticks a tag on the old page
 * while another category opens and expects the new page to show tags without a crash. checked
 * flattens the shared map into a list of labels.
 */
package cn.calberia.CalbeRiaSeller.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.ViewGroup;
import android.widget.CheckBox;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import cn.calberia.CalbeRiaSeller.R;
import cn.calberia.CalbeRiaSeller.SellerTestBase;

/** Job 11: the filter screen's tag pages keep what was checked. */
public class FilterActivityTest extends SellerTestBase {

	/**
	 * The nine category buttons; each puts its own page into product_fl.
	 */
	private static final int[] CATEGORIES = { R.id.relativeLayout1, R.id.relativeLayout2, R.id.relativeLayout3,
			R.id.relativeLayout4, R.id.relativeLayout5, R.id.relativeLayout6, R.id.relativeLayout7, R.id.relativeLayout8,
			R.id.relativeLayout9 };

	@Test
	public void twoCheckedTagsOfAGroupSurviveThePageBeingRebuilt() {
		FilterActivity filter = open(FilterActivity.class);
		for (int category : CATEGORIES) {
			click(filter, category);
			// Group gridview7 is taken fresh for each category, since each page builds its own.
			ViewGroup season = filter.findViewById(R.id.myfragment1_gridview7);
			season.getChildAt(0).performClick();
			season.getChildAt(1).performClick();
			List<String> chosen = List.of(text(season, 0), text(season, 1));

			FragmentManager fm = filter.getSupportFragmentManager();
			Fragment page = fm.findFragmentById(R.id.product_fl);
			// Detaching and attaching again rebuilds the page's views while keeping the fragment,
			// so the ticks must come back from kept state.
			fm.beginTransaction().detach(page).commitNow();
			fm.beginTransaction().attach(page).commitNow();

			ViewGroup rebuilt = filter.findViewById(R.id.myfragment1_gridview7);
			// The page's class name in the message tells which category failed.
			assertTrue(page.getClass().getSimpleName(),
					((CheckBox) rebuilt.getChildAt(0)).isChecked() && ((CheckBox) rebuilt.getChildAt(1)).isChecked());
			// The map holds exactly the two labels just ticked, in order, so ticks from the
			// category before are not left in it.
			assertEquals(page.getClass().getSimpleName(), chosen, checked(filter.getAlls()));
		}
	}

	@Test
	public void aTagTickedAsAnotherCategoryOpensDoesNotCrashIt() {
		FilterActivity filter = open(FilterActivity.class);
		for (int category : new int[] { R.id.relativeLayout2, R.id.relativeLayout7, R.id.relativeLayout8,
				R.id.relativeLayout1 }) {
			// The old group is kept so its tag can be ticked after the switch has begun.
			ViewGroup old = filter.findViewById(R.id.myfragment1_gridview7);
			filter.findViewById(category).performClick();
			old.getChildAt(0).performClick();
			// Waits until a different group view is found, the new category's page.
			waitFor("the category's page", () -> filter.findViewById(R.id.myfragment1_gridview7) != old);
			assertTrue(((ViewGroup) filter.findViewById(R.id.myfragment1_gridview7)).getChildCount() > 0);
		}
	}

	private static String text(ViewGroup group, int i) {
		// The label of the check box at index i.
		return ((CheckBox) group.getChildAt(i)).getText().toString();
	}

	/** Every label checked in the shared map. */
	private static List<String> checked(Map<Integer, Map<Integer, List<String>>> alls) {
		// Labels come in the maps' iteration order; one ticked under two keys would appear twice.
		List<String> labels = new ArrayList<>();
		for (Map<Integer, List<String>> groups : alls.values()) {
			for (List<String> group : groups.values()) {
				labels.addAll(group);
			}
		}
		return labels;
	}
}
