package com.drarito.pratiyogitakiran.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drarito.pratiyogitakiran.NewsActivity;
import com.drarito.pratiyogitakiran.NewsViewActivity;
import com.drarito.pratiyogitakiran.R;
import com.drarito.pratiyogitakiran.Utils.Communicate;
import com.drarito.pratiyogitakiran.Utils.SharedPref;
import com.drarito.pratiyogitakiran.Utils.WebService;
import com.drarito.pratiyogitakiran.adapter.NewsAdapter;
import com.drarito.pratiyogitakiran.controller.AppController;
import com.drarito.pratiyogitakiran.interfaces.IWebService;
import com.drarito.pratiyogitakiran.model.News;
import com.drarito.pratiyogitakiran.sqlite.NewsDbHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Headlines: the saved news, newest first. News fetched from the server is saved and the list is
 * read again from the database; long-pressed rows are selected for removal.
 */
public class NewsFragment extends Fragment implements IWebService {
    private SwipeRefreshLayout swipeContainer;
    private NewsAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;
    private List<News> newsList = new ArrayList<>();
    private boolean loading = false;

    public NewsFragment() {
        // Required empty public constructor
    }

    public static NewsFragment newInstance() {
        return new NewsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_news, container, false);
        swipeContainer = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getOnlineNews(0, "latest");
            }
        });

        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        mAdapter = new NewsAdapter(newsList, NewsViewActivity.class, this);
        recyclerView.setAdapter(mAdapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Reaching the last row asks for the next page, from the number of rows shown.
                if (dy > 0 && !loading && mLayoutManager.findLastVisibleItemPosition() == newsList.size() - 1) {
                    getOnlineNews(newsList.size(), "latest");
                }
            }
        });

        loadNotificationNews();
        getOnlineNews(0, "latest");
        return rootView;
    }

    /** Shows the saved news again, read from the database. */
    public void loadNotificationNews() {
        newsList.clear();
        newsList.addAll(new NewsDbHandler(getActivity()).getAllNews());
        mAdapter.notifyDataSetChanged();
    }

    /** Asks for a page of news of the selected languages and categories, from offset on. */
    public void getOnlineNews(int offset, String type) {
        loading = true;
        Map<String, String> params = new HashMap<String, String>();
        params.put("mobile", SharedPref.getValueFromSharedPreference(getActivity(), "mobile"));
        params.put("offset", String.valueOf(offset));
        params.put("type", type);
        params.put("languages", selectedIds("languages"));
        params.put("categories", selectedIds("categories"));

        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("Authorization", SharedPref.getValueFromSharedPreference(getActivity(), "apiKey"));
        WebService.makeWebServiceCall(this, AppController.serverUrl + "getNews", headers, params, "news");
    }

    /** The comma-separated ids of the selected items in the list stored under key. */
    private String selectedIds(String key) {
        StringBuilder ids = new StringBuilder();
        try {
            JSONArray array = new JSONArray(SharedPref.getValueFromSharedPreference(getActivity(), key));
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                if (item.getInt("isSelected") == 1) {
                    ids.append(ids.length() == 0 ? "" : ",").append(item.getInt("id"));
                }
            }
        } catch (JSONException e) {
            // "ND": nothing is stored yet, so nothing is selected.
        }
        return ids.toString();
    }

    @Override
    public void processResponse(String response, int statusCode, String requestFor) {
        loading = false;
        if (getActivity() == null) {
            return;
        }
        swipeContainer.setRefreshing(false);
        try {
            JSONObject obj = new JSONObject(response);
            if (!obj.getBoolean("error")) {
                JSONArray array = obj.getJSONArray("news");
                NewsDbHandler db = new NewsDbHandler(getActivity());
                for (int i = 0; i < array.length(); i++) {
                    db.addNews(News.fromJson(array.getJSONObject(i)));
                }
                loadNotificationNews();
            } else {
                Communicate.showToast(getActivity(), obj.getString("message"));
            }
        } catch (Exception e) {
            Communicate.showToast(getActivity(), "Network error...");
        }
    }

    @Override
    public void processErrorResponse(String message) {
        loading = false;
        if (getActivity() != null) {
            swipeContainer.setRefreshing(false);
            Communicate.showToast(getActivity(), message);
        }
    }

    /** Removes the selected rows from the database and the list, and clears the selection count. */
    public void deleteNews() {
        NewsDbHandler db = new NewsDbHandler(getActivity());
        for (News news : mAdapter.getSelected()) {
            db.deleteNews(news);
            newsList.remove(news);
        }
        mAdapter.clearSelection();
        onSelectionChanged(0);
    }

    /** Drops the item of the "news" extra, which NewsViewActivity has already deleted, from the list. */
    public void deleteSingleNews(Intent intent) {
        newsList.remove(intent.getSerializableExtra("news"));
        mAdapter.notifyDataSetChanged();
    }

    /** Called by the adapter when a long press changes the selection. */
    public void onSelectionChanged(int count) {
        ((NewsActivity) getActivity()).updateSelectionCount(count);
        getActivity().invalidateOptionsMenu();
    }
}
