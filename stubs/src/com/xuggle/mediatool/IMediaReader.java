/*
 * Stand-in for Xuggler's com.xuggle.mediatool.IMediaReader (Xuggler is not served by any
 * registry): the first readPacket reads the file's details with ffprobe; each later one takes the
 * next picture of the first video stream from Debian's ffmpeg, decoded to BGR at its coded size
 * (unrotated, as ffprobe reports it) from the container's seek position, and hands it to the
 * listeners with its timestamp in microseconds.
 */
package com.xuggle.mediatool;

import com.xuggle.mediatool.event.IVideoPictureEvent;
import com.xuggle.xuggler.Global;
import com.xuggle.xuggler.ICodec;
import com.xuggle.xuggler.IContainer;
import com.xuggle.xuggler.IError;
import com.xuggle.xuggler.IStreamCoder;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.ref.Cleaner;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IMediaReader {

    private static final Cleaner CLEANER = Cleaner.create();

    private static final Pattern PTS_TIME = Pattern.compile("Parsed_showinfo.*pts_time:\\s*(-?[0-9.]+)");

    private static final long FRAME_WAIT_SECONDS = 30;

    private final String url;

    private final List<MediaListenerAdapter> listeners = new CopyOnWriteArrayList<>();

    private IContainer container;

    private int videoIndex = -1;

    private int width;

    private int height;

    private Cleaner.Cleanable decoderCleanup;

    private DataInputStream pictures;

    private BlockingQueue<Long> timeStamps;

    private double decodingFrom;

    IMediaReader(final String url) {
        this.url = url;
    }

    /**
     * Pictures are always made as TYPE_3BYTE_BGR, the only type asked for.
     */
    public void setBufferedImageTypeToGenerate(final int type) {
        if (type != BufferedImage.TYPE_3BYTE_BGR) {
            throw new IllegalArgumentException("Only TYPE_3BYTE_BGR is made");
        }
    }

    public IContainer getContainer() {
        return container;
    }

    public void addListener(final MediaListenerAdapter listener) {
        listeners.add(listener);
    }

    /**
     * Null when a packet was read, else the reason none was.
     */
    public IError readPacket() {
        // The first call only opens the container with ffprobe and returns null without telling
        // any listener, where Xuggler opens the file and reads its first packet in the same call.
        if (container == null) {
            container = new IContainer(url);
            for (int i = 0; i < container.getNumStreams(); i++) {
                IStreamCoder coder = container.getStream(i).getStreamCoder();
                if (coder.getCodecType() == ICodec.Type.CODEC_TYPE_VIDEO) {
                    videoIndex = i;
                    width = coder.getWidth();
                    height = coder.getHeight();
                    break;
                }
            }
            return container.getNumStreams() > 0 ? null : new IError("Cannot read " + url);
        }
        if (videoIndex < 0) {
            return new IError("No video stream in " + url);
        }
        try {
            if (decoderCleanup == null || decodingFrom != container.getStartSeconds()) {
                startDecoder();
            }
            byte[] bgr = new byte[width * height * 3];
            pictures.readFully(bgr);
            Long timeStamp = timeStamps.poll(FRAME_WAIT_SECONDS, TimeUnit.SECONDS);
            if (timeStamp == null) {
                return new IError("No timestamp for a picture of " + url);
            }
            BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_3BYTE_BGR);
            System.arraycopy(bgr, 0, ((DataBufferByte) image.getRaster().getDataBuffer()).getData(), 0, bgr.length);
            IVideoPictureEvent event = new IVideoPictureEvent(videoIndex, timeStamp, image);
            // Only video pictures reach the listeners; Xuggler also dispatches audio samples and
            // open, add-stream, packet and close events.
            for (MediaListenerAdapter listener : listeners) {
                listener.onVideoPicture(event);
            }
            return null;
        } catch (EOFException ex) {
            close();
            return new IError("End of " + url);
        } catch (IOException ex) {
            close();
            return new IError(ex.getMessage());
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
            close();
            return new IError("Interrupted");
        }
    }

    /**
     * Stops decoding.
     */
    public void close() {
        // This stops only the ffmpeg process; Xuggler's close also closes the container.
        if (decoderCleanup != null) {
            decoderCleanup.clean();
            decoderCleanup = null;
        }
    }

    private void startDecoder() throws IOException {
        close();
        decodingFrom = container.getStartSeconds();
        ProcessBuilder pb = new ProcessBuilder("ffmpeg", "-nostdin", "-nostats", "-hide_banner", "-noautorotate",
                "-ss", String.valueOf(decodingFrom), "-copyts", "-i", url, "-map", "0:" + videoIndex,
                "-fps_mode", "passthrough", "-vf", "showinfo", "-f", "rawvideo", "-pix_fmt", "bgr24", "-");
        final Process process = pb.start();
        decoderCleanup = CLEANER.register(this, process::destroy);
        pictures = new DataInputStream(process.getInputStream());
        final BlockingQueue<Long> times = new LinkedBlockingQueue<>();
        timeStamps = times;
        Thread stderr = new Thread(() -> {
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getErrorStream()))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    Matcher m = PTS_TIME.matcher(line);
                    if (m.find()) {
                        times.add(Math.round(Double.parseDouble(m.group(1)) * Global.DEFAULT_PTS_PER_SECOND));
                    }
                }
            } catch (IOException ex) {
                // the decoder was stopped
            }
        }, "ffmpeg-showinfo");
        stderr.setDaemon(true);
        stderr.start();
    }
}
