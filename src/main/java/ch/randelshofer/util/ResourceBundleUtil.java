package ch.randelshofer.util;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.KeyStroke;

/**
 * Reads labels, mnemonics and accelerators from a resource bundle.
 * A mnemonic for "item" is stored under "itemMnem", an accelerator under "itemAcc"
 * in the format of KeyStroke.getKeyStroke(String), for example "meta F".
 */
public class ResourceBundleUtil {

    private ResourceBundle resource;

    public ResourceBundleUtil(ResourceBundle resource) {
        this.resource = resource;
    }

    /**
     * Gets the bundle with the given base name for the current look and feel and locale.
     */
    public static ResourceBundleUtil getLAFBundle(String baseName) {
        // ResourceBundle.getBundle throws MissingResourceException if no bundle has this base
        // name.
        return new ResourceBundleUtil(ResourceBundle.getBundle(baseName));
    }

    /**
     * Returns the value of the key, or the key itself if the bundle does not have it.
     */
    public String getString(String key) {
        try {
            return resource.getString(key);
        } catch (MissingResourceException e) {
            // Falling back to the key still gives a visible label when an entry is missing.
            return key;
        }
    }

    /**
     * Returns the first character of the value of the key, or 0 if the bundle does not have it.
     */
    public char getMnemonic(String key) {
        try {
            String s = resource.getString(key);
            // An empty value gives 0, just as a missing key does.
            return (s.length() == 0) ? '\0' : s.charAt(0);
        } catch (MissingResourceException e) {
            return '\0';
        }
    }

    /**
     * Returns the key stroke that the value of the key describes, or null.
     */
    public KeyStroke getKeyStroke(String key) {
        try {
            // KeyStroke.getKeyStroke returns null for a value it cannot parse, so a malformed
            // entry also gives null.
            return KeyStroke.getKeyStroke(resource.getString(key));
        } catch (MissingResourceException e) {
            return null;
        }
    }

    /**
     * Returns the mnemonic of the item, stored under the key followed by "Mnem".
     */
    public char getMnem(String key) {
        // For example, "loop" reads the entry "loopMnem".
        return getMnemonic(key + "Mnem");
    }

    /**
     * Returns the accelerator of the item, stored under the key followed by "Acc".
     */
    public KeyStroke getAcc(String key) {
        return getKeyStroke(key + "Acc");
    }
}
