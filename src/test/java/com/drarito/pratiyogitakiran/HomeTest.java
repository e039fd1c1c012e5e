/*
 * Robolectric tests of NewsActivity. They cover its drawer and settings switches, the checks that
 * send the user to choose languages and categories, the update prompt, and its three pager tabs:
 * headlines, categories with a favourites grid, and topics. A final test covers
 * CategoryPagerActivity for saved news. Each test starts logged in, and most call StandIn.choose
 * so the selection screens stay closed. Lists are reached through the activity's pager adapter,
 * waited on until their row counts match, then laid out by hand so their rows can be clicked.
 */
package com.drarito.pratiyogitakiran;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.TextView;

import com.drarito.pratiyogitakiran.Utils.SharedPref;
import com.drarito.pratiyogitakiran.controller.AppController;
import com.drarito.pratiyogitakiran.model.News;
import com.drarito.pratiyogitakiran.sqlite.NewsDbHandler;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

/** Jobs 7 to 10 and 14: the home screen, its drawer and its three tabs, and saved news by category. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * Shared by the helpers. Started intents are read from its shadow, whichever activity started
     * them.
     */
    Application app;

    @Before
    public void setUp() throws Exception {
        StandIn.start();
        app = RuntimeEnvironment.getApplication();
        StandIn.logIn(app);
    }

    /**
     * A fragment's view exists only after the pager has created it, hence the wait. On the topics
     * tab the root is the RecyclerView itself, and findViewById also matches the view it is called
     * on.
     */
    private static RecyclerView list(NewsActivity activity, int tab, int id) throws InterruptedException {
        Fragment fragment = activity.adapter.getItem(tab);
        StandIn.waitFor(() -> fragment.getView() != null);
        return (RecyclerView) fragment.getView().findViewById(id);
    }

    private static void waitForRows(RecyclerView list, int rows) throws InterruptedException {
        StandIn.waitFor(() -> list.getAdapter().getItemCount() == rows);
        // The explicit measure and a 480 by 400 layout create the row views, so getChildAt returns
        // rows that can be clicked after the wait.
        list.measure(0, 0);
        list.layout(0, 0, 480, 400);
    }

    private String nextActivity() {
        Intent next = shadowOf(app).getNextStartedActivity();
        // Explicit intents give their class name. Implicit ones give the action, a space and the
        // data URI, which is how the store and FAQ pages are compared below.
        return next.getComponent() != null ? next.getComponent().getClassName() : next.getAction() + " " + next.getData();
    }

    @Test
    public void drawerShowsTheUserSwitchesAndLinks() throws Exception {
        StandIn.choose(app);
        // These settings are stored as the strings "true" and "false". Each switch shows its
        // stored value at start, and a click stores the opposite value.
        SharedPref.SetValueInSharedPreference(app, "notification", "true");
        SharedPref.SetValueInSharedPreference(app, "loadimages", "false");
        NewsActivity activity = Robolectric.setupActivity(NewsActivity.class);
        NavigationView nav = (NavigationView) activity.findViewById(R.id.nav_view);
        assertEquals("Asha", ((TextView) nav.getHeaderView(0).findViewById(R.id.name)).getText().toString());

        SwitchCompat notification = (SwitchCompat) nav.getMenu().findItem(R.id.nav_notification).getActionView();
        SwitchCompat loadImages = (SwitchCompat) nav.getMenu().findItem(R.id.nav_loadimages).getActionView();
        assertTrue(notification.isChecked());
        assertFalse(loadImages.isChecked());
        notification.performClick();
        loadImages.performClick();
        assertEquals("false", SharedPref.getValueFromSharedPreference(app, "notification"));
        assertEquals("true", SharedPref.getValueFromSharedPreference(app, "loadimages"));

        // Menu items are passed to onNavigationItemSelected directly rather than tapped in an open
        // drawer. Each item starts one activity, and nextActivity takes them in order.
        activity.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_categories));
        assertEquals(CategoryActivity.class.getName(), nextActivity());
        activity.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_exam));
        assertEquals(Intent.ACTION_VIEW + " market://details?id=com.drarito.test", nextActivity());
        activity.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_faqs));
        assertEquals(Intent.ACTION_VIEW + " " + AppController.baseUrl + "faqs.php", nextActivity());
        activity.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_rate));
        assertEquals(Intent.ACTION_VIEW + " market://details?id=com.drarito.pratiyogitakiran", nextActivity());
        activity.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_share));
        // Share starts a chooser, so the shared text is inside the intent carried under
        // EXTRA_INTENT.
        Intent share = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Just click the link below"));
    }

    @Test
    public void selectionScreensOpenWhileNothingIsSelected() throws Exception {
        // Nothing has been chosen yet, so setup opens the language screen first.
        ActivityController<NewsActivity> controller = Robolectric.buildActivity(NewsActivity.class).setup();
        assertEquals(LanguageActivity.class.getName(), nextActivity());
        SharedPref.SetValueInSharedPreference(app, "languages", "[{\"id\":1,\"name\":\"English\",\"sortOrder\":1,\"isSelected\":1}]");
        // The check runs again on resume. With a language selected it moves on to categories, and
        // after StandIn.choose nothing opens.
        controller.pause().resume();
        assertEquals(CategoryActivity.class.getName(), nextActivity());
        StandIn.choose(app);
        controller.pause().resume();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aNewerVersionOnTheServerOffersTheStorePage() throws Exception {
        StandIn.choose(app);
        // The installed version is set to 0.9. The test expects this to be older than the server's
        // version, so an update dialog should appear.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "0.9";
        Robolectric.setupActivity(NewsActivity.class);
        StandIn.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits using peek, which leaves the intent in place for nextActivity to take.
        StandIn.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(Intent.ACTION_VIEW + " market://details?id=com.drarito.pratiyogitakiran", nextActivity());
    }

    @Test
    public void headlinesAreFetchedStoredAndPagedAtTheListsEnd() throws Exception {
        StandIn.choose(app);
        NewsActivity activity = Robolectric.setupActivity(NewsActivity.class);
        // Tab 0 holds the headlines.
        RecyclerView headlines = list(activity, 0, R.id.recycler_view);
        waitForRows(headlines, 10);
        // Every fetched headline is also stored, so the database count follows the list.
        assertEquals(10, new NewsDbHandler(app).getAllNews().size());
        assertEquals("Solar mission completes a year in orbit",
                ((TextView) headlines.getChildAt(0).findViewById(R.id.heading)).getText().toString());
        headlines.getChildAt(0).performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(NewsViewActivity.class.getName(), open.getComponent().getClassName());
        // The tapped row passes its News as the "news" extra. The first row is the item with id
        // 112.
        assertEquals(112, ((News) open.getSerializableExtra("news")).getId());

        // Scrolling past the end asks for the next page. The rows grow from 10 to 12, both in the
        // list and in the database.
        headlines.scrollBy(0, 10000);
        waitForRows(headlines, 12);
        assertEquals(12, new NewsDbHandler(app).getAllNews().size());

        // Pull to refresh asks for the latest page again and shows what the database then holds.
        new NewsDbHandler(app).getWritableDatabase().delete("news", null, null);
        // The support library keeps the refresh listener in a private field, so it is called
        // directly to run what a pull would. With the table emptied just before, seeing ten rows
        // again means the refresh fetched and stored the first page again.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(headlines.getParent())).onRefresh();
        waitForRows(headlines, 10);
    }

    @Test
    public void longPressSelectsAndRemoveDeletesTheSelection() throws Exception {
        StandIn.choose(app);
        ActivityController<NewsActivity> controller = Robolectric.buildActivity(NewsActivity.class).setup();
        NewsActivity activity = controller.get();
        RecyclerView headlines = list(activity, 0, R.id.recycler_view);
        waitForRows(headlines, 10);
        // A long press toggles a row. Rows 0 and 1 are selected, then row 1 is unselected again,
        // leaving one row selected as the title shows.
        headlines.getChildAt(0).performLongClick();
        headlines.getChildAt(1).performLongClick();
        headlines.getChildAt(1).performLongClick();
        StandIn.waitFor(() -> activity.actionBarTitle.getText().toString().equals("1 selected"));
        // Remove deletes the selected row, news 112, from both the adapter and the database,
        // taking each from 10 to 9.
        shadowOf(activity).clickMenuItem(R.id.action_remove);
        StandIn.waitFor(() -> activity.actionBarTitle.getText().toString().equals(activity.getTitle().toString()));
        assertEquals(9, headlines.getAdapter().getItemCount());
        assertNull(new NewsDbHandler(app).getSingleNews(112));
        assertEquals(9, new NewsDbHandler(app).getAllNews().size());

        // After a rotation the pager shows the restored fragments, and Remove reaches them.
        NewsActivity rotated = controller.recreate().get();
        // After the rotation the list shows ten rows again. A long press and Remove then bring it
        // to nine, so the menu acts on the fragment now on screen.
        RecyclerView restored = list(rotated, 0, R.id.recycler_view);
        waitForRows(restored, 10);
        restored.getChildAt(0).performLongClick();
        StandIn.waitFor(() -> rotated.actionBarTitle.getText().toString().equals("1 selected"));
        shadowOf(rotated).clickMenuItem(R.id.action_remove);
        waitForRows(restored, 9);
    }

    @Test
    public void aStarredCategoryBecomesAFavouriteAndRowsOpenASearch() throws Exception {
        StandIn.choose(app);
        NewsActivity activity = Robolectric.setupActivity(NewsActivity.class);
        // Tab 1 holds both the category list and the favourites grid.
        RecyclerView categories = list(activity, 1, R.id.recycler_view);
        RecyclerView favourites = list(activity, 1, R.id.favourite_recycler_view);
        waitForRows(categories, 4);
        // Starring the second category is saved at once under "categories", at the same index.
        categories.getChildAt(1).findViewById(R.id.starred).performClick();
        assertEquals(1, new JSONArray(SharedPref.getValueFromSharedPreference(app, "categories")).getJSONObject(1).getInt("isStarred"));
        // The grid is rebuilt on the main thread, within the click.
        assertEquals(View.VISIBLE, favourites.getVisibility());
        assertEquals(1, favourites.getAdapter().getItemCount());
        // Only the grid's layout is waited on here, because its count was already 1 within the
        // click.
        waitForRows(favourites, 1);
        favourites.getChildAt(0).performClick();
        Intent search = shadowOf(app).getNextStartedActivity();
        // A category favourite searches by its name, with type "category".
        assertEquals("Sports", search.getStringExtra("term"));
        assertEquals("category", search.getStringExtra("type"));
        // Tapping the row itself rather than its star also opens a search for that category.
        categories.getChildAt(2).performClick();
        assertEquals("Economy", shadowOf(app).getNextStartedActivity().getStringExtra("term"));
    }

    @Test
    public void topicsComeFromTheServerKeepTheirStarsAndOpenASearch() throws Exception {
        StandIn.choose(app);
        // Two saved tags, both starred: id 3 Space and id 9 Gone.
        SharedPref.SetValueInSharedPreference(app, "tags", "[{\"id\":3,\"title\":\"Space\",\"isStarred\":1},{\"id\":9,\"title\":\"Gone\",\"isStarred\":1}]");
        NewsActivity activity = Robolectric.setupActivity(NewsActivity.class);
        RecyclerView topics = list(activity, 2, R.id.recycler_view);
        // The server supplies four rows, and Gone is not among them.
        waitForRows(topics, 4);
        topics.getChildAt(0).findViewById(R.id.starred).performClick();
        // After row 0 is starred, the saved list has four tags. Row 0 is just starred and row 1 is
        // unstarred. Row 2 is starred, which can only have been carried over from the saved list,
        // since nothing else set it.
        JSONArray saved = new JSONArray(SharedPref.getValueFromSharedPreference(app, "tags"));
        assertEquals(4, saved.length());
        assertEquals(1, saved.getJSONObject(0).getInt("isStarred"));
        assertEquals(0, saved.getJSONObject(1).getInt("isStarred"));
        assertEquals(1, saved.getJSONObject(2).getInt("isStarred"));
        // The favourites grid on tab 1 then holds two entries.
        waitForRows(list(activity, 1, R.id.favourite_recycler_view), 2);
        topics.getChildAt(0).performClick();
        Intent search = shadowOf(app).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("Cricket", search.getStringExtra("term"));
        assertEquals("tag", search.getStringExtra("type"));
    }

    @Test
    public void savedNewsIsShownByCategory() throws Exception {
        StandIn.choose(app);
        NewsDbHandler db = new NewsDbHandler(app);
        // Three saved news items in two categories, with Sports appearing twice.
        db.addNews(new News(1, "Goal", "", "2026-12-01 10:00:00", "Sports", "English", 0));
        db.addNews(new News(2, "Rates", "", "2026-12-02 10:00:00", "Economy", "English", 0));
        db.addNews(new News(3, "Match", "", "2026-12-03 10:00:00", "Sports", "English", 0));
        NewsActivity activity = Robolectric.buildActivity(NewsActivity.class).create().start().resume().get();
        shadowOf(activity).clickMenuItem(R.id.action_categories);
        Intent intent = shadowOf(app).getNextStartedActivity();
        CategoryPagerActivity pager = Robolectric.buildActivity(CategoryPagerActivity.class, intent).setup().get();
        TabLayout tabs = (TabLayout) pager.findViewById(R.id.tabs);
        assertEquals(2, tabs.getTabCount());
        // The tabs follow getUniqueCategories' ordering by name, so Economy comes before Sports.
        assertEquals("Economy", tabs.getTabAt(0).getText().toString());
        assertEquals("Sports", tabs.getTabAt(1).getText().toString());
        ViewPager viewPager = (ViewPager) pager.findViewById(R.id.viewpager);
        // instantiateItem builds page 1 directly. Its view is a RecyclerView of the Sports news,
        // which holds two items.
        RecyclerView sports = (RecyclerView) viewPager.getAdapter().instantiateItem(viewPager, 1);
        assertEquals(2, sports.getAdapter().getItemCount());
    }
}
