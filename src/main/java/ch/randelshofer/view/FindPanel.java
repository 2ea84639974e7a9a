package ch.randelshofer.view;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Asks for a string to find, with the options Match Case and Match Word.
 */
public class FindPanel extends JPanel {
    private JTextField findField = new JTextField(20);
    private JCheckBox matchCaseBox = new JCheckBox("Match Case");
    private JCheckBox matchWordBox = new JCheckBox("Match Word");

    public FindPanel() {
        super(new BorderLayout());
        JPanel p = new JPanel(new FlowLayout(FlowLayout.LEFT));
        p.add(new JLabel("Find:"));
        p.add(findField);
        add(p, BorderLayout.NORTH);
        p = new JPanel(new FlowLayout(FlowLayout.LEFT));
        p.add(matchCaseBox);
        p.add(matchWordBox);
        add(p, BorderLayout.SOUTH);
    }

    public void setFindString(String value) {
        findField.setText(value);
    }

    public String getFindString() {
        return findField.getText();
    }

    public void setMatchCase(boolean value) {
        matchCaseBox.setSelected(value);
    }

    public boolean isMatchCase() {
        return matchCaseBox.isSelected();
    }

    public void setMatchWord(boolean value) {
        matchWordBox.setSelected(value);
    }

    public boolean isMatchWord() {
        return matchWordBox.isSelected();
    }

    /**
     * Shows this panel in a modal dialog with OK and Cancel; Enter in the text field means OK.
     * Returns JFileChooser.APPROVE_OPTION for OK, JFileChooser.CANCEL_OPTION otherwise.
     */
    public int showDialog(Component parent, String title) {
        // The panel is the message, so the option pane places OK and Cancel below it.
        JOptionPane pane = new JOptionPane(this, JOptionPane.PLAIN_MESSAGE, JOptionPane.OK_CANCEL_OPTION);
        JDialog dialog = pane.createDialog(parent, title);
        // The option pane gives the focus to its OK button; the text field takes it instead.
        dialog.addWindowFocusListener(new WindowAdapter() {
            public void windowGainedFocus(WindowEvent e) {
                // Runs each time the dialog gains focus. The selection lets typing replace the
                // previous find string.
                findField.requestFocusInWindow();
                findField.selectAll();
            }
        });
        // Blocks until the dialog is closed, since createDialog makes it modal.
        dialog.setVisible(true);
        // Frees the window; the pane's value can still be read afterwards.
        dialog.dispose();
        // Closing the window leaves a value other than OK, and equals also copes with null. The
        // file chooser's constants let callers test the result as they would a chooser's.
        return Integer.valueOf(JOptionPane.OK_OPTION).equals(pane.getValue())
        ? JFileChooser.APPROVE_OPTION : JFileChooser.CANCEL_OPTION;
    }
}
