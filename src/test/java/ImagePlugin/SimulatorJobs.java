/*
 * Base class for the tests of both simulator plug-ins. Each test gets a fresh plug-in from
 * newPlugin, runs its run("") on a separate thread inside a single ImageJ with no main window
 * shown, and works the plug-in's settings JFrame on the Swing event thread. The tests keep pace
 * with the plug-in's loop by polling that thread's stack trace, whose method names show whether it
 * is scanning or idle between passes. Fields of the plug-in and of the window are read by
 * reflection by name, and outputs are checked against sample planes by counting pixels whose lit
 * or dark state differs. After each test the loop is closed, the window is disposed and all image
 * windows are closed without save prompts.
 */
package ImagePlugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import ij.IJ;
import ij.ImageJ;
import ij.ImagePlus;
import ij.WindowManager;
import ij.plugin.PlugIn;
import ij.process.ImageProcessor;

import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

/**
 * Runs a plug-in of the simulator as ImageJ does (its run("") on a thread of its own, inside a
 * running ImageJ) and drives its settings window through the window's own controls. The jobs that
 * both plug-ins offer through code of their own are tested here, for each of them.
 */
public abstract class SimulatorJobs {

    /**
     * Bounds a whole test, which may contain several waits of up to 60 s each.
     */
    @Rule
    public Timeout timeout = Timeout.seconds(180);

    PlugIn plugin;
    JFrame gui;
    /**
     * Set only by start; close skips the shutdown while this is null, as it is for a test that
     * never started the loop.
     */
    Thread thread;

    abstract PlugIn newPlugin();

    /** The drop-down's name of the 3D sample. */
    abstract String pollen();

    @BeforeClass
    public static void startImageJ() {
        // A single ImageJ serves every test, and the check skips creating one when an instance
        // already exists.
        if (IJ.getInstance() == null) new ImageJ(ImageJ.NO_SHOW);
    }

    @Before
    public void createPlugin() {
        plugin = newPlugin();
        // The window exists from construction, so a test can set a control before start, as
        // singleChannelSampleGoesToGreenOnly does.
        gui = (JFrame) field(plugin, "newGUI");
    }

    @After
    public void closePlugin() throws Exception {
        // The loop is ended first so that it does not keep working with a disposed window.
        close();
        edt(() -> gui.dispose());
        // Clearing each image's changes flag lets closeAllWindows close it without a save prompt;
        // getIDList gives null when no images are open, hence the empty array.
        for (int id : WindowManager.getIDList() == null ? new int[0] : WindowManager.getIDList()) WindowManager.getImage(id).changes = false;
        WindowManager.closeAllWindows();
    }

    // ---- driving the plug-in ----

    void start() {
        thread = new Thread(() -> plugin.run(""), "Run$_" + plugin.getClass().getSimpleName());
        thread.start();
        // Returns only once the window's chosen sample is the one opened and the loop is idle, so
        // the test's next setting is read by a later pass.
        waitFor("the first sample", () -> gui("SampleSelected").equals(get("SampleOpen")) && idle());
    }

    void close() throws InterruptedException {
        if (thread == null) return;
        // Sends the same WINDOW_CLOSING event as the title bar's close button; join waits at most
        // 10 s and does not fail by itself, so a test that needs run to have ended checks isAlive.
        edt(() -> gui.dispatchEvent(new WindowEvent(gui, WindowEvent.WINDOW_CLOSING)));
        thread.join(10000);
    }

    void sample(String name) {
        choose("Selected_ComboBox", name);
        // Waiting also for idleness makes a scan started right after use the new sample.
        waitFor(name, () -> name.equals(get("SampleOpen")) && idle());
    }

    /** Scans with the current settings until one whole frame has been made, then stops. */
    void scan() {
        // Start_Button toggles: the first click starts scanning, Confocal_Scan appearing and then
        // leaving the stack spans one frame, and the second click stops the loop.
        click("Start_Button");
        waitFor("a frame", () -> scanning());
        waitFor("the frame's end", () -> !scanning());
        click("Start_Button");
        waitFor("the scan to stop", () -> idle());
    }

    boolean scanning() {
        // Scanning means a method named Confocal_Scan is anywhere on the plug-in thread's stack.
        return calls().contains("Confocal_Scan");
    }

    /** True while the loop waits between two passes: a pass begun now reads the settings as they are. */
    boolean idle() {
        // The stack is listed innermost first, so a string such as "sleep sleep0 wait run ..."
        // matches: one or more sleep methods, then wait, then run.
        return calls().matches("(sleep\\w* )+wait run .*");
    }

    String calls() {
        StringBuilder calls = new StringBuilder();
        // For a thread that has ended, getStackTrace gives an empty array, so idle and scanning
        // are both false and waitFor fails on the dead thread.
        for (StackTraceElement call : thread.getStackTrace()) calls.append(call.getMethodName()).append(' ');
        return calls.toString();
    }

    /**
     * Each click toggles its check box, so calling this twice in one test would untick the lasers
     * and detectors again.
     */
    void lasersAndDetectors() {
        click("CheckLaser1");
        click("CheckLaser2");
        click("CheckLaser3");
        type("Power_405", "100");
        type("Power_488", "100");
        type("Power_561", "100");
        click("CheckPMT1");
        click("CheckPMT2");
        click("CheckPMT3");
        type("Gain1", "1000");
        type("Gain2", "500");
        type("Gain3", "600");
    }

    void click(String button) {
        edt(() -> ((AbstractButton) gui(button)).doClick());
    }

    void choose(String comboBox, String item) {
        edt(() -> ((JComboBox<?>) gui(comboBox)).setSelectedItem(item));
    }

    /** Types the text and presses Enter; as on Swing's event thread, a handler's exception is dropped. */
    void type(String textField, String text) {
        edt(() -> {
            JTextField field = (JTextField) gui(textField);
            field.setText(text);
            try {
                // postActionEvent runs the field's listeners on this thread; without the catch, a
                // handler's NumberFormatException would leave invokeAndWait and fail the test
                // through edt.
                field.postActionEvent();
            } catch (NumberFormatException e) {
                // the handler could not read the text
            }
        });
    }

    void edt(Runnable action) {
        try {
            // invokeAndWait throws an Error when called on the event thread itself, hence the
            // direct call; in every other case a failure, including a wrapped handler exception,
            // becomes an AssertionError.
            if (SwingUtilities.isEventDispatchThread()) action.run();
            else SwingUtilities.invokeAndWait(action);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    void waitFor(String what, BooleanSupplier condition) {
        // Each wait lasts at most 60 s and polls about every millisecond; a dead loop fails at
        // once, since its condition might otherwise never hold.
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            if (!thread.isAlive()) fail("the plug-in's loop ended while waiting for " + what);
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            IJ.wait(1);
        }
    }

    // ---- reading it ----

    Object get(String name) {
        return field(plugin, name);
    }

    Object gui(String name) {
        return field(gui, name);
    }

    static Object field(Object owner, String name) {
        try {
            // getDeclaredField looks only at the object's own class, not its superclasses, and
            // setAccessible also opens private fields.
            Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    String text(String textField) {
        return ((JTextField) gui(textField)).getText();
    }

    ImageProcessor out(String colour) {
        return ((ImagePlus) get("Image_out_" + colour)).getProcessor();
    }

    /** The unbleached sample's plane of the given channel, slice and frame. */
    ImageProcessor plane(int channel, int slice, int frame) {
        ImagePlus sample = (ImagePlus) get("Sample");
        // getStackIndex turns a 1-based channel, slice and frame into a stack position; with 3
        // channels and 5 slices, plane(2, 5, 1) is position 2 + 4 * 3 = 14.
        return sample.getStack().getProcessor(sample.getStackIndex(channel, slice, frame));
    }

    /** Counts the output pixels whose being lit differs from the sample's at x0 + x * scale. */
    static int mismatches(ImageProcessor out, ImageProcessor sample, int x0, int y0, double scale) {
        int n = 0;
        for (int y = 0; y < out.getHeight(); y++) {
            for (int x = 0; x < out.getWidth(); x++) {
                // Only lit against dark is compared, never intensity; sample coordinates are
                // truncated after scaling, and the sample has to cover every mapped pixel.
                boolean lit = sample.getf(x0 + (int) (x * scale), y0 + (int) (y * scale)) > 0;
                if ((out.get(x, y) > 0) != lit) n++;
            }
        }
        return n;
    }

    // ---- the jobs ----

    @Test
    public void startOpensTheWindowsAndClosingEndsRun() throws Exception {
        start();
        assertTrue(gui.isShowing());
        for (String title : new String[] {"Red", "Green", "Blue"}) {
            ImagePlus channel = WindowManager.getImage(title);
            assertEquals(8, channel.getBitDepth());
            assertTrue(title, channel.getWindow().isShowing());
        }
        // The RGB Overlay image exists from the start, but its window stays hidden.
        assertFalse(WindowManager.getImage("RGB Overlay").getWindow().isVisible());
        assertEquals("FluoCell", get("SampleOpen"));
        JLabel pixelsize = (JLabel) gui("Pixelsize");
        assertEquals("0.100", pixelsize.getText());
        assertTrue(pixelsize.isShowing());
        // the settings' rows are laid out once: the XY stage follows right below them
        JComponent hilo = (JComponent) gui("HiLo");
        // The gap between HiLo's bottom and XYstepsize's top must be smaller than the height of
        // one HiLo row.
        assertTrue(((JComponent) gui("XYstepsize")).getY() - hilo.getY() - hilo.getHeight() < hilo.getHeight());
        close();
        assertFalse(thread.isAlive());
    }

    @Test
    public void eachSampleLoadsWithItsChannelsSlicesAndFrames() {
        start();
        // Each row holds a sample name and its expected channels, slices and frames.
        Object[][] samples = {{"3ColorCells", 3, 1, 1}, {"FNTD", 1, 1, 1}, {"GeometricShapes", 3, 1, 1}, {pollen(), 3, 5, 3}, {"FluoCell", 3, 1, 1}};
        for (Object[] s : samples) {
            sample((String) s[0]);
            ImagePlus loaded = (ImagePlus) get("Sample");
            assertEquals(s[0] + " channels", s[1], loaded.getNChannels());
            assertEquals(s[0] + " slices", s[2], loaded.getNSlices());
            assertEquals(s[0] + " frames", s[3], loaded.getNFrames());
            JSlider z = (JSlider) gui("Slider_Z");
            // The Z slider shows only for samples with several slices, and the pinhole box only
            // for those with several frames.
            assertEquals((int) s[2] > 1, z.isVisible());
            assertEquals((int) s[3] > 1, ((JComboBox<?>) gui("Pinhole_ComboBox")).isVisible());
            if ((int) s[2] > 1) {
                // dragging the Z slider to its top picks the last slice
                edt(() -> {
                    z.setValueIsAdjusting(true);
                    z.setValue(z.getMaximum());
                });
                // ZSLICE must follow while the slider is still adjusting, not only once it is
                // released.
                assertEquals(5, gui("ZSLICE"));
            }
        }
    }

    @Test
    public void slidersMovedWithTheKeysSetPowerGainAndZ() {
        start();
        sample(pollen());
        for (String[] s : new String[][] {{"Slider_Laser1", "Power_405", "LASER405"}, {"Slider_PMT1", "Gain1", "PMTGAIN1"}, {"Slider_Z", "Zplane", "ZSLICE"}}) {
            JSlider slider = (JSlider) gui(s[0]);
            int before = slider.getValue();
            // what Page Up does on the slider
            edt(() -> slider.getActionMap().get("positiveBlockIncrement").actionPerformed(new ActionEvent(slider, ActionEvent.ACTION_PERFORMED, "")));
            assertTrue(s[0], slider.getValue() > before);
            // After the block step, the stored field and the text must both equal the slider's new
            // value.
            assertEquals(s[0], slider.getValue(), gui(s[2]));
            assertEquals(s[0], "" + slider.getValue(), text(s[1]));
        }
    }

    @Test
    public void scanLightsTheSampleAndAnUntickedDetectorStaysDark() {
        start();
        choose("NrOfPixels_ComboBox", "256");
        lasersAndDetectors();
        scan();
        // Green must match channel 2 pixel for pixel in lit or dark state; blue must be lit at the
        // centre and dark at (5, 5), and it stays lit once PMT2 is unticked.
        assertEquals(0, mismatches(out("Green"), plane(2, 1, 1), 0, 0, 1));
        assertTrue(out("Blue").get(128, 128) > 0);
        assertEquals(0, out("Blue").get(5, 5));
        click("CheckPMT2");
        scan();
        assertEquals(0, out("Green").getStatistics().max, 0);
        assertTrue(out("Blue").get(128, 128) > 0);
    }

    @Test
    public void hiloLutIsAppliedAndTakenBack() {
        start();
        click("HiLo");
        for (String colour : new String[] {"Red", "Green", "Blue"}) {
            waitFor("the HILO table on " + colour, () -> {
                ImageProcessor ip = out(colour);
                // The lookup table must be blue at 0, red at 255 and grey in between (green 128 at
                // 128) on each channel before it is toggled back.
                return ip.getLut().getBlue(0) == 255 && ip.getLut().getRed(255) == 255 && ip.getLut().getGreen(128) == 128;
            });
        }
        click("HiLo");
        waitFor("the green table", () -> out("Green").getLut().getGreen(255) == 255 && out("Green").getLut().getBlue(0) == 0);
    }

    @Test
    public void singleChannelSampleGoesToGreenOnly() {
        // Chosen before start, so the first sample the loop opens, and that start waits for, is
        // FNTD.
        choose("Selected_ComboBox", "FNTD");
        start();
        click("Sequential");
        choose("NrOfPixels_ComboBox", "256");
        lasersAndDetectors();
        for (int pass = 0; pass < 2; pass++) {
            if (pass == 1) {
                // again after a sample of another size with slices and frames
                sample(pollen());
                sample("FNTD");
            }
            scan();
            assertEquals(0, out("Red").getStatistics().max, 0);
            assertEquals(0, out("Blue").getStatistics().max, 0);
            // The one-channel sample is plane(1, 1, 1), and it must appear in green alone.
            assertEquals(0, mismatches(out("Green"), plane(1, 1, 1), 0, 0, 1));
        }
    }

    @Test
    public void xyStageMovesTheScannedFieldAndResetCentresIt() {
        start();
        choose("NrOfPixels_ComboBox", "128");
        choose("Zoom_ComboBox", "2");
        lasersAndDetectors();
        type("XYstepsize", "10");
        click("Xplus");
        click("Yplus");
        assertTrue(((AbstractButton) gui("Xplus")).isShowing());
        scan();
        // With 128 pixels at zoom 2 the centred field starts at sample (64, 64); moving 10 in X
        // and in Y shifts it to (74, 74).
        assertEquals(0, mismatches(out("Green"), plane(2, 1, 1), 74, 74, 1));
        assertTrue(mismatches(out("Green"), plane(2, 1, 1), 64, 64, 1) > 100);
        click("XYReset");
        // XYReset sets the step size to 0 in both the text and the field, and the next scan is
        // centred again.
        assertEquals("0", text("XYstepsize"));
        assertEquals(0, gui("XYSTEPSIZE"));
        scan();
        assertEquals(0, mismatches(out("Green"), plane(2, 1, 1), 64, 64, 1));
    }
}
