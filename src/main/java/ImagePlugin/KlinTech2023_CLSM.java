/*
 * Simulates a confocal laser scanning microscope inside ImageJ: a bundled multi-channel TIFF
 * sample is loaded, split into red, green and blue stacks, and repeatedly scanned into three 8-bit
 * output images plus an RGB overlay. The run method polls flags of a separate GUI object in a
 * loop. On each pass with the start flag set it bleaches the sample stacks, cuts and rescales the
 * chosen plane into temporary processors, and resizes the outputs to the requested pixel count. It
 * then computes every output pixel from dye constants, laser power, PMT gain, Gaussian noise and
 * averaging. The methods share state through fields rather than parameters, so they must run in
 * the order run uses: Open_Sample, then the output and window builders, then Create_TempSample
 * before any scan.
 */
package ImagePlugin;

import ij.IJ;
import ij.ImagePlus;
import ij.ImageStack;
import ij.WindowManager;
import ij.gui.ImageWindow;
import ij.io.Opener;
import ij.measure.Calibration;
import ij.plugin.Duplicator;
import ij.plugin.PlugIn;
import ij.process.ColorProcessor;
import ij.process.FloatProcessor;
import ij.process.ImageProcessor;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.io.InputStream;
import java.util.Random;

/**
 * Holds all simulation state in instance fields; the dye constants below feed both the bleaching
 * step and the per-pixel brightness, so changing one alters both.
 */
public class KlinTech2023_CLSM implements PlugIn {

    /**
     * Name of the sample currently loaded; compared with the GUI selection on each loop pass to
     * detect a new choice.
     */
    String SampleOpen = "";
    int SampleWidth, SampleHeight, SampleChannels, SampleZplanes;

    //ImageJ Image and Stack Variables
    Calibration Cal;
    /**
     * Copy of the sample calibration whose pixel size is rewritten for the outputs, while Cal
     * keeps the sample's own value as the reference for Adjust_Images_out.
     */
    Calibration Cal_out;
    double Pixelsize_Um;

    ImagePlus Sample;
    /**
     * Per-colour copies of the sample: channel 1 becomes red, 2 green and 3 blue; for one-channel
     * samples red and blue are a single black plane.
     */
    ImagePlus Sample_Red, Sample_Green, Sample_Blue;
    ImageStack Sample_Red_stack, Sample_Green_stack, Sample_Blue_stack;
    ImageProcessor Sample_Red_ip, Sample_Green_ip, Sample_Blue_ip;
    /**
     * Zero-valued plane of the sample size, shared by the red and blue inputs of one-channel
     * samples so the framing ROI still fits.
     */
    FloatProcessor Black;
    /**
     * Current plane of each colour after cropping to the scan frame and resizing to the scan pixel
     * count; Confocal_Scan reads only these.
     */
    ImageProcessor TempSample_Red_ip, TempSample_Green_ip, TempSample_Blue_ip;

    /**
     * Images written by the scan; Image_out is the RGB overlay built from the three 8-bit outputs.
     */
    ImagePlus Image_out_Red, Image_out_Green, Image_out_Blue, Image_out;
    ImageProcessor Image_out_Red_ip, Image_out_Green_ip, Image_out_Blue_ip;

    ImageWindow WindowRed, WindowGreen, WindowBlue, WindowOverlay;

    int Nchannels, Nslices, Nframes;

    Random Rnd = new Random();
    /**
     * Table of 3,000,000 standard normal values, filled once at start so the scan only indexes
     * into it; the third index selects blue, green or red noise.
     */
    double[][][] GaussArray = new double[1000][1000][3];

    //Measure Time
    long startTime, endTime, startLinescanTime, endLinescanTime, LinescanTime, LinescanTimeMax;

    /**
     * Last applied sequential and HILO states, kept so a GUI change is acted on only once.
     */
    boolean SequentialActive = false;
    boolean HILOLUTactive = false;

    int SequentialDelay = 0;

    boolean OverlayActive = false;
    /**
     * Initial Z plane (1-based) and pinhole frame (0-based) chosen when a sample opens.
     */
    int MiddleSlice, MiddleFrame;

    /**
     * Layout values computed by the two layout methods and reused when Adjust_Images_out rebuilds
     * the windows.
     */
    double OffsetX, OffsetY, OffsetY_Overlay, WindowWidth_RGB, WindowWidth_Overlay;
    int width, height;
    /**
     * Byte buffers for the overlay's ColorProcessor; cp is the overlay's pixel target during the
     * scan.
     */
    byte[] R, G, B;
    int[] RGBvalues = new int[3];
    ColorProcessor cp;

    /**
     * Scan frame size and offset, recomputed from the GUI zoom and steps by
     * Apply_Bleaching_to_Sample and Create_TempSample.
     */
    public static double ScanWidth = 0;
    public static double ScanHeight = 0;
    public static double Xoffset = 0;
    public static double Yoffset = 0;
    /**
     * Pixel count the outputs were last sized to; 0 forces Adjust_Images_out to resize on its next
     * call.
     */
    int NrOfPixels;
    int Zoomfactor = -1;
    int Zposition = -1;
    int Pinhole = -1;
    /**
     * Fraction of each laser line absorbed by each dye; ExEff_AF488_405 and ExEff_AF555_488 are
     * cross-excitation terms, used in bleaching and only in simultaneous scanning.
     */
    double ExEff_DAPI_405 = 0.08;
    double ExEff_AF488_405 = 0.03;
    double ExEff_AF488_488 = 0.75;
    double ExEff_AF555_488 = 0.14;
    double ExEff_AF555_561 = 0.74;
    /**
     * Share of each dye's emission reaching each detector channel; the off-diagonal terms produce
     * bleed-through in simultaneous mode.
     */
    double CollectionEff_BlueInBlueCh = 0.54;
    double CollectionEff_BlueInGreenCh = 0.21;
    double CollectionEff_BlueInRedCh = 0.03;
    double CollectionEff_GreenInGreenCh = 0.73;
    double CollectionEff_GreenInRedCh = 0.11;
    double CollectionEff_RedInRedCh = 0.64;
    /**
     * Extinction coefficient and quantum yield per dye multiply the pixel value to give its
     * fluorescence.
     */
    double Dapi_ExtCoeff = 24;
    double Dapi_QY = 0.34;
    double AF488_ExtCoeff = 73;
    double AF488_QY = 0.92;
    double AF555_ExtCoeff = 155;
    double AF555_QY = 0.1;
    /**
     * Fractional loss per scan, scaled in Apply_Bleaching_to_Sample by excitation raised to
     * NonLinearBleaching.
     */
    double Bleachrate_Blue = 0.0003;
    double Bleachrate_Green = 0.0003;
    double Bleachrate_Red = 0.0003;
    double NonLinearBleaching = 1.2;
    double Excitation, Blue_Bleaching, Green_Bleaching, Red_Bleaching;

    /**
     * PMT gain is Gain_base times the GUI gain raised to Gain_Exp; a gain value of 700 gives about
     * 2.8.
     */
    double Gain_base = 7.328E-20;
    double Gain_Exp = 6.8829;

    // Open the GUI window:
    KlinTech2023_CLSM_GUI newGUI = new KlinTech2023_CLSM_GUI();

    @Override
    public void run(String s) {

        newGUI.setVisible(true);

        // Create the Array of Gaussian Random Numbers:
        Create_RandomGaussianArray();

        // Polls the GUI until it reports closed; each pass handles a new sample choice, a reset,
        // the LUT and, when started, one bleach-and-scan cycle.
        while (newGUI.GUI_EXISTS) {

            if (SampleOpen != newGUI.SampleSelected) {
                // The name is recorded before the sample opens, so a sample chosen during this
                // setup is opened on the next pass.
                SampleOpen = newGUI.SampleSelected;
                // Zero makes Adjust_Images_out resize and rebuild the output windows before the
                // first scan.
                NrOfPixels = 0;
                Open_Sample(SampleOpen);
                RGB_Create_images();
                RGB_Adjust_Location_GUIandImages();
                Overlay_Create_Image();
                Overlay_Adjust_Location_GUIandImage();
                // Builds the temporary planes so they exist before any scan.
                Create_TempSample();
            }

            if (newGUI.RESETBUTTON == 1) {
                // Reset reloads the sample, discarding accumulated bleaching, and clears the flag.
                Reset_Sample();
            }

            CheckHiLoLUT();

            // Short pause keeps the polling loop from spinning at full speed while idle.
            IJ.wait(1);

            // One full frame per pass: bleaching runs first, so the planes cut next already carry
            // this frame's loss, and output resizing runs before the scan, which writes into the
            // output processors at the new size.
            if (newGUI.STARTBUTTON == 1) {

                // Catches a reset requested after the check above, since Reset_Sample clears the
                // flag it acts on.
                if (newGUI.RESETBUTTON == 1) {
                    Reset_Sample();
                }

                /**
                 * Calculates Bleaching of Fluors, dependent on laserintensity
                 */
                Apply_Bleaching_to_Sample();
                /**
                 * Extracts PixelValue from ImageStack
                 */
                Create_TempSample();
                /**
                 * Checks Size of ImageOut-Windows and ReSize when rquired
                 */
                Adjust_Images_out();

                /**
                 * Performs the Confocal Scan
                 */
                try {
                    Confocal_Scan();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }
            else {
                // Clearing ImageJ's unsaved-changes flag keeps the windows from asking to save
                // when closed, for instance by closeAllWindows in Open_Sample.
                Image_out_Blue.changes = false;
                Image_out_Green.changes = false;
                Image_out_Red.changes = false;
                Image_out.changes = false;
            }

        }

    } // public void run (String s)

    /**
     * Rebuilds sample, outputs and windows from the current GUI choice, dropping bleached data;
     * unlike the sample-change path in run it does not rebuild the temporary planes, which the
     * next started pass creates.
     */
    public void Reset_Sample() {

        startTime = System.currentTimeMillis();

        // Zero makes the next Adjust_Images_out resize the freshly built outputs.
        NrOfPixels = 0;

        Image_out_Green.changes = false;
        Image_out_Red.changes = false;
        Image_out_Blue.changes = false;
        Image_out.changes = false;

        SampleOpen = newGUI.SampleSelected;
        Open_Sample(SampleOpen);
        RGB_Create_images();
        RGB_Adjust_Location_GUIandImages();
        Overlay_Create_Image();
        Overlay_Adjust_Location_GUIandImage();
        newGUI.RESETBUTTON = 0;
        endTime = System.currentTimeMillis();
    }

    /**
     * Opens the Sample, reads width and height and decides whether the image is
     * a 3-channel 32bit image or a single channel 32bit image, checks the
     * pixel calibration and finally duplicates the dataset into three RGB channels
     * for the succeeding image processing.
     */
    public void Open_Sample(String s) {

        startTime = System.currentTimeMillis();

        // Every open ImageJ window, including the previous outputs, is closed before the new
        // sample is loaded.
        int NrOfOpenImages = WindowManager.getImageCount();
        IJ.wait(100);
        if (NrOfOpenImages > 0) {
            WindowManager.closeAllWindows();
        }

        // Samples are TIFF files bundled under /Images/ on the classpath; a name matching no case,
        // or a resource that is not found, leaves Sample as it was.
        String path = "/Images/";
        InputStream is;

        if (s == "FluoCell") {
            is = getClass().getResourceAsStream(path + "FluoCell03_32bit.tif");
            if (is != null) {
                Opener opener = new Opener();
                Sample = opener.openTiff(is, "");
            }
        }
        if (s == "3ColorCells") {
            is = getClass().getResourceAsStream(path + "3ColorCells32bit.tif");
            if (is != null) {
                Opener opener = new Opener();
                Sample = opener.openTiff(is, "");
            }
        }
        if (s == "FNTD") {
            is = getClass().getResourceAsStream(path + "FNTD32bit.tif");
            if (is != null) {
                Opener opener = new Opener();
                Sample = opener.openTiff(is, "");
            }
        }
        if (s == "GeometricShapes") {
            is = getClass().getResourceAsStream(path + "GeometricRGBstack.tif");
            if (is != null) {
                Opener opener = new Opener();
                Sample = opener.openTiff(is, "");
            }
        }
        if (s == "Pollen") {
            is = getClass().getResourceAsStream(path + "Spath3D_3xPinhole32bit_2.tif");
            if (is != null) {
                Opener opener = new Opener();
                Sample = opener.openTiff(is, "");
            }
        }

        // Read the calibration and write the pixelsize in the Pixelsize-GUI field
        Cal = Sample.getCalibration();
        Cal_out = Cal.copy();
        newGUI.Pixelsize.setText(String.format("%.3f", Cal.pixelWidth));

        SampleWidth = Sample.getWidth();
        SampleHeight = Sample.getHeight();
        // Channels select the colour layout, slices give the Z range and frames give the pinhole
        // choices offered by the GUI.
        Nchannels = Sample.getNChannels();
        Nslices = Sample.getNSlices();
        Nframes = Sample.getNFrames();
        newGUI.ZMAX = Nslices;
        // Start at the middle plane, rounded up and 1-based: 5 slices give 3, 4 give 2, 1 gives 1.
        MiddleSlice = (int) Math.ceil((double) Nslices / 2);
        newGUI.ZSLICE = MiddleSlice;
        // Middle frame rounded down and 0-based, as the GUI pinhole index; stack lookups add 1, so
        // 3 frames give index 1 and frame 2, and one frame gives index 0 and frame 1.
        MiddleFrame = (int) Math.floor((double) Nframes / 2);
        newGUI.PinholeSelected = MiddleFrame;

        // If the Datasets contains just one Z-plane, the GUI sutff is hidden away
        if (Nslices <= 1) {
            newGUI.Zposition.setVisible(false);
            newGUI.Slider_Z.setVisible(false);
            newGUI.Zplane.setVisible(false);
            newGUI.Zpos.setVisible(false);
        }
        else {
            newGUI.Zposition.setVisible(true);
            newGUI.Slider_Z.setVisible(true);
            newGUI.Zplane.setVisible(true);
            // Slider range follows the sample's slice count.
            newGUI.Slider_Z.setMaximum(Nslices);
            newGUI.Slider_Z.setValue(MiddleSlice);
            newGUI.Zplane.setText("" + MiddleSlice);
        }

        // If the Datasets contains just one frame, the GUI sutff is hidden away
        if (Nframes <= 1) {
            newGUI.Pinhole.setVisible(false);
            newGUI.Pinhole_ComboBox.setVisible(false);
        }
        else {
            newGUI.Pinhole.setVisible(true);
            newGUI.Pinhole_ComboBox.setVisible(true);
        }

        // Three-channel samples map channels in order to red, green and blue; any count other than
        // 1 or 3 leaves the colour fields as before.
        if (Sample.getNChannels() == 3) {

            // Duplicate the Sample dataset to 3 RGB images
            Sample_Red = new Duplicator().run(Sample, 1, 1, 1, Nslices, 1, Nframes);
            Sample_Red_stack = Sample_Red.getStack();
            // Display planes come from the middle slice and frame; red's stack index is used for
            // all three colours, which holds because the duplicates share dimensions.
            Sample_Red_ip = Sample_Red_stack.getProcessor(Sample_Red.getStackIndex(1, MiddleSlice, 1 + MiddleFrame));

            Sample_Green = new Duplicator().run(Sample, 2, 2, 1, Nslices, 1, Nframes);
            Sample_Green_stack = Sample_Green.getStack();
            Sample_Green_ip = Sample_Green_stack.getProcessor(Sample_Red.getStackIndex(1, MiddleSlice, 1 + MiddleFrame));

            Sample_Blue = new Duplicator().run(Sample, 3, 3, 1, Nslices, 1, Nframes);
            Sample_Blue_stack = Sample_Blue.getStack();
            Sample_Blue_ip = Sample_Blue_stack.getProcessor(Sample_Red.getStackIndex(1, MiddleSlice, 1 + MiddleFrame));
        }

        if (Sample.getNChannels() == 1) {

            // Duplicate the single channel to green, red and blue stay black
            Sample_Green = new Duplicator().run(Sample, 1, 1, 1, Nslices, 1, Nframes);
            Sample_Green_stack = Sample_Green.getStack();
            Sample_Green_ip = Sample_Green_stack.getProcessor(Sample_Green.getStackIndex(1, MiddleSlice, 1 + MiddleFrame));

            // A zero plane means zero signal, and with it zero noise, so red and blue stay black
            // for one-channel samples.
            Black = new FloatProcessor(SampleWidth, SampleHeight);

            Sample_Red_ip = Black;
            Sample_Red = new ImagePlus("Red", Black);
            Sample_Red_stack = Sample_Red.getStack();

            Sample_Blue_ip = Black;
            Sample_Blue = new ImagePlus("Blue", Black);
            Sample_Blue_stack = Sample_Red.getStack();

        }

        endTime = System.currentTimeMillis();

    } //public void Open_Sample()

    /**
     * Fills the noise table once before the loop; the scan then reads from it instead of drawing
     * per pixel.
     */
    public void Create_RandomGaussianArray() {

        startTime = System.currentTimeMillis();

        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 1000; j++) {

                for (int k = 0; k < 1000; k++) {
                    GaussArray[k][j][i] = Rnd.nextGaussian();
                }
            }
        }

        endTime = System.currentTimeMillis();

    }

    /**
     * This Method creates the three output images Red, Green and Blue depending on the
     * three RGB input images. In addition the lookup table is adjusted.
     */
    public void RGB_Create_images() {

        startTime = System.currentTimeMillis();

        // Each output starts from the middle-plane input and is converted to 8-bit with a colour
        // LUT; the processor is fetched again after conversion because the 8-bit command replaces
        // it, and Overlay_Create_Image needs it to hold bytes.
        Image_out_Red = new ImagePlus();
        Image_out_Red.setProcessor(Sample_Red_ip);
        Image_out_Red.setCalibration(Cal_out);

        Image_out_Red.setTitle("Red");
        IJ.run(Image_out_Red, "8-bit", "");
        IJ.run(Image_out_Red, "Red", "");
        Image_out_Red_ip = Image_out_Red.getProcessor();
        // A fixed 0 to 255 range matches the scan's clamp at pmt_saturation, so brightness is not
        // rescaled as values change.
        Image_out_Red.setDisplayRange(0, 255);

        Image_out_Green = new ImagePlus();
        Image_out_Green.setProcessor(Sample_Green_ip);
        Image_out_Green.setCalibration(Cal_out);

        Image_out_Green.setTitle("Green");
        IJ.run(Image_out_Green, "8-bit", "");
        IJ.run(Image_out_Green, "Green", "");
        Image_out_Green_ip = Image_out_Green.getProcessor();
        Image_out_Green.setDisplayRange(0, 255);

        Image_out_Blue = new ImagePlus();
        Image_out_Blue.setProcessor(Sample_Blue_ip);
        Image_out_Blue.setCalibration(Cal_out);

        Image_out_Blue.setTitle("Blue");
        IJ.run(Image_out_Blue, "8-bit", "");
        IJ.run(Image_out_Blue, "Blue", "");
        Image_out_Blue_ip = Image_out_Blue.getProcessor();
        Image_out_Blue.setDisplayRange(0, 255);

        // The new images carry the plain colour tables.
        HILOLUTactive = false;
        // Forcing the remembered state to false makes this call reapply HILO to the new images
        // when the GUI has it switched on.
        CheckHiLoLUT();

        endTime = System.currentTimeMillis();

    }

    /**
     * Must follow RGB_Create_images: the byte casts below fail on any other pixel type, and all
     * three outputs must share the red image's size.
     */
    public void Overlay_Create_Image() {

        startTime = System.currentTimeMillis();

        // Create the Overlay Images
        Image_out = Image_out_Red.duplicate();

        // cp packs the three byte arrays into its own RGB pixels, so the scan must write every
        // pixel to cp as well as to the outputs.
        R = (byte[]) Image_out_Red_ip.getPixels();
        G = (byte[]) Image_out_Green_ip.getPixels();
        B = (byte[]) Image_out_Blue_ip.getPixels();

        cp = new ColorProcessor(Image_out_Red_ip.getWidth(), Image_out_Red_ip.getHeight());
        cp.setRGB(R, G, B);
        // Duplicating red above gives the overlay red's calibration; its processor is then
        // replaced by the colour one.
        Image_out.setProcessor(cp);
        Image_out.setTitle("RGB Overlay");

        endTime = System.currentTimeMillis();

    }

    /**
     * Applies the GUI's HILO choice only when it differs from the last applied state; turning it
     * off restores each image's colour LUT.
     */
    public void CheckHiLoLUT() {

        if (HILOLUTactive != newGUI.HILOLUT) {
            HILOLUTactive = newGUI.HILOLUT;
            if (HILOLUTactive == true) {
                IJ.run(Image_out_Blue, "HILO", "");
                IJ.run(Image_out_Green, "HILO", "");
                IJ.run(Image_out_Red, "HILO", "");
            }
            else {
                IJ.run(Image_out_Blue, "Blue", "");
                IJ.run(Image_out_Green, "Green", "");
                IJ.run(Image_out_Red, "Red", "");
            }
        }
    }

    /**
     * This code sets the location of the GUI and the output images RGB
     */
    public void RGB_Adjust_Location_GUIandImages() {

        startTime = System.currentTimeMillis();

        // Channel windows show only while overlay display is off; the overlay window does the
        // opposite.
        WindowRed = new ImageWindow(Image_out_Red);
        WindowRed.setVisible(!newGUI.OVERLAY);

        WindowGreen = new ImageWindow(Image_out_Green);
        WindowGreen.setVisible(!newGUI.OVERLAY);

        WindowBlue = new ImageWindow(Image_out_Blue);
        WindowBlue.setVisible(!newGUI.OVERLAY);

        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize(); // gets screen-size
        double ScreenWidth = screenSize.getWidth();
        double ScreenHeight = screenSize.getHeight();

        Dimension GUISize = newGUI.getSize(); // gets GUI-size
        double GUIWidth = GUISize.getWidth();
        double GUIHeight = GUISize.getHeight();

        // GUI at the left edge and centred vertically, three windows sharing the rest of the
        // width. With a 1920x1080 screen and a 480x600 GUI: OffsetY 240, width 480, windows at x
        // 480, 960 and 1440, each 480 by 516.
        OffsetX = GUIWidth;
        OffsetY = (ScreenHeight - GUIHeight) / 2;
        WindowWidth_RGB = (ScreenWidth - GUIWidth) / 3;

        newGUI.setLocation(0, (int) OffsetY);
        // Blue, green, red from left to right; height is 1.075 times width.
        WindowBlue.setLocationAndSize((int) OffsetX, (int) OffsetY, (int) (WindowWidth_RGB * 1.00), (int) (WindowWidth_RGB * 1.075));
        WindowGreen.setLocationAndSize((int) OffsetX + (int) WindowWidth_RGB, (int) OffsetY, (int) (WindowWidth_RGB * 1.00), (int) (WindowWidth_RGB * 1.075));
        WindowRed.setLocationAndSize((int) OffsetX + (int) WindowWidth_RGB * 2, (int) OffsetY, (int) (WindowWidth_RGB * 1.00), (int) (WindowWidth_RGB * 1.075));

        endTime = System.currentTimeMillis();

    }

    public void Overlay_Adjust_Location_GUIandImage() {

        startTime = System.currentTimeMillis();

        WindowOverlay = new ImageWindow(Image_out);
        WindowOverlay.setVisible(newGUI.OVERLAY);

        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize(); // gets screen-size
        double ScreenWidth = screenSize.getWidth();
        double ScreenHeight = screenSize.getHeight();

        Dimension GUISize = newGUI.getSize(); // gets GUI-size
        double GUIWidth = GUISize.getWidth();
        double GUIHeight = GUISize.getHeight();

        OffsetX = GUIWidth;
        // Overlay sits 50 pixels from the top, square, and 1/1.75 of the width beside the GUI:
        // 1440 spare pixels give 822.
        OffsetY_Overlay = 50;
        WindowWidth_Overlay = (ScreenWidth - GUIWidth) / 1.75;

        WindowOverlay.setLocationAndSize((int) OffsetX, (int) OffsetY_Overlay, (int) (WindowWidth_Overlay), (int) (WindowWidth_Overlay));

        endTime = System.currentTimeMillis();

    }

    /**
     * Dims all three sample stacks inside the scan frame by one frame's bleaching; it runs once
     * per scan pass, so the loss accumulates until the sample is reloaded.
     */
    public void Apply_Bleaching_to_Sample() {

        startTime = System.currentTimeMillis();

        // Image Framing
        ScanWidth = Sample.getWidth() / newGUI.ZOOM;
        ScanHeight = Sample.getHeight() / newGUI.ZOOM;
        Xoffset = 0.5 * (Sample.getWidth() - ScanWidth) + newGUI.XSTEP;
        Yoffset = 0.5 * (Sample.getHeight() - ScanHeight) + newGUI.YSTEP;

        // Frame is the sample size divided by zoom, centred, then shifted by the GUI steps: a
        // 1024-wide sample at zoom 2 gives a 512-wide frame starting at 256 plus XSTEP. The ROI
        // limits the Multiply commands below to that frame, so only scanned areas bleach.
        Sample_Red.setRoi((int) Xoffset, (int) Yoffset, (int) ScanWidth, (int) ScanHeight);
        Sample_Green.setRoi((int) Xoffset, (int) Yoffset, (int) ScanWidth, (int) ScanHeight);
        Sample_Blue.setRoi((int) Xoffset, (int) Yoffset, (int) ScanWidth, (int) ScanHeight);

        // Bleaching
        Excitation = (ExEff_DAPI_405 * newGUI.LASER405) * newGUI.LASER1CHECK;
        // Excitation sums efficiency times slider times checkbox over every laser that excites the
        // dye, and bleaching grows as excitation to the power 1.2. With the 405 slider at 50 and
        // checked, excitation is 4, 4^1.2 is about 5.28, and times 0.0003 gives about 0.00158.
        Blue_Bleaching = Bleachrate_Blue * Math.pow(Excitation, NonLinearBleaching);
        // Scaled by pixel count over 512, zoom squared and averages; at 512 pixels, zoom 1 and one
        // average the stack is multiplied by about 0.9984.
        Blue_Bleaching = Blue_Bleaching * newGUI.NROFPIXELS / 512.0 * Math.pow(newGUI.ZOOM, 2) * newGUI.AVERAGE;
        Excitation = (ExEff_AF488_405 * newGUI.LASER405) * newGUI.LASER1CHECK + (ExEff_AF488_488 * newGUI.LASER488) * newGUI.LASER2CHECK;
        Green_Bleaching = Bleachrate_Green * Math.pow(Excitation, NonLinearBleaching);
        Green_Bleaching = Green_Bleaching * newGUI.NROFPIXELS / 512.0 * Math.pow(newGUI.ZOOM, 2) * newGUI.AVERAGE;
        Excitation = (ExEff_AF555_488 * newGUI.LASER488) * newGUI.LASER2CHECK + (ExEff_AF555_561 * newGUI.LASER561) * newGUI.LASER3CHECK;
        Red_Bleaching = Bleachrate_Red * Math.pow(Excitation, NonLinearBleaching);
        Red_Bleaching = Red_Bleaching * newGUI.NROFPIXELS / 512.0 * Math.pow(newGUI.ZOOM, 2) * newGUI.AVERAGE;

        // The stack option applies the factor to every slice and frame, not only the displayed
        // plane.
        IJ.run(Sample_Red, "Multiply...", "value=" + (1 - Red_Bleaching) + " stack");
        IJ.run(Sample_Green, "Multiply...", "value=" + (1 - Green_Bleaching) + " stack");
        IJ.run(Sample_Blue, "Multiply...", "value=" + (1 - Blue_Bleaching) + " stack");

        endTime = System.currentTimeMillis();
    } //public void Apply_Bleaching_to_Sample()

    /**
     * Picks the plane at the GUI's Z slice and pinhole frame, crops it to the scan frame and
     * resamples it to NROFPIXELS; the crops are new processors, so the later steps leave the
     * stacks untouched.
     */
    public void Create_TempSample() {

        startTime = System.currentTimeMillis();

        if (Sample.getNChannels() == 3) {
            // Red and blue reuse green's index, valid because the three stacks share dimensions.
            int index = Sample_Green.getStackIndex(1, newGUI.ZSLICE, 1 + newGUI.PinholeSelected);
            TempSample_Red_ip = Sample_Red_stack.getProcessor(index);
            TempSample_Green_ip = Sample_Green_stack.getProcessor(index);
            TempSample_Blue_ip = Sample_Blue_stack.getProcessor(index);
        }

        if (Sample.getNChannels() == 1) {
            int index = Sample_Green.getStackIndex(1, newGUI.ZSLICE, 1 + newGUI.PinholeSelected);
            // One-channel samples keep a single black plane for red and blue, so index 1 is always
            // used.
            TempSample_Red_ip = Sample_Red_stack.getProcessor(1);
            TempSample_Green_ip = Sample_Green_stack.getProcessor(index);
            TempSample_Blue_ip = Sample_Blue_stack.getProcessor(1);
        }

        // Image Framing
        ScanWidth = Sample.getWidth() / newGUI.ZOOM;
        ScanHeight = Sample.getHeight() / newGUI.ZOOM;
        Xoffset = 0.5 * (Sample.getWidth() - ScanWidth) + newGUI.XSTEP;
        Yoffset = 0.5 * (Sample.getHeight() - ScanHeight) + newGUI.YSTEP;

        // Same framing as in Apply_Bleaching_to_Sample, recomputed here so the crop matches the
        // current GUI values.
        TempSample_Red_ip.setRoi((int) Xoffset, (int) Yoffset, (int) ScanWidth, (int) ScanHeight);
        TempSample_Green_ip.setRoi((int) Xoffset, (int) Yoffset, (int) ScanWidth, (int) ScanHeight);
        TempSample_Blue_ip.setRoi((int) Xoffset, (int) Yoffset, (int) ScanWidth, (int) ScanHeight);

        TempSample_Red_ip = TempSample_Red_ip.crop();
        TempSample_Green_ip = TempSample_Green_ip.crop();
        TempSample_Blue_ip = TempSample_Blue_ip.crop();

        // The test checks width alone, and the resize sets both sides to NROFPIXELS; a 512-wide
        // frame with 256 pixels is halved, with 1024 pixels doubled.
        if (TempSample_Red_ip.getWidth() != newGUI.NROFPIXELS) {
            TempSample_Red_ip = TempSample_Red_ip.resize(newGUI.NROFPIXELS, newGUI.NROFPIXELS);
            TempSample_Green_ip = TempSample_Green_ip.resize(newGUI.NROFPIXELS, newGUI.NROFPIXELS);
            TempSample_Blue_ip = TempSample_Blue_ip.resize(newGUI.NROFPIXELS, newGUI.NROFPIXELS);
        }

        endTime = System.currentTimeMillis();

    } //public void Create_TempSample()

    /**
     * Resizes the outputs and rebuilds the overlay only when the requested pixel count changed
     * since the last call, then always updates the output calibration for the current zoom and
     * pixel count.
     */
    private void Adjust_Images_out() {

        if (NrOfPixels != newGUI.NROFPIXELS) {

            startTime = System.currentTimeMillis();

            Image_out_Blue_ip = Image_out_Blue_ip.resize(newGUI.NROFPIXELS, newGUI.NROFPIXELS);
            Image_out_Green_ip = Image_out_Green_ip.resize(newGUI.NROFPIXELS, newGUI.NROFPIXELS);
            Image_out_Red_ip = Image_out_Red_ip.resize(newGUI.NROFPIXELS, newGUI.NROFPIXELS);

            Image_out_Blue.setProcessor(Image_out_Blue_ip);
            Image_out_Green.setProcessor(Image_out_Green_ip);
            Image_out_Red.setProcessor(Image_out_Red_ip);

            // Window positions and sizes are reapplied from the stored layout values after the
            // processors change.
            WindowBlue.setLocationAndSize((int) OffsetX, (int) OffsetY, (int) (WindowWidth_RGB * 1.00), (int) (WindowWidth_RGB * 1.075));
            WindowGreen.setLocationAndSize((int) OffsetX + (int) WindowWidth_RGB, (int) OffsetY, (int) (WindowWidth_RGB * 1.00), (int) (WindowWidth_RGB * 1.075));
            WindowRed.setLocationAndSize((int) OffsetX + (int) WindowWidth_RGB * 2, (int) OffsetY, (int) (WindowWidth_RGB * 1.00), (int) (WindowWidth_RGB * 1.075));

            width = newGUI.NROFPIXELS;
            height = newGUI.NROFPIXELS;
            // Fresh byte arrays are all zero, so the rebuilt overlay starts black in a newly
            // opened window.
            R = new byte[width * height];
            G = new byte[width * height];
            B = new byte[width * height];

            cp = new ColorProcessor(width, height);
            cp.setRGB(R, G, B);
            Image_out.setProcessor(cp);

            WindowOverlay = new ImageWindow(Image_out);
            WindowOverlay.setVisible(newGUI.OVERLAY);
            WindowOverlay.setLocationAndSize((int) OffsetX, (int) OffsetY_Overlay, (int) (WindowWidth_Overlay * 1.00), (int) (WindowWidth_Overlay * 1.075));

            // Caching the count makes later calls skip this block until the GUI value changes.
            NrOfPixels = newGUI.NROFPIXELS;
            endTime = System.currentTimeMillis();

        }

        // Adjust the calibration
        Pixelsize_Um = (Cal.pixelWidth * Sample.getWidth()) / (newGUI.NROFPIXELS * newGUI.ZOOM);
        // Output pixel size is the framed physical width over the pixel count: a 1024-pixel sample
        // at 0.1 µm, zoom 2 and 512 pixels gives 0.1 µm.
        Cal_out.pixelWidth = Pixelsize_Um;
        Cal_out.pixelHeight = Pixelsize_Um;

        Image_out_Blue.setCalibration(Cal_out);
        Image_out_Blue.updateAndRepaintWindow();
        Image_out_Green.setCalibration(Cal_out);
        Image_out_Green.updateAndRepaintWindow();
        Image_out_Red.setCalibration(Cal_out);
        Image_out_Red.updateAndRepaintWindow();

        Image_out.setCalibration(Cal_out);
        Image_out.updateAndRepaintWindow();

    } // Adjust_Images_out


    /**
     * Performs the Confocal Scan: first extracts pixelvalues and then performs
     * several calculations on it (see below...)
     */
    public void Confocal_Scan() throws InterruptedException {

        startTime = System.currentTimeMillis();

        double pmt_saturation = 255;
        int s, t;

        // Scans row by row and re-reads sequential mode, overlay display and LUT before each row,
        // so changes show mid-frame; once the start flag clears, the remaining rows are passed
        // without being computed.
        for (int y = 0; y < TempSample_Red_ip.getHeight(); y++) {

            if (SequentialActive != newGUI.SEQUENTIAL) {
                SequentialActive = newGUI.SEQUENTIAL;
            }

            // Switching overlay display swaps which windows are visible.
            if (OverlayActive != newGUI.OVERLAY) {
                OverlayActive = newGUI.OVERLAY;
                WindowRed.setVisible(!OverlayActive);
                WindowGreen.setVisible(!OverlayActive);
                WindowBlue.setVisible(!OverlayActive);
                WindowOverlay.setVisible(OverlayActive);
            }

            // Check for LUT
            CheckHiLoLUT();

            if (newGUI.STARTBUTTON == 1) {

                // Create two pseudo-random numbers for the Gaussian noise  vector
                s = Rnd.nextInt(1000);
                t = Rnd.nextInt(1000);

                // measure time for one line scan
                startLinescanTime = System.nanoTime();

                for (int x = 0; x < TempSample_Red_ip.getWidth(); x++) {

                    // The Excitation Power vs. Intensity is a curve, third order polyfit
                    double LaserPower405 = newGUI.LASER1CHECK * (-0.0000050526 * Math.pow(newGUI.LASER405, 3) + 0.00076293 * Math.pow(newGUI.LASER405, 2) - 0.0001247 * newGUI.LASER405 + 0.00016606);
                    double LaserPower488 = newGUI.LASER2CHECK * (-0.0000050526 * Math.pow(newGUI.LASER488, 3) + 0.00076293 * Math.pow(newGUI.LASER488, 2) - 0.0001247 * newGUI.LASER488 + 0.00016606);
                    double LaserPower561 = newGUI.LASER3CHECK * (-0.0000050526 * Math.pow(newGUI.LASER561, 3) + 0.00076293 * Math.pow(newGUI.LASER561, 2) - 0.0001247 * newGUI.LASER561 + 0.00016606);

                    // Calculate Excitation and Emission Spectra
                    double BlueFluorescence = 0;
                    double GreenFluorescence = 0;
                    double RedFluorescence = 0;
                    double BlueSignal = 0;
                    double GreenSignal = 0;
                    double RedSignal = 0;

                    // Image or Scan in SEQUENTIAL Mode
                    if (SequentialActive == true) {

                        // Sequential mode: each dye is excited only by its own laser and each
                        // channel collects only its own dye, so there is no cross-talk.
                        SequentialDelay = 1;
                        // calculate fluorescence intensity
                        BlueFluorescence = TempSample_Blue_ip.getPixelValue(x, y) * Dapi_ExtCoeff * Dapi_QY * (ExEff_DAPI_405 * LaserPower405);
                        GreenFluorescence = TempSample_Green_ip.getPixelValue(x, y) * AF488_ExtCoeff * AF488_QY * (ExEff_AF488_488 * LaserPower488);
                        RedFluorescence = TempSample_Red_ip.getPixelValue(x, y) * AF555_ExtCoeff * AF555_QY * (ExEff_AF555_561 * LaserPower561);

                        // calculate expected photon retrival by PMT
                        BlueSignal = BlueFluorescence * CollectionEff_BlueInBlueCh;
                        GreenSignal = GreenFluorescence * CollectionEff_GreenInGreenCh;
                        RedSignal = RedFluorescence * CollectionEff_RedInRedCh;
                    }
                    else {
                        // Simultaneous mode adds cross-excitation by 405 nm on the green dye and
                        // 488 nm on the red dye, plus bleed-through of blue emission into green
                        // and red and of green into red.
                        SequentialDelay = 0;

                        // calculate fluorescence intensity
                        BlueFluorescence = TempSample_Blue_ip.getPixelValue(x, y) * Dapi_ExtCoeff * Dapi_QY * (ExEff_DAPI_405 * LaserPower405);
                        GreenFluorescence = TempSample_Green_ip.getPixelValue(x, y) * AF488_ExtCoeff * AF488_QY * (ExEff_AF488_488 * LaserPower488 + ExEff_AF488_405 * LaserPower405);
                        RedFluorescence = TempSample_Red_ip.getPixelValue(x, y) * AF555_ExtCoeff * AF555_QY * (ExEff_AF555_561 * LaserPower561 + ExEff_AF555_488 * LaserPower488);

                        // calculate expected photon retrival by PMT
                        BlueSignal = BlueFluorescence * CollectionEff_BlueInBlueCh;
                        GreenSignal = (BlueFluorescence * CollectionEff_BlueInGreenCh) + (GreenFluorescence * CollectionEff_GreenInGreenCh);
                        RedSignal = (BlueFluorescence * CollectionEff_BlueInRedCh) + (GreenFluorescence * CollectionEff_GreenInRedCh) + (RedFluorescence * CollectionEff_RedInRedCh);
                    }

                    // A PMT whose checkbox is off gets zero gain, which makes that channel black.
                    double Gain1 = Gain_base * Math.pow(newGUI.PMTGAIN1, Gain_Exp) * newGUI.PMT1CHECK;
                    double Gain2 = Gain_base * Math.pow(newGUI.PMTGAIN2, Gain_Exp) * newGUI.PMT2CHECK;
                    double Gain3 = Gain_base * Math.pow(newGUI.PMTGAIN3, Gain_Exp) * newGUI.PMT3CHECK;

                    // First set all values to zero:
                    double RedAverage = 0;
                    double GreenAverage = 0;
                    double BlueAverage = 0;

                    // Each repetition adds noise with standard deviation sqrt(signal), applies
                    // gain and clamps to 0 to 255 before summing. For signal 100, draw 0.5 and
                    // gain 2 this gives 2 × (100 + 0.5 × 10) = 210.
                    for (int avr = 0; avr < newGUI.AVERAGE; avr++) {

                        double BlueIntensity = Gain1 * (BlueSignal + (GaussArray[s % 1000][t % 1000][0] * Math.sqrt(BlueSignal)));
                        s++;
                        t++;

                        // keine negativen Zahlen und keine Über 255 (erlaubter Pixelwert)
                        if (BlueIntensity < 0) {
                            BlueIntensity = 0;
                        }
                        if (BlueIntensity > pmt_saturation) {
                            BlueIntensity = pmt_saturation;
                        }

                        BlueAverage = BlueAverage + BlueIntensity;

                        double GreenIntensity = Gain2 * (GreenSignal + (GaussArray[s % 1000][t % 1000][1] * Math.sqrt(GreenSignal)));
                        s++;
                        t++;

                        // keine negativen Zahlen und keine Über 255 (erlaubter Pixelwert)
                        if (GreenIntensity < 0) {
                            GreenIntensity = 0;
                        }
                        if (GreenIntensity > pmt_saturation) {
                            GreenIntensity = pmt_saturation;
                        }
                        GreenAverage = GreenAverage + GreenIntensity;

                        double RedIntensity = Gain3 * (RedSignal + (GaussArray[s % 1000][t % 1000][2] * Math.sqrt(RedSignal)));
                        s++;
                        t++;

                        // keine negativen Zahlen und keine Über 255 (erlaubter Pixelwert)
                        if (RedIntensity < 0) {
                            RedIntensity = 0;
                        }
                        if (RedIntensity > pmt_saturation) {
                            RedIntensity = pmt_saturation;
                        }

                        RedAverage = RedAverage + RedIntensity;

                    }

                    // Division gives the mean; the int casts below truncate, so 210.9 is written
                    // as 210.
                    BlueAverage = BlueAverage / newGUI.AVERAGE;
                    GreenAverage = GreenAverage / newGUI.AVERAGE;
                    RedAverage = RedAverage / newGUI.AVERAGE;

                    // Ausgabe Image
                    Image_out_Blue_ip.putPixelValue(x, y, (int) BlueAverage);
                    Image_out_Green_ip.putPixelValue(x, y, (int) GreenAverage);
                    Image_out_Red_ip.putPixelValue(x, y, (int) RedAverage);

                    RGBvalues[0] = (int) RedAverage;
                    RGBvalues[1] = (int) GreenAverage;
                    RGBvalues[2] = (int) BlueAverage;

                    // cp.putPixel takes red, green and blue in array order.
                    cp.putPixel(x, y, RGBvalues);

                } // for (int x = 0; x < TempSample_Red_ip.getWidth(); x++)


                // Update the RGB Image
                Image_out_Blue.updateAndDraw();
                Image_out_Green.updateAndDraw();
                Image_out_Red.updateAndDraw();
                Image_out.updateAndDraw();

                // set time for one line scan
                endLinescanTime = System.nanoTime();

                // Each line is padded to a nominal 1 ms per 512 pixels per average, times the
                // active PMT count in sequential mode. The integer division gives 0 below 512
                // pixels, so there is no wait then; 1024 pixels, 2 averages and 3 PMTs in
                // sequential mode give 12 ms.
                LinescanTime = endLinescanTime - startLinescanTime;
                if (SequentialActive == true) {
                    LinescanTimeMax = 1000000L * (NrOfPixels / 512) * newGUI.AVERAGE * (newGUI.PMT1CHECK + newGUI.PMT2CHECK + newGUI.PMT3CHECK);
                }
                else {
                    LinescanTimeMax = 1000000L * (NrOfPixels / 512) * newGUI.AVERAGE;
                }

                // Wait for the rest of the nominal line scan time
                if (LinescanTime < LinescanTimeMax) {
                    // The remaining nanoseconds are split into whole milliseconds and a 0 to
                    // 999,999 nanosecond part, the ranges Thread.sleep accepts; 2,500,000 ns
                    // becomes 2 ms and 500,000 ns.
                    long waitmilli = Math.floorDiv(LinescanTimeMax - LinescanTime, 1000000L);
                    long waitnano = Math.floorMod(LinescanTimeMax - LinescanTime, 1000000L);
                    Thread.sleep(waitmilli, (int) waitnano);
                }

            }
        } // for (int y = 0; y < TempSample_Red_ip.getHeight(); y++)

        endTime = System.currentTimeMillis();
    } //public void Confocal_Scan()


} // public class KlinTech2023_CLSM implements PlugIn
