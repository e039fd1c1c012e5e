/*
 * Tests LanguageActivity and CategoryActivity. Both list options fetched from the server, merge
 * them with the choice saved as a JSON array in preferences, and save the merged array when the
 * button is pressed. Rows are awaited on the main looper, and clicking a row needs a laid-out
 * list. Saving a choice starts NewsActivity with "actionSelectionChanged". The last test creates
 * the screens without starting them, to show the saved choice is listed before any reply arrives.
 */
package com.drarito.pratiyogitakiran;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.drarito.pratiyogitakiran.Utils.SharedPref;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Jobs 5 and 6: choosing languages and categories, merged with the saved choice. */
@RunWith(RobolectricTestRunner.class)
public class SelectionTest {
    Application app;

    @Before
    public void setUp() throws Exception {
        StandIn.start();
        app = RuntimeEnvironment.getApplication();
        StandIn.logIn(app);
    }

    private static void waitForRows(RecyclerView list, int rows) throws InterruptedException {
        // The server offers two languages and four categories, which are the counts passed in
        // here.
        StandIn.waitFor(() -> list.getAdapter().getItemCount() == rows);
    }

    @Test
    public void languagesAreChosenAndBackIsBlockedUntilOneIs() throws Exception {
        LanguageActivity activity = Robolectric.setupActivity(LanguageActivity.class);
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.my_recycler_view);
        waitForRows(list, 2);
        // With nothing chosen, back keeps the screen open and shows a toast. The button then saves
        // nothing, so the preference keeps its "ND" default.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals("Please select language.", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.button).performClick();
        assertEquals("ND", SharedPref.getValueFromSharedPreference(app, "languages"));

        // Layout creates the row views; without it getChildAt(1) would return null.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        // Checking the second row and saving stores both languages in server order, with only
        // Hindi marked selected.
        list.getChildAt(1).findViewById(R.id.chkSelected).performClick();
        activity.findViewById(R.id.button).performClick();
        JSONArray saved = new JSONArray(SharedPref.getValueFromSharedPreference(app, "languages"));
        assertEquals(0, saved.getJSONObject(0).getInt("isSelected"));
        assertEquals("Hindi", saved.getJSONObject(1).getString("name"));
        assertEquals(1, saved.getJSONObject(1).getInt("isSelected"));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("actionSelectionChanged", next.getStringExtra("type"));
        // Now that a language is saved, back finishes the screen.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void savedCategoriesKeepTheirChoiceAndStarAndUnknownOnesAreDropped() throws Exception {
        // The saved Sports entry is selected and starred. Id 99 is not on the server, so it should
        // drop out of the merged list.
        SharedPref.SetValueInSharedPreference(app, "categories", "[{\"id\":2,\"name\":\"Sports\",\"isSelected\":1,\"isStarred\":1},"
                + "{\"id\":99,\"name\":\"Gone\",\"isSelected\":1,\"isStarred\":1}]");
        CategoryActivity activity = Robolectric.setupActivity(CategoryActivity.class);
        waitForRows((RecyclerView) activity.findViewById(R.id.my_recycler_view), 4);
        // The toggle menu item selects every category, so all four end up selected while the star
        // survives only on Sports.
        shadowOf(activity).clickMenuItem(R.id.action_toggle);
        activity.findViewById(R.id.button).performClick();
        JSONArray saved = new JSONArray(SharedPref.getValueFromSharedPreference(app, "categories"));
        assertEquals(4, saved.length());
        for (int i = 0; i < saved.length(); i++) {
            assertEquals(1, saved.getJSONObject(i).getInt("isSelected"));
            assertEquals(saved.getJSONObject(i).getString("name").equals("Sports") ? 1 : 0, saved.getJSONObject(i).getInt("isStarred"));
        }
    }

    /** The saved choice is listed on the main thread, with Up and the spinner, before the server replies. */
    @Test
    public void bothScreensShowTheSavedChoiceAsTheyOpen() throws Exception {
        // Only create() runs and the main looper is never idled, so no server reply can have been
        // handled. The rows must therefore come from the saved choice.
        StandIn.choose(app);
        assertShownAtOnce(Robolectric.buildActivity(LanguageActivity.class).create().get(), 2);
        assertShownAtOnce(Robolectric.buildActivity(CategoryActivity.class).create().get(), 4);
    }

    /**
     * Up shown in the action bar and the spinner still visible confirm the reply is pending, while
     * the saved rows are already in the adapter.
     */
    private static void assertShownAtOnce(AppCompatActivity activity, int rows) {
        assertEquals(rows, ((RecyclerView) activity.findViewById(R.id.my_recycler_view)).getAdapter().getItemCount());
        assertTrue((activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progress_spinner).getVisibility());
    }
}
