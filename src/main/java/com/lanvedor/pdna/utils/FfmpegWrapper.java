package com.lanvedor.pdna.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.SystemUtils;

/**
 * Runs the ffmpeg program of the working directory to find the black bars of a video.
 */
public final class FfmpegWrapper {

    private static final String FFMPEG = SystemUtils.IS_OS_UNIX ? "./ffmpeg" : "ffmpeg.exe";

    /**
     * Seconds of video that cropdetect looks at.
     */
    private static final String DETECT_SECONDS = "20";

    /**
     * Sizes are rounded to even numbers only, so a frame without bars keeps its full size.
     */
    private static final String CROPDETECT = "cropdetect=round=2";

    private static final Pattern CROP = Pattern.compile("crop=(\\d+):(\\d+):(\\d+):(\\d+)");

    private static final String[] NO_CROP = {"0", "0", "0", "0"};

    /**
     * Crops found so far, by video path; details of a video are asked for often.
     */
    private static final Map<String, String[]> CROPS = new ConcurrentHashMap<>();

    private FfmpegWrapper() {
    }

    /**
     * The area of the picture inside black bars as {width, height, x, y}, the last crop that
     * ffmpeg's cropdetect reports; {"0", "0", "0", "0"} when it reports none.
     */
    public static String[] getCrop(final String videoPath) {
        return CROPS.computeIfAbsent(videoPath, FfmpegWrapper::detectCrop).clone();
    }

    private static String[] detectCrop(final String videoPath) {
        String[] crop = NO_CROP;
        // Not rotated, so the crop fits the frames as the decoder gives them.
        ProcessBuilder pb = new ProcessBuilder(FFMPEG, "-hide_banner", "-nostdin", "-noautorotate", "-i", videoPath,
                "-t", DETECT_SECONDS, "-vf", CROPDETECT, "-an", "-f", "null", "-");
        pb.redirectErrorStream(true);
        try {
            Process process = pb.start();
            try (BufferedReader reader = new BufferedReader(
                    new InputStreamReader(process.getInputStream()))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    Matcher m = CROP.matcher(line);
                    if (m.find()) {
                        crop = new String[]{m.group(1), m.group(2), m.group(3), m.group(4)};
                    }
                }
            }
            process.waitFor();
        } catch (IOException ex) {
            LanveDorLogger.LOGGER.log(Level.SEVERE, null, ex);
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
        }
        return crop;
    }
}
