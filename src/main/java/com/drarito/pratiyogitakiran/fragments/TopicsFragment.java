/*
 * Lists the server's tags in a RecyclerView and lets the user star a tag or open a search for it.
 * getAllTopics first shows the tags saved in shared preferences under "tags", then requests
 * getTags. processResponse rebuilds the list from the reply, carries each saved star over by id,
 * and saves the result back. Each star toggle rewrites the saved list and asks the hosting
 * NewsActivity to update its favourites.
 */
package com.drarito.pratiyogitakiran.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.drarito.pratiyogitakiran.NewsActivity;
import com.drarito.pratiyogitakiran.R;
import com.drarito.pratiyogitakiran.SearchActivity;
import com.drarito.pratiyogitakiran.Utils.Communicate;
import com.drarito.pratiyogitakiran.Utils.SharedPref;
import com.drarito.pratiyogitakiran.Utils.WebService;
import com.drarito.pratiyogitakiran.adapter.TopicsAdapter;
import com.drarito.pratiyogitakiran.controller.AppController;
import com.drarito.pratiyogitakiran.interfaces.IWebService;
import com.drarito.pratiyogitakiran.model.Tag;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Topics: the server's tags, starred ones kept under "tags" for the favourites of the Categories tab.
 */
public class TopicsFragment extends Fragment implements IWebService {
    /**
     * Created in onCreateView. getAllTopics and processResponse notify it, so they can only run
     * once the view exists.
     */
    private TopicsAdapter mAdapter;
    /**
     * This is the one list the adapter reads. It is only cleared and refilled, never replaced, so
     * the adapter sees every change made to it.
     */
    private List<Tag> tagList = new ArrayList<>();

    public TopicsFragment() {
        // Required empty public constructor
    }

    public static TopicsFragment newInstance() {
        return new TopicsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root of fragment_topics is the RecyclerView itself, so this cast holds only while
        // that layout keeps it as the root.
        RecyclerView recyclerView = (RecyclerView) inflater.inflate(R.layout.fragment_topics, container, false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mAdapter = new TopicsAdapter(this, tagList);
        recyclerView.setAdapter(mAdapter);
        // Runs each time the view is created, for example after a rotation, so the list is
        // refilled and fetched again each time.
        getAllTopics();
        return recyclerView;
    }

    /** Shows the saved tags first, then asks the server for the current ones. */
    public void getAllTopics() {
        tagList.clear();
        List<Tag> savedTags = getSavedTags();
        if (savedTags != null) {
            tagList.addAll(savedTags);
        }
        // The saved tags show at once, before any reply arrives. With nothing saved, the list
        // stays empty until then.
        mAdapter.notifyDataSetChanged();

        Map<String, String> params = new HashMap<String, String>();
        params.put("mobile", SharedPref.getValueFromSharedPreference(getActivity(), "mobile"));
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Authorization", SharedPref.getValueFromSharedPreference(getActivity(), "apiKey"));
        // The reply comes back through processResponse or processErrorResponse. The "tag" label is
        // passed along but is not checked there.
        WebService.makeWebServiceCall(this, AppController.serverUrl + "getTags", headers, params, "tag");
    }

    private List<Tag> getSavedTags() {
        // A stored value of "ND" counts as nothing saved. Callers take null to mean there are no
        // saved stars.
        if (SharedPref.getValueFromSharedPreference(getActivity(), "tags").equals("ND")) {
            return null;
        }
        // The TypeToken keeps the element type, so Gson builds Tag objects rather than generic
        // maps.
        return new Gson().fromJson(SharedPref.getValueFromSharedPreference(getActivity(), "tags"),
                new TypeToken<List<Tag>>() {
                }.getType());
    }

    private void setPreferences() {
        // Writes the whole list, unstarred tags included, over whatever was saved before. The
        // Categories tab builds its tag favourites from this same key.
        SharedPref.SetValueInSharedPreference(getActivity(), "tags", new Gson().toJson(tagList));
    }

    /**
     * Tags start unstarred and take the star of the saved tag they equal; saved tags the server no
     * longer returns are dropped.
     */
    @Override
    public void processResponse(String response, int statusCode, String requestFor) {
        // The reply can arrive after the fragment has been detached, when there is no context for
        // preferences or toasts.
        if (getActivity() == null) {
            return;
        }
        try {
            JSONObject obj = new JSONObject(response);
            if (!obj.getBoolean("error")) {
                // Read before the list is cleared. setPreferences runs on every toggle, so this
                // copy already holds the latest stars.
                List<Tag> savedTags = getSavedTags();
                tagList.clear();
                JSONArray array = obj.getJSONArray("tag");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.getJSONObject(i);
                    Tag tag = new Tag(item.getInt("id"), item.getString("title"), 0);
                    // contains and indexOf compare tags by id, so a renamed tag keeps its star.
                    // Example: the saved list has Space (id 3, starred) and Gone (id 9, starred),
                    // and the reply has id 3 but not 9. The result is Space starred, and Gone is
                    // gone because only reply tags are added.
                    if (savedTags != null && savedTags.contains(tag)) {
                        tag.setIsStarred(savedTags.get(savedTags.indexOf(tag)).getIsStarred());
                    }
                    tagList.add(tag);
                }
                // Saving here is what removes saved tags that the reply no longer contains.
                setPreferences();
                mAdapter.notifyDataSetChanged();
            } else {
                // When the error flag is set, the list keeps showing the saved tags put there by
                // getAllTopics.
                Communicate.showToast(getActivity(), obj.getString("message"));
            }
        } catch (Exception e) {
            // Any JSON failure ends here, such as a missing field or a body that is not JSON.
            Communicate.showToast(getActivity(), "Network error...");
        }
    }

    @Override
    public void processErrorResponse(String message) {
        // The same detached-fragment guard as in processResponse.
        if (getActivity() != null) {
            Communicate.showToast(getActivity(), message);
        }
    }

    public void onRecyclerViewItemClicked(int position, View v) {
        Tag tag = tagList.get(position);
        if (v.getId() == R.id.starred) {
            // Only 1 counts as starred: 1 becomes 0, and any other value becomes 1.
            tag.setIsStarred(tag.getIsStarred() == 1 ? 0 : 1);
            // Saving first means the stored list already holds the change when updateFavourite is
            // called. The cast requires the host activity to be NewsActivity.
            setPreferences();
            mAdapter.notifyDataSetChanged();
            ((NewsActivity) getActivity()).updateFavourite();
        } else {
            // Any view other than the star, such as the row itself, opens a search for the tag's
            // title.
            Intent intent = new Intent(getActivity(), SearchActivity.class);
            intent.putExtra("term", tag.getTitle());
            // "tag" is the same search type that a tag Favourite carries, so the row and its
            // favourite open the same search.
            intent.putExtra("type", "tag");
            startActivity(intent);
        }
    }
}
