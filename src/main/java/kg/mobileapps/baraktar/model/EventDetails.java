/*
 * Pairs an Event with two lists of image URLs; only the event and the first list can be read back.
 */
package kg.mobileapps.baraktar.model;

import java.util.List;

public class EventDetails {
    private final Event event;
    private final List<String> images;
    private final List<String> originImages;

    /**
     * Lists are stored without copying, so later changes by the caller show through getImages.
     */
    public EventDetails(Event event, List<String> images, List<String> originImages) {
        this.event = event;
        this.images = images;
        this.originImages = originImages;
    }

    public Event getEvent() {
        return event;
    }

    public List<String> getImages() {
        return images;
    }
}
