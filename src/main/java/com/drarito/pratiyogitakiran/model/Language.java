package com.drarito.pratiyogitakiran.model;

/**
 * A news language; stored with Gson under "languages", and equal to another by id so that saved and
 * fetched lists can be merged.
 */
public class Language {
    private int id;
    private String name;
    private int sortOrder;
    private int isSelected;

    public Language(int id, String name, int sortOrder, int isSelected) {
        this.id = id;
        this.name = name;
        this.sortOrder = sortOrder;
        this.isSelected = isSelected;
    }

    public String getName() { return name; }

    public int getIsSelected() { return isSelected; }

    public void setIsSelected(int isSelected) { this.isSelected = isSelected; }

    @Override
    public boolean equals(Object o) {
        return o instanceof Language && ((Language) o).id == id;
    }

    @Override
    public int hashCode() { return id; }
}
