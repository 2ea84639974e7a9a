/*
 * Assembles minimal QuickTime movies from big-endian atoms, writes them to a temporary file whose
 * name holds a space, and opens them in a QuickTimeVideoView by file or by file URL. The tests
 * check the info text for a movie with a video track and a sound track. Plain text must fail with
 * an IOException that mentions moov, and an escaped URL must still open.
 */
package ch.randelshofer.view;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.activation.URLDataSource;

import org.junit.Test;

public class QuickTimeVideoViewTest {

    /** Returns an atom of the type holding the parts. */
    private static byte[] atom(String type, byte[]... parts) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (byte[] p : parts) {
            b.write(p);
        }
        // The size written first counts the 8 header bytes as well as the data.
        return ByteBuffer.allocate(8 + b.size()).putInt(8 + b.size()).put(type.getBytes()).put(b.toByteArray()).array();
    }

    private static byte[] hdlr(String subType) throws IOException {
        // After 4 bytes of version and flags and 4 of component type, the subtype goes at offset 8
        // of the 24 data bytes.
        return atom("hdlr", ByteBuffer.allocate(24).put(8, subType.getBytes()).array());
    }

    /** Returns an enabled track of the size, with the handler and one sample description. */
    private static byte[] trak(int w, int h, String handler, ByteBuffer entry) throws IOException {
        // The int 1 at offset 0 sets the enabled flag in tkhd's version and flags; width and
        // height at 76 and 80 are 16.16 fixed point, hence the shift.
        byte[] tkhd = ByteBuffer.allocate(84).putInt(0, 1).putInt(76, w << 16).putInt(80, h << 16).array();
        // Version and flags, then an entry count of 1.
        byte[] stsd = ByteBuffer.allocate(8).putInt(4, 1).array();
        // Each sample description starts with its own size, written here so callers leave those
        // four bytes zero.
        entry.putInt(0, entry.capacity());
        return atom("trak", atom("tkhd", tkhd), atom("mdia", hdlr(handler),
                atom("minf", hdlr("url "), atom("stbl", atom("stsd", stsd, entry.array())))));
    }

    /** Returns a view of the data, written to a file whose name holds a space. */
    private static QuickTimeVideoView view(byte[] data, boolean asURL) throws IOException {
        File f = File.createTempFile("a movie", ".mov");
        f.deleteOnExit();
        FileOutputStream out = new FileOutputStream(f);
        out.write(data);
        out.close();
        QuickTimeVideoView v = new QuickTimeVideoView();
        // toURI writes the space in the file name as %20, which the URL case has to get past to
        // open the file.
        v.setCommandContext("view", new DataHandler(asURL ? new URLDataSource(f.toURI().toURL()) : new FileDataSource(f)));
        return v;
    }

    @Test
    public void infoDescribesTheMovie() throws IOException {
        ByteBuffer image = ByteBuffer.allocate(86).put(4, "cvid".getBytes());
        image.putShort(32, (short) 160).putShort(34, (short) 120).putShort(82, (short) 24);
        ByteBuffer sound = ByteBuffer.allocate(36).put(4, "twos".getBytes());
        // The sample rate is 16.16 fixed point, so 22050 << 16 reads back as 22050.
        sound.putShort(24, (short) 2).putShort(26, (short) 16).putInt(32, 22050 << 16);
        byte[] moov = atom("moov", atom("mvhd", new byte[100]),
                trak(160, 120, "vide", image), trak(0, 0, "soun", sound));
        QuickTimeVideoView v = view(ByteBuffer.allocate(16 + moov.length)
                .putInt(16).put("ftypqt  ".getBytes()).putInt(0).put(moov).array(), false);
        String info = v.toString();
        assertTrue(info, info.contains("\n\nMovie Size: 160 x 120 pixels\nNumber of tracks: 2"
                + "\nTrack 1: Video\n  format=cvid\n  width=160\n  height=120\n  depth=24"
                + "\nTrack 2: Sound\n  format=twos\n  channels=2\n  sampleSize=16\n  sampleRate=22050\n\n"));
        v.dispose();
    }

    @Test
    public void fileThatIsNoMovieIsAnIOException() throws IOException {
        try {
            view("Not a movie, just text.".getBytes(), false);
            fail();
        } catch (IOException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("moov"));
        }
    }

    @Test
    public void opensTheFileOfAnEscapedFileUrl() throws IOException {
        QuickTimeVideoView v = view(atom("moov", atom("mvhd", new byte[100])), true);
        assertTrue(v.toString(), v.toString().contains("\nNumber of tracks: 0"));
        v.dispose();
    }
}
