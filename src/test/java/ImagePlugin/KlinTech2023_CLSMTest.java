/*
 * Tests KlinTech2023_CLSM through its settings window, covering a sample chosen while another
 * opens, clamped text fields, pixel count and zoom, Z slice and pinhole, sequential mode, the
 * overlay window, and bleaching with reset. Every test first calls the inherited start, which runs
 * the plug-in's loop on its own thread, then works the controls on the Swing event thread and
 * scans before it reads any output image. The shared tests of SimulatorJobs also run for this
 * plug-in, through newPlugin and pollen.
 */
package ImagePlugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ij.IJ;
import ij.ImagePlus;
import ij.plugin.PlugIn;
import ij.process.ImageProcessor;

import javax.swing.JComboBox;

import org.junit.Test;

/** The jobs of KlinTech2023 CLSM; those whose code the two plug-ins share in kind are tested here only. */
public class KlinTech2023_CLSMTest extends SimulatorJobs {

    /**
     * createPlugin calls this for each test and then reads the window from the returned plug-in's
     * newGUI field.
     */
    @Override
    PlugIn newPlugin() {
        return new KlinTech2023_CLSM();
    }

    /**
     * The shared tests choose the 3D sample by this name, and they expect 3 channels, 5 slices and
     * 3 frames from it.
     */
    @Override
    String pollen() {
        return "Pollen";
    }

    /** Types the text, then expects the stored value and the field to show it. */
    void typeAndExpect(String textField, String text, String value, int expected) {
        type(textField, text);
        // value names a field of the window, read by reflection, and expected is boxed so that it
        // can be compared with that field; the text check also proves the clamped number was
        // written back into the field.
        assertEquals(expected, gui(value));
        assertEquals("" + expected, text(textField));
    }

    @Test
    public void aSampleChosenWhileAnotherOpensIsOpenedNext() {
        start();
        choose("Selected_ComboBox", "3ColorCells");
        // Polls until a method named Open_Sample is on the plug-in thread's stack, so the next
        // choice lands while 3ColorCells is still being opened.
        waitFor("3ColorCells to open", () -> calls().contains("Open_Sample"));
        sample("GeometricShapes");
        ImagePlus file = IJ.openImage(IJ.getDirectory("plugins") + "Confocal simulator/GeometricRGBstack.tif");
        // Plane 3 of the file is compared with plane 3 of the stored sample with zero tolerance,
        // so only GeometricShapes can pass, not 3ColorCells.
        assertArrayEquals((float[]) file.getStack().getPixels(3), (float[]) ((ImagePlus) get("Sample")).getStack().getPixels(3), 0);
    }

    @Test
    public void textFieldsClampAndIgnoreText() {
        start();
        // Out-of-range input is clamped: laser power 150 becomes 100 and -5 becomes 0, and gain
        // 2000 becomes 1250 and -10 becomes 0.
        typeAndExpect("Power_405", "150", "LASER405", 100);
        typeAndExpect("Power_488", "-5", "LASER488", 0);
        typeAndExpect("Gain1", "2000", "PMTGAIN1", 1250);
        typeAndExpect("Gain2", "-10", "PMTGAIN2", 0);
        // type drops the NumberFormatException that unreadable or empty text raises, and the
        // values clamped just before must survive it.
        type("Power_405", "abc");
        type("Gain1", "");
        assertEquals(100, gui("LASER405"));
        assertEquals(1250, gui("PMTGAIN1"));
    }

    @Test
    public void pixelsAndZoomSetSizeCalibrationAndField() {
        start();
        choose("NrOfPixels_ComboBox", "256");
        lasersAndDetectors();
        scan();
        ImagePlus green = (ImagePlus) get("Image_out_Green");
        assertEquals(256, green.getWidth());
        assertEquals(256, green.getHeight());
        // 256 pixels give 0.1 per pixel and zoom 2 halves this to 0.05; the same ImagePlus object
        // is read after the second scan, so the plug-in must update it in place.
        assertEquals(0.1, green.getCalibration().pixelWidth, 1e-9);
        choose("Zoom_ComboBox", "2");
        scan();
        assertEquals(0.05, green.getCalibration().pixelWidth, 1e-9);
        // the centre 128 x 128 of the sample, enlarged twice: only edge pixels may differ
        assertTrue(mismatches(out("Green"), plane(2, 1, 1), 64, 64, 0.5) < 1500);
        // Compared with the unzoomed sample from the origin, many pixels must differ, which shows
        // that the field really changed.
        assertTrue(mismatches(out("Green"), plane(2, 1, 1), 0, 0, 1) > 5000);
    }

    @Test
    public void zSliceAndPinholePickTheScannedPlane() {
        start();
        sample("Pollen");
        choose("NrOfPixels_ComboBox", "128");
        lasersAndDetectors();
        choose("Pinhole_ComboBox", "0.7");
        // With 5 slices, 9 is clamped to 5, in both the stored field and the text.
        type("Zplane", "9");
        assertEquals(5, gui("ZSLICE"));
        assertEquals("5", text("Zplane"));
        scan();
        // At pinhole 0.7 the green output's lit pixels must match channel 2 of the slice exactly,
        // first slice 5 and then slice 3.
        assertEquals(0, mismatches(out("Green"), plane(2, 5, 1), 0, 0, 1));
        type("Zplane", "3");
        scan();
        assertEquals(0, mismatches(out("Green"), plane(2, 3, 1), 0, 0, 1));
        // the large pinhole's frame is blurred: light outside the sharp sphere
        assertEquals(0, out("Green").get(64, 91));
        // At the same pixel (64, 91), the wider pinhole has to let light through.
        choose("Pinhole_ComboBox", "3.0");
        scan();
        assertTrue(out("Green").get(64, 91) > 0);
    }

    @Test
    public void sequentialModeStopsCrossExcitationAndBleedThrough() {
        start();
        choose("NrOfPixels_ComboBox", "256");
        lasersAndDetectors();
        // only the 405 nm laser stays on
        click("CheckLaser2");
        click("CheckLaser3");
        scan();
        // Without sequential mode, the 405 nm laser alone also lights the green and red outputs,
        // which must fall fully dark once Sequential is on.
        assertTrue(out("Blue").getStatistics().max > 0);
        assertTrue(out("Green").getStatistics().max > 0);
        assertTrue(out("Red").getStatistics().max > 0);
        click("Sequential");
        scan();
        assertTrue(out("Blue").getStatistics().max > 0);
        assertEquals(0, out("Green").getStatistics().max, 0);
        assertEquals(0, out("Red").getStatistics().max, 0);
    }

    @Test
    public void overlayShowsOneRgbWindowInsteadOfThree() {
        start();
        choose("NrOfPixels_ComboBox", "128");
        // Overlay toggles: the first click shows only Image_out, and the second click shows the
        // three channel windows again.
        click("Overlay");
        scan();
        assertTrue(((ImagePlus) get("Image_out")).getWindow().isVisible());
        for (String colour : new String[] {"Red", "Green", "Blue"}) assertFalse(((ImagePlus) get("Image_out_" + colour)).getWindow().isVisible());
        click("Overlay");
        scan();
        assertFalse(((ImagePlus) get("Image_out")).getWindow().isVisible());
        for (String colour : new String[] {"Red", "Green", "Blue"}) assertTrue(((ImagePlus) get("Image_out_" + colour)).getWindow().isVisible());
    }

    @Test
    public void framesBleachTheScannedFieldAndResetRestoresTheSample() {
        start();
        choose("NrOfPixels_ComboBox", "128");
        choose("Zoom_ComboBox", "2");
        lasersAndDetectors();
        scan();
        ImageProcessor green = ((ImagePlus) get("Sample_Green")).getProcessor();
        // One scan at zoom 2 must dim the sample's green centre by more than 5%, while (50, 60)
        // must stay exactly as it was.
        assertTrue(green.getf(128, 128) < 0.95f * plane(2, 1, 1).getf(128, 128));
        assertEquals(plane(2, 1, 1).getf(50, 60), green.getf(50, 60), 0);
        click("Reset_Button");
        // The reset is finished once RESETBUTTON reads 0 again; Sample_Green is then read anew
        // rather than reusing the processor taken before.
        waitFor("the reset", () -> (int) gui("RESETBUTTON") == 0);
        green = ((ImagePlus) get("Sample_Green")).getProcessor();
        assertEquals(plane(2, 1, 1).getf(128, 128), green.getf(128, 128), 0);
        // Reset also returns pixels to 512 and zoom to 1, in the window's fields and in both combo
        // boxes.
        assertEquals(512, gui("NROFPIXELS"));
        assertEquals(1, gui("ZOOM"));
        assertEquals("512", ((JComboBox<?>) gui("NrOfPixels_ComboBox")).getSelectedItem());
        assertEquals("1", ((JComboBox<?>) gui("Zoom_ComboBox")).getSelectedItem());
    }
}
