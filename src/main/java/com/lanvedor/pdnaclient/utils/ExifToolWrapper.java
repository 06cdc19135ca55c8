package com.lanvedor.pdnaclient.utils;

import com.lanvedor.pdna.utils.LanveDorLogger;
import com.lanvedor.pdnaclient.beans.DnaFile;
import com.lanvedor.pdnaclient.beans.ExifBean;

import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import javax.imageio.ImageIO;

import org.apache.commons.lang.SystemUtils;

/**
 * This class provides basic functionality for reading EXIF data tags used in
 * image files by calling the external exiftool program.
 *
 * The calling of this class should be wrapped in the thread!
 */
public final class ExifToolWrapper {

    //Default is that it's accessible (Windows and Linux)
    private static String exifTool = SystemUtils.IS_OS_UNIX ? "./exiftool"
            : "exiftool.exe";

    /** Used to find Matadata files in output */
    private static final String EXIFTOOL_FILE_HEADER = "========";

    /** Location Meta Data */
    public static final String GPS_LAT_TAG = "GPSLatitude";
    public static final String GPS_LON_TAG = "GPSLongitude";
    public static final String GPS_ZERO = "0 deg 0' 0.00";
    
    public static final String THUMBNAIL_IMAGE_TAG = "ThumbnailImage";

    /** Prevent Object Creation */
    private ExifToolWrapper() {
    } //End of Constructor

    /**
     * Creates a BufferedImage from the bytes that were extracted from the EXIF
     * File. If the ThumbnailImage does not exist then null is returned.
     */
    public static BufferedImage getThumbnail(String image) throws IOException {

        byte buf[] = getBinaryTagFromFile(image, THUMBNAIL_IMAGE_TAG, 1024000);

        InputStream in = new ByteArrayInputStream(buf);

        return ImageIO.read(in);
    } //End of Method
    
    /**
     * Runs exiftool with -b so it writes the raw bytes of one tag to stdout. The returned array
     * always has length maxSize. On IOException, the error is logged and the array is returned as
     * filled so far.
     */
    public static byte[] getBinaryTagFromFile(String image, String tagName, int maxSize) {

        byte[] tagValue = new byte[maxSize];
        List<String> command = new LinkedList<String>();
        BufferedInputStream bis = null;

        command.add(exifTool);
        command.add("-b");
        command.add("-" + tagName);
        command.add(image);

        try {

            // Passing an argument array keeps a path containing spaces as a single argument.
            Process p = Runtime.getRuntime().exec(command.toArray(
                    new String[command.size()]));

            bis = new BufferedInputStream(p.getInputStream());

            int ret, offset=0;
            int bufferSize = 1024;
            byte[] temp = new byte[bufferSize];

            while ((ret = bis.read(temp, 0, temp.length)) != -1) {
                System.arraycopy(temp, 0, tagValue, offset, ret);
                offset += ret;
            }

        } catch (IOException ioe) {
            LanveDorLogger.LOGGER.log(Level.SEVERE, null, ioe);
        } finally {
            if (bis != null)
                try { bis.close(); } catch(IOException ex) { LanveDorLogger.LOGGER.log(Level.SEVERE, null, ex); }
        }

        return tagValue;
    }
    
    /**
     * Will get the tag values from multiple files.  In the event a tag is not
     * defined then it will be ignored.
     *
     * @param images
     * @param tags A set of tags to extract values from.  Or null for all.
     *
     * @return Map of File Path to a map of tag names and their values.
     */
    public static Map<String, Map<String, String>> getTagsFromFiles(
            Collection<String> images, Set<String> tags) {

        String line;
        Map<String, Map<String, String>> fileToTagValues = new HashMap();
        BufferedReader br = null;

        // Both null and a set containing "All" become an empty set. An empty set asks exiftool for
        // every tag and keeps every tag read back.
        Set<String> tagNames = tags;
        
        if (tagNames == null)
            tagNames = new HashSet(1);
        
        if (tagNames.contains("All"))
            tagNames = new HashSet(1);
        
        // Returns without starting exiftool when there are no images.
        if (images.isEmpty())
            return fileToTagValues;
        
        //###### Build command #######
        List<String> command = new LinkedList<String>();
        command.add(exifTool);
        command.add("-S"); //Very short output
        command.add("-n"); //Standard Units

        //No need to do this if empty
        for(String tagName : tagNames) {
            command.add("-" + tagName);
        }

        for (String image : images) {
            command.add(image);
        }
        //###### Build command #######

        try {

            // Warnings on the error stream are dropped, so a full pipe cannot stop exiftool.
            Process p = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.DISCARD).start();

            br = new BufferedReader(new InputStreamReader(p.getInputStream()));

            String currentFile = null;
            String value;

            // exiftool prints the "========" file headers only when given several files. For a
            // single file, the entry is created up front under the path as passed.
            if (images.size() == 1) {
                currentFile = images.toArray(new String[1])[0];
                fileToTagValues.put(currentFile,
                        new HashMap<String, String>());
            }

            while ((line = br.readLine()) != null) {
                value = null;

                //=========EXIFTOOL_FILE_HEADER
                if (line.matches(EXIFTOOL_FILE_HEADER + ".*")) {
                    //Next set of EXIF Meta Data is for another file.

                    currentFile = line.replaceAll(EXIFTOOL_FILE_HEADER, "").replaceAll(
                            "/", (SystemUtils.IS_OS_UNIX) ? "/" : "\\\\").trim();
                    fileToTagValues.put(currentFile,
                            new HashMap<String, String>());

                } //WHITE_SPACE:VALUE
                else if (line.matches("[^:]+:.+")) {
                    value = line.replaceFirst("[^:]+:", "").trim();
                }

                String[] split = line.split(":");
                String tag = split[0].trim();

                //Only add if the tags exists
                if (currentFile != null && value != null
                        && !value.isEmpty()
                        && fileToTagValues.get(currentFile) != null
                                && (tagNames.contains(tag) || tagNames.isEmpty())) {

                    fileToTagValues.get(currentFile).put(tag, value);
                }

            } //End of while loop

        } catch (IOException ioe) {
            LanveDorLogger.LOGGER.log(Level.SEVERE, null, ioe);
        } finally {
            if (br != null)
                try { br.close(); } catch(IOException ex) { LanveDorLogger.LOGGER.log(Level.SEVERE, null, ex); }
        }

        return fileToTagValues;
    } //End of Method


    /**
     * Runs exiftool once for every file not yet marked as having EXIF. Files already marked get no
     * map entry, so the second loop leaves them unchanged.
     */
    public static void generate(List<DnaFile> dnaFiles) {

        List<String> files = new ArrayList<String>();
        for(DnaFile dnaFile : dnaFiles) {
            if (!dnaFile.getExif())
                files.add(dnaFile.getPath());
        }

        if (dnaFiles.isEmpty())
            return;
       
        // null asks for all tags.
        Map<String, Map<String, String>> exifMaps = getTagsFromFiles(files, null);

        for(DnaFile dnaFile : dnaFiles) {
            Map<String, String> exifMap = exifMaps.get(dnaFile.getPath());

            if (exifMap == null)
                continue;

            String lat = null;
            String lon = null;

            List<ExifBean> exifs = new ArrayList<ExifBean>();

            for(Map.Entry<String,String> exif : exifMap.entrySet()) {

                 // A zero coordinate is treated as absent.
                 if(exif.getKey().equals(GPS_LAT_TAG) && !isGpsZero(exif.getValue().trim())) {
                    lat = exif.getValue().trim();
                 } else if(exif.getKey().equals(GPS_LON_TAG) && !isGpsZero(exif.getValue().trim())) {
                    lon = exif.getValue().trim();
                 }

                 exifs.add(new ExifBean(exif.getKey(), exif.getValue()));
            }

            // The coordinates are stored only when both latitude and longitude were found.
            if (lat != null && lon != null) {
                dnaFile.setExifLat(lat);
                dnaFile.setExifLon(lon);
            }

            dnaFile.setExifs(exifs);
            // Set even when no tags were found, so the file is not queried again.
            dnaFile.setExif(true);
        }
    }

    /**
     * A coordinate is zero when it starts with GPS_ZERO, or, as the -n option prints it, when it
     * is a plain number of value zero such as "0".
     */
    private static boolean isGpsZero(String coord) {
        return coord.startsWith(GPS_ZERO) || coord.matches("[-+]?0*\\.?0*");
    }

}
