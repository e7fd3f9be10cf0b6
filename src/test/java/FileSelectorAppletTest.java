/*
 * Tests FileSelectorApplet by starting it through the AppletPage stub and reading the page-script
 * calls it makes as lines on a captured System.out. Each start clears that shared buffer, so a
 * check sees only output since the latest start, and tests must not run side by side. Swing work
 * is queued on the event thread while the test thread polls, through await, for dialogs to show or
 * output to appear.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.concurrent.Callable;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileSelectorAppletTest
{
    /**
     * Shared by all tests; System.out is redirected here once per class.
     */
    private static final ByteArrayOutputStream out = new ByteArrayOutputStream();
    @ClassRule
    public static final TemporaryFolder tempFolder = new TemporaryFolder();
    private static File tmp;

    @BeforeClass
    public static void setUp() throws Exception {
        tmp = tempFolder.getRoot();
        // Points the applet's temp file, FileSelectorApplet.tmp, into the per-class folder so
        // tempFileKeepsOnlyTheLastPath can find and delete it.
        System.setProperty("java.io.tmpdir", tmp.getPath());
        // Autoflush is on so each println reaches the buffer at once for printed to see.
        System.setOut(new PrintStream(out, true));
    }

    @Test
    public void picksFolderAndOpensWhereTheLastWasLeft() throws Exception {
        File folder = new File(tmp, "a/b");
        folder.mkdirs();
        FileSelectorApplet applet = start("folders=TRUE", "onSelect=fileSelected", "onCancel=selectionCancelled", "context=row1");
        JFileChooser chooser = chooser(applet);
        SwingUtilities.invokeAndWait(() -> { chooser.setSelectedFile(folder); chooser.approveSelection(); });
        printed("fileSelected " + folder + " row1");
        JFileChooser next = chooser(applet);
        // Choosing tmp/a/b should make the next chooser open in tmp/a.
        assertEquals(folder.getParentFile(), next.getCurrentDirectory());
        SwingUtilities.invokeAndWait(next::cancelSelection);
        printed("selectionCancelled row1");
    }

    @Test
    public void picksFileOrCancels() throws Exception {
        FileSelectorApplet quiet = start("onSelect=fileSelected", "context=row2");
        choose(quiet, null);
        choose(quiet, "x.txt");
        // The trailing newline is the one println writes after the line.
        String selected = "fileSelected " + new File(tmp, "x.txt") + " row2\n";
        printed(selected);
        // The first choose cancelled, so the buffer must hold only the selection line.
        assertEquals("a cancel without onCancel calls nothing", selected, out.toString());
        choose(start("onSelect=fileSelected", "onCancel=selectionCancelled", "context=row2"), null);
        printed("selectionCancelled row2");
    }

    @Test
    public void reportsAFailedCallThroughAlert() throws Exception {
        // The misspelled name is not one the page defines, so the call throws and its message is
        // expected back through alert.
        choose(start("onSelect=fileSelcted"), "x.txt");
        printed("alert fileSelcted is not defined");
    }

    @Test
    public void browsesAfterARestartAndReleasesAtDestroy() throws Exception {
        FileSelectorApplet applet = start("onCancel=selectionCancelled");
        applet.stop();
        printed("Stopping applet...");
        applet.start();
        choose(applet, null);
        // No context param was given, so getParameter yields null and StringBuilder appends the
        // text "null".
        printed("selectionCancelled null");
        applet.destroy();
        assertNull(applet.m_fileDialog);
        assertNull(applet.m_frame);
    }

    @Test
    public void tempFileKeepsOnlyTheLastPath() throws Exception {
        File file = new File(tmp, "FileSelectorApplet.tmp");
        file.delete();
        // A missing file and an empty file both read as "".
        assertEquals("", FileSelectorApplet.loadTempFile());
        file.createNewFile();
        assertEquals("", FileSelectorApplet.loadTempFile());
        FileSelectorApplet.saveTempFile("/a/longer/path");
        FileSelectorApplet.saveTempFile("/b c");
        // The shorter second path must replace the longer first one with no tail of it left over.
        assertEquals("/b c", FileSelectorApplet.loadTempFile());
    }

    // starts the page as a user does and returns the applet it holds
    private static FileSelectorApplet start(String... params) {
        out.reset();
        AppletPage.main(params);
        FileSelectorApplet applet = null;
        // Frames from earlier starts are still listed, so the last frame holding a component is
        // kept.
        for (Frame frame : Frame.getFrames()) {
            if (frame.getComponentCount() > 0) applet = (FileSelectorApplet) frame.getComponent(0);
        }
        return applet;
    }

    private static void browse(FileSelectorApplet applet) {
        // The click is queued rather than awaited, since its handler may not return while the
        // dialog is open; callers then poll for the dialog.
        SwingUtilities.invokeLater(((JButton) applet.getContentPane().getComponent(0))::doClick);
    }

    private static JFileChooser chooser(FileSelectorApplet applet) throws Exception {
        browse(applet);
        JDialog[] dialog = new JDialog[1];
        await(() -> {
            for (Window window : Window.getWindows()) {
                // The last showing JDialog found is kept.
                if (window.isShowing() && window instanceof JDialog) dialog[0] = (JDialog) window;
            }
            return dialog[0] != null;
        });
        JFileChooser chooser = (JFileChooser) dialog[0].getContentPane().getComponent(0);
        // These two checks hold only for applets started with folders=TRUE.
        assertEquals("Select folder", dialog[0].getTitle());
        assertEquals(JFileChooser.DIRECTORIES_ONLY, chooser.getFileSelectionMode());
        return chooser;
    }

    // opens the file dialog and closes it, after choosing the file in tmp when one is named
    private static void choose(FileSelectorApplet applet, String file) throws Exception {
        browse(applet);
        await(applet.m_fileDialog::isShowing);
        if (file != null) {
            // The directory is given with a trailing separator.
            applet.m_fileDialog.setDirectory(tmp + File.separator);
            applet.m_fileDialog.setFile(file);
        }
        // Hiding the dialog closes it as a user would; the tests expect a set file to count as a
        // selection and no file as a cancel.
        applet.m_fileDialog.setVisible(false);
    }

    private static void printed(String text) throws Exception {
        await(() -> out.toString().contains(text));
    }

    private static void await(Callable<Boolean> done) throws Exception {
        // Polls every 50 ms and fails with "timed out" after 10 seconds.
        long end = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }
}
