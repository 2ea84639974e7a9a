package ch.randelshofer.activation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import ch.randelshofer.view.ViewFrame;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringReader;

import javax.activation.CommandInfo;
import javax.activation.DataHandler;
import javax.activation.FileDataSource;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The command map format of BasicCommandMap, HierarchicCommandMap's look-up, and the command
 * map that ViewFrame installs.
 */
public class CommandMapTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static String names(CommandInfo[] infos) {
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < infos.length; i++) {
            buf.append(infos[i].getCommandName()).append('=').append(infos[i].getCommandClass()).append(' ');
        }
        return buf.toString().trim();
    }

    @Test
    public void readsCommandLines() throws IOException {
        BasicCommandMap map = new BasicCommandMap();
        map.addCommands(new StringReader("# comment\n\nText/Plain;x-java-view=a.A;x-java-struct-view=a.B # comment\n"
                + "text/plain;x-java-view=a.C\n"));
        assertEquals("a.A", map.getCommand("text/plain", "view").getCommandClass());
        assertEquals("a.B", map.getCommand("TEXT/plain", "struct view").getCommandClass());
        assertEquals(3, map.getAllCommands("text/plain").length);
        assertEquals(2, map.getPreferredCommands("text/plain").length);
    }

    @Test
    public void rejectsMalformedLines() {
        String[] lines = {
            "text/plain x-java-view=a.A", // no ';'
            "text/plain;view=a.A", // verb without x-java-
            "text/plain;x-java-view a.A", // no '='
            "text/plain;x-java-view=\n", // no class
            "=text/plain;x-java-view=a.A" // no type
        };
        for (int i = 0; i < lines.length; i++) {
            try {
                new BasicCommandMap().addCommands(new StringReader(lines[i]));
                fail(lines[i]);
            } catch (IOException e) {
                // expected
            }
        }
    }

    @Test
    public void fallsBackToSupertypesWithoutDuplicates() throws IOException {
        HierarchicCommandMap map = new HierarchicCommandMap();
        map.addCommands(new StringReader("text/plain;x-java-view=a.P\n"
                + "text/*;x-java-view=a.T\n"
                + "text/*;x-java-edit=a.E\n"
                + "*/*;x-java-dump=a.E;x-java-hex=a.H\n"));
        // text/* "view" has the verb of a.P, */* "dump" the class of a.E.
        assertEquals("view=a.P edit=a.E hex=a.H", names(map.getPreferredCommands("text/plain")));
        assertEquals("a.H", map.getCommand("text/plain", "hex").getCommandClass());
        assertEquals("a.T", map.getCommand("text/html", "view").getCommandClass());
        assertNull(map.getCommand("text/plain", "print"));
    }

    @Test
    public void installedMapOffersTheViewsOfAnIlbmFile() throws IOException {
        ViewFrame.installMaps();
        File f = folder.newFile("pic.iff");
        FileOutputStream out = new FileOutputStream(f);
        out.write("FORM\0\0\0\u0004ILBM".getBytes("ISO-8859-1"));
        out.close();
        DataHandler dh = new DataHandler(new FileDataSource(f));
        assertEquals("ch.randelshofer.view.ILBMView", dh.getCommand("view").getCommandClass());
        CommandInfo[] infos = dh.getPreferredCommands();
        assertEquals(2, infos.length);
        String s = names(infos);
        assertTrue(s, s.contains("view=ch.randelshofer.view.ILBMView")
                && s.contains("view as struct=ch.randelshofer.view.IFFStructView"));
    }
}
