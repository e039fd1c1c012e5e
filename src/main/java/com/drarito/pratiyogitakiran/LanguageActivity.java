/*
 * Lets the user pick news languages from a list that is first filled from the copy saved in shared
 * preferences and then replaced by the server's list, keeping each saved language's selected flag.
 * getAllLanguages shows the saved list and starts the request, and processResponse or
 * processErrorResponse ends it. The size of checkList at those moments decides whether the
 * blocking dialog or the inline spinner is shown and then hidden. checkList is the one list shared
 * by the adapter, the select-all menu item, the back check and the save button; saving needs at
 * least one selected language and then returns to NewsActivity.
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
import com.drarito.pratiyogitakiran.adapter.LanguageAdapter;
import com.drarito.pratiyogitakiran.controller.AppController;
import com.drarito.pratiyogitakiran.interfaces.IWebService;
import com.drarito.pratiyogitakiran.model.Language;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class LanguageActivity extends AppCompatActivity implements IWebService {

    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * The same instance is handed to LanguageAdapter, so it is only changed in place and each
     * change is followed by notifyDataSetChanged; assigning a new list would leave the adapter
     * showing the old one.
     */
    private List<Language> checkList;
    ProgressBar progressBar;
    /**
     * State of the select-all toggle; it starts false, so the first tap selects every language.
     */
    private boolean isChecked = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language);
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

        checkList = new ArrayList<Language>();
        mRecyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));


        mAdapter = new LanguageAdapter(checkList);
        mRecyclerView.setAdapter(mAdapter);
        getAllLanguages();
    }


    /**
     * Stops at the first language whose isSelected is 1; an empty list gives false, which blocks
     * both saving and leaving with Back.
     */
    private boolean atleastOneChecked() {
        boolean atleastOneSelected = false;
        for(Language language : checkList) {
            if(language.getIsSelected() == 1) {
                atleastOneSelected = true;
                break;
            }
        }
        return atleastOneSelected;
    }

    private void setPreferences() {

        if(atleastOneChecked()){
            Gson gson = new Gson();
            // The whole list is stored as JSON under "languages", the key that getAllLanguages and
            // processResponse read back.
            SharedPref.SetValueInSharedPreference(this, "languages", gson.toJson(checkList));
            Intent myIntent = new Intent(this, NewsActivity.class);
            myIntent.putExtra("type", "actionSelectionChanged");
            // With CLEAR_TOP, an existing NewsActivity in the back stack has the activities above
            // it, this one included, closed; the "type" extra tells it the selection changed.
            myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(myIntent);
        } else {
            Communicate.showToast(this, "Please select language.");
        }
    }

    @Override
    public void processResponse(String response, int mStatusCode, String requestFor) {

        // Mirrors the choice made when the request started: an empty list then meant the dialog
        // was shown, otherwise the spinner; the select-all toggle does not change the size.
        if(checkList.size() == 0) {
            Communicate.progressDialog(this, "hide");
        } else {
            progressBar.setVisibility(View.GONE);
        }

        try {
            JSONObject obj = new JSONObject(response);
            // "error" false means success; a missing key or malformed JSON throws and ends in the
            // catch below with the generic network message.
            if (!obj.getBoolean("error")) {
                // Cleared so the server's list replaces the saved one: languages absent from the
                // server are dropped and new ones start unselected.
                checkList.clear();
                List<Language> savedLanguages = null;
                SharedPref.getValueFromSharedPreference(this, "languages");
                if(!SharedPref.getValueFromSharedPreference(getApplicationContext(), "languages").equals("ND")) {
                    Gson gson = new Gson();
                    savedLanguages = gson.fromJson(
                            SharedPref.getValueFromSharedPreference(getApplicationContext(), "languages"),
                            new TypeToken<List<Language>>() {
                            }.getType());
                }

                JSONArray array = obj.getJSONArray("language");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.getJSONObject(i);
                    // Each entry needs an int "id", a string "title" and an int "sort_order"; the
                    // order comes from the server each time, and the last value always starts at
                    // 0.
                    Language language = new Language(item.getInt("id"),
                            item.getString("title"), item.getInt("sort_order"), 0);
                    if(savedLanguages != null) {
                        // contains and indexOf use Language.equals, so the match depends on that
                        // method. Only the selected flag is carried over; for example, a language
                        // saved as selected keeps 1 while its sort order is the server's.
                        if(savedLanguages.contains(language)) {
                            Language tmp = savedLanguages.get(savedLanguages.indexOf(language));
                            language.setIsSelected(tmp.getIsSelected());
                        }
                    }
                    checkList.add(language);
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
     * list first, then asks the server for the current languages.
     */
    private void getAllLanguages() {
        Runnable runnable = new Runnable() {
            public void run() {
                checkList.clear();
                // The code treats the stored value "ND" as nothing saved yet, leaving the list
                // empty so the full dialog is used below.
                if(!SharedPref.getValueFromSharedPreference(getApplicationContext(), "languages").equals("ND")) {
                    Gson gson = new Gson();
                    List<Language> savedLanguages = gson.fromJson(SharedPref.getValueFromSharedPreference(getApplicationContext(), "languages"),
                            new TypeToken<List<Language>>() {
                            }.getType());
                    checkList.addAll(savedLanguages);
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
                params.put("mobile", SharedPref.getValueFromSharedPreference(LanguageActivity.this, "mobile"));
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Authorization", SharedPref.getValueFromSharedPreference(LanguageActivity.this, "apiKey"));

                LanguageActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(checkList.size() == 0) {
                            Communicate.progressDialog(LanguageActivity.this, "show");
                        } else {
                            progressBar.setVisibility(View.VISIBLE);
                        }
                    }
                });
                // The answer comes back through this activity's IWebService callbacks; "language"
                // is passed as the requestFor tag.
                WebService.makeWebServiceCall(LanguageActivity.this,
                        AppController.serverUrl + "getLanguages",
                        headers, params, "language");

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
            // The toggle sets every listed language to the same value, overriding any choices made
            // item by item.
            if (isChecked) {
                for(Language language : checkList) {
                    language.setIsSelected(1);
                }
            } else {
                for(Language language : checkList) {
                    language.setIsSelected(0);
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
            Communicate.showToast(this, "Please select language.");
        }
    }
}
