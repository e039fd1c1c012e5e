package com.drarito.pratiyogitakiran.model;

/**
 * A news category; stored with Gson under "categories", and equal to another by id so that saved and
 * fetched lists can be merged.
 */
public class Category {
    private int id;
    private String name;
    private int isSelected;
    private int isStarred;

    public Category(int id, String name, int isSelected, int isStarred) {
        this.id = id;
        this.name = name;
        this.isSelected = isSelected;
        this.isStarred = isStarred;
    }

    public String getName() { return name; }

    public int getIsSelected() { return isSelected; }

    public void setIsSelected(int isSelected) { this.isSelected = isSelected; }

    public int getIsStarred() { return isStarred; }

    public void setIsStarred(int isStarred) { this.isStarred = isStarred; }

    @Override
    public boolean equals(Object o) {
        return o instanceof Category && ((Category) o).id == id;
    }

    @Override
    public int hashCode() { return id; }
}
