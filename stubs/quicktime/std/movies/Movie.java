// Stand-in for QuickTime for Java (not served by any registry): a movie.
package quicktime.std.movies;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import quicktime.QTException;
import quicktime.io.OpenMovieFile;
import quicktime.qd.QDRect;
import quicktime.std.StdQTException;
import quicktime.std.movies.media.SampleDescription;

/**
 * A movie: the tracks that fromFile reads from the file's atoms. Nothing is decoded or played;
 * start and stop only remember whether the movie plays.
 */
public class Movie {
    private List tracks = new ArrayList();
    private float preferredVolume;
    private boolean playing;

    /**
     * Finds the top-level moov atom of the file and reads the tracks from it; a file without
     * one is no movie.
     */
    public static Movie fromFile(OpenMovieFile file) throws QTException {
        try {
            RandomAccessFile in = file.getInput();
            for (long pos = 0; pos + 8 <= in.length(); ) {
                in.seek(pos);
                long size = in.readInt() & 0xffffffffL;
                String type = fourCC(in.readInt());
                if (size == 1) {
                    size = in.readLong();
                } else if (size == 0) {
                    size = in.length() - pos;
                }
                if (size < 8) {
                    break;
                }
                if (type.equals("moov")) {
                    byte[] b = new byte[(int) (pos + size - in.getFilePointer())];
                    in.readFully(b);
                    Movie movie = new Movie();
                    movie.read(ByteBuffer.wrap(b), null);
                    return movie;
                }
                pos += size;
            }
        } catch (IOException e) {
            throw new QTException("Cannot read movie: " + e);
        } catch (RuntimeException e) {
            throw new QTException("Bad movie atom: " + e);
        }
        throw new QTException("Not a movie: no moov atom");
    }

    /**
     * Reads the atoms in b: per trak, tkhd (enabled flag, width and height in 16.16),
     * mdia/hdlr (handler subtype) and mdia/minf/stbl/stsd (sample descriptions); and mvhd
     * (preferred volume in 8.8).
     */
    private void read(ByteBuffer b, Track track) {
        while (b.remaining() >= 8) {
            int size = b.getInt();
            String type = fourCC(b.getInt());
            ByteBuffer d = b.slice().limit(size - 8);
            b.position(b.position() + size - 8);
            if (type.equals("trak")) {
                Track t = new Track();
                read(d, t);
                tracks.add(t);
            } else if (type.equals("mdia") || type.equals("minf") || type.equals("stbl")) {
                read(d, track);
            } else if (type.equals("mvhd")) {
                preferredVolume = d.getShort(d.get(0) == 1 ? 36 : 24) / 256f;
            } else if (type.equals("tkhd")) {
                int p = d.get(0) == 1 ? 88 : 76;
                track.enabled = (d.getInt(0) & 1) != 0;
                track.width = d.getInt(p) >> 16;
                track.height = d.getInt(p + 4) >> 16;
            } else if (type.equals("hdlr") && track.subType == 0) {
                // the first hdlr is the media's; one in minf names the data handler
                track.subType = d.getInt(8);
            } else if (type.equals("stsd")) {
                for (int i = d.getInt(4), p = 8; i > 0; i--, p += d.getInt(p)) {
                    String fields = "format=" + fourCC(d.getInt(p + 4));
                    if (fourCC(track.subType).equals("vide")) {
                        track.descriptions.add(new SampleDescription("ImageDescription", fields
                                + ",width=" + d.getShort(p + 32) + ",height=" + d.getShort(p + 34)
                                + ",depth=" + d.getShort(p + 82)));
                    } else if (fourCC(track.subType).equals("soun")) {
                        track.descriptions.add(new SampleDescription("SoundDescription", fields
                                + ",channels=" + d.getShort(p + 24) + ",sampleSize=" + d.getShort(p + 26)
                                + ",sampleRate=" + (d.getInt(p + 32) >>> 16)));
                    } else {
                        track.descriptions.add(new SampleDescription("SampleDescription", fields));
                    }
                }
            }
        }
    }

    private static String fourCC(int id) {
        return new String(ByteBuffer.allocate(4).putInt(id).array(), StandardCharsets.ISO_8859_1);
    }

    public int getTrackCount() {
        return tracks.size();
    }

    /** Returns the track with the given index, counted from 1. */
    public Track getIndTrack(int index) throws QTException {
        return (Track) tracks.get(index - 1);
    }

    /** Returns the size that holds every enabled track. */
    public QDRect getBounds() throws StdQTException {
        // Takes the largest enabled width and height, ignoring matrices, unlike QuickTime, which
        // bounds the transformed track areas.
        int w = 0, h = 0;
        for (int i = 0; i < tracks.size(); i++) {
            Track t = (Track) tracks.get(i);
            if (t.enabled) {
                w = Math.max(w, t.width);
                h = Math.max(h, t.height);
            }
        }
        return new QDRect(w, h);
    }

    public void start() throws StdQTException {
        playing = true;
    }

    public void stop() throws StdQTException {
        playing = false;
    }

    public float getPreferredVolume() throws StdQTException {
        return preferredVolume;
    }
}
