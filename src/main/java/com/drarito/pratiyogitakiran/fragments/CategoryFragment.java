/*
 * Shows the saved categories in a vertical list, with a grid of favourites above it made of
 * starred categories and starred tags; both are read as JSON from shared preferences with Gson.
 * The fragment owns categoryList and favouriteList and hands the same list objects to the two
 * adapters, so each list is cleared and refilled in place, then followed by notifyDataSetChanged.
 * Tapping a category's star toggles it, writes the whole list back to the "categories" preference
 * and rebuilds the favourites. Tapping anything else opens SearchActivity with the term and its
 * type.
 */
package com.drarito.pratiyogitakiran.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.drarito.pratiyogitakiran.R;
import com.drarito.pratiyogitakiran.SearchActivity;
import com.drarito.pratiyogitakiran.Utils.SharedPref;
import com.drarito.pratiyogitakiran.adapter.MyCategoryAdapter;
import com.drarito.pratiyogitakiran.adapter.MyFavouriteCategoryAdapter;
import com.drarito.pratiyogitakiran.model.Category;
import com.drarito.pratiyogitakiran.model.Favourite;
import com.drarito.pratiyogitakiran.model.Tag;

import java.util.ArrayList;
import java.util.List;

public class CategoryFragment extends Fragment {
    View rootView;
    TextView favouriteHeading,categoryHeading;
    private RecyclerView recyclerView;
    private MyCategoryAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;
    /**
     * Shared by reference with mAdapter; assigning a new list here instead of clearing and
     * refilling would leave the adapter showing the old one.
     */
    private List<Category> categoryList = new ArrayList<>();
    private MyFavouriteCategoryAdapter fAdapter;
    private RecyclerView fRecyclerView;
    private GridLayoutManager fLayoutManager;
    /**
     * Shared by reference with fAdapter, so setFavourite must refill it in place.
     */
    private List<Favourite> favouriteList = new ArrayList<>();

    public CategoryFragment() {
        // Required empty public constructor
    }

    public static CategoryFragment newInstance() {
        return new CategoryFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_category, container, false);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setNestedScrollingEnabled(false);
        mAdapter = new MyCategoryAdapter(this, categoryList);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);

        favouriteHeading = (TextView) rootView.findViewById(R.id.favourite_heading);
        categoryHeading = (TextView) rootView.findViewById(R.id.category_heading);
        fRecyclerView = (RecyclerView) rootView.findViewById(R.id.favourite_recycler_view);
        fRecyclerView.setHasFixedSize(true);
        DisplayMetrics metrics = new DisplayMetrics();
        // Uses the width of the whole display in pixels, not the width of the fragment's own view.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        // One column for each whole 200 px: 1080 px gives 5 columns, and 199 px gives 0, which is
        // raised to 1 below.
        int columns = width / 200;
        if (columns == 0) {
            columns = 1;
        }
        fLayoutManager = new GridLayoutManager(getActivity(), columns);
        fRecyclerView.setLayoutManager(fLayoutManager);
        fRecyclerView.setNestedScrollingEnabled(false);
        fAdapter = new MyFavouriteCategoryAdapter(this, favouriteList);
        fRecyclerView.setItemAnimator(new DefaultItemAnimator());
        fRecyclerView.setAdapter(fAdapter);

        // Loading runs only after both adapters and both headings are set, because setFavourite
        // changes the headings and notifies fAdapter.
        getAllCategories();

        return rootView;
    }

    /**
     * Reads the "categories" JSON on the UI thread. The adapter holds categoryList itself, so
     * the refill must be followed by the notify below.
     */
    public void getAllCategories() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                categoryList.clear();
                // When "categories" equals "ND", the list stays empty and setFavourite is skipped,
                // so the favourites section keeps whatever visibility it already had.
                if (!SharedPref.getValueFromSharedPreference(getActivity().getApplicationContext(), "categories").equals("ND")) {
                    Gson gson = new Gson();
                    // Gson needs the TypeToken to recover the element type; a plain List.class
                    // would yield maps instead of Category objects.
                    List<Category> savedCategories = gson.fromJson(SharedPref.getValueFromSharedPreference(getActivity().getApplicationContext(), "categories"), new TypeToken<List<Category>>() {
                    }.getType());
                    categoryList.addAll(savedCategories);
                    setFavourite();
                }
                // This runnable already runs on the UI thread, so this inner runOnUiThread
                // executes at once rather than being queued.
                getActivity().runOnUiThread(new Runnable() {
                                                           @Override
                                                           public void run() {
                                                               mAdapter.notifyDataSetChanged();
                                                           }
                                                       }
                );
            }
        };
        getActivity().runOnUiThread(runnable);
    }

    /**
     * Rebuilds favouriteList on the UI thread, which reads it: starred categories first, then
     * starred tags, each marked with its type for the search screen.
     */
    private void setFavourite(){
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                favouriteList.clear();
                for(Category category : categoryList){
                    // Only an isStarred value of exactly 1 counts as a favourite.
                    if(category.getIsStarred() == 1){
                        favouriteList.add(new Favourite(category.getName(),"category"));
                    }
                }

                // tagList stays null when "tags" equals "ND"; the null check below also covers
                // stored JSON "null", for which Gson returns null.
                List<Tag> tagList = null;
                if (!SharedPref.getValueFromSharedPreference(getActivity().getApplicationContext(), "tags").equals("ND")) {
                    Gson gson = new Gson();
                    tagList = gson.fromJson(SharedPref.getValueFromSharedPreference(getActivity().getApplicationContext(), "tags"), new TypeToken<List<Tag>>() {
                    }.getType());
                }
                if(tagList != null && tagList.size() > 0) {
                    for (Tag tag : tagList) {
                        if(tag.getIsStarred() == 1){
                            favouriteList.add(new Favourite(tag.getTitle(), "tag"));
                        }
                    }
                }

                // The category heading gets a 50 px top margin when favourites sit above it and 13
                // px when they are hidden. setMargins takes pixels, and the cast requires the
                // heading's layout params to be LinearLayout.LayoutParams.
                if(favouriteList.size()>0) {
                    getActivity().runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) categoryHeading.getLayoutParams();
                                                        params.setMargins(13, 50, 13, 13);
                                                        categoryHeading.setLayoutParams(params);

                                                        favouriteHeading.setVisibility(View.VISIBLE);
                                                        fRecyclerView.setVisibility(View.VISIBLE);
                                                        fAdapter.notifyDataSetChanged();
                                                    }
                                                }
                    );
                }else{
                    // fAdapter is not notified here because the grid it feeds is hidden.
                    getActivity().runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) categoryHeading.getLayoutParams();
                                                        params.setMargins(13, 13, 13, 13);
                                                        categoryHeading.setLayoutParams(params);

                                                        favouriteHeading.setVisibility(View.GONE);
                                                        fRecyclerView.setVisibility(View.GONE);
                                                    }
                                                }
                    );
                }
            }
        };
        getActivity().runOnUiThread(runnable);
    }

    /**
     * Serialises the full categoryList, star states included, into the "categories" preference
     * that getAllCategories reads back.
     */
    private void setPreferences() {
        Gson gson = new Gson();
        SharedPref.SetValueInSharedPreference(getActivity(), "categories", gson.toJson(categoryList));
    }

    /**
     * position indexes categoryList directly, which holds because mAdapter renders that same list.
     */
    public void onRecyclerViewItemClicked(int position , View v) {
        if(v.getId() == R.id.starred){
            // Toggles the star: 1 becomes 0 and any other value becomes 1, so 0 turns into 1.
            categoryList.get(position).setIsStarred((categoryList.get(position).getIsStarred() ==1)?0:1);
            // Saving before setFavourite keeps the stored JSON in step with what the grid shows;
            // setFavourite reads categoryList itself, not the preference.
            setPreferences();
            mAdapter.notifyDataSetChanged();
            setFavourite();
        }else {
            // Any click on the row other than the star view opens search for the category name
            // with type "category".
            Category category = categoryList.get(position);
            Intent intent = new Intent(getActivity(), SearchActivity.class);
            intent.putExtra("term", category.getName());
            intent.putExtra("type","category");
            startActivity(intent);
        }
    }

    public void onFavouriteRecyclerViewItemClicked(int position , View v) {
        // The type is "category" or "tag" as set by setFavourite, so the search screen receives
        // the kind of term along with it.
        Favourite favourite = favouriteList.get(position);
        Intent intent = new Intent(getActivity(), SearchActivity.class);
        intent.putExtra("term", favourite.getTitle());
        intent.putExtra("type",favourite.getType());
        startActivity(intent);
    }
}
