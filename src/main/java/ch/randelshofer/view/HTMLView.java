/*
 * Shows HTML content from a data handler in a read-only JTextPane and lets the user search it.
 * Content from a URL or file is loaded with setPage so relative links resolve, and activated
 * hyperlinks load their target into the same pane. The Find and Find Again menu items both go
 * through actionPerformed. The search settings live in the view properties, and a Matcher built
 * from them is kept until a new search or a followed link replaces it, so findAgain continues from
 * the caret on the same document.
 */
package ch.randelshofer.view;

import ch.randelshofer.util.ResourceBundleUtil;
import ch.randelshofer.util.regex.Matcher;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.FileDataSource;
import javax.activation.URLDataSource;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.EditorKit;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.HTMLFrameHyperlinkEvent;

public class HTMLView extends AbstractView implements HyperlinkListener, ActionListener {
    protected JTextPane textPane;
    private JScrollPane scrollPane;
    
    private JMenuItem findItem;
    private JMenuItem findAgainItem;
    private FindPanel findPanel;
    private Matcher matcher;
    /**
     * Labels, mnemonics and accelerators for both menu items and the dialog title come from the
     * TextView bundle.
     */
    private ResourceBundleUtil labels = ResourceBundleUtil.getLAFBundle("ch.randelshofer.view.TextView");
    
    public HTMLView() {
        setLayout(new BorderLayout());
        this.textPane = new JTextPane();
        // Called from the constructor, so an override in a subclass runs before that subclass's
        // own field initialisers have run.
        EditorKit kit = getEditorKit();
        // The kit is also registered for content/unknown, so content whose type the pane cannot
        // tell is still handled by the same kit.
        textPane.setEditorKitForContentType("content/unknown", kit);
        
        textPane.setEditorKit(kit);
        textPane.setEditable(false);
        textPane.addHyperlinkListener(this);
        scrollPane = new JScrollPane(textPane);
        add(scrollPane);
        setPreferredSize(new Dimension(400, 400));
        
        findItem = new JMenuItem(labels.getString("findItem"));
        findItem.setMnemonic(labels.getMnem("findItem"));
        findItem.setAccelerator(labels.getAcc("findItem"));
        findItem.addActionListener(this);
        // The action commands are set, but actionPerformed picks the item by comparing the event
        // source.
        findItem.setActionCommand("find");
        findAgainItem = new JMenuItem(labels.getString("findAgainItem"));
        findAgainItem.setMnemonic(labels.getMnem("findAgainItem"));
        findAgainItem.setAccelerator(labels.getAcc("findAgainItem"));
        findAgainItem.addActionListener(this);
        findAgainItem.setActionCommand("findAgain");
    }
    
    protected EditorKit getEditorKit() {
        return new HTMLEditorKit();
    }
    
    public void setCommandContext(String verb, DataHandler dh) throws IOException {
        DataSource source = dh.getDataSource();
        if (source instanceof URLDataSource) {
            // Set the text by passing the url, the editor kit can setup
            // the stream properly, resolving additional URL's relative
            // to the parent URL.
            textPane.setPage(((URLDataSource) source).getURL());
        } else if (source instanceof FileDataSource) {
            // A file is turned into a file URL so it takes the same path as a URL source, with
            // links resolved against the file's location.
            textPane.setPage(((FileDataSource) source).getFile().toURI().toURL());
        } else {
            // Set the content by passing the stream, the editor kit
            // will not be able to resolve URL's to referenced resources,
            // since the base URL remains unchanged.
            textPane.read(dh.getInputStream(), dh);
        }
    }
    
    public void hyperlinkUpdate(HyperlinkEvent e) {
        // Only activated links are acted on; entered and exited events are ignored.
        if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
            JTextPane pane = (JTextPane)e.getSource();
            if (e instanceof HTMLFrameHyperlinkEvent) {
                HTMLFrameHyperlinkEvent  evt = (HTMLFrameHyperlinkEvent)e;
                HTMLDocument doc = (HTMLDocument)pane.getDocument();
                // A link targeting a frame is handed to the document, which replaces that frame
                // rather than the whole page.
                doc.processHTMLFrameHyperlinkEvent(evt);
            } else {
                try {
                    pane.setPage(e.getURL());
                    // The matcher holds the old page's document; Find Again makes one for the new page.
                    matcher = null;
                } catch (Throwable t) {
                    // Load failures are printed and otherwise ignored, and the matcher is then
                    // left as it was.
                    t.printStackTrace();
                }
            }
        }
    }
    
    
    public void mergeViewMenuItems(JMenu m) {
        m.add(findItem);
        m.add(findAgainItem);
    }
    
    public void mergeSettingsMenuItems(JMenu m) {
    }
    
   protected void updateViewProperties() {
        getViewProperties().put("title", " as HTML");
    }
    
    protected void updateApplicationProperties() {
    }
    public boolean hasScrollPane() {
        return true;
    }
    
    public void dispose() {
    }
    
    public void addDropTargetListener(DropTargetListener listener) {
        // Drop targets go on the view, the text pane and the scroll pane, so a drop over any of
        // them reaches the same listener.
        new DropTarget(this, listener);
        new DropTarget(textPane, listener);
        new DropTarget(scrollPane, listener);
    }
    
    public String toString() {
        return "Text HTML";
    }
    
    public void actionPerformed(ActionEvent event){
        Object source = event.getSource();
        if (source == findItem) {
            showFindDialog();
        } else if (source == findAgainItem) {
            findAgain();
        }
    }
    
    public void showFindDialog() {
        // The panel is made once and reused, so later dialogs show what the user last entered;
        // only the first one is seeded from the stored properties.
        if (findPanel == null) {
            findPanel = new FindPanel();
            findPanel.setFindString(getViewProperties().getProperty("findString"));
            findPanel.setMatchCase(getViewProperties().getProperty("findMatchCase", "false").equals("true"));
            findPanel.setMatchWord(getViewProperties().getProperty("findMatchWord", "false").equals("true"));
        }
        // Cancelling leaves the properties and the current matcher unchanged.
        if (findPanel.showDialog(this, labels.getString("findDialogTitle")) == JFileChooser.APPROVE_OPTION) {
            getViewProperties().put("findString", findPanel.getFindString());
            // Flags are stored as the strings true and false, the form findAgain compares against.
            getViewProperties().put("findMatchCase", new Boolean(findPanel.isMatchCase()).toString());
            getViewProperties().put("findMatchWord", new Boolean(findPanel.isMatchWord()).toString());
            matcher = new Matcher(textPane.getDocument(),
                    findPanel.getFindString(),
                    findPanel.isMatchCase(),
                    findPanel.isMatchWord()
            );
            // Putting the caret at 0 makes a new search begin at the top of the document.
            textPane.setCaretPosition(0);
            findAgain();
        }
    }
    public void findAgain() {
        if (matcher == null) {
            // With no stored search the dialog opens instead; on approval it calls findAgain
            // itself, so returning here avoids a second search.
            if (getViewProperties().getProperty("findString") == null) {
                showFindDialog();
                return;
            }
            matcher = new Matcher(textPane.getDocument(),
                    getViewProperties().getProperty("findString", ""),
                    getViewProperties().getProperty("findMatchCase", "false").equals("true"),
                    getViewProperties().getProperty("findMatchWord", "false").equals("true")
            );
        }
        // The search starts at the caret unless the caret sits on or past the last character, in
        // which case it starts at 0; in a 10-character document a caret at 9 or 10 searches from
        // 0.
        int index = matcher.find((textPane.getCaretPosition() < textPane.getDocument().getLength() - 1) ?
            textPane.getCaretPosition() : 0
        );
        if (index == -1) {
           // On no match the caret goes to the end and the matcher is reset, so the next Find
           // Again wraps to the top through the check above.
           getToolkit().beep();
           textPane.setCaretPosition(textPane.getDocument().getLength());
           matcher.reset();
        } else {
            // The selection spans the find string's length from the match start, so a match at 40
            // for "table" selects 40 to 45.
            textPane.select(index, index + matcher.getFindString().length());
            textPane.requestFocus();
        }
    }
}
