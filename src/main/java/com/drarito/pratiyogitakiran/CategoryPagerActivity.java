/*
 * Links a ViewPager to the TabLayout through an anonymous PagerAdapter. When the pager asks for a
 * page, the adapter builds a RecyclerView filled from NewsDbHandler.getNewsByCategory for that
 * category, and it removes the view again when the page is dropped. setupWithViewPager reads the
 * tab titles from getPageTitle, so the adapter is set first. The rows open NewsViewActivity and no
 * fragment is passed, so a long press selects nothing here.
 */
package com.drarito.pratiyogitakiran;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;

import com.drarito.pratiyogitakiran.adapter.NewsAdapter;
import com.drarito.pratiyogitakiran.sqlite.NewsDbHandler;

import java.util.List;

/**
 * The saved news by category: a tab for each category of the "categories" extra.
 */
public class CategoryPagerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_pager);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The page count, each page's query and each tab title all come from this one list,
        // matched by index.
        final List<String> categories = getIntent().getStringArrayListExtra("categories");
        // One handler serves every page the pager builds.
        final NewsDbHandler db = new NewsDbHandler(this);
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return categories.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page object is its RecyclerView itself, so identity is enough.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Pages are built only on request, so the database is read once each time a page
                // is created.
                RecyclerView page = new RecyclerView(CategoryPagerActivity.this);
                page.setLayoutManager(new LinearLayoutManager(CategoryPagerActivity.this));
                page.setAdapter(new NewsAdapter(db.getNewsByCategory(categories.get(position)), NewsViewActivity.class, null));
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // The pager destroys off-screen pages, and each comes back later through
                // instantiateItem with a fresh query.
                container.removeView((View) object);
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return categories.get(position);
            }
        });
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(viewPager);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up just closes this screen and returns to the one that started it.
        finish();
        return true;
    }
}
