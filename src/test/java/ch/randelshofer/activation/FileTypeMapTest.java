package ch.randelshofer.activation;

import static org.junit.Assert.assertEquals;

import ch.randelshofer.view.ViewFrame;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.activation.FileTypeMap;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Type recognition through the file type map that ViewFrame installs: by the first bytes, then
 * by the file name.
 */
public class FileTypeMapTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @BeforeClass
    public static void install() {
        ViewFrame.installMaps();
    }

    private String typeOf(String name, String content) throws IOException {
        File f = new File(folder.getRoot(), name);
        FileOutputStream out = new FileOutputStream(f);
        out.write(content.getBytes("ISO-8859-1"));
        out.close();
        return FileTypeMap.getDefaultFileTypeMap().getContentType(f);
    }

    @Test
    public void recognizesByContent() throws IOException {
        assertEquals("x-iff/ILBM", typeOf("a.dat", "FORM\0\0\0\u0004ILBM"));
        assertEquals("x-iff/8SVX", typeOf("b.dat", "FORM\0\0\0\u00048SVX"));
        assertEquals("x-iff/cat", typeOf("c.dat", "CAT \0\0\0\u0004ILBM"));
        assertEquals("x-riff/AVI_", typeOf("d.dat", "RIFF\u0004\0\0\0AVI "));
        assertEquals("x-riff/WAVE", typeOf("e.dat", "RIFF\u0004\0\0\0WAVE"));
        assertEquals("text/x-amigaguide", typeOf("f.dat", "@database \"f.guide\"\n"));
        // The content wins over the name.
        assertEquals("x-iff/ILBM", typeOf("g.zip", "FORM\0\0\0\u0004ILBM"));
        assertEquals("application/octet-stream", typeOf("h.dat", "\u0001\u0002\u0003 no magic here"));
    }

    @Test
    public void fallsBackToTheFileName() throws IOException {
        String junk = "\u0001\u0002\u0003 no magic here";
        assertEquals("application/zip", typeOf("a.zip", junk));
        assertEquals("application/pdf", typeOf("a.pdf", junk));
        assertEquals("x-iff/ILBM", typeOf("a.lbm", junk));
        assertEquals("video/quicktime", typeOf("a.mov", junk));
        // A file too short for the recognizers is read padded with zeros.
        assertEquals("application/octet-stream", typeOf("short", "FORM"));
    }
}
