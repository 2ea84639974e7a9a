package ch.randelshofer.util.regex;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

/**
 * Finds a string in the text of a document.
 * Case is ignored unless matchCase is set; with matchWord, only matches that are whole words count.
 */
public class Matcher {
    private Document document;
    private String findString;
    private boolean matchCase;
    private boolean matchWord;
    /** The document's text, read at the first find after creation or reset. */
    private String text;

    public Matcher(Document document, String findString, boolean matchCase, boolean matchWord) {
        this.document = document;
        this.findString = findString;
        this.matchCase = matchCase;
        this.matchWord = matchWord;
    }

    public String getFindString() {
        return findString;
    }

    /**
     * Forgets the text read from the document, so that the next find sees its changes.
     */
    public void reset() {
        text = null;
    }

    /**
     * Returns the index of the first match at or after startIndex, or -1 if there is none.
     * An empty find string matches nothing.
     */
    public int find(int startIndex) {
        if (text == null) {
            try {
                // The text is read once and kept, so later edits go unseen until reset is called.
                text = document.getText(0, document.getLength());
            } catch (BadLocationException e) {
                // Rethrown unchecked so that callers of find need not catch it.
                throw new IllegalStateException(e.toString());
            }
        }
        int length = findString.length();
        // A negative start counts as 0. The bound keeps regionMatches inside the text, and length
        // > 0 makes an empty find string return -1.
        for (int i = Math.max(0, startIndex); length > 0 && i <= text.length() - length; i++) {
            if (text.regionMatches(!matchCase, i, findString, 0, length)
            && (!matchWord || !isWordChar(i - 1) && !isWordChar(i + length))) {
                return i;
            }
        }
        return -1;
    }

    private boolean isWordChar(int index) {
        // Only letters and digits count, so an underscore ends a word.
        return index >= 0 && index < text.length() && Character.isLetterOrDigit(text.charAt(index));
    }
}
