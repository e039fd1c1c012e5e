/*
 * Exercises reading under Robolectric. NewsViewActivity shows a stored item in a WebView and
 * fetches its full text. SearchActivity queries the server and lists the rows.
 * SuggestionNewsViewActivity shows a search result and reports back to the search screen. Tests
 * read what a page shows from the last HTML handed to the WebView shadow, and drive the bottom bar
 * by tapping its tabs by index. Each test starts the server, opens a NewsDbHandler, logs in a new
 * user, and waits on the main looper for network replies.
 */
package com.drarito.pratiyogitakiran;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;

import com.drarito.pratiyogitakiran.Utils.SharedPref;
import com.drarito.pratiyogitakiran.model.News;
import com.drarito.pratiyogitakiran.sqlite.NewsDbHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Jobs 11 to 13: reading a saved news item, searching the server's news, reading a result. */
@RunWith(RobolectricTestRunner.class)
public class ReadTest {
    Application app;
    NewsDbHandler db;
    /**
     * Stored with isSync 0, so opening it makes the reader fetch the full text. That fetched text,
     * not this description, holds the phrase the tests look for.
     */
    News cricket = new News(102, "India win the second test by six wickets", "A century in the final innings sealed the win.",
            "2026-12-02 10:00:00", "Sports", "English", 0);

    @Before
    public void setUp() throws Exception {
        StandIn.start();
        app = RuntimeEnvironment.getApplication();
        db = new NewsDbHandler(app);
        StandIn.logIn(app);
    }

    private static <T extends Activity> T open(Class<T> activity, Intent intent) {
        // setup() runs create, start and resume, so the returned activity has built its views and
        // begun any loads.
        return Robolectric.buildActivity(activity, intent).setup().get();
    }

    private static String page(Activity activity) {
        // The readers render through loadDataWithBaseURL, so the data of its last call is the page
        // currently shown.
        return shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data;
    }

    /** Taps a tab of the bottom bar, which stands last in the page's coordinator. */
    private static void tapTab(Activity activity, int tab) {
        // Tabs used below: 0 raises the font step, 1 lowers it, 2 removes the item, and 3 shares
        // it.
        ViewGroup coordinator = (ViewGroup) activity.findViewById(R.id.myCoordinator);
        ((ViewGroup) coordinator.getChildAt(coordinator.getChildCount() - 1)).getChildAt(tab).performClick();
    }

    /**
     * Waits for the expected row count. It then measures and lays out the list at 480x800 so that
     * RecyclerView creates child views; before layout, getChildAt would return null and there
     * would be nothing to click.
     */
    private static RecyclerView results(Activity activity, int rows) throws InterruptedException {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view);
        StandIn.waitFor(() -> list.getAdapter().getItemCount() == rows);
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        return list;
    }

    @Test
    public void aSavedItemGetsItsFullTextOnceKeepsItAndCanBeSharedAndRemoved() throws Exception {
        db.addNews(cricket);
        NewsViewActivity activity = open(NewsViewActivity.class, new Intent(app, NewsViewActivity.class).putExtra("news", cricket));
        // Both conditions must hold: the row flips to isSync 1, and the page is re-rendered with
        // the fetched text.
        StandIn.waitFor(() -> db.getSingleNews(102).getIsSync() == 1 && page(activity).contains("decider next week"));
        // Adding the item again with its short description and isSync 0 must not overwrite the
        // fetched text, as the next assertion checks.
        db.addNews(cricket);
        assertTrue(db.getSingleNews(102).getDescription().contains("decider next week"));
        NewsViewActivity again = open(NewsViewActivity.class, new Intent(app, NewsViewActivity.class).putExtra("news", cricket));
        assertTrue(page(again).contains("decider next week"));

        tapTab(again, 3);
        tapTab(again, 3);
        // The share goes through a chooser, so the text sits in the wrapped EXTRA_INTENT. It
        // begins with the heading, a blank line and the description.
        Intent share = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith(cricket.getHeading() + "\n\n" + cricket.getDescription()));
        // Removing deletes the row right away and sends NewsActivity an "actionDelete" intent
        // carrying the item, so the home list can drop it.
        tapTab(again, 2);
        Intent removed = shadowOf(app).getNextStartedActivity();
        assertEquals(NewsActivity.class.getName(), removed.getComponent().getClassName());
        assertEquals("actionDelete", removed.getStringExtra("type"));
        assertEquals(102, ((News) removed.getSerializableExtra("news")).getId());
        assertNull(db.getSingleNews(102));
    }

    @Test
    public void fontSizeStepsStayWithinTheWebFontValues() throws Exception {
        db.addNews(cricket);
        // Starting at index 3, two taps up end at 4, so the second tap is clamped at the top step.
        // Index 4 renders as 22px.
        SharedPref.SetValueInSharedPreference(app, "webFontValuesIndex", "3");
        NewsViewActivity activity = open(NewsViewActivity.class, new Intent(app, NewsViewActivity.class).putExtra("news", cricket));
        tapTab(activity, 0);
        tapTab(activity, 0);
        assertEquals("4", SharedPref.getValueFromSharedPreference(app, "webFontValuesIndex"));
        assertTrue(page(activity).contains("font-size:22px"));
        // Six steps down from 4 would reach -2 without a lower bound. The index instead stops at
        // 0, which renders as 14px.
        for (int i = 0; i < 6; i++) {
            tapTab(activity, 1);
        }
        assertEquals("0", SharedPref.getValueFromSharedPreference(app, "webFontValuesIndex"));
        assertTrue(page(activity).contains("font-size:14px"));
    }

    @Test
    public void aTypedTermIsSearchedAndAResultComesBackWithItsLongText() throws Exception {
        // Empty term with searchViewFlag set, so nothing is searched until a term is typed. The
        // last test shows a category term searched at once.
        Intent intent = new Intent(app, SearchActivity.class).putExtra("term", "").putExtra("type", "tag").putExtra("searchViewFlag", true);
        ActivityController<SearchActivity> search = Robolectric.buildActivity(SearchActivity.class, intent).setup();
        EditText field = (EditText) search.get().findViewById(R.id.search_term);
        field.setText("cricket");
        // The IME search action sends the query; this term yields three rows.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        results(search.get(), 3).getChildAt(0).performClick();
        Intent result = shadowOf(app).getNextStartedActivity();
        assertEquals(SuggestionNewsViewActivity.class.getName(), result.getComponent().getClassName());

        SuggestionNewsViewActivity reader = open(SuggestionNewsViewActivity.class, result);
        StandIn.waitFor(() -> page(reader).contains("Two young spinners"));
        // Leaving the reader sends the search screen an "actionLongDescriptionAvailable" intent.
        // Delivering it with newIntent lets the list keep the fetched text, so the same row now
        // opens with isSync 1 and the long text shows without waiting.
        reader.onBackPressed();
        Intent back = shadowOf(app).getNextStartedActivity();
        assertEquals("actionLongDescriptionAvailable", back.getStringExtra("type"));
        search.newIntent(back);
        results(search.get(), 3).getChildAt(0).performClick();
        News kept = (News) shadowOf(app).getNextStartedActivity().getSerializableExtra("news");
        assertEquals(1, kept.getIsSync());
        assertTrue(page(open(SuggestionNewsViewActivity.class, new Intent().putExtra("news", kept))).contains("Two young spinners"));
    }

    @Test
    public void aCategoryTermIsSearchedAtOnce() throws Exception {
        // A category term is queried during create, so three rows arrive with no typing.
        Intent intent = new Intent(app, SearchActivity.class).putExtra("term", "Economy").putExtra("type", "category");
        results(open(SearchActivity.class, intent), 3);
    }
}
