// Stand-in for QuickTime for Java (not served by any registry): the description of a media's samples.
package quicktime.std.movies.media;

/** The format of a media's samples, such as an image or sound description. */
public class SampleDescription {
    private String name, fields;

    /** fields is a list of key=value separated by commas. */
    public SampleDescription(String name, String fields) {
        this.name = name;
        this.fields = fields;
    }

    /** Returns Name[key=value,...] followed by a line break. */
    public String toString() {
        return name + "[" + fields + "]\n";
    }
}
