package ch.randelshofer.iff;

import ch.randelshofer.util.AbortException;
import ch.randelshofer.util.ParseException;

/**
 * Receives the groups and chunks of an IFF file from an IFFParser, in file order.
 */
public interface IFFVisitor {

    /**
     * Called once before parsing starts.
     */
    public void registerChunks(IFFParser iff) throws ParseException;

    /**
     * Called when a group (FORM, LIST, CAT or PROP) begins.
     */
    public void enterGroup(IFFChunk group) throws ParseException, AbortException;

    /**
     * Called when a group ends.
     */
    public void leaveGroup(IFFChunk group) throws ParseException, AbortException;

    /**
     * Called for each data chunk, with the group that holds it.
     */
    public void visitChunk(IFFChunk group, IFFChunk chunk) throws ParseException, AbortException;
}
