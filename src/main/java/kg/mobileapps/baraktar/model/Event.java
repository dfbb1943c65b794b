/*
 * Immutable event record filled by one constructor call; only the date, name and spoiler can be
 * read back through getters.
 */
package kg.mobileapps.baraktar.model;

import java.util.Date;

public class Event {
    private final int id;
    private final Date date;
    private final Date createdAt;
    private final String description;
    private final int institutionId;
    private final String name;
    private final String spoiler;
    private final String iconUrl;

    /**
     * The Date references are stored, not copied, so a caller that later mutates them changes this
     * event too.
     */
    public Event(int id, Date date, Date createdAt, String description, int institutionId, String name, String spoiler, String iconUrl) {
        this.id = id;
        this.date = date;
        this.createdAt = createdAt;
        this.description = description;
        this.institutionId = institutionId;
        this.name = name;
        this.spoiler = spoiler;
        this.iconUrl = iconUrl;
    }

    public Date getDate() {
        return date;
    }

    public String getName() {
        return name;
    }

    public String getSpoiler() {
        return spoiler;
    }
}
