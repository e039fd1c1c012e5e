/*
 * Lets the user pick news categories from a list that is first filled from the copy saved in
 * shared preferences and then replaced by the server's list, keeping each saved category's
 * selected and starred flags. getAllCategories shows the saved list and starts the request, and
 * processResponse or processErrorResponse ends it. The size of checkList at those moments decides
 * whether the blocking dialog or the inline spinner is shown and then hidden. checkList is the one
 * list shared by the adapter, the select-all menu item, the back check and the save button; saving
 * needs at least one selected category and then returns to NewsActivity.
 */
package com.drarito.pratiyogitakiran;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.drarito.pratiyogitakiran.Utils.Communicate;
import com.drarito.pratiyogitakiran.Utils.SharedPref;
import com.drarito.pratiyogitakiran.Utils.WebService;
import com.drarito.pratiyogitakiran.adapter.CategoryAdapter;
import com.drarito.pratiyogitakiran.controller.AppController;
import com.drarito.pratiyogitakiran.interfaces.IWebService;
import com.drarito.pratiyogitakiran.model.Category;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CategoryActivity extends AppCompatActivity implements IWebService {

    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * The same instance is handed to CategoryAdapter, so it is only ever changed in place (clear,
     * add, addAll, flag setters) and each change is followed by notifyDataSetChanged; assigning a
     * new list here would leave the adapter showing the old one.
     */
    private List<Category> checkList;
    ProgressBar progressBar;
    /**
     * State of the select-all toggle; it starts false, so the first tap selects every category.
     */
    private boolean isChecked = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        progressBar = (ProgressBar) findViewById(R.id.progress_spinner);

        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // Inflated without a parent and set as the custom action bar view, which carries the
        // activity title in place of the default title.
        View v = LayoutInflater.from(this).inflate(R.layout.view_title, null);
        TextView txtViewTitle = (TextView) v.findViewById(R.id.title);
        txtViewTitle.setText(getTitle());

        getSupportActionBar().setCustomView(v);

        Button btn = (Button) findViewById(R.id.button);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               setPreferences();
            }
        });


        checkList = new ArrayList<Category>();
        mRecyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        mAdapter = new CategoryAdapter(checkList);
        mRecyclerView.setAdapter(mAdapter);
        getAllCategories();
    }

    /**
     * Stops at the first category whose isSelected is 1; an empty list gives false, which blocks
     * both saving and leaving with Back.
     */
    private boolean atleastOneChecked() {
        boolean atleastOneSelected = false;
        for(Category category : checkList) {
            if(category.getIsSelected() == 1) {
                atleastOneSelected = true;
                break;
            }
        }
        return atleastOneSelected;
    }

    private void setPreferences() {

        if(atleastOneChecked()) {
            Gson gson = new Gson();
            // The whole list, unselected and starred flags included, is stored as JSON under
            // "categories", the key that getAllCategories and processResponse read back.
            SharedPref.SetValueInSharedPreference(this, "categories", gson.toJson(checkList));
            Intent myIntent = new Intent(this, NewsActivity.class);
            myIntent.putExtra("type", "actionSelectionChanged");
            // With CLEAR_TOP, an existing NewsActivity in the back stack has the activities above
            // it, this one included, closed; the "type" extra tells it the selection changed.
            myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(myIntent);

        } else {
            Communicate.showToast(this, "Please select category.");
        }
    }

    @Override
    public void processResponse(String response, int mStatusCode, String requestFor) {

        // Mirrors the choice made when the request started: an empty list then meant the dialog
        // was shown, otherwise the spinner was; the select-all toggle changes flags but not the
        // size, so the check still matches.
        if(checkList.size() == 0) {
            Communicate.progressDialog(this, "hide");
        } else {
            progressBar.setVisibility(View.GONE);
        }

        try {
            JSONObject obj = new JSONObject(response);
            // "error" false means success; a missing key or malformed JSON throws and ends in the
            // catch below with the generic network message.
            if(!obj.getBoolean("error")) {
                // Cleared so the server's list replaces the saved one: categories absent from the
                // server are dropped and new ones start with both flags 0.
                checkList.clear();
                List<Category> savedCategories = null;
                SharedPref.getValueFromSharedPreference(this, "categories");
                if(!SharedPref.getValueFromSharedPreference(getApplicationContext(), "categories").equals("ND")) {
                    Gson gson = new Gson();
                    savedCategories = gson.fromJson(
                            SharedPref.getValueFromSharedPreference(getApplicationContext(), "categories"),
                            new TypeToken<List<Category>>() {
                            }.getType());
                }

                // Each entry needs an int "id" and a string "title"; a bad entry throws and leaves
                // checkList only partly rebuilt.
                JSONArray array = obj.getJSONArray("category");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.getJSONObject(i);
                    Category category = new Category(item.getInt("id"),
                            item.getString("title"), 0, 0);
                    if(savedCategories != null) {
                        // contains and indexOf use Category.equals, so which saved entry matches
                        // depends on how that method compares. For example, if server id 5 was
                        // saved selected and starred, the new entry for id 5 takes 1 and 1.
                        if(savedCategories.contains(category)) {
                            Category tmp = savedCategories.get(savedCategories.indexOf(category));
                            category.setIsSelected(tmp.getIsSelected());
                            category.setIsStarred(tmp.getIsStarred());
                        }
                    }
                    checkList.add(category);
                }
                mAdapter.notifyDataSetChanged();
            } else {
                Communicate.showToast(this, obj.getString("message"));
            }
        } catch(Exception e) {
            Communicate.showToast(this, "Network error...");
        }
    }

    @Override
    public void processErrorResponse(String response) {
        // The server's message is shown only when the dialog was up; with a cached list the
        // spinner just stops and the saved list stays usable.
        if(checkList.size() == 0) {
            Communicate.progressDialog(this, "hide");
            Communicate.showToast(this, response);
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Runs on the UI thread, as the list and the action bar are changed here. It shows the saved
     * list first, then asks the server for the current categories.
     */
    private void getAllCategories() {
        Runnable runnable = new Runnable() {
            public void run() {
                checkList.clear();
                // The code treats the stored value "ND" as nothing saved yet, leaving the list
                // empty so the full dialog is used below.
                if(!SharedPref.getValueFromSharedPreference(getApplicationContext(), "categories").equals("ND")) {
                    Gson gson = new Gson();
                    List<Category> savedCategories = gson.fromJson(SharedPref.getValueFromSharedPreference(getApplicationContext(), "categories"),
                            new TypeToken<List<Category>>() {
                            }.getType());
                    checkList.addAll(savedCategories);
                }
                mAdapter.notifyDataSetChanged();
                // The Up button appears only when a saved selection exists, so on a first visit
                // the user has to choose before leaving.
                if(atleastOneChecked()) {
                    getSupportActionBar().setDisplayHomeAsUpEnabled(true);

                }
                Map<String, String> params = new HashMap<String, String>();
                // The saved mobile number goes as a parameter and the saved apiKey as the
                // Authorization header.
                params.put("mobile", SharedPref.getValueFromSharedPreference(CategoryActivity.this, "mobile"));
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Authorization", SharedPref.getValueFromSharedPreference(CategoryActivity.this, "apiKey"));

                CategoryActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(checkList.size() == 0) {
                            Communicate.progressDialog(CategoryActivity.this, "show");
                        } else {
                            progressBar.setVisibility(View.VISIBLE);
                        }
                    }
                });
                // The answer comes back through this activity's IWebService callbacks; "category"
                // is passed as the requestFor tag.
                WebService.makeWebServiceCall(CategoryActivity.this,
                        AppController.serverUrl + "getCategories",
                        headers, params, "category");

            }
        };
        // Called from onCreate, which is already on the UI thread, so runOnUiThread runs the block
        // at once rather than posting it.
        runOnUiThread(runnable);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.toggler, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        int id = item.getItemId();
        if (id == R.id.action_toggle) {
            isChecked = !isChecked; // toggle
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // Makes the menu be prepared again so onPrepareOptionsMenu can swap the icon; the
                // call is made only on Honeycomb and later.
                invalidateOptionsMenu();
            }
            // The toggle sets every listed category to the same value, overriding any choices made
            // item by item.
            if (isChecked) {
                for(Category category : checkList) {
                    category.setIsSelected(1);
                }
            } else {
                for(Category category : checkList) {
                    category.setIsSelected(0);
                }
            }
            mAdapter.notifyDataSetChanged();
        } else {
            // Any other item, such as Up, gets the default handling.
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem checkable = menu.findItem(R.id.action_toggle);
        if(isChecked)  {
            checkable.setIcon(R.drawable.ic_checked);
        }
        else {
            checkable.setIcon(R.drawable.ic_unchecked);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onBackPressed() {
        // Back is refused until something is selected; leaving this way does not save the current
        // selection.
        if(atleastOneChecked()) {
            super.onBackPressed();
        } else {
            Communicate.showToast(this, "Please select category.");
        }
    }
}
