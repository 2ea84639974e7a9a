package ch.randelshofer.media.binary;

import ch.randelshofer.util.ParseException;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Reads a declaration file that names, describes and lays out binary structs, each under one or
 * more magics (keys), and decodes data with it. The file is read line by line; blank lines and
 * lines starting with # are skipped. The first word of a line says what it holds:
 * <pre>
 * magic ????BMHD ILBMBMHD     starts a declaration for one or more magics
 * name Bitmap Header          the name
 * desc Size and depth ...     the description; several desc lines are joined
 * u16 width                   a field: a type and a name
 * array * color: u8 red, u8 green, u8 blue
 * array entryCount entry: u32 count, u32 duration
 * </pre>
 * Types (all big-endian): u8, s8, u16, s16, u24, u32, s32 (integers), id (four characters),
 * fixed16, fixed8, fixed30 (16.16, 8.8 and 2.30 fixed point), string (the rest as text up to a 0
 * byte), bytes (the rest in hex). An array repeats its fields to the end of the data (*) or as
 * often as an integer field read before it says; an entry shows as one row.
 */
public class StructParser {
    /**
     * The blanks around each name make indexOf match whole words only, so "u1" does not match
     * inside "u16".
     */
    private final static String TYPES = " u8 s8 u16 s16 u24 u32 s32 id fixed16 fixed8 fixed30 string bytes ";
    private final static String INTEGER_TYPES = " u8 s8 u16 s16 u24 u32 s32 ";
    /** Magic to Declaration; magics declared together share one. */
    private Hashtable declarations = new Hashtable();

    private static class Declaration {
        String name;
        String description;
        /** The fields, or null for a declaration without a struct. */
        ArrayList fields;
    }

    private static class Field {
        String type;
        String name;
        /** For an array: "*" or the name of the field that holds the count. */
        String count;
        /** For an array: the fields of one entry. */
        Field[] members;
    }

    /** Creates a parser that declares nothing. */
    public StructParser() {
    }

    public StructParser(Reader r) throws IOException, ParseException {
        BufferedReader in = new BufferedReader(r);
        // Every non-magic line applies to the declaration opened by the latest magic line.
        Declaration d = null;
        String line;
        for (int lineNo = 1; (line = in.readLine()) != null; lineNo++) {
            line = line.trim();
            if (line.length() == 0 || line.startsWith("#")) {
                continue;
            }
            // The line is trimmed, so words[0] is never empty. rest keeps everything after the
            // first run of whitespace.
            String[] words = line.split("\\s+", 2);
            String key = words[0];
            String rest = (words.length > 1) ? words[1] : "";
            if (key.equals("magic")) {
                d = new Declaration();
                String[] magics = rest.split("\\s+");
                for (int i = 0; i < magics.length; i++) {
                    // All magics on the line share one Declaration. A magic declared again later
                    // maps to the newer one.
                    declarations.put(magics[i], d);
                }
            } else if (d == null) {
                throw new ParseException("Line " + lineNo + ": \"" + key + "\" before the first magic");
            } else if (key.equals("name")) {
                d.name = rest;
            } else if (key.equals("desc")) {
                // desc lines are joined with one blank, in file order.
                d.description = (d.description == null) ? rest : d.description + " " + rest;
            } else {
                Field f = new Field();
                if (key.equals("array")) {
                    int colon = rest.indexOf(':');
                    // Math.max avoids substring(0, -1) when there is no colon, so the check below
                    // can report the error.
                    String[] head = rest.substring(0, Math.max(colon, 0)).trim().split("\\s+");
                    if (colon == -1 || head.length != 2) {
                        throw new ParseException("Line " + lineNo + ": expected \"array count name: type field, ...\"");
                    }
                    f.count = head[0];
                    f.name = head[1];
                    // The count field must be declared earlier in the same declaration; fields
                    // after the array are unknown at this point.
                    if (!f.count.equals("*") && !isIntegerField(d, f.count)) {
                        throw new ParseException("Line " + lineNo + ": no integer field \"" + f.count + "\" before the array");
                    }
                    // Each member must be "type name". "array" is not a type, so arrays cannot be
                    // nested.
                    String[] members = rest.substring(colon + 1).split(",");
                    f.members = new Field[members.length];
                    for (int i = 0; i < members.length; i++) {
                        f.members[i] = parseField(members[i].trim().split("\\s+"), lineNo);
                    }
                } else {
                    // The whole line is split here, so for a plain field the key is its type.
                    f = parseField(line.split("\\s+"), lineNo);
                }
                // Created lazily: a declaration with only name and desc keeps null fields, and
                // readStruct returns null for it.
                if (d.fields == null) {
                    d.fields = new ArrayList();
                }
                d.fields.add(f);
            }
        }
    }

    private static Field parseField(String[] words, int lineNo) throws ParseException {
        if (words.length != 2 || TYPES.indexOf(" " + words[0] + " ") == -1) {
            throw new ParseException("Line " + lineNo + ": expected a type and a field name instead of \"" + String.join(" ", words) + "\"");
        }
        Field f = new Field();
        f.type = words[0];
        f.name = words[1];
        return f;
    }

    private static boolean isIntegerField(Declaration d, String name) {
        for (int i = 0; d.fields != null && i < d.fields.size(); i++) {
            Field f = (Field) d.fields.get(i);
            // An array's type is null, so an array never serves as a count.
            if (f.name.equals(name) && f.type != null && INTEGER_TYPES.indexOf(" " + f.type + " ") != -1) {
                return true;
            }
        }
        return false;
    }

    public boolean isMagicDeclared(String magic) {
        return declarations.containsKey(magic);
    }

    /** Returns the name declared for the magic, or null. */
    public String getName(String magic) {
        Declaration d = (Declaration) declarations.get(magic);
        return (d == null) ? null : d.name;
    }

    /** Returns the description declared for the magic, or null. */
    public String getDescription(String magic) {
        Declaration d = (Declaration) declarations.get(magic);
        return (d == null) ? null : d.description;
    }

    /**
     * Decodes the data with the struct declared for the magic: a row for each field and for each
     * entry of an array. Returns null if the magic has no struct. Data that ends early gives the
     * fields read up to there.
     */
    public StructTableModel readStruct(String magic, byte[] data) throws IOException {
        Declaration d = (Declaration) declarations.get(magic);
        if (d == null || d.fields == null) {
            return null;
        }
        StructTableModel model = new StructTableModel();
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
        Hashtable values = new Hashtable();
        try {
            for (int i = 0; i < d.fields.size(); i++) {
                Field f = (Field) d.fields.get(i);
                if (f.members == null) {
                    Object value = readValue(f.type, in);
                    // Kept by name for array counts; a later field with the same name replaces the
                    // earlier value.
                    values.put(f.name, value);
                    model.add(f.name, value);
                } else {
                    // A u32 count is a Long and the other integer types give Integer, so Number
                    // covers both. A negative count reads no entries; "*" reads until the data
                    // ends.
                    long count = f.count.equals("*") ? Long.MAX_VALUE : ((Number) values.get(f.count)).longValue();
                    // For a ByteArrayInputStream, available() is the number of unread bytes, so
                    // reading stops at the end of the data even before count entries.
                    for (long n = 0; n < count && in.available() > 0; n++) {
                        StringBuffer b = new StringBuffer();
                        for (int j = 0; j < f.members.length; j++) {
                            // A one-member entry shows only its value. Several members show as
                            // "red=1, green=2, blue=3".
                            if (f.members.length > 1) {
                                b.append((j == 0) ? "" : ", ").append(f.members[j].name).append('=');
                            }
                            b.append(readValue(f.members[j].type, in));
                        }
                        // Rows are named like "color[0]", "color[1]".
                        model.add(f.name + "[" + n + "]", b.toString());
                    }
                }
            }
        } catch (EOFException e) {
            // The data is shorter than the struct: keep the fields read so far.
        }
        return model;
    }

    private static Object readValue(String type, DataInputStream in) throws IOException {
        switch (type) {
            case "u8": return Integer.valueOf(in.readUnsignedByte());
            case "s8": return Integer.valueOf(in.readByte());
            case "u16": return Integer.valueOf(in.readUnsignedShort());
            case "s16": return Integer.valueOf(in.readShort());
            // Java evaluates left to right, so the high byte is read first: 01 02 03 gives 66051.
            case "u24": return Integer.valueOf(in.readUnsignedByte() << 16 | in.readUnsignedShort());
            // A Long keeps values of 2^31 and above positive.
            case "u32": return Long.valueOf(in.readInt() & 0xffffffffL);
            case "s32": return Integer.valueOf(in.readInt());
            // 0x00018000 gives 1.5.
            case "fixed16": return Double.valueOf(in.readInt() / 65536.0);
            // 0x0180 gives 1.5.
            case "fixed8": return Double.valueOf(in.readShort() / 256.0);
            // 0x40000000 gives 1.0.
            case "fixed30": return Double.valueOf(in.readInt() / (double) (1 << 30));
            case "id": {
                byte[] b = new byte[4];
                in.readFully(b);
                // ISO-8859-1 maps each byte to exactly one char.
                return new String(b, "ISO-8859-1");
            }
            default: {
                // Only string and bytes reach this branch, since parseField accepts no other type.
                // Both consume the rest of the data, so any later field hits the end of the data.
                byte[] b = new byte[in.available()];
                in.readFully(b);
                if (type.equals("string")) {
                    int len = 0;
                    while (len < b.length && b[len] != 0) {
                        len++;
                    }
                    // Stops at the first 0 byte; without one, every byte is used.
                    return new String(b, 0, len, "ISO-8859-1");
                }
                StringBuffer hex = new StringBuffer();
                // At most 32 bytes are shown. 40 bytes give 32 hex pairs, then "... (40 bytes)".
                for (int i = 0; i < Math.min(b.length, 32); i++) {
                    hex.append(String.format("%02x ", b[i] & 0xff));
                }
                return hex.append((b.length > 32) ? "... (" + b.length + " bytes)" : "").toString().trim();
            }
        }
    }
}
