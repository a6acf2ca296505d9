package ImagePlugin;

import static org.junit.Assert.assertEquals;

import ij.IJ;
import ij.ImagePlus;
import ij.Macro;
import ij.plugin.PlugIn;

import java.awt.FileDialog;
import java.awt.Window;
import java.io.File;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The jobs that only Simulator Temp offers, and its own way of taking a sample choice. */
public class Simulator_TempTest extends SimulatorJobs {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Override
    PlugIn newPlugin() {
        return new Simulator_Temp();
    }

    @Override
    String pollen() {
        return "3D-Pollen";
    }

    @Test
    public void twoChoicesWhileAFrameIsScannedLoadTheSecond() {
        start();
        click("Start_Button");
        waitFor("a frame", () -> scanning());
        choose("Selected_ComboBox", "FNTD");
        choose("Selected_ComboBox", "GeometricShapes");
        click("Start_Button");
        // Both choices are made during one frame; the loaded sample must be the second, which is
        // recognised by its file title.
        waitFor("the second choice", () -> ((ImagePlus) get("Sample")).getTitle().equals("GeometricRGBstack.tif"));
    }

    @Test
    public void copyrightButtonShowsTheMessage() throws Exception {
        start();
        // The click is queued rather than run through edt, because invokeAndWait would block until
        // a modal dialog closed; the test polls for the dialog instead.
        SwingUtilities.invokeLater(() -> click("Copyright_Button"));
        waitFor("the copyright dialog", () -> showing(JDialog.class) != null);
        JOptionPane pane = (JOptionPane) showing(JDialog.class).getContentPane().getComponent(0);
        assertEquals(gui("CopyrightMessage"), pane.getMessage());
        edt(() -> showing(JDialog.class).dispose());
    }

    /** The window of that kind that shows now, or null. */
    static <T extends Window> T showing(Class<T> kind) {
        // Window.getWindows order decides which window is returned when several match.
        for (Window w : Window.getWindows()) {
            if (kind.isInstance(w) && w.isShowing()) return kind.cast(w);
        }
        return null;
    }

    @Test
    public void openSampleTakesTheImageChosenInTheFileDialog() throws Exception {
        start();
        File file = new File(folder.getRoot(), "Chosen.tif");
        IJ.saveAsTiff(IJ.createImage("Chosen", "32-bit ramp", 64, 64, 1), file.getPath());
        // Macro options set for the plug-in's thread give the open dialog on that thread its path,
        // so no dialog appears; the second choice below shows a real dialog, so the options must
        // not last beyond the first open.
        Macro.setOptions(thread, "path=[" + file.getPath() + "]");
        sample("OpenSample");
        ImagePlus chosen = (ImagePlus) get("Sample");
        assertEquals("Chosen.tif", chosen.getTitle());
        assertEquals(64, chosen.getWidth());
        // cancelled, the dialog leaves the sample as it was
        choose("Selected_ComboBox", "OpenSample");
        waitFor("the file dialog", () -> showing(FileDialog.class) != null);
        // Hiding the dialog works like a cancel; once the loop is idle again, Sample must still
        // hold the same ImagePlus.
        edt(() -> showing(FileDialog.class).setVisible(false));
        waitFor("the windows", () -> idle());
        assertEquals(chosen, get("Sample"));
    }
}
