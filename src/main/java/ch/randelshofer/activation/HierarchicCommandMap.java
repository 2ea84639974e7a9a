package ch.randelshofer.activation;

import java.util.Vector;

import javax.activation.CommandInfo;
import javax.activation.DataContentHandler;

/**
 * HierarchicCommandMap extends command maps of subtypes with entries of supertypes.
 * For example: "text/xml" extends "text/*" and "text/*" extends "*\/*"
 */
public class HierarchicCommandMap extends BasicCommandMap {

    /**
     * This is the generic type string.
     */
    private static final String GENERIC_TYPE = "*/*";

    public HierarchicCommandMap() {
    }

    /**
     * Return the preferred command list for this data type.
     */
    @Override
    public CommandInfo[] getPreferredCommands(String mimeType) {
        Vector v = new Vector();

        while (true) {
            CommandInfo[] infos = super.getPreferredCommands(mimeType);
            for (int i = 0; i < infos.length; ++i) {
                v.addElement(infos[i]);
            }
            if (mimeType.equals(GENERIC_TYPE)) {
                break;
            }
            mimeType = generalize(mimeType);
        }
        removeDuplicates(v);
        CommandInfo[] result = new CommandInfo[v.size()];
        v.copyInto(result);
        return result;
    }

    /**
     * Generalize the MIME type by one level
     */
    private static final String generalize(String mimeType) {
        if (mimeType.equals(GENERIC_TYPE)) {
            return GENERIC_TYPE;
        }
        if (mimeType.endsWith("/*")) {
            mimeType = mimeType.substring(0, mimeType.length() - 2);
        }

        int slash = mimeType.lastIndexOf('/');

        if (slash == -1) {
            return GENERIC_TYPE;
        } else {
            return mimeType.substring(0, slash + 1) + "*";
        }
    }

    /**
     * Return the list with all command entries for this datatype.
     * Commands of this type are there first
     */
    @Override
    public CommandInfo[] getAllCommands(String mimeType) {
        Vector v = new Vector();
        while (true) {
            CommandInfo[] infos = super.getAllCommands(mimeType);
            for (int i = 0; i < infos.length; ++i) {
                v.addElement(infos[i]);
            }
            if (mimeType.equals(GENERIC_TYPE)) {
                break;
            }
            mimeType = generalize(mimeType);
        }
        removeDuplicates(v);
        CommandInfo[] result = new CommandInfo[v.size()];
        v.copyInto(result);
        return result;
    }

    /**
     * remove all commands that have the same name or the same command as
     * a previous command.
     */
    private static final void removeDuplicates(Vector v) {
        // Keeps the first of any entries that share a verb or a command class. i advances only
        // when element i stays, because a removal shifts the next element into i.
        int i = 0;
        while (i < v.size()) {
            CommandInfo current = (CommandInfo) v.elementAt(i);

            int j;
            for (j = 0; j < i; j++) {
                CommandInfo previous = (CommandInfo) v.elementAt(j);
                if (current.getCommandName().equals(previous.getCommandName())
                        || current.getCommandClass().equals(previous.getCommandClass())) {
                    break;
                }
            }

            if (j < i) {
                v.removeElementAt(i);
            } else {
                i++;
            }
        }
    }

    /**
     * Get the command with the requested command name.
     */
    @Override
    public CommandInfo getCommand(String mimeType, String cmdName) {
        mimeType = mimeType.intern();
        CommandInfo result = super.getCommand(mimeType, cmdName);
        while (result == null && mimeType != GENERIC_TYPE) {
            mimeType = generalize(mimeType);
            result = super.getCommand(mimeType, cmdName);
        }
        return result;
    }

    /**
     * At the moment this returns the first handler found.
     */
    @Override
    public DataContentHandler createDataContentHandler(String mimeType) {
        mimeType = mimeType.intern();
        DataContentHandler result = super.createDataContentHandler(mimeType);
        while (result == null && mimeType != GENERIC_TYPE) {
            mimeType = generalize(mimeType);
            result = super.createDataContentHandler(mimeType);
        }
        return result;
    }
}
