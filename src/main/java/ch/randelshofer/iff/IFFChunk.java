package ch.randelshofer.iff;

/**
 * A group or a data chunk of an IFF file.
 */
public class IFFChunk {

    private int id;
    private int type;
    private long size;
    private long scan;
    private byte[] data;

    /**
     * @param type The type of a group, or the type of the group that holds a data chunk.
     * @param id The ID of the chunk, such as FORM or BMHD.
     * @param size The size of the chunk's data, without the chunk header and the pad byte.
     * @param scan The offset of the chunk's data in the stream.
     * @param data The chunk's data; null for a group.
     */
    public IFFChunk(int type, int id, long size, long scan, byte[] data) {
        this.type = type;
        this.id = id;
        this.size = size;
        this.scan = scan;
        this.data = data;
    }

    public int getID() {
        return id;
    }

    public int getType() {
        return type;
    }

    /**
     * Excludes the pad byte, so an odd size means one pad byte follows the data in the stream.
     */
    public long getSize() {
        return size;
    }

    public long getScan() {
        return scan;
    }

    /**
     * Returns the stored array itself; callers share it with this chunk.
     */
    public byte[] getData() {
        return data;
    }

    /**
     * A data chunk gives, e.g., "ILBM BMHD 20"; a group gives its type first, e.g. "ILBM FORM
     * 1234".
     */
    public String toString() {
        return IFFParser.idToString(type) + " " + IFFParser.idToString(id) + " " + size;
    }
}
