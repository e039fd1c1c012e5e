package com.drarito.pratiyogitakiran.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.drarito.pratiyogitakiran.R;
import com.drarito.pratiyogitakiran.model.Category;

import java.util.List;

/**
 * Checkbox list over Category items; ticking a box edits the item in place, and getList returns
 * this same list so the caller can read the selections.
 */
public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.ViewHolder> {

    private List<Category> checkList;

    public CategoryAdapter(List<Category> checkList) {
        this.checkList = checkList;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
        // create a new view
        View itemLayoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.checklist_row, null);

        // create ViewHolder
        return new ViewHolder(itemLayoutView);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {

        // - get element from your dataset at this position
        // - replace the contents of the view with that element
        viewHolder.title.setText(checkList.get(position).getName());
        // Selection is stored as an int: 1 shows checked, any other value unchecked.
        viewHolder.chkSelected.setChecked(checkList.get(position).getIsSelected() == 1);
        // The tag carries the bound item so the click updates the row currently shown, since row
        // views are reused.
        viewHolder.chkSelected.setTag(checkList.get(position));

        // The listener is replaced on every bind, so a reused row never writes to the item it
        // showed before.
        viewHolder.chkSelected.setOnClickListener( new View.OnClickListener() {
            public void onClick(View v) {
                CheckBox cb = (CheckBox) v;
                Category record = (Category) cb.getTag();

                record.setIsSelected(cb.isChecked() ? 1 : 0);

                // record and checkList.get(position) are the same object unless the list changed
                // after this bind.
                checkList.get(position).setIsSelected(cb.isChecked() ? 1 : 0);
            }
        });
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        // The list must not be null; an empty list shows no rows.
        return checkList.size();
    }

    public List<Category> getList() { return  checkList; }

    // inner class to hold a reference to each item of RecyclerView
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public CheckBox chkSelected;

        public ViewHolder(View itemLayoutView) {
            super(itemLayoutView);
            title = (TextView) itemLayoutView.findViewById(R.id.title);
            chkSelected = (CheckBox) itemLayoutView.findViewById(R.id.chkSelected);
        }
    }
}
