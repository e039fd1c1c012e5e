package com.drarito.pratiyogitakiran.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarito.pratiyogitakiran.R;
import com.drarito.pratiyogitakiran.fragments.CategoryFragment;
import com.drarito.pratiyogitakiran.model.Category;

import java.util.List;

/**
 * Star list over Category items; it changes nothing itself, and every tap on a row or its star
 * goes to the fragment to handle.
 */
public class MyCategoryAdapter extends RecyclerView.Adapter<MyCategoryAdapter.ViewHolder> {

    private List<Category> checkList;
    private CategoryFragment fragment;

    public MyCategoryAdapter(CategoryFragment fragment, List<Category> checkList) {
        this.fragment = fragment;
        this.checkList = checkList;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
        // create a new view
        View itemLayoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.starlist_row, null);

        // create ViewHolder
        return new ViewHolder(itemLayoutView);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {

        // - get element from your dataset at this position
        // - replace the contents of the view with that element
        viewHolder.title.setText(checkList.get(position).getName());
        // A value of 1 shows the filled star; any other value shows the empty one.
        viewHolder.starred.setImageResource(checkList.get(position).getIsStarred() == 1 ? R.drawable.ic_star_filled : R.drawable.ic_star);
        // The tag carries the bound item, so whoever gets the star view can read its Category.
        viewHolder.starred.setTag(checkList.get(position));
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return checkList.size();
    }

    /**
     * Returns the same list the adapter shows, not a copy.
     */
    public List<Category> getList() { return  checkList; }

    // inner class to hold a reference to each item of RecyclerView
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        public TextView title;
        public ImageView starred;

        public ViewHolder(View itemLayoutView) {
            super(itemLayoutView);
            title = (TextView) itemLayoutView.findViewById(R.id.title);
            starred = (ImageView) itemLayoutView.findViewById(R.id.starred);

            itemLayoutView.setOnClickListener(this);
            // Row and star share one handler; the view passed on tells the fragment which one was
            // tapped.
            starred.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // This can be RecyclerView.NO_POSITION (-1) if the data changed before layout, and it
            // is passed on unchecked.
            int position = getAdapterPosition();
            fragment.onRecyclerViewItemClicked(position,v);
        }
    }
}
