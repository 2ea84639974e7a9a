/*
 * Loads small HTML pages into an HTMLView through the activation framework and checks where
 * findAgain moves the selection under different find properties. The load helper waits for the
 * text pane's page property to change, so each search runs on a loaded document. The find string
 * and its case and whole-word options go in as view properties after loading, and findAgain uses
 * them. The last test checks that a page reached through an activated link becomes the page that
 * is searched.
 */
package ch.randelshofer.view;

import static org.junit.Assert.*;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.swing.event.HyperlinkEvent;
import javax.swing.text.Document;

import org.junit.Test;

/**
 * Find Again: each call selects the next match; after a miss it starts again at the top.
 */
public class HTMLViewTest {
    private static final String FRUIT = "An Apple a day. Pineapple is not an apple. apples and APPLE. Done.";

    private static File write(String body) throws Exception {
        // A '#' in the name must not read as the start of a URL's fragment.
        File f = File.createTempFile("page #", ".html");
        f.deleteOnExit();
        FileOutputStream out = new FileOutputStream(f);
        out.write(("<html><body><p>" + body + "</p></body></html>").getBytes("ASCII"));
        out.close();
        return f;
    }

    /** Runs the action, which loads a page, and waits until it is loaded. */
    private static void load(HTMLView view, Runnable action) throws Exception {
        // The first page change after the action counts the latch down once and releases the wait.
        final CountDownLatch loaded = new CountDownLatch(1);
        PropertyChangeListener l = new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent e) {
                loaded.countDown();
            }
        };
        // The listener is added before the action runs, so a change fired during the action is not
        // missed.
        view.textPane.addPropertyChangeListener("page", l);
        action.run();
        // The test fails if no page change comes within ten seconds.
        assertTrue(loaded.await(10, TimeUnit.SECONDS));
        // Removing the listener lets a later load on the same view start again with a fresh latch.
        view.textPane.removePropertyChangeListener("page", l);
    }

    private static HTMLView open(String body, String findString, boolean matchCase, boolean matchWord)
            throws Exception {
        final HTMLView view = new HTMLView();
        final File f = write(body);
        load(view, new Runnable() {
            public void run() {
                try {
                    view.setCommandContext("view", new DataHandler(new FileDataSource(f)));
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
        // The options are stored as the strings "true" and "false".
        view.getViewProperties().put("findString", findString);
        view.getViewProperties().put("findMatchCase", String.valueOf(matchCase));
        view.getViewProperties().put("findMatchWord", String.valueOf(matchWord));
        return view;
    }

    /** Calls findAgain n times; each result is the match with one character on each side, or "". */
    private static List<String> findAgain(HTMLView view, int n) throws Exception {
        Document doc = view.textPane.getDocument();
        // Plain document text, whose offsets are the ones the selection reports.
        String text = doc.getText(0, doc.getLength());
        List<String> found = new ArrayList<String>();
        for (int i = 0; i < n; i++) {
            view.findAgain();
            int start = view.textPane.getSelectionStart();
            int end = view.textPane.getSelectionEnd();
            // An empty selection means no match; otherwise one character on each side shows
            // whether the match stands alone, e.g. "eapple " is the end of Pineapple.
            found.add(start == end ? "" : text.substring(start - 1, end + 1));
        }
        return found;
    }

    @Test
    public void ignoresCaseAndWrapsAfterTheLastMatch() throws Exception {
        // Seven calls over five matches: the sixth call misses and selects nothing, and the
        // seventh starts again at the top.
        assertEquals(Arrays.asList(" Apple ", "eapple ", " apple.", " apples", " APPLE.", "", " Apple "),
                findAgain(open(FRUIT, "apple", false, false), 7));
    }

    @Test
    public void matchCaseAndMatchWord() throws Exception {
        // Match case skips "Apple" and "APPLE", so the fourth call misses.
        assertEquals(Arrays.asList("eapple ", " apple.", " apples", ""),
                findAgain(open(FRUIT, "apple", true, false), 4));
        // Match word skips "Pineapple" and "apples" but keeps "apple." because the period ends the
        // word.
        assertEquals(Arrays.asList(" Apple ", " apple.", " APPLE.", ""),
                findAgain(open(FRUIT, "apple", false, true), 4));
    }

    @Test
    public void emptyFindStringSelectsNothing() throws Exception {
        // An empty find string selects nothing, even on repeated calls.
        assertEquals(Arrays.asList("", ""), findAgain(open(FRUIT, "", false, false), 2));
    }

    @Test
    public void findAgainSearchesThePageALinkLeadsTo() throws Exception {
        final HTMLView view = open("No fruit here.", "apple", false, false);
        // The first page has no match, so the later hit must come from the linked page.
        assertEquals(Arrays.asList(""), findAgain(view, 1));
        final HyperlinkEvent link = new HyperlinkEvent(view.textPane, HyperlinkEvent.EventType.ACTIVATED,
                write(FRUIT).toURI().toURL());
        load(view, new Runnable() {
            public void run() {
                view.hyperlinkUpdate(link);
            }
        });
        assertEquals(Arrays.asList(" Apple "), findAgain(view, 1));
    }
}
