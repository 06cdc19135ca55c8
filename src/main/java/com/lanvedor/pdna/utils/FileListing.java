package com.lanvedor.pdna.utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lists the image files of a folder tree.
 */
public final class FileListing {

    private FileListing() {
    }

    /**
     * Every image file under folder and its subfolders, sorted by path within each folder. Images
     * are known by header when filterHeaders is set, else by extension.
     *
     * @throws FileNotFoundException when folder is not a readable directory
     */
    public static List<File> getFileListing(final File folder, final boolean filterHeaders,
            final TaskMessage task) throws FileNotFoundException {
        if (!folder.isDirectory() || !folder.canRead()) {
            throw new FileNotFoundException("Folder not found: " + folder);
        }
        List<File> files = new ArrayList<>();
        addFiles(folder, new ImageFilter(filterHeaders), files);
        task.setTaskMessage("Found " + files.size() + " images");
        return files;
    }

    private static void addFiles(final File folder, final ImageFilter filter, final List<File> files) {
        File[] entries = folder.listFiles(filter);
        if (entries == null) {
            return;
        }
        Arrays.sort(entries);
        for (File entry : entries) {
            if (entry.isDirectory()) {
                addFiles(entry, filter, files);
            } else {
                files.add(entry);
            }
        }
    }
}
