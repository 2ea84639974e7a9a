package ch.randelshofer.iff;

import ch.randelshofer.util.AbortException;
import ch.randelshofer.util.ParseException;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Parses a file in the EA IFF 85 format: a FORM, LIST or CAT group whose chunks are handed to an
 * IFFVisitor in file order. Chunk data is padded to an even length.
 */
public class IFFParser {
    /**
     * Each ID packs four ASCII characters big-endian, with the first character in the high byte,
     * as stringToID builds them.
     */
    public final static int ID_FORM = 0x464f524d;
    public final static int ID_LIST = 0x4c495354;
    public final static int ID_CAT = 0x43415420;
    public final static int ID_PROP = 0x50524f50;
    /** Four blanks: the type of a LIST or CAT that holds mixed forms. */
    private final static int ID_FILLER = 0x20202020;

    private DataInputStream in;
    private IFFVisitor visitor;
    /** Offset of the next byte in the stream. */
    private long scan;

    public IFFParser() {
    }

    /**
     * Reads the stream and calls registerChunks, then enterGroup, visitChunk and leaveGroup
     * for every group and chunk in file order.
     */
    public void parse(InputStream in, IFFVisitor visitor)
    throws ParseException, AbortException, IOException {
        // These fields hold the state of one parse, so an instance serves one parse at a time.
        this.in = new DataInputStream(in);
        this.visitor = visitor;
        scan = 0;
        visitor.registerChunks(this);
        int id = readID("the file header");
        if (id != ID_FORM && id != ID_LIST && id != ID_CAT) {
            throw new ParseException("Not an IFF file: it starts with \"" + idToString(id) + "\" instead of FORM, LIST or CAT.");
        }
        // Only the first group is read; parse returns without reading bytes after it.
        parseGroup(id);
    }

    /**
     * Parses a group whose ID has just been read. Returns the number of bytes read after the ID.
     */
    private long parseGroup(int id) throws ParseException, AbortException, IOException {
        long size = readSize(id);
        // The offset just past the ID and size, so the group header starts at dataScan - 8.
        long dataScan = scan;
        int type = readID("the type of " + idToString(id));
        // ?: binds looser than ||, so FORM and PROP need a real form type, while LIST and CAT also
        // accept four blanks.
        if (id == ID_FORM || id == ID_PROP ? !isFormType(type) : !isFormType(type) && type != ID_FILLER) {
            throw new ParseException("Illegal type \"" + idToString(type) + "\" of " + idToString(id) + " at offset " + (dataScan - 8));
        }
        // The size counts the 4-byte type, so a FORM of size 4 holds no chunks.
        if (size < 4) {
            throw new ParseException("Size " + size + " of " + idToString(id) + " " + idToString(type) + " at offset " + (dataScan - 8) + " is too small");
        }
        IFFChunk group = new IFFChunk(type, id, size, dataScan, null);
        visitor.enterGroup(group);
        long remaining = size - 4;
        while (remaining > 0) {
            long chunkScan = scan;
            int chunkID = readID("a chunk ID in " + idToString(id) + " " + idToString(type));
            // A chunk needs at least 8 bytes for its ID and size.
            if (remaining < 8) {
                throw new ParseException("Chunk " + idToString(chunkID) + " at offset " + chunkScan + " does not fit into " + idToString(id) + " " + idToString(type));
            }
            long used;
            if (isGroupID(chunkID)) {
                // Reads as (id == PROP) || (chunkID == PROP && id != LIST): a PROP holds no
                // groups, and a PROP may sit directly only in a LIST.
                if (id == ID_PROP || chunkID == ID_PROP && id != ID_LIST) {
                    throw new ParseException(idToString(chunkID) + " at offset " + chunkScan + " is not allowed in " + idToString(id));
                }
                // 4 for the ID read here, plus the 4-byte size and the size returned by
                // parseGroup. A nested FORM of size 20 uses 28 bytes.
                used = 4 + parseGroup(chunkID);
            } else {
                if (id == ID_LIST || id == ID_CAT) {
                    throw new ParseException("Data chunk " + idToString(chunkID) + " at offset " + chunkScan + " is not allowed in " + idToString(id));
                }
                long chunkSize = readSize(chunkID);
                // The 8-byte header is already part of remaining.
                if (chunkSize > remaining - 8) {
                    throw new ParseException("Chunk " + idToString(chunkID) + " at offset " + chunkScan + " is larger (" + chunkSize + " bytes) than the rest of its group");
                }
                byte[] data = readData(chunkID, chunkSize);
                visitor.visitChunk(group, new IFFChunk(type, chunkID, chunkSize, chunkScan + 8, data));
                used = 8 + chunkSize;
            }
            remaining -= used;
            // Writers often leave the pad byte of the last chunk out of the group's size.
            if ((used & 1) == 1 && remaining > 0) {
                skipPad();
                remaining--;
            }
            // A nested group is checked against remaining only after it has been read completely.
            if (remaining < 0) {
                throw new ParseException(idToString(chunkID) + " at offset " + chunkScan + " extends beyond the end of " + idToString(id) + " " + idToString(type));
            }
        }
        visitor.leaveGroup(group);
        // The 4-byte size field plus the content; the caller adds the 4-byte ID.
        return 4 + size;
    }

    private int readID(String what) throws ParseException, IOException {
        try {
            int id = in.readInt();
            // scan advances only after a full read, so the EOF message points to where the ID
            // begins.
            scan += 4;
            return id;
        } catch (EOFException e) {
            throw new ParseException("Unexpected end of file at offset " + scan + " while reading " + what);
        }
    }

    private long readSize(int id) throws ParseException, IOException {
        try {
            // Sizes are unsigned 32-bit. The mask keeps 0xFFFFFFFF as 4294967295 instead of -1.
            long size = in.readInt() & 0xffffffffL;
            scan += 4;
            return size;
        } catch (EOFException e) {
            throw new ParseException("Unexpected end of file at offset " + scan + " while reading the size of " + idToString(id));
        }
    }

    private void skipPad() throws ParseException, IOException {
        // The pad byte's value is ignored.
        if (in.read() == -1) {
            throw new ParseException("Unexpected end of file at offset " + scan + " while reading a pad byte");
        }
        scan++;
    }

    /** Reads the data in pieces, so that a wrong size in a cut file fails without a huge array. */
    private byte[] readData(int id, long size) throws ParseException, IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream((int) Math.min(size, 8192));
        byte[] b = new byte[8192];
        long start = scan;
        while (scan - start < size) {
            // read may return fewer bytes than asked. len is at least 1 here, so n is either
            // positive or -1.
            int n = in.read(b, 0, (int) Math.min(b.length, size - (scan - start)));
            if (n == -1) {
                throw new ParseException("Unexpected end of file at offset " + scan + " in chunk " + idToString(id)
                + ": " + (scan - start) + " of " + size + " bytes read");
            }
            buf.write(b, 0, n);
            scan += n;
        }
        return buf.toByteArray();
    }

    /** FORM, LIST, CAT and PROP are group IDs. */
    public static boolean isGroupID(int id) {
        return id == ID_FORM || id == ID_LIST || id == ID_CAT || id == ID_PROP;
    }

    /**
     * A form type is four printable characters, does not start with a blank and is not a group
     * ID.
     */
    public static boolean isFormType(int id) {
        // Bits 24-31 hold the first character. A leading blank is rejected, but trailing blanks
        // pass, as in "CAT ".
        if (isGroupID(id) || (id >>> 24) == ' ') {
            return false;
        }
        // Each of the four bytes must lie in 0x20 to 0x7e.
        for (int i = 0; i < 32; i += 8) {
            int c = (id >>> i) & 0xff;
            if (c < 0x20 || c > 0x7e) {
                return false;
            }
        }
        return true;
    }

    /** Returns the four characters of the ID, without trailing blanks. */
    public static String idToString(int id) {
        char[] c = new char[4];
        for (int i = 0; i < 4; i++) {
            c[i] = (char) ((id >>> (24 - i * 8)) & 0xff);
        }
        int len = 4;
        // Trailing blanks are dropped, so ID_CAT gives "CAT".
        while (len > 0 && c[len - 1] == ' ') {
            len--;
        }
        return new String(c, 0, len);
    }

    /** Returns the ID of the first four characters of the string, padded with blanks. */
    public static int stringToID(String s) {
        int id = 0;
        for (int i = 0; i < 4; i++) {
            // Only the low 8 bits of each char are kept, and characters after the fourth are
            // ignored. "CAT" gives ID_CAT.
            id = (id << 8) | ((i < s.length()) ? s.charAt(i) & 0xff : ' ');
        }
        return id;
    }
}
