/*
 * Runs in one of two modes, chosen by the "searchViewFlag" extra. With the flag, the search field
 * is shown and each search key press with non-blank text sends a query; without it, the "term"
 * extra is searched once at start. search posts mobile, term and type with the stored apiKey as
 * Authorization. processResponse refills the list in place, so the adapter, which holds the same
 * list, shows the new results. onNewIntent swaps in an updated item that the detail screen sends
 * back.
 */
package com.drarito.pratiyogitakiran;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.drarito.pratiyogitakiran.Utils.Communicate;
import com.drarito.pratiyogitakiran.Utils.SharedPref;
import com.drarito.pratiyogitakiran.Utils.WebService;
import com.drarito.pratiyogitakiran.adapter.NewsAdapter;
import com.drarito.pratiyogitakiran.controller.AppController;
import com.drarito.pratiyogitakiran.interfaces.IWebService;
import com.drarito.pratiyogitakiran.model.News;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Searches the server's news for the "term" of the given "type" ("category" or "tag"), or, with
 * "searchViewFlag", for what is typed in the search field. A result opens SuggestionNewsViewActivity,
 * which hands the item back with its long text ("actionLongDescriptionAvailable").
 */
public class SearchActivity extends AppCompatActivity implements IWebService {
    /**
     * This list is shared with mAdapter by reference, so it is cleared and refilled but never
     * reassigned.
     */
    private List<News> newsList = new ArrayList<>();
    private NewsAdapter mAdapter;
    /**
     * It is read once in onCreate and sent with every query, including the ones typed later.
     */
    private String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // No fragment is passed, so long presses select nothing on this screen.
        mAdapter = new NewsAdapter(newsList, SuggestionNewsViewActivity.class, null);
        recyclerView.setAdapter(mAdapter);

        type = getIntent().getStringExtra("type");
        if (getIntent().getBooleanExtra("searchViewFlag", false)) {
            final EditText searchTerm = (EditText) findViewById(R.id.search_term);
            searchTerm.setVisibility(View.VISIBLE);
            searchTerm.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // The listener returns true for every action, so the keyboard's default
                    // handling never runs, even when the text is blank and nothing is searched.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH && !searchTerm.getText().toString().trim().isEmpty()) {
                        search(searchTerm.getText().toString().trim());
                    }
                    return true;
                }
            });
        } else {
            search(getIntent().getStringExtra("term"));
        }
    }

    private void search(String term) {
        // The title follows the latest term, so each new typed search retitles the screen.
        getSupportActionBar().setTitle(term);
        AppController.hideKeyboard(this);
        Map<String, String> params = new HashMap<String, String>();
        params.put("mobile", SharedPref.getValueFromSharedPreference(this, "mobile"));
        params.put("term", term);
        params.put("type", type);

        HashMap<String, String> headers = new HashMap<>();
        headers.put("Authorization", SharedPref.getValueFromSharedPreference(this, "apiKey"));
        Communicate.progressDialog(this, "show");
        WebService.makeWebServiceCall(this, AppController.serverUrl + "search", headers, params, "search");
    }

    @Override
    public void processResponse(String response, int mStatusCode, String requestFor) {
        Communicate.progressDialog(this, "hide");
        try {
            JSONObject obj = new JSONObject(response);
            if (!obj.getBoolean("error")) {
                // The list is cleared only on a successful reply; an error reply or a failure
                // keeps the previous results on screen.
                newsList.clear();
                JSONArray array = obj.getJSONArray("news");
                for (int i = 0; i < array.length(); i++) {
                    newsList.add(News.fromJson(array.getJSONObject(i)));
                }
                mAdapter.notifyDataSetChanged();
                // The check runs after the notify, so an empty result both blanks the list and
                // shows the toast.
                if (newsList.isEmpty()) {
                    Communicate.showToast(this, "No news found.");
                }
            } else {
                Communicate.showToast(this, obj.getString("message"));
            }
        } catch (Throwable e) {
            // This catches an unparsable body as well as a missing "error", "news" or "message"
            // field.
            Communicate.showToast(this, "Network error...");
        }
    }

    @Override
    public void processErrorResponse(String response) {
        Communicate.progressDialog(this, "hide");
        Communicate.showToast(this, response);
    }

    /** A result read in SuggestionNewsViewActivity comes back with its long text, to be kept. */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if ("actionLongDescriptionAvailable".equals(intent.getStringExtra("type"))) {
            News news = (News) intent.getSerializableExtra("news");
            // The item is found with List.indexOf, so News.equals decides the match; if a newer
            // search has replaced the list and the item is gone, nothing changes.
            int position = newsList.indexOf(news);
            if (position >= 0) {
                // The stored item is replaced, so a later click passes the version that carries
                // the long text.
                newsList.set(position, news);
                mAdapter.notifyItemChanged(position);
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
