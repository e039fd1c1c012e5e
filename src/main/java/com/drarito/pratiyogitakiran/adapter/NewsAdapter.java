/*
 * Binds each News to a news_row and tints the rows whose item is selected. A click starts
 * viewActivity with the item as a serializable extra. A long press works only when a NewsFragment
 * was passed: it toggles the item in selected, redraws that row and reports the new count through
 * onSelectionChanged. Selection is stored by item rather than by position, so it follows items
 * when the list changes.
 */
package com.drarito.pratiyogitakiran.adapter;

import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drarito.pratiyogitakiran.R;
import com.drarito.pratiyogitakiran.fragments.NewsFragment;
import com.drarito.pratiyogitakiran.model.News;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * News rows (heading, category, time). A click opens viewActivity with the row's item as the "news"
 * extra; with a fragment given, a long press toggles the row's selection and tells the fragment.
 */
public class NewsAdapter extends RecyclerView.Adapter<NewsAdapter.ViewHolder> {

    private List<News> newsList;
    private Class<?> viewActivity;
    private NewsFragment fragment;
    /**
     * A HashSet of News, so News.equals and hashCode decide what counts as the same item; entries
     * stay here until clearSelection, even after their rows leave newsList.
     */
    private Set<News> selected = new HashSet<>();

    public NewsAdapter(List<News> newsList, Class<?> viewActivity, NewsFragment fragment) {
        this.newsList = newsList;
        this.viewActivity = viewActivity;
        this.fragment = fragment;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemLayoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.news_row, parent, false);
        return new ViewHolder(itemLayoutView);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        News news = newsList.get(position);
        viewHolder.heading.setText(news.getHeading());
        viewHolder.category.setText(news.getCategory());
        viewHolder.time.setText(news.getTime());
        // The colour is set on every bind, transparent included, because recycled row views keep
        // their last colour.
        viewHolder.itemView.setBackgroundColor(selected.contains(news) ? Color.parseColor("#BBDEFB") : Color.TRANSPARENT);
    }

    @Override
    public int getItemCount() {
        return newsList.size();
    }

    /** The selected items; the set stays with the adapter, so the caller clears it with clearSelection. */
    public Set<News> getSelected() { return selected; }

    public void clearSelection() {
        selected.clear();
        // All rows are redrawn, since any of them may have been tinted.
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        public TextView heading, category, time;

        public ViewHolder(View itemLayoutView) {
            super(itemLayoutView);
            heading = (TextView) itemLayoutView.findViewById(R.id.heading);
            category = (TextView) itemLayoutView.findViewById(R.id.category);
            time = (TextView) itemLayoutView.findViewById(R.id.time);
            itemLayoutView.setOnClickListener(this);
            itemLayoutView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(v.getContext(), viewActivity);
            // The item is looked up at click time from the current position, so list changes made
            // since the row was bound are followed.
            intent.putExtra("news", newsList.get(getAdapterPosition()));
            v.getContext().startActivity(intent);
        }

        @Override
        public boolean onLongClick(View v) {
            if (fragment == null) {
                // Returning false leaves the press unconsumed, so adapters built without a
                // fragment never select.
                return false;
            }
            News news = newsList.get(getAdapterPosition());
            // remove returns true only if the item was selected, so one call both tests and
            // unselects; for example, a first press adds the item (count 1) and a second press
            // removes it (count 0).
            if (!selected.remove(news)) {
                selected.add(news);
            }
            notifyItemChanged(getAdapterPosition());
            // The fragment gets the set's size after the toggle, so 0 means nothing is selected
            // any more.
            fragment.onSelectionChanged(selected.size());
            return true;
        }
    }
}
