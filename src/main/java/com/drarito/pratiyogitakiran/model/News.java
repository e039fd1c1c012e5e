package com.drarito.pratiyogitakiran.model;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * A news item, passed between screens as the "news" extra. isSync is 1 once the full text is in
 * description (saved news) or longDescription (search results). Equal to another by id.
 */
public class News implements Serializable {
    private int id;
    private String heading;
    private String description;
    private String postedOn;
    private String category;
    private String language;
    private int isSync;
    private String longDescription;

    public News(int id, String heading, String description, String postedOn, String category, String language, int isSync) {
        this.id = id;
        this.heading = heading;
        this.description = description;
        this.postedOn = postedOn;
        this.category = category;
        this.language = language;
        this.isSync = isSync;
    }

    /** A news item as the server lists it (getNews, search), without its full text. */
    public static News fromJson(JSONObject item) throws JSONException {
        return new News(item.getInt("id"), item.getString("heading"), item.getString("description"),
                item.getString("postedOn"), item.getString("category"), item.getString("language"), 0);
    }

    public int getId() { return id; }

    public String getHeading() { return heading; }

    public String getDescription() { return description; }

    public void setDescription(String description) { this.description = description; }

    public String getTime() { return postedOn; }

    public String getCategory() { return category; }

    public String getLanguage() { return language; }

    public int getIsSync() { return isSync; }

    public void setIsSync(int isSync) { this.isSync = isSync; }

    public String getLongDescription() { return longDescription; }

    public void setLongDescription(String longDescription) { this.longDescription = longDescription; }

    @Override
    public boolean equals(Object o) {
        return o instanceof News && ((News) o).id == id;
    }

    @Override
    public int hashCode() { return id; }
}
