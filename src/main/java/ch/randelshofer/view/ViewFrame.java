package ch.randelshofer.view;

import ch.randelshofer.activation.AmigaGuideRecognizer;
import ch.randelshofer.activation.HierarchicCommandMap;
import ch.randelshofer.activation.IFFRecognizer;
import ch.randelshofer.activation.JAIRecognizer;
import ch.randelshofer.activation.MultiFileTypeMap;
import ch.randelshofer.activation.MultiRecognizer;
import ch.randelshofer.activation.RIFFRecognizer;
import ch.randelshofer.activation.RecognizerFileTypeMap;
import ch.randelshofer.activation.URLConnectionRecognizer;

import java.awt.BorderLayout;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.List;
import java.util.Properties;

import javax.activation.CommandInfo;
import javax.activation.CommandMap;
import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.activation.FileTypeMap;
import javax.activation.MimetypesFileTypeMap;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * The program's start: shows each file named on the command line in a frame of its own, in the
 * view that the default command map names for the file's content type. The View menu switches to
 * the other views of that type; a file dropped onto the view opens in its frame.
 */
public class ViewFrame extends JFrame {

    /** The application properties, shared by every view. */
    private static Properties applicationProperties = new Properties();
    /** The number of frames shown and not yet closed. */
    private static int frameCount;

    private File file;
    private DataHandler dataHandler;
    private AbstractView view;
    private JMenu viewMenu = new JMenu("View");

    public ViewFrame() {
        // Disposing on close fires windowClosed, where the view is released and the frame count is
        // lowered.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        JMenuBar mb = new JMenuBar();
        mb.add(viewMenu);
        setJMenuBar(mb);
        addWindowListener(new WindowAdapter() {
            public void windowClosed(WindowEvent evt) {
                if (view != null) {
                    view.dispose();
                    view = null;
                }
                // The program ends when the last counted frame closes. Frames never shown are not
                // counted and never reach this.
                if (--frameCount == 0) {
                    System.exit(0);
                }
            }
        });
    }

    /**
     * Installs the default file type map, which recognizes a file by its first bytes and then by
     * its name, and the default command map, read from the resource commands.txt.
     */
    public static void installMaps() {
        MultiRecognizer recognizer = new MultiRecognizer();
        recognizer.add(IFFRecognizer.getInstance());
        recognizer.add(RIFFRecognizer.getInstance());
        recognizer.add(JAIRecognizer.getInstance());
        recognizer.add(AmigaGuideRecognizer.getInstance());
        recognizer.add(new URLConnectionRecognizer());
        MultiFileTypeMap typeMap = new MultiFileTypeMap();
        typeMap.add(new RecognizerFileTypeMap(recognizer));
        typeMap.add(new MimetypesFileTypeMap());
        FileTypeMap.setDefaultFileTypeMap(typeMap);

        HierarchicCommandMap commandMap = new HierarchicCommandMap();
        try {
            // A command file that cannot be read ends start-up with an error rather than a checked
            // exception.
            Reader in = new InputStreamReader(ViewFrame.class.getResourceAsStream("commands.txt"), "UTF-8");
            commandMap.addCommands(in);
            in.close();
        } catch (IOException e) {
            throw new InternalError(e.toString());
        }
        // Both maps must be set before any DataHandler is built, because DataHandler and
        // FileDataSource use the defaults.
        CommandMap.setDefaultCommandMap(commandMap);
    }

    /**
     * Opens the file in this frame in the "view" command of its type, or in its first preferred
     * command if it has no "view". Returns false if it could not be opened; a dialog said why.
     */
    public boolean open(File f) {
        DataHandler dh = new DataHandler(new FileDataSource(f));
        // The "view" command takes priority over the order of the preferred commands.
        CommandInfo info = dh.getCommand("view");
        if (info == null) {
            CommandInfo[] infos = dh.getPreferredCommands();
            // An empty list means the type has no command at all.
            info = (infos.length == 0) ? null : infos[0];
        }
        if (info == null) {
            showMessage("No view exists for " + f.getName() + " of type " + dh.getContentType() + ".");
            return false;
        }
        return setView(f, dh, info, null);
    }

    /**
     * Replaces the view with the command's view of the file's data, which gets the given view
     * properties. The old view stays if the new one fails.
     */
    private boolean setView(File f, DataHandler dh, CommandInfo info, Properties viewProperties) {
        AbstractView v = null;
        try {
            // A command object that is not an AbstractView throws ClassCastException, which is
            // handled below like any other failure.
            v = (AbstractView) info.getCommandObject(dh, getClass().getClassLoader());
            // View properties first, then application properties, then init, so that init sees
            // both.
            v.setViewProperties(viewProperties);
            v.setApplicationProperties(applicationProperties);
            v.init();
        } catch (Throwable t) {
            if (v != null) {
                v.dispose();
            }
            showMessage("Could not open " + f.getName() + ":\n"
                    + (t.getMessage() == null ? t.toString() : t.getMessage()));
            return false;
        }
        // The old view is only released once the new one has opened.
        if (view != null) {
            view.dispose();
        }
        view = v;
        file = f;
        dataHandler = dh;
        v.addDropTargetListener(new DropTargetAdapter() {
            public void drop(DropTargetDropEvent evt) {
                if (!evt.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
                    evt.rejectDrop();
                    return;
                }
                evt.acceptDrop(DnDConstants.ACTION_COPY);
                try {
                    // Only the first dropped file is opened; the others are ignored.
                    final List files = (List) evt.getTransferable().getTransferData(DataFlavor.javaFileListFlavor);
                    evt.dropComplete(true);
                    // Opening later lets the drop finish before open replaces the view that
                    // received it.
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            open((File) files.get(0));
                        }
                    });
                } catch (Exception e) {
                    evt.dropComplete(false);
                }
            }
        });
        getContentPane().removeAll();
        // Wrapped in a scroll pane unless the view scrolls its content itself.
        getContentPane().add(v.hasScrollPane() ? v : new JScrollPane(v), BorderLayout.CENTER);
        // For example, "clip.avi" with the title " as Video" gives "clip.avi as Video".
        setTitle(file.getName() + v.getViewProperties().getProperty("title", ""));
        updateViewMenu();
        pack();
        Rectangle screen = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
        // The packed size is clipped to the usable screen area, e.g. a packed height of 1400 on a
        // 1040-pixel screen becomes 1040.
        setSize(Math.min(getWidth(), screen.width), Math.min(getHeight(), screen.height));
        validate();
        repaint();
        return true;
    }

    /**
     * Fills the View menu: the preferred commands of the type, the view's own items, and Info.
     */
    private void updateViewMenu() {
        viewMenu.removeAll();
        // One item per preferred command, so the current view is listed as well.
        CommandInfo[] infos = dataHandler.getPreferredCommands();
        for (int i = 0; i < infos.length; i++) {
            final CommandInfo info = infos[i];
            JMenuItem item = new JMenuItem(info.getCommandName());
            item.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    // The frame's copy of the view properties, less the title the old view set.
                    Properties p = new Properties();
                    // Copied so that the new view never writes into the old view's properties.
                    p.putAll(view.getViewProperties());
                    p.remove("title");
                    setView(file, dataHandler, info, p);
                }
            });
            viewMenu.add(item);
        }
        viewMenu.addSeparator();
        // The view's own items come after the separator.
        view.mergeViewMenuItems(viewMenu);
        JMenuItem infoItem = new JMenuItem("Info");
        infoItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // The view's toString is the info text; for an ImageView that is its name and
                // image size.
                JTextArea text = new JTextArea(view.toString());
                text.setEditable(false);
                JOptionPane.showMessageDialog(ViewFrame.this, new JScrollPane(text), "Info",
                        JOptionPane.INFORMATION_MESSAGE);
            }
        });
        viewMenu.add(infoItem);
    }

    private void showMessage(String message) {
        // With no parent, the dialog of a failed first open is not tied to a frame that is not on
        // screen yet.
        JOptionPane.showMessageDialog(isVisible() ? this : null, message, "Viewer", JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Opens each file named in its own frame. With none, a file chooser asks for one.
     */
    public static void main(final String[] args) {
        // The maps must be installed before the first DataHandler is created.
        installMaps();
        // Frames are built on the event dispatch thread.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                File[] files = new File[args.length];
                for (int i = 0; i < args.length; i++) {
                    files[i] = new File(args[i]);
                }
                if (files.length == 0) {
                    JFileChooser chooser = new JFileChooser();
                    if (chooser.showOpenDialog(null) != JFileChooser.APPROVE_OPTION) {
                        // Cancel ends the program, since no frame exists yet.
                        System.exit(0);
                    }
                    files = new File[]{chooser.getSelectedFile()};
                }
                for (int i = 0; i < files.length; i++) {
                    ViewFrame frame = new ViewFrame();
                    // A frame that failed was never packed, so it holds no window resources.
                    if (frame.open(files[i])) {
                        // Counted only after a successful open, to match the decrement in
                        // windowClosed.
                        frameCount++;
                        frame.setVisible(true);
                    }
                }
                // Every open failed, so no frame is shown and no window close would end the
                // program.
                if (frameCount == 0) {
                    System.exit(0);
                }
            }
        });
    }
}
