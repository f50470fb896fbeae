/*
 * Robolectric tests for market search from the main screen: a keyword search, the filter panel
 * with its exclusion and price-range fields, sorting by price, the local search history and the
 * refusal of a blank keyword. rows reads the private list behind the first result page and waits
 * for it to fill.
 */
package com.gz.lian.ui.market;

import static com.gz.lian.ui.Steps.dialog;
import static com.gz.lian.ui.Steps.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;

import com.gz.lian.Host;
import com.gz.lian.R;
import com.gz.lian.db.impl.SearchHistoryImpl;
import com.gz.lian.mode.MarketDomain;
import com.gz.lian.ui.MainActivity;
import com.gz.lian.ui.Steps;
import com.gz.lian.ui.widget.tagview.TagContainerLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Market search: keyword, filters and sort; the local history. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @After
    public void settle() { // lets replies still in flight land before the next test's app starts
        Host.waitFor(() -> false, 1500);
    }

    static MarketSearchActivity searchScreen(MainActivity main) {
        // The search bar exists only once the main layout is in place, so the test waits for it
        // before tapping.
        assertTrue(Host.waitFor(() -> main.findViewById(R.id.ll_search) != null, 5000));
        return tap(main, R.id.ll_search);
    }

    /** The rows of the first result page (一口价) once they have loaded. */
    static List<MarketDomain> rows(MarketSearchResultActivity result) {
        MarketSearchResultFragment page = Steps.<List<MarketSearchResultFragment>>field(result, "fragmentList").get(0);
        // The fixed pause lets a refresh that is in flight replace the old rows first. Without it,
        // the rows from the previous query could pass the non-empty check.
        Host.waitFor(() -> false, 1500); // the refresh in flight lands first
        assertTrue(Host.waitFor(() -> !Steps.<List<MarketDomain>>field(page, "mList").isEmpty(), 8000));
        return Steps.field(page, "mList");
    }

    @Test
    public void searchWithFiltersAndSortThenHistory() {
        MainActivity main = Host.startApp();
        MarketSearchActivity search = searchScreen(main);
        EditText keyword = search.findViewById(R.id.et_search);
        keyword.setText("go");
        Steps.drain(search);
        // Sending the IME search action starts the search, the same as the keyboard's search key.
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        MarketSearchResultActivity result = Host.next(search, 8000);
        List<MarketDomain> all = rows(result);
        for (MarketDomain d : all) {
            assertTrue(d.domain.contains("go"));
        }

        MarketSearchResultFragment page = Steps.<List<MarketSearchResultFragment>>field(result, "fragmentList").get(0);
        // The filter button on the result page opens a panel whose fields belong to the result
        // activity.
        page.getView().findViewById(R.id.tv_filter).performClick();
        ((EditText) result.findViewById(R.id.et_exclude)).setText("0"); // at the start only: 10go, 20go stay
        ((CheckBox) result.findViewById(R.id.cb_start)).setChecked(true);
        // Excluding 0 only at the start keeps every row that contains go, so the count is
        // unchanged.
        Host.click(result, R.id.tv_search);
        assertEquals(all.size(), rows(result).size());
        Host.click(result, R.id.tv_reset);
        ((EditText) result.findViewById(R.id.et_price_min)).setText("600");
        ((EditText) result.findViewById(R.id.et_price_max)).setText("200"); // reversed: swapped back
        // Searching with the minimum above the maximum swaps the two fields before the query is
        // sent, so 600 and 200 come back as 200 and 600.
        Host.click(result, R.id.tv_search);
        assertEquals("200", ((EditText) result.findViewById(R.id.et_price_min)).getText().toString());
        assertEquals("600", ((EditText) result.findViewById(R.id.et_price_max)).getText().toString());
        for (MarketDomain d : rows(result)) {
            assertTrue(d.price >= 200 && d.price <= 600);
        }
        ((RadioButton) page.getView().findViewById(R.id.rb_price)).setChecked(true); // price, low to high
        // Checking the price sort reloads the rows, and adjacent prices must then never decrease.
        List<MarketDomain> found = rows(result);
        for (int i = 1; i < found.size(); i++) {
            assertTrue(found.get(i - 1).price <= found.get(i).price);
        }

        MarketSearchActivity again = searchScreen(main); // history stored locally, matched, cleared
        // The earlier search left exactly one history tag.
        assertEquals(1, ((TagContainerLayout) again.findViewById(R.id.tag_history)).getChildCount());
        ((EditText) again.findViewById(R.id.et_search)).setText("g");
        // Typing a prefix of a stored keyword shows the history panel.
        assertEquals(View.VISIBLE, again.findViewById(R.id.rl_history).getVisibility());
        Host.click(again, R.id.iv_clean_history);
        dialog().findViewById(R.id.tv_ok).performClick();
        assertEquals(View.GONE, again.findViewById(R.id.v_history).getVisibility());
        // Clearing after confirmation also empties the stored history, which is checked through
        // the database query.
        assertEquals(0, SearchHistoryImpl.querySearchHistory(0, 10).size());
    }

    @Test
    public void blankKeywordIsRefused() {
        MarketSearchActivity search = searchScreen(Host.startApp());
        EditText keyword = search.findViewById(R.id.et_search);
        keyword.setText("  ");
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // A keyword of spaces is refused with a toast, and no result screen opens.
        assertEquals("请先输入搜索关键词", ShadowToast.getTextOfLatestToast());
    }
}
