/*
 * Runs the app's main screen: a three-tab pager (headlines, categories, topics), a navigation
 * drawer with two preference switches and links, a banner ad, and a request that sends the
 * installed version code to the server. onCreate builds the views and pager. onResume then sends
 * the user to the language or category picker when none of the stored entries is marked selected.
 * onNewIntent routes the "type" extra to the fragments held by the pager adapter.
 * updateSelectionCount stores a count that onPrepareOptionsMenu reads to switch the toolbar
 * between its normal items and a single remove item.
 */
package com.drarito.pratiyogitakiran;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.drarito.pratiyogitakiran.Utils.Communicate;
import com.drarito.pratiyogitakiran.Utils.GCMWebService;
import com.drarito.pratiyogitakiran.Utils.GoogleAds;
import com.drarito.pratiyogitakiran.Utils.SharedPref;
import com.drarito.pratiyogitakiran.adapter.NewsAdapter;
import com.drarito.pratiyogitakiran.controller.AppController;
import com.drarito.pratiyogitakiran.fragments.CategoryFragment;
import com.drarito.pratiyogitakiran.fragments.NewsFragment;
import com.drarito.pratiyogitakiran.fragments.TopicsFragment;
import com.drarito.pratiyogitakiran.model.Category;
import com.drarito.pratiyogitakiran.model.Language;
import com.drarito.pratiyogitakiran.model.News;
import com.drarito.pratiyogitakiran.sqlite.NewsDbHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewsActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    private RecyclerView recyclerView;
    private NewsAdapter mAdapter;
    private List<News> newsList = new ArrayList<>();
    private LinearLayoutManager mLayoutManager;
    private SwipeRefreshLayout swipeContainer;
    TextView actionBarTitle;
    /**
     * Number of currently selected items; zero means the normal toolbar, anything above zero means
     * selection mode. It changes only through updateSelectionCount and is read only in
     * onPrepareOptionsMenu.
     */
    int selectedCount;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    ViewPagerAdapter adapter;
    ProgressBar progressBar;
    /**
     * Reused on every launch of the category pager; prepareUniqueCategories clears and refills it
     * before it is put into the intent.
     */
    ArrayList<String> uniqueCategories = new ArrayList<>();
    /**
     * The order here fixes the page positions: Headlines at 0, Categories at 1, Topics at 2. The
     * casts on adapter.getItem in onOptionsItemSelected, onNewIntent and updateFavourite depend on
     * exactly this order.
     */
    String[] tabs = {"Headlines","Categories","Topics"};
    AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        progressBar = (ProgressBar) findViewById(R.id.progress_spinner);

        // A custom title view replaces the built-in title so that onPrepareOptionsMenu can swap
        // its text between the activity title and a text such as "3 selected".
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setElevation(0);

        // custom title view in action bar
        View view = LayoutInflater.from(this).inflate(R.layout.view_title, null);
        actionBarTitle = (TextView) view.findViewById(R.id.title);
        // Starts with the activity title; onPrepareOptionsMenu restores this text whenever the
        // selection count drops back to zero.
        actionBarTitle.setText(getTitle());
        getSupportActionBar().setCustomView(view);

        //navigation drawer toggle
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        // syncState makes the toolbar's drawer icon match the drawer's current open or closed
        // state, including after a restore.
        toggle.syncState();

        //navigation view
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // The header shows the stored name and mobile only when the "apiKey" preference holds
        // something other than "ND"; otherwise the header keeps its layout defaults.
        if (!SharedPref.getValueFromSharedPreference(getApplicationContext(), "apiKey").equals("ND")) {
            View headerView = navigationView.getHeaderView(0);
            TextView name = (TextView) headerView.findViewById(R.id.name);
            TextView mobile = (TextView) headerView.findViewById(R.id.mobile);
            name.setText(SharedPref.getValueFromSharedPreference(getApplicationContext(), "name"));
            mobile.setText(SharedPref.getValueFromSharedPreference(getApplicationContext(), "mobile"));
        }

        //build all switches
        buildSwitches(navigationView);

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // With three pages and a limit of 2, every page stays within the limit of any other, so
        // once created all three fragments stay attached while the user switches tabs.
        viewPager.setOffscreenPageLimit(2);
        setupViewPager(viewPager);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        // The tab labels come from ViewPagerAdapter.getPageTitle, which returns the names from the
        // tabs array.
        tabLayout.setupWithViewPager(viewPager);


        //google ads setups
        mAdView = (AdView) findViewById(R.id.adView);
        // The ad view's pause, resume and destroy calls in the lifecycle methods below follow this
        // load.
        mAdView.loadAd(GoogleAds.getBannerAd());

        //check for app update
        Map<String, String> param = new HashMap<String, String>();
        param.put("versionCode",AppController.getVersionCode(this));
        HashMap<String, String> header = new HashMap<String, String>();
        // Sends the current version code as the "versionCode" parameter with an empty header map
        // to the checkForUpdate endpoint, tagged "updateApp".
        GCMWebService.makeWebServiceCall(NewsActivity.this, AppController.serverUrl + "checkForUpdate", header, param, "updateApp");
    }

    //build all switches
    private void buildSwitches(NavigationView navigationView){
        //notification switch
        final SwitchCompat notificationSwitch = new SwitchCompat(this);
        // Each switch becomes the action view of its drawer menu item, so it is drawn inside that
        // row of the drawer.
        navigationView.getMenu().findItem(R.id.nav_notification).setActionView(notificationSwitch);
        // A click listener is used rather than a checked-change listener, so the setChecked calls
        // below that restore the saved state do not write the preference back. Only a user's tap
        // stores "true" or "false".
        notificationSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (notificationSwitch.isChecked()) {
                    SharedPref.SetValueInSharedPreference(NewsActivity.this, "notification","true");
                } else {
                    SharedPref.SetValueInSharedPreference(NewsActivity.this, "notification","false");
                }
            }
        });
        // The switch starts checked only if the stored value is exactly "true"; any other stored
        // value leaves it unchecked.
        if(SharedPref.getValueFromSharedPreference(NewsActivity.this, "notification").equals("true")){
            ((SwitchCompat) navigationView.getMenu().findItem(R.id.nav_notification).getActionView()).setChecked(true);
        } else {
            ((SwitchCompat) navigationView.getMenu().findItem(R.id.nav_notification).getActionView()).setChecked(false);
        }


        //load images switch
        final SwitchCompat loadImagesSwitch = new SwitchCompat(this);
        // Same pattern as the notification switch, stored under "loadimages".
        navigationView.getMenu().findItem(R.id.nav_loadimages).setActionView(loadImagesSwitch);
        loadImagesSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loadImagesSwitch.isChecked()) {
                    SharedPref.SetValueInSharedPreference(NewsActivity.this, "loadimages", "true");
                } else {
                    SharedPref.SetValueInSharedPreference(NewsActivity.this, "loadimages", "false");
                }
            }
        });
        if(SharedPref.getValueFromSharedPreference(NewsActivity.this, "loadimages").equals("true")){
            ((SwitchCompat) navigationView.getMenu().findItem(R.id.nav_loadimages).getActionView()).setChecked(true);
        } else {
            ((SwitchCompat) navigationView.getMenu().findItem(R.id.nav_loadimages).getActionView()).setChecked(false);
        }
    }


    /**
     * Each name in tabs is matched to its fragment factory. A name that matches none is skipped,
     * so the adapter's count equals the number of matched names, which is three for the current
     * array.
     */
    private void setupViewPager(ViewPager viewPager) {
        adapter = new ViewPagerAdapter(getSupportFragmentManager());
        for(String tab: tabs) {
            if(tab.equals("Headlines")) {
                adapter.addFragment(NewsFragment.newInstance(), tab);
            } else if(tab.equals("Categories")) {
                adapter.addFragment(CategoryFragment.newInstance(), tab);
            } else if(tab.equals("Topics")) {
                adapter.addFragment(TopicsFragment.newInstance(), tab);
            }
        }
        viewPager.setAdapter(adapter);
    }

    @Override
    public void onPause() {
        // The ad is paused before super.onPause and resumed after super.onResume, so it only runs
        // while the activity is in the foreground.
        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including the first one after onCreate. If the user comes back
        // from a picker without choosing anything, the picker is opened again.
        checkIfMastersSelected();
        if (mAdView != null) {
            mAdView.resume();
        }
    }

    @Override
    public void onDestroy() {
        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
    }

    //if languages and categories not selected then show master activities
    private void checkIfMastersSelected(){
        //check for any languages selected
        boolean isLanguageSelected = false;
        if (!SharedPref.getValueFromSharedPreference(getApplicationContext(), "languages").equals("ND")) {
            Gson gson = new Gson();
            List<Language> languagesList = gson.fromJson(SharedPref.getValueFromSharedPreference(getApplicationContext(), "languages"), new TypeToken<List<Language>>(){}.getType());
            for (Language language : languagesList) {
                if(language.getIsSelected() == 1){
                    isLanguageSelected = true;
                }
            }
        }

        if (!isLanguageSelected) {
            Intent languageActivity = new Intent(this, LanguageActivity.class);
            startActivity(languageActivity);
        } else {
            //check for any categories selected
            boolean isCategorySelected = false;
            if (!SharedPref.getValueFromSharedPreference(getApplicationContext(), "categories").equals("ND")) {
                Gson gson = new Gson();
                List<Category> categoryList = gson.fromJson(SharedPref.getValueFromSharedPreference(getApplicationContext(), "categories"), new TypeToken<List<Category>>(){}.getType());
                for (Category category : categoryList) {
                    if(category.getIsSelected() == 1){
                        isCategorySelected = true;
                    }
                }
            }
            if (!isCategorySelected) {
                Intent categoryActivity = new Intent(this, CategoryActivity.class);
                startActivity(categoryActivity);
            }
        }
    }


    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Back first closes an open drawer. Otherwise it starts the home screen instead of
        // finishing, so this activity stays in its task rather than being destroyed.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        if (id == R.id.action_search) {
            // Opens search with an empty term, type "tag" and searchViewFlag set to true.
            Intent intentSearch = new Intent(this,SearchActivity.class);
            intentSearch.putExtra("term","");
            intentSearch.putExtra("type","tag");
            intentSearch.putExtra("searchViewFlag",true);
            startActivity(intentSearch);
        } else if(id == R.id.action_categories) {
            //show pager of the categories of saved news
            prepareUniqueCategories();
            Intent intent = new Intent(NewsActivity.this,CategoryPagerActivity.class);
            intent.putExtra("categories",uniqueCategories);
            startActivity(intent);
        } else if (id == R.id.action_remove) {
            // Moves to the headlines tab before deleting, since the selection being removed
            // belongs to the news fragment at position 0.
            viewPager.setCurrentItem(0);
            final NewsFragment newsFragment = (NewsFragment)adapter.getItem(0);
            newsFragment.deleteNews();
        } else {
            return super.onOptionsItemSelected(item);
        }

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem search = menu.findItem(R.id.action_search);
        MenuItem categories = menu.findItem(R.id.action_categories);
        MenuItem remove = menu.findItem(R.id.action_remove);
        // In selection mode only the remove item is visible and the title shows the count, for
        // example a count of 3 gives "3 selected". With a count of zero, search and categories
        // come back and the title is reset.
        if (selectedCount > 0) {
            remove.setVisible(true);
            search.setVisible(false);
            categories.setVisible(false);
            actionBarTitle.setText(selectedCount + " selected");
        } else {
            search.setVisible(true);
            categories.setVisible(true);
            remove.setVisible(false);
            actionBarTitle.setText(getTitle());
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.nav_news) {
            // Reopens this activity with CLEAR_TOP and type "actionNotification". When the intent
            // reaches an existing instance through onNewIntent, that type moves the pager to
            // headlines and loads the notification news.
            Intent resultIntent = new Intent(this, NewsActivity.class);
            resultIntent.putExtra("type","actionNotification");
            resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(resultIntent);
        } else if (id == R.id.nav_languages) {
            Intent i = new Intent(this,LanguageActivity.class);
            startActivity(i);
        } else if (id == R.id.nav_categories) {
            Intent i = new Intent(this,CategoryActivity.class);
            startActivity(i);
        } else if (id == R.id.nav_exam) {
            // If the companion package is installed, its launch intent is started; otherwise a
            // market: URI opens its store page.
            boolean mAppInstalled = Communicate.appInstalledOrNot(this, "com.drarito.test");
            if(mAppInstalled){
                Intent LaunchIntent = getPackageManager().getLaunchIntentForPackage("com.drarito.test");
                startActivity(LaunchIntent);
            } else {
                Intent intentgooglePlay = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + "com.drarito.test"));
                startActivity(intentgooglePlay);
            }
        } else if (id == R.id.nav_notification) {

        } else if (id == R.id.nav_resources) {
            Communicate.openUrl(this,AppController.baseUrl+"resources.php");
        } else if (id == R.id.nav_share) {
            String shareBody = "Get ExamPal on your phone to read News, Books, Jobs and give Exams in your language!\n\nHey, have you tried this cool app ExamPal yet? I am using it to read News, Books, Jobs and give Exams in my language. I am sure you will also like it. Just click the link below to download\n"+"http://exampal.example/DWND";
            String title = "ExamPal - Exams, Study Material, Books, Jobs";
            Communicate.shareApp(this,title,shareBody);
        } else if (id == R.id.nav_rate) {
            Communicate.rateApp(this);
        } else if (id == R.id.nav_faqs) {
            Communicate.openUrl(this,AppController.baseUrl+"faqs.php");
        } else if (id == R.id.nav_aboutus) {
            Communicate.openUrl(this,AppController.baseUrl+"aboutus.php");
        }
        // The drawer is closed after any item, including ones with no action of their own.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    //to prepare the unique categories of the saved news
    private void prepareUniqueCategories(){
        // Clearing first keeps repeated opens from adding the same categories again.
        uniqueCategories.clear();
        //get saved news from local database
        NewsDbHandler db = new NewsDbHandler(this);
        // The database returns News rows, and only each row's category is copied into
        // uniqueCategories.
        List<News> newsList = db.getUniqueCategories();
        for (News news : newsList) {
            uniqueCategories.add(news.getCategory());
        }
    }


    @Override
    protected void onNewIntent(Intent newIntent) {
        super.onNewIntent(newIntent);
        String type = newIntent.getStringExtra("type");
        // An intent without a "type" extra does nothing here beyond the superclass call.
        if (type != null) {
            if (type.equals("actionDelete")) {
                // For a delete action, deleteNews runs on the headlines fragment, then
                // deleteSingleNews runs with the incoming intent.
                NewsFragment newsFragment = (NewsFragment) adapter.getItem(0);
                newsFragment.deleteNews();
                newsFragment.deleteSingleNews(newIntent);
            } else if (type.equals("actionSelectionChanged")) {
                // After a language or category change, the master check runs again and the pager
                // returns to headlines. Then all three tabs reload: latest online news from 0, all
                // categories and all topics.
                checkIfMastersSelected();
                viewPager.setCurrentItem(0);
                NewsFragment newsFragment = (NewsFragment) adapter.getItem(0);
                newsFragment.getOnlineNews(0, "latest");

                CategoryFragment categoryFragment = (CategoryFragment) adapter.getItem(1);
                categoryFragment.getAllCategories();

                TopicsFragment topicsFragment = (TopicsFragment) adapter.getItem(2);
                topicsFragment.getAllTopics();
            } else if(type.equals("actionNotification")) {
                // Notification news is always shown in the headlines tab, so the pager moves there
                // before loading.
                viewPager.setCurrentItem(0);
                NewsFragment newsFragment = (NewsFragment) adapter.getItem(0);
                newsFragment.loadNotificationNews();
            }
        }
    }

    public void updateSelectionCount(int count){
        // Only stores the value; the toolbar changes the next time onPrepareOptionsMenu runs.
        this.selectedCount = count;
    }

    public void updateFavourite(){
        // Reloads the category list in the tab at position 1, the Categories page in the tabs
        // order.
        CategoryFragment categoryFragment = (CategoryFragment) adapter.getItem(1);
        categoryFragment.getAllCategories();
    }

    /**
     * The fragment list and the title list run in parallel, and addFragment keeps them the same
     * length. getItem returns the stored instance instead of creating a new one, which is what the
     * casts in the activity rely on. instantiateItem stores the fragment the pager shows, which
     * after a rotation or restore is the restored one.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            // The position always already exists, since the pager asks only for positions below
            // getCount, which is the list size. So set replaces an entry and never grows the list.
            mFragmentList.set(position, fragment);
            return fragment;
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFragment(Fragment fragment, String title) {
            // The call order sets each fragment's position; calling this after
            // viewPager.setAdapter would change the count without the pager being told.
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles are indexed the same way as fragments, so position 1 gives "Categories".
            return mFragmentTitleList.get(position);
        }
    }
}
