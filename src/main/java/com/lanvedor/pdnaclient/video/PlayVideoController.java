package com.lanvedor.pdnaclient.video;

import com.lanvedor.pdna.utils.LanveDorLogger;
import com.lanvedor.pdnaclient.PdnaClientView;
import com.xuggle.mediatool.IMediaReader;
import com.xuggle.mediatool.MediaListenerAdapter;
import com.xuggle.mediatool.ToolFactory;
import com.xuggle.mediatool.event.IVideoPictureEvent;
import com.xuggle.xuggler.Global;
import com.xuggle.xuggler.ICodec;
import com.xuggle.xuggler.IContainer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.logging.Level;

import javax.swing.SwingUtilities;

/**
 * Plays a video from a position in a VideoImageFrame, showing each frame at its time. A click on
 * the frame pauses or resumes, closing it stops playback.
 */
public class PlayVideoController {

    private static final long PAUSE_POLL_MS = 100;

    private volatile boolean play = true;

    private volatile boolean stopped;

    private VideoImageFrame frame;

    /**
     * Starts playback on its own thread and returns.
     *
     * @param isSource true for the video being examined, false for the one it is compared with
     * @param pause true to show the first frame and wait for a click
     */
    public void playVideo(final PdnaClientView mainView, final String videoPath,
            final double startSeconds, final boolean isSource, final boolean pause) {
        play = !pause;
        String name = (isSource ? "Video 1: " : "Video 2: ") + new File(videoPath).getName();
        frame = new VideoImageFrame(mainView.getMainPanel(), this, name, pause);
        Thread player = new Thread(() -> play(videoPath, startSeconds), "video-player");
        player.setDaemon(true);
        player.start();
    }

    public void stop() {
        stopped = true;
    }

    public void setPlay(final boolean play) {
        this.play = play;
    }

    private void play(final String videoPath, final double startSeconds) {
        final long startTime = (long) (startSeconds * Global.DEFAULT_PTS_PER_SECOND);
        IMediaReader reader = ToolFactory.makeReader(videoPath);
        reader.setBufferedImageTypeToGenerate(BufferedImage.TYPE_3BYTE_BGR);
        if (reader.readPacket() != null) {
            LanveDorLogger.LOGGER.log(Level.SEVERE, "Cannot play {0}", videoPath);
            return;
        }
        IContainer container = reader.getContainer();
        int videoIndex = 0;
        while (videoIndex < container.getNumStreams() - 1 && container.getStream(videoIndex)
                .getStreamCoder().getCodecType() != ICodec.Type.CODEC_TYPE_VIDEO) {
            videoIndex++;
        }
        container.seekKeyFrame(videoIndex,
                (long) (startSeconds / container.getStream(videoIndex).getTimeBase().getDouble()), 0);
        reader.addListener(new MediaListenerAdapter() {

            /** Wall-clock millis at which the video time startTime is due. */
            private long clockStart = -1;

            @Override
            public void onVideoPicture(IVideoPictureEvent event) {
                long time = event.getTimeStamp();
                if (time < startTime || stopped) {
                    return;
                }
                if (clockStart < 0) {
                    show(event.getImage(), time);
                    clockStart = System.currentTimeMillis();
                }
                long due = clockStart + (time - startTime) / 1000;
                while (!stopped) {
                    long now = System.currentTimeMillis();
                    if (!play) {
                        sleep(PAUSE_POLL_MS);
                        // Time spent paused does not count.
                        long paused = System.currentTimeMillis() - now;
                        clockStart += paused;
                        due += paused;
                    } else if (due > now) {
                        sleep(Math.min(due - now, PAUSE_POLL_MS));
                    } else {
                        break;
                    }
                }
                show(event.getImage(), time);
            }
        });
        while (!stopped && reader.readPacket() == null) {
            // each packet is shown by the listener
        }
        reader.close();
    }

    private void show(final BufferedImage image, final long time) {
        SwingUtilities.invokeLater(() -> frame.setImage(image, time));
    }

    private static void sleep(final long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
        }
    }
}
