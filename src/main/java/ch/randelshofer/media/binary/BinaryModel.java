package ch.randelshofer.media.binary;

/**
 * The bytes that a BinaryPanel shows.
 */
public class BinaryModel {
    private byte[] data;

    public BinaryModel(byte[] data) {
        // Keeps the given array itself; later changes to it show up in the panel.
        this.data = data;
    }

    public int getLength() {
        return data.length;
    }

    /** Returns the byte at the index as a value from 0 to 255. */
    public int getByte(int index) {
        // The mask turns bytes 0x80 to 0xff into 128 to 255 instead of negative values.
        return data[index] & 0xff;
    }
}
