package com.drarito.pratiyogitakiran.model;

/**
 * A starred category or tag in the favourites grid; type is "category" or "tag", the search type.
 */
public class Favourite {
    private final String title;
    private final String type;

    public Favourite(String title, String type) {
        this.title = title;
        this.type = type;
    }

    public String getTitle() { return title; }

    public String getType() { return type; }
}
