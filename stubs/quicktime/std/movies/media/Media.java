// Stand-in for QuickTime for Java (not served by any registry): the media of a track.
package quicktime.std.movies.media;

import java.util.List;

/** The media of a track: its handler's subtype and its sample descriptions. */
public class Media {
    /** The description of a media handler. */
    public static class HandlerDescription {
        /** The four characters of the media type, such as 'vide' or 'soun'. */
        public int subType;
    }

    private HandlerDescription handler = new HandlerDescription();
    private List descriptions;

    public Media(int subType, List descriptions) {
        handler.subType = subType;
        this.descriptions = descriptions;
    }

    public HandlerDescription getHandlerDescription() {
        return handler;
    }

    public int getSampleDescriptionCount() {
        return descriptions.size();
    }

    /** Returns the description with the given index, counted from 1. */
    public SampleDescription getSampleDescription(int index) {
        return (SampleDescription) descriptions.get(index - 1);
    }
}
