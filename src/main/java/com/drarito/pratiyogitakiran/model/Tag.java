package com.drarito.pratiyogitakiran.model;

/**
 * A news topic; stored with Gson under "tags", and equal to another by id so that saved and fetched
 * lists can be merged.
 */
public class Tag {
    private int id;
    private String title;
    private int isStarred;

    public Tag(int id, String title, int isStarred) {
        this.id = id;
        this.title = title;
        this.isStarred = isStarred;
    }

    public String getTitle() { return title; }

    public int getIsStarred() { return isStarred; }

    public void setIsStarred(int isStarred) { this.isStarred = isStarred; }

    @Override
    public boolean equals(Object o) {
        return o instanceof Tag && ((Tag) o).id == id;
    }

    @Override
    public int hashCode() { return id; }
}
