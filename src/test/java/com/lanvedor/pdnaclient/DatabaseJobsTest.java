/*
 * Drives the started program through its database jobs on three generated pictures: a and c show
 * the same picture at two sizes and d shows another. Each step first queues an answer for the
 * dialog it will open (file chooser, set name or option dialog) and then runs the action through
 * AppFixture.run, which waits for the task to finish. All tests share the one view and its
 * selection, so each test selects its own files before asserting on what the panels show.
 */
package com.lanvedor.pdnaclient;

import static com.lanvedor.pdnaclient.AppFixture.chooseFiles;
import static com.lanvedor.pdnaclient.AppFixture.pickSet;
import static com.lanvedor.pdnaclient.AppFixture.pressOption;
import static com.lanvedor.pdnaclient.AppFixture.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.db4o.Db4oEmbedded;
import com.db4o.ObjectContainer;
import com.lanvedor.pdnaclient.beans.DnaFile;
import com.lanvedor.pdnaclient.utils.PdnaDb;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.JTextArea;
import javax.swing.JToggleButton;

import org.jdesktop.application.Task;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Image sets, the reference set, compare, remote databases, export and import.
 */
public class DatabaseJobsTest {

    /**
     * The single program window from AppFixture, shared by every test in the class.
     */
    private static PdnaClientView view;

    private static File a;

    private static File c;

    private static File d;

    @BeforeClass
    public static void start() throws Exception {
        view = AppFixture.view();
        File[] pictures = AppFixture.likeAndUnlike("db");
        a = pictures[0];
        c = pictures[1];
        d = pictures[2];
    }

    private static List<String> shownNames() {
        List<String> names = new ArrayList<>();
        for (DnaFile dnaFile : view.getThumbnailPanel().getDnaFiles()) {
            names.add(new File(dnaFile.getPath()).getName());
        }
        return names;
    }

    /**
     * The chooser answer must be queued before run, because run blocks until the search task ends
     * and the dialog only shows once the action starts.
     */
    private static void select(File... files) throws Exception {
        chooseFiles(files);
        run(view::searchImages);
    }

    private static String selText() throws Exception {
        return AppFixture.onEdt(() -> AppFixture.named(view.getFrame(), JTextArea.class, "selTextArea").getText());
    }

    @Test
    public void setsAreSavedOpenedAndDeleted() throws Exception {
        String set = "set-" + System.nanoTime();
        select(a, d);
        pickSet(set);
        run(view::showSaveDialog);
        assertTrue(PdnaDb.getInstance().getImageSetNames().contains(set));
        assertEquals(set, view.getCurrentSet());

        select(c);
        pickSet(set);
        // Opening the set replaces the selection of c with the two saved files a and d.
        run(view::showOpenDialog);
        assertEquals(2, shownNames().size());
        assertTrue(shownNames().containsAll(List.of("a.png", "d.png")));

        pickSet(PdnaClientView.REFERENCE_SET);
        run(view::showOpenDialog);
        // Opening the reference set shows as many thumbnails as the database reports for its size.
        assertEquals(PdnaDb.getInstance().getRefSize(), view.getThumbnailPanel().getDnaFiles().size());

        pickSet(set);
        run(view::showDeleteDialog);
        assertFalse(PdnaDb.getInstance().getImageSetNames().contains(set));
    }

    @Test
    public void compareFindsTheSimilarImageOfASetOnly() throws Exception {
        String set = "cmp-" + System.nanoTime();
        select(a, d);
        pickSet(set);
        run(view::showSaveDialog);
        select(c);
        pickSet(set);
        // c is the larger copy of a, so the compare against the set of a and d must find only a,
        // giving one match of one image.
        run(view::compare);
        DnaFile source = view.getThumbnailPanel().getDnaFiles().get(0);
        assertEquals(1, source.getMatches().size());
        assertEquals(a.getPath(), source.getMatches().get(0).getPath());
        assertTrue(selText(), selText().contains("Image Set " + set + " matches within Variance: 1 / 1"));

        pickSet(PdnaClientView.REFERENCE_SET);
        run(view::compare);
        assertTrue(selText(), selText().startsWith("Reference Set matches within Variance:"));
    }

    /**
     * Runs a remote job on the set "remote set" of the database file.
     */
    private static void runRemote(File remote, Callable<Task> action) throws Exception {
        chooseFiles(remote);
        pickSet("remote set");
        run(action);
    }

    @Test
    public void remoteDatabaseIsSavedComparedAndOpened() throws Exception {
        // A fresh folder under the working folder holds the remote database file, so no earlier
        // run's data is in it.
        File remote = new File(Files.createTempDirectory(new File(".").toPath(), "remote").toFile(), "lanvedor.db4o");
        select(a, d);
        runRemote(remote, view::showSaveRemoteDialog);
        assertTrue(PdnaDb.getInstance(remote.getPath()).getImageSetNames().contains("remote set"));
        // The remote save also fills that file's own reference set with the two selected pictures.
        assertEquals(2, PdnaDb.getInstance(remote.getPath()).getRefSize());

        select(c);
        runRemote(remote, view::compareRemote);
        // The larger copy c finds a as its first match in the remote file.
        assertEquals(a.getPath(), view.getThumbnailPanel().getDnaFiles().get(0).getMatches().get(0).getPath());

        runRemote(remote, view::showOpenRemoteDialog);
        assertTrue(shownNames().containsAll(List.of("a.png", "d.png")));
    }

    @Test
    public void remoteFilesAreUsedInTurn() throws Exception {
        File first = new File(Files.createTempDirectory(new File(".").toPath(), "first").toFile(), "lanvedor.db4o");
        File second = new File(Files.createTempDirectory(new File(".").toPath(), "second").toFile(), "lanvedor.db4o");
        select(a, d);
        for (File remote : new File[]{first, second}) {
            runRemote(remote, view::showSaveRemoteDialog);
        }
        // the first file is free again once the second is in use
        Db4oEmbedded.openFile(Db4oEmbedded.newConfiguration(), first.getPath()).close();

        runRemote(first, view::showOpenRemoteDialog);
        assertTrue(shownNames().containsAll(List.of("a.png", "d.png")));
    }

    @Test
    public void exportedSelectionImportsBack() throws Exception {
        File csv = new File("export-" + System.nanoTime() + ".csv").getAbsoluteFile();
        select(a, d);
        List<DnaFile> exported = new ArrayList<>(view.getThumbnailPanel().getDnaFiles());
        chooseFiles(csv);
        // Answers the option dialog that the export opens with its first button.
        pressOption(null);
        run(view::showExportDialog);
        List<String> rows = Files.readAllLines(csv.toPath());
        assertEquals(2, rows.size());
        // Each exported row holds path, MD5 and PDNA joined by commas, in the order the thumbnail
        // panel lists the files.
        assertEquals(exported.get(0).getPath() + "," + exported.get(0).getMd5() + "," + exported.get(0).getPdna(),
                rows.get(0));

        // The rewritten file keeps both rows, with the first in upper case, and adds a three-field
        // row and a one-field row, so the import must read the upper-case row and skip the two
        // malformed ones.
        Files.write(csv.toPath(), (rows.get(0).toUpperCase() + "\n" + rows.get(1)
                + "\npath,short,row\nbad\n").getBytes(StandardCharsets.UTF_8));
        select(c);
        chooseFiles(csv);
        run(view::showImportDialog);
        List<DnaFile> imported = view.getThumbnailPanel().getDnaFiles();
        assertEquals(2, imported.size());
        assertEquals(exported.get(0).getMd5(), imported.get(0).getMd5());
        // Only 2 of the 4 lines are imported, and the upper-cased row still gives back the MD5
        // that was exported.
        assertTrue(selText().startsWith("Imported: 2 images/frames"));
    }

    @Test
    public void exportAllWritesTheGroupedTable() throws Exception {
        File csv = new File("exportAll-" + System.nanoTime() + ".csv").getAbsoluteFile();
        select(a);
        chooseFiles(csv);
        pressOption(null);
        run(view::showExportAllDialog);
        List<String> rows = Files.readAllLines(csv.toPath());
        // The first line is the group header, starting with General and naming EXIF; the second
        // holds the column names.
        assertTrue(rows.get(0), rows.get(0).startsWith("General,") && rows.get(0).contains("EXIF"));
        assertTrue(rows.get(1), rows.get(1).contains("color") && rows.get(1).contains("Make"));
        DnaFile file = view.getThumbnailPanel().getDnaFiles().get(0);
        // The first data row carries the MD5, the SHA-1 and the 200 x 150 size of a.
        assertTrue(rows.get(2), rows.get(2).contains(file.getMd5() + "," + file.getSha1() + ",200 x 150,"));
    }

    @Test
    public void aSecondOpenOfTheDatabaseIsRefused() throws Exception {
        File file = new File(Files.createTempDirectory(new File(".").toPath(), "locked").toFile(), "lanvedor.db4o");
        // Holding the file open here makes the program's own open of the same file fail.
        ObjectContainer running = Db4oEmbedded.openFile(Db4oEmbedded.newConfiguration(), file.getPath());
        try {
            List<String> said = new ArrayList<>();
            // The answer is queued before the call, because the refusal is shown as a message
            // dialog while getInstance runs.
            AppFixture.recordMessage(said);
            PdnaDb.getInstance(file.getPath());
            assertEquals(List.of("Application is already running, please close this one"), said);
        } finally {
            running.close();
        }
    }

    @Test
    public void resetDeletesTheReferenceSetFile() throws Exception {
        select(a);
        assertTrue(PdnaDb.getInstance().getRefSize() > 0);
        // Queues an OK for the confirmation dialog that the reset shows.
        pressOption("OK");
        AppFixture.onEdt(() -> {
            view.resetReference();
            return null;
        });
        // The reference database lives in the working folder, and resetting removes its file, so a
        // later getInstance starts from size 0.
        assertFalse(new File("lanvedor.db4o").exists());
        assertEquals("Reference Set size: 0", selText());
        assertEquals(0, PdnaDb.getInstance().getRefSize());
    }

    @Test
    public void matchesLoadOffTheEventThreadEachWithItsOwnThumbnail() throws Exception {
        DnaFile shown = new DnaFile("match-shown", "0", a.getPath());
        shown.setDistance(1);
        DnaFile missing = new DnaFile("match-missing", "0", new File(a.getParentFile(), "gone.png").getPath());
        missing.setDistance(2);
        DnaFile source = new DnaFile("match-source", "0", c.getPath());
        source.setMatches(new ArrayList<>(List.of(missing, shown)));
        // The worker first asks PdnaDb for its instance, so holding that lock keeps it from
        // loading until the event thread has read the file.
        String sha1 = AppFixture.onEdt(() -> {
            synchronized (PdnaDb.class) {
                view.getMatchesPanel().setMatches(source);
                return shown.getSha1();
            }
        });
        // An empty SHA-1 shows that setMatches did not read the file on the event thread.
        assertEquals("", sha1);
        List<JToggleButton> buttons = new ArrayList<>();
        long end = System.currentTimeMillis() + 10_000;
        // The buttons appear once the worker has loaded them, so the test polls for up to ten
        // seconds.
        while (buttons.size() < 2 && System.currentTimeMillis() < end) {
            Thread.sleep(100);
            buttons = AppFixture.onEdt(() -> AppFixture.findAll(view.getMatchesPanel(), JToggleButton.class));
        }
        assertEquals(2, buttons.size());
        assertTrue(buttons.get(0).getIcon() != null);
        // The first button has a thumbnail and the second has none; the file at a exists and
        // gone.png does not.
        assertEquals(null, buttons.get(1).getIcon());
        // Clears the matches panel so that later tests on the shared view do not see these
        // matches.
        AppFixture.onEdt(() -> {
            view.getMatchesPanel().setMatches(null);
            return null;
        });
    }
}
