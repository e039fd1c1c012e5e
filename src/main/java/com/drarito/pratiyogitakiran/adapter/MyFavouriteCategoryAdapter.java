/*
 * Binds only each Favourite's title into an inflated favourite_cell and leaves taps to the owning
 * CategoryFragment. A click passes the adapter position and the clicked view to
 * onFavouriteRecyclerViewItemClicked, so the fragment decides what a tap does. The list is held by
 * reference, so changes the caller makes to it appear once this adapter is notified.
 */
package com.drarito.pratiyogitakiran.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drarito.pratiyogitakiran.R;
import com.drarito.pratiyogitakiran.fragments.CategoryFragment;
import com.drarito.pratiyogitakiran.model.Favourite;

import java.util.List;

/**
 * Grid cells over the starred categories and tags; a tap goes to the fragment to handle.
 */
public class MyFavouriteCategoryAdapter extends RecyclerView.Adapter<MyFavouriteCategoryAdapter.ViewHolder> {

    private List<Favourite> favouriteList;
    private CategoryFragment fragment;

    /**
     * The fragment comes first and the list second, the reverse of NewsAdapter's order.
     */
    public MyFavouriteCategoryAdapter(CategoryFragment fragment, List<Favourite> favouriteList) {
        this.fragment = fragment;
        this.favouriteList = favouriteList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemLayoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.favourite_cell, parent, false);
        return new ViewHolder(itemLayoutView);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        viewHolder.title.setText(favouriteList.get(position).getTitle());
    }

    @Override
    public int getItemCount() {
        return favouriteList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView title;

        public ViewHolder(View itemLayoutView) {
            super(itemLayoutView);
            title = (TextView) itemLayoutView.findViewById(R.id.title);
            // The whole cell is the click target, not just the title.
            itemLayoutView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while a layout is pending or
            // after the item is removed, and the fragment receives it as is.
            fragment.onFavouriteRecyclerViewItemClicked(getAdapterPosition(), v);
        }
    }
}
