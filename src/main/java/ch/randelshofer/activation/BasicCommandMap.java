/*
 * Stores command entries per lowercased MIME type and answers lookups from them. Entries arrive
 * through addCommand, addCommandInfo or addCommands, which parses text lines; all three funnel
 * into addCommandInfo. getPreferredCommands drops later entries that repeat a command name,
 * getAllCommands returns every entry in registration order, and getCommand returns the first entry
 * with a matching name. createDataContentHandler always returns null. Every lookup lowercases its
 * argument, so a null MIME type throws NullPointerException.
 */
package ch.randelshofer.activation;

import ch.randelshofer.util.Strings;

import java.io.IOException;
import java.io.Reader;
import java.io.StreamTokenizer;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.activation.CommandInfo;
import javax.activation.CommandMap;
import javax.activation.DataContentHandler;

/**
 * A command map that keeps lists of command entries per MIME type.
 */
public class BasicCommandMap extends CommandMap {

    /**
     * Keys are lowercased MIME type strings; values are CommandInfo arrays in the order entries
     * were added, and duplicate verbs are kept.
     */
    Hashtable map = new Hashtable();

    /**
     * Prefer the command with the specified verb for the specified MIME type.
     * For this command map, the specified command is simply added to
     * the list of commands returned from the getPreferredCommands method.
     */
    public void addCommand(String mimeType, String cmdVerb, String cmdClass) {
        addCommandInfo(mimeType, new CommandInfo(cmdVerb, cmdClass));
    }

    /**
     * Load a set of entries from the reader into the CommandMap.
     *
     * The format of the command lines is the following:
     * MIME type;x-java-verb=command-class;x-java-verb=command-class.
     * Entries are separated by line breaks.
     */
    public void addCommands(Reader reader) throws IOException {
        StreamTokenizer scanner = new StreamTokenizer(reader);
        // Clearing the default syntax means only the characters listed below form words; ';' and
        // '=' become single-character tokens that the parser compares directly.
        scanner.resetSyntax();
        scanner.eolIsSignificant(true);
        scanner.wordChars('A', 'Z');
        scanner.wordChars('a', 'z');
        scanner.wordChars('0', '9');
        scanner.wordChars('.', '.');
        scanner.wordChars('-', '-');
        scanner.wordChars(')', ')');
        scanner.wordChars('(', '(');
        scanner.wordChars('/', '/');
        scanner.wordChars('_', '_');
        scanner.wordChars('*', '*');
        scanner.wordChars(160, 255);
        // Control characters and space separate tokens, but line ends are still reported as TT_EOL
        // because EOL was made significant.
        scanner.whitespaceChars(0, 32);
        // A '#' discards the rest of its line, so comment-only lines reach the parser as bare line
        // ends.
        scanner.commentChar('#');
        while (scanner.nextToken() != StreamTokenizer.TT_EOF) {
            String mimeType = null;
            String cmdVerb = null;
            String cmdClass = null;
            if (scanner.ttype == StreamTokenizer.TT_EOL) {
                // empty lines are ignored
            } else if (scanner.ttype != StreamTokenizer.TT_WORD) {
                throw new IOException("line " + scanner.lineno() + " mime type expected.");
            } else {
                mimeType = scanner.sval;
                if (scanner.nextToken() != ';') {
                    throw new IOException("line " + scanner.lineno() + " ';' expected.");
                }
                // The ';' is pushed back so the loop below can read it as the first separator of
                // the entry.
                scanner.pushBack();
                // The loop ends at the first token that is not ';', normally the line end, and
                // that token is consumed.
                while (scanner.nextToken() == ';') {
                    if (scanner.nextToken() != StreamTokenizer.TT_WORD || !scanner.sval.startsWith("x-java-")) {
                        throw new IOException("line " + scanner.lineno() + " command name expected.");
                    }
                    // The verb is the token with its first 7 characters removed, so "x-java-view"
                    // yields "view", passed through Strings.translate with '-' and ' '.
                    cmdVerb = Strings.translate(scanner.sval.substring(7), '-', ' ');
                    if (scanner.nextToken() != '=') {
                        throw new IOException("line " + scanner.lineno() + " '=' expected.");
                    }
                    if (scanner.nextToken() != StreamTokenizer.TT_WORD) {
                        throw new IOException("line " + scanner.lineno() + " class name expected.");
                    }
                    cmdClass = scanner.sval;

                    addCommandInfo(mimeType, new CommandInfo(cmdVerb, cmdClass));
                }
            }
        }
    }

    public void addCommandInfo(String mimeType, CommandInfo info) {
        // Lowercasing the key makes storage and every lookup case-insensitive for the MIME type.
        mimeType = mimeType.toLowerCase();
        CommandInfo[] entry = (CommandInfo[]) map.get(mimeType);
        if (entry == null) {
            map.put(mimeType, new CommandInfo[]{info});
        } else {
            // The array grows by one copy per added entry, keeping earlier entries first.
            CommandInfo[] entry2 = new CommandInfo[entry.length + 1];
            System.arraycopy(entry, 0, entry2, 0, entry.length);
            entry2[entry.length] = info;
            map.put(mimeType, entry2);
        }
    }

    public CommandInfo[] getPreferredCommands(String mimeType) {
        mimeType = mimeType.toLowerCase();
        CommandInfo[] infos = (CommandInfo[]) map.get(mimeType);
        if (infos == null) {
            return new CommandInfo[0];
        }
        // dumb algorithm: remove duplicates, keeping the first one.
        Hashtable preferred = new Hashtable();
        // Walking backwards lets the earliest entry of each name overwrite later ones: for
        // [view:A, edit:B, view:C] the puts are view:C, edit:B, view:A, leaving view:A and edit:B.
        for (int i = infos.length - 1; i >= 0; --i) {
            preferred.put(infos[i].getCommandName(), infos[i]);
        }
        // The result follows the Hashtable's enumeration order, not registration order.
        infos = new CommandInfo[preferred.size()];
        Enumeration enumeration = preferred.elements();
        int i = 0;
        while (enumeration.hasMoreElements()) {
            infos[i++] = (CommandInfo) enumeration.nextElement();
        }
        return infos;
    }

    public CommandInfo[] getAllCommands(String mimeType) {
        mimeType = mimeType.toLowerCase();
        CommandInfo[] infos = (CommandInfo[]) map.get(mimeType);
        return infos == null ? new CommandInfo[0] : infos;
    }

    /**
     * The MIME type is matched case-insensitively but the command name exactly; returns null when
     * the type or the name is not registered.
     */
    public CommandInfo getCommand(String mimeType, String cmdName) {
        mimeType = mimeType.toLowerCase();
        CommandInfo[] entry = (CommandInfo[]) map.get(mimeType);
        if (entry != null) {
            for (int i = 0; i < entry.length; i++) {
                if (entry[i].getCommandName().equals(cmdName)) {
                    return entry[i];
                }
            }
        }
        return null;
    }

    public DataContentHandler createDataContentHandler(String mimeType) {
        return null;
    }
}
