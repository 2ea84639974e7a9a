/*
 * Writes small PCM WAVE files and opens them in a JMFVideoView. A playable file must add a control
 * panel at the south of the view's BorderLayout and survive being packed into a frame. A file the
 * player cannot realize must give an IOException and leave no panel.
 */
package ch.randelshofer.view;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.awt.BorderLayout;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.swing.JFrame;

import org.junit.Test;

public class JMFVideoViewTest {

    /** Writes a RIFF/WAVE file: the header, then n bytes of 16-bit mono PCM at 8000 Hz. */
    private static File wave(int n, String data) throws IOException {
        // Little-endian, as RIFF requires; the 44 header bytes are followed by n zero bytes of
        // samples, so 1600 bytes make 800 samples, a tenth of a second at 8000 Hz.
        ByteBuffer b = ByteBuffer.allocate(44 + n).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + n).put("WAVEfmt ".getBytes()).putInt(16);
        b.putShort((short) 1).putShort((short) 1).putInt(8000).putInt(16000);
        // The chunk tag comes from the argument, so passing "junk" instead of "data" leaves the
        // file without a data chunk.
        b.putShort((short) 2).putShort((short) 16).put(data.getBytes()).putInt(n);
        File f = File.createTempFile("jmf", ".wav");
        f.deleteOnExit();
        FileOutputStream out = new FileOutputStream(f);
        out.write(b.array());
        out.close();
        return f;
    }

    @Test
    public void realizesAWave() throws IOException {
        JMFVideoView v = new JMFVideoView();
        v.setCommandContext("view", new DataHandler(new FileDataSource(wave(1600, "data"))));
        BorderLayout layout = (BorderLayout) v.getLayout();
        assertNotNull(layout.getLayoutComponent(BorderLayout.SOUTH));
        // The controls must survive being shown in a window.
        JFrame frame = new JFrame();
        frame.add(v);
        frame.pack();
        frame.dispose();
        v.dispose();
    }

    @Test
    public void failureToRealizeIsAnIOException() {
        JMFVideoView v = new JMFVideoView();
        try {
            v.setCommandContext("view", new DataHandler(new FileDataSource(wave(1600, "junk"))));
            fail();
        } catch (IOException e) {
            assertNull(((BorderLayout) v.getLayout()).getLayoutComponent(BorderLayout.SOUTH));
        }
    }
}
