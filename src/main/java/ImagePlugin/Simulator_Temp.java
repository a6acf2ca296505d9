/*
 * Simulates imaging with a three-channel confocal microscope inside ImageJ. `run` polls fields of
 * the `GUI_Temp` window. Each time a sample is chosen, `Open_Sample` splits it into red, green and
 * blue stacks, and the create and layout methods build 8-bit channel windows and an RGB overlay
 * window. While start is on, each pass does four steps in this order: it bleaches the scanned
 * region of the stacks, cuts the current field into `TempSample_*_ip`, sizes and calibrates the
 * outputs, then fills them row by row in `Confocal_Scan`. Most state is shared through instance
 * fields, so this call order matters.
 */
package ImagePlugin;

import ij.IJ;
import ij.ImagePlus;
import ij.ImageStack;
import ij.WindowManager;
import ij.gui.ImageWindow;
import ij.measure.Calibration;
import ij.plugin.Duplicator;
import ij.plugin.PlugIn;
import ij.process.ColorProcessor;
import ij.process.FloatProcessor;
import ij.process.ImageProcessor;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.util.Random;

/**
 * ImageJ calls `run`, which keeps control for as long as the GUI's `GUI_EXISTS` flag stays true.
 */
public class Simulator_Temp implements PlugIn {

	/**
	 * Set to the GUI selection after each load or reset.
	 */
	String SampleOpen = "";
	
	/**
	 * Width and height of the loaded sample in pixels, set by `Open_Sample`.
	 */
	int SampleWidth, SampleHeight, SampleChannels, SampleZplanes;
	/**
	 * `Cal` is the sample's own calibration. `Cal_out` is a copy whose pixel size
	 * `Adjust_Images_out` rewrites for the zoomed, resized scan, so the sample's calibration stays
	 * unchanged.
	 */
	Calibration Cal, Cal_out;
	double Pixelsize_Um;
	ImagePlus Sample, Sample_Red, Sample_Green, Sample_Blue;
	ImageStack Sample_Red_stack, Sample_Green_stack, Sample_Blue_stack;
	ImageProcessor Sample_Red_ip, Sample_Green_ip, Sample_Blue_ip;
	/**
	 * All-zero plane that stands in for red and blue when the sample has a single channel.
	 */
	FloatProcessor Black;
	/**
	 * Field currently being scanned. `Create_TempSample` rebuilds it from the stacks as a cropped,
	 * resized copy for each frame.
	 */
	ImageProcessor TempSample_Red_ip, TempSample_Green_ip, TempSample_Blue_ip;
	ImagePlus Image_out_Red, Image_out_Green, Image_out_Blue, Image_out;
	ImageProcessor Image_out_Red_ip, Image_out_Green_ip, Image_out_Blue_ip;
	ImageWindow WindowRed, WindowGreen, WindowBlue, WindowOverlay;
	/**
	 * Hyperstack dimensions. Slices are z planes and frames are the pinhole settings picked
	 * through `PinholeSelected`.
	 */
	int Nchannels, Nslices, Nframes;
	
	/**
	 * Used once to fill `GaussArray`, then once per scanned row to pick a random starting point in
	 * that table.
	 */
	Random Rnd = new Random();
	double[][][] GaussArray = new double[1000][1000][3]; // specification of array needs to be in column, rows format
	/**
	 * Each method overwrites `startTime`/`endTime`. The line-scan values are in nanoseconds.
	 */
	long startTime, endTime, startLinescanTime, endLinescanTime, LinescanTime, LinescanTimeMax;
	
	/**
	 * Copied from `newGUI.SEQUENTIAL` once per row, so a change takes effect at the next row
	 * rather than mid-row.
	 */
	boolean SequentialActive = false;
	boolean HILOLUTactive = false;
	int SequentialDelay = 0;
	boolean OverlayActive = false;
	
	int MiddleSlice, MiddleFrame;
	/**
	 * Layout values kept so `Adjust_Images_out` can place rebuilt windows exactly where the layout
	 * methods put them.
	 */
	double OffsetX, OffsetY, OffsetY_Overlay, WindowWidth_RGB, WindowWidth_Overlay;
	int width,height;
	/**
	 * Byte planes behind the overlay. In `Overlay_Create_Image` they are the channel images' own
	 * pixel arrays.
	 */
	byte[] R,G,B;
	/**
	 * Reused for every pixel and passed to `cp.putPixel` in red, green, blue order.
	 */
	int[] RGBvalues = new int[3];
	ColorProcessor cp;
	
	/**
	 * Scan-field geometry in sample pixels, recomputed identically in `Apply_Bleaching_to_Sample`
	 * and `Create_TempSample`.
	 */
	public static double ScanWidth = 0;
	public static double ScanHeight = 0;
	public static double Xoffset = 0;
	public static double Yoffset = 0;
	/**
	 * Side length the output images currently have. Resetting it to 0 makes `Adjust_Images_out`
	 * rebuild them at the next frame.
	 */
	int NrOfPixels;
	
	int Zoomfactor = -1;
	int Zposition = -1;
	int Pinhole = -1;
	
	// Sample dye emission properties - fraction of excited spcecies emitting in corresponding channel.
	double ExEff_DAPI_405 = 0.08;
	double ExEff_AF488_405 = 0.03;
	double ExEff_AF488_488 = 0.75;
	/**
	 * These factors set both the bleaching dose and the fluorescence yield, so changing one value
	 * changes both.
	 */
	double ExEff_AF555_488 = 0.14;
	double ExEff_AF555_561 = 0.74;
	
	// Collection efficiencies of emitted light
	double CollectionEff_BlueInBlueCh = 0.54;
	/**
	 * Only the diagonal factors (blue in blue, green in green, red in red) apply in sequential
	 * mode. The off-diagonal ones add cross-talk only in simultaneous mode.
	 */
	double CollectionEff_BlueInGreenCh = 0.21;
	double CollectionEff_BlueInRedCh = 0.03;
	double CollectionEff_GreenInGreenCh = 0.73;
	double CollectionEff_GreenInRedCh = 0.11;
	double CollectionEff_RedInRedCh = 0.64;	
	
	// Sample dye extinction coefficients and quantum yields
	double Dapi_ExtCoeff = 24;
	/**
	 * Each extinction coefficient times its quantum yield scales fluorescence per unit of sample
	 * pixel value.
	 */
	double Dapi_QY = 0.34;
	double AF488_ExtCoeff = 73;
	double AF488_QY = 0.92;
	double AF555_ExtCoeff = 155;
	double AF555_QY = 0.1 ;
	
	// Expected photobleaching rate 
	double Bleachrate_Blue = 3e-4;
	double Bleachrate_Green = 3e-4;
	double Bleachrate_Red = 3e-4;
	/**
	 * Exponent on the excitation in the bleaching formula, so doubling the excitation multiplies
	 * bleaching by about 2.3.
	 */
	double NonLinearBleaching =  1.2;
	
	// Bleached fraction per pixel
	double Excitation;
	double Blue_Bleaching;
	double Green_Bleaching;
	double Red_Bleaching;
	
	//PMT & HyD gain factors for converting light intensity to pixel values
	double Gain_base =  1.5e-20;
	/**
	 * Gain is `Gain_base` times the slider value to this power. For example, a slider of 700 gives
	 * 1.5e-20 × 700^7.1, about 2.4.
	 */
	double Gain_Exp =  7.1;
	double HyDGain = 0.0421; 
	
	// Opening the GUI window
	GUI_Temp newGUI = new GUI_Temp();

	
	/**
	 * Polls the GUI until it closes. A new sample triggers a full rebuild. While start is on, each
	 * pass bleaches, rebuilds the field, adjusts the outputs and scans one whole frame. Otherwise
	 * it waits 1 ms per pass.
	 */
	public void run(String arg) 
	{ 
		newGUI.setVisible(true); // Opening GUI window		
		Create_RandomGaussianArray(); // Create array with gaussian noise
		
		while (newGUI.GUI_EXISTS)
		{
			if (newGUI.NewSample) // Open new Sample image
			{
				// The flag is cleared before loading, so a selection made during the load is seen
				// on the next pass.
				newGUI.NewSample = !newGUI.NewSample;
				// The new output images come at sample size. Zeroing this forces
				// `Adjust_Images_out` to resize them to the scan size.
				NrOfPixels = 0;
				Open_Sample(newGUI.SampleSelected);
				RGB_Create_images();
				RGB_Adjust_Location_GUIandImages();		
				Overlay_Create_Image();
				Overlay_Adjust_Location_GUIandImage();
				Create_TempSample();
				SampleOpen=newGUI.SampleSelected;
				
			}
			
			if (newGUI.RESETBUTTON==1)
			{
				Reset_Sample();
			}
			CheckHiLoLUT();
			
			IJ.wait(1);
			
			if (newGUI.STARTBUTTON==1)
			{

				// Checked again because reset may have been pressed during the wait since the
				// first check.
				if (newGUI.RESETBUTTON==1)
				{
					Reset_Sample();
				}
				// The stacks are bleached before the field is cut from them, so the frame scanned
				// next already shows this frame's dose. `Adjust_Images_out` must come before the
				// scan, which writes `NROFPIXELS`-square pixels into the outputs.
				Apply_Bleaching_to_Sample();
				Create_TempSample();
				Adjust_Images_out();
				
				try
				{
					Confocal_Scan();
				} catch (InterruptedException e)
				{
					// Only `Thread.sleep` in the row timing throws this. It is printed and polling
					// continues.
					e.printStackTrace();
				}
			}
			else
			{
				// Clearing ImageJ's `changes` flags keeps the windows from asking to save when
				// `Open_Sample` closes them.
				Image_out_Blue.changes=false;
				Image_out_Green.changes=false;
				Image_out_Red.changes=false;
				Image_out.changes=false;
			}
		}
	}
	
	/**
	 * Reloads the current selection from disk, discarding all bleaching, and rebuilds every
	 * window. Clearing `RESETBUTTON` makes a reset run once per press. The field itself is rebuilt
	 * by the `Create_TempSample` call that follows in `run`.
	 */
	public void Reset_Sample()
	{
		startTime = System.currentTimeMillis();
		NrOfPixels=0;
		// Cleared before `Open_Sample` closes all windows, so no save prompts appear.
		Image_out_Green.changes=false;
		Image_out_Red.changes=false;
		Image_out_Blue.changes=false;
		Image_out.changes=false;
		Open_Sample(newGUI.SampleSelected);
		RGB_Create_images();
		RGB_Adjust_Location_GUIandImages();		
		Overlay_Create_Image();
		Overlay_Adjust_Location_GUIandImage();
		SampleOpen=newGUI.SampleSelected;
		newGUI.RESETBUTTON = 0;		
		endTime = System.currentTimeMillis();
	}
	
	/**
	 * Loads the sample, copies its calibration, reads its dimensions and sets up the z and pinhole
	 * controls. It then splits the channels into separate stacks and starts them at the middle
	 * slice and frame.
	 */
	public void Open_Sample(String s)
	{
		startTime = System.currentTimeMillis();		
		int NrOfOpenImages = WindowManager.getImageCount();
		IJ.wait(100);
		// Every open ImageJ image window is closed, including the previous output windows, which
		// the create methods then make again.
		if( NrOfOpenImages>0)WindowManager.closeAllWindows();
		// Sample files are read from a "Confocal simulator" folder inside ImageJ's plugins
		// directory.
		String SampleDir = IJ.getDirectory("plugins") + "Confocal simulator/";
		if (s=="FluoCell") {Sample = IJ.openImage(SampleDir+"FluoCell03_32bit.tif");}
		if (s=="3ColorCells") {Sample = IJ.openImage(SampleDir+"3ColorCells32bit.tif");}
		if (s=="FNTD") {Sample = IJ.openImage(SampleDir+"FNTD32bit.tif");}
		if (s=="GeometricShapes") {Sample = IJ.openImage(SampleDir+"GeometricRGBstack.tif");}
		if (s=="3D-Pollen") {Sample = IJ.openImage(SampleDir+"Spath3D_3xPinhole32bit_2.tif");}
		// A cancelled file dialog keeps the sample that was open.
		if (s=="OpenSample") {ImagePlus Chosen = IJ.openImage(); if (Chosen!=null) Sample = Chosen;}

		Cal = Sample.getCalibration();
		Cal_out = Cal.copy();
		// Pixel width shown in the GUI with three decimals.
		newGUI.Pixelsize.setText(String.format("%.3f", Cal.pixelWidth));
		SampleWidth = Sample.getWidth();
		SampleHeight = Sample.getHeight();
	
		Nchannels = Sample.getNChannels();
		Nslices = Sample.getNSlices();
		Nframes = Sample.getNFrames();
		
		newGUI.ZMAX = Nslices;
		// Slices are 1-based, so the middle rounds up (5 slices gives 3). Frames are kept 0-based
		// (3 frames gives 1), and each stack index adds 1.
		MiddleSlice = (int) Math.ceil(Nslices/2.0);
		newGUI.ZSLICE = MiddleSlice;

		MiddleFrame = (int) Math.floor(Nframes/2.0);
		newGUI.PinholeSelected = MiddleFrame;
		
		// The z-position controls are shown only when the sample has more than one slice.
		if (Nslices<=1)
		{
			newGUI.Zposition.setVisible(false);
			newGUI.Slider_Z.setVisible(false);
			newGUI.Zplane.setVisible(false);
			newGUI.Zpos.setVisible(false);
		}
		else
		{
			newGUI.Zposition.setVisible(true);
			newGUI.Slider_Z.setVisible(true);
			newGUI.Zplane.setVisible(true);
			newGUI.Slider_Z.setMaximum(Nslices);
			newGUI.Slider_Z.setValue(MiddleSlice);
			newGUI.Zplane.setText(""+MiddleSlice);
		}
		
		if(Nframes<=1)
		{
			newGUI.Pinhole.setVisible(false);
			newGUI.Pinhole_ComboBox.setVisible(false);
		}
		else
		{
			newGUI.Pinhole.setVisible(true);
			newGUI.Pinhole_ComboBox.setVisible(true);
		}
		
		// For three channels, channel 1 goes to red, 2 to green and 3 to blue. Each is duplicated
		// with all slices and frames, so bleaching changes the copies and `Sample` keeps the
		// loaded values. The `_ip` planes at the middle slice and frame seed the output images.
		if (Sample.getNChannels()==3)
		{
		Sample_Red = new Duplicator().run(Sample,1,1,1,Nslices,1, Nframes);
		Sample_Red_stack = Sample_Red.getStack();
		Sample_Red_ip = Sample_Red_stack.getProcessor(Sample_Red.getStackIndex(1,MiddleSlice,1+MiddleFrame)); //Channel, Slice, Frame
		
		Sample_Green = new Duplicator().run(Sample,2,2,1,Nslices,1, Nframes);
		Sample_Green_stack = Sample_Green.getStack();
		Sample_Green_ip = Sample_Green_stack.getProcessor(Sample_Red.getStackIndex(1,MiddleSlice,1+MiddleFrame)); //Channel, Slice, Frame

		Sample_Blue = new Duplicator().run(Sample,3,3,1,Nslices,1, Nframes);
		Sample_Blue_stack = Sample_Blue.getStack();
		Sample_Blue_ip = Sample_Blue_stack.getProcessor(Sample_Red.getStackIndex(1,MiddleSlice,1+MiddleFrame)); //Channel, Slice, Frame
		}
	
		// A single channel goes to green. Red and blue share the one black plane, which is a
		// one-plane stack.
		if (Sample.getNChannels()==1)
		{
		Sample_Green = new Duplicator().run(Sample,1,1,1,Nslices,1, Nframes);
		Sample_Green_stack = Sample_Green.getStack();
		Sample_Green_ip = Sample_Green_stack.getProcessor(Sample_Green.getStackIndex(1,MiddleSlice,1+MiddleFrame)); //Channel, Slice, Frame

		Black = new FloatProcessor(SampleWidth,SampleHeight);
		Sample_Red_ip = Black;
		Sample_Red = new ImagePlus("Red",Black);
		Sample_Red_stack = Sample_Red.getStack();
		
		Sample_Blue_ip = Black;
		Sample_Blue = new ImagePlus("Blue",Black);		
		Sample_Blue_stack = Sample_Red.getStack();
		}
		
		endTime = System.currentTimeMillis();
	}
	
	/**
	 * Fills 3 million standard-normal values once. `Confocal_Scan` reads its noise from this table
	 * instead of drawing new numbers for every pixel.
	 */
	public void Create_RandomGaussianArray()
	{
		startTime = System.currentTimeMillis();		
		for(int c=0;c<3;c++)
		{
			for(int x=0;x<1000;x++)
			{
					for(int y=0;y<1000;y++)
					{
					 GaussArray[x][y][c] = Rnd.nextGaussian();
					}
			}
		}
		endTime = System.currentTimeMillis();
	}

	/**
	 * Builds the three channel images from the current middle planes and gives each its colour
	 * table.
	 */
	public void RGB_Create_images()
	{
		startTime = System.currentTimeMillis();
		
		Image_out_Red = new ImagePlus();
		Image_out_Red.setProcessor(Sample_Red_ip);	
		Image_out_Red.setCalibration(Cal_out);	
		Image_out_Red.setTitle("Red");
		// Conversion to 8-bit makes each output pixel a byte from 0 to 255. This matches the 255
		// saturation in the scan and the byte-array casts in `Overlay_Create_Image`.
		IJ.run(Image_out_Red,"8-bit", "");
		IJ.run(Image_out_Red,"Red", "");
		// Read only after the conversion, so it refers to the converted byte processor.
		Image_out_Red_ip = Image_out_Red.getProcessor();
		Image_out_Red.setDisplayRange(0,255);
		
		Image_out_Green = new ImagePlus();
		Image_out_Green.setProcessor(Sample_Green_ip);
		Image_out_Green.setCalibration(Cal_out);
		Image_out_Green.setTitle("Green");
		IJ.run(Image_out_Green,"8-bit", "");
		IJ.run(Image_out_Green,"Green", "");
		Image_out_Green_ip = Image_out_Green.getProcessor();
		Image_out_Green.setDisplayRange(0,255);
		
		Image_out_Blue = new ImagePlus();
		Image_out_Blue.setProcessor(Sample_Blue_ip);
		Image_out_Blue.setCalibration(Cal_out);
		Image_out_Blue.setTitle("Blue");
		IJ.run(Image_out_Blue,"8-bit", "");
		IJ.run(Image_out_Blue,"Blue", "");
		Image_out_Blue_ip = Image_out_Blue.getProcessor();
		Image_out_Blue.setDisplayRange(0,255);
		
		// The new images carry the plain colour tables.
		HILOLUTactive = false;
		// Forcing the flag to false makes `CheckHiLoLUT` reapply HILO when the GUI has it switched
		// on.
		CheckHiLoLUT();
		
		endTime = System.currentTimeMillis();
	}

	/**
	 * Must run after `RGB_Create_images`, because it casts each channel's pixels to `byte[]`,
	 * which needs their 8-bit processors. Duplicating red gives an `ImagePlus` with red's
	 * calibration, whose processor is then replaced by the combined RGB one.
	 */
	public void Overlay_Create_Image()
	{
		startTime = System.currentTimeMillis();
		
		Image_out = Image_out_Red.duplicate();
		R = (byte[])Image_out_Red_ip.getPixels();
		G = (byte[])Image_out_Green_ip.getPixels();
		B = (byte[])Image_out_Blue_ip.getPixels();	
		
		
		cp = new ColorProcessor(Image_out_Red_ip.getWidth(),Image_out_Red_ip.getHeight());
		cp.setRGB(R, G, B);
		Image_out.setProcessor(cp);
		Image_out.setTitle("RGB Overlay");
		
		endTime = System.currentTimeMillis();
	}
	
	/**
	 * Acts only when the GUI flag differs from the last applied state, so the colour-table
	 * commands are not rerun on every poll or row.
	 */
	public void CheckHiLoLUT()
	{
		if (HILOLUTactive != newGUI.HILOLUT)
		{
			HILOLUTactive = newGUI.HILOLUT;
			if(HILOLUTactive)
			{
				IJ.run(Image_out_Blue,"HILO", "");
				IJ.run(Image_out_Green,"HILO", "");
				IJ.run(Image_out_Red,"HILO", "");
			}
			else
			{
				IJ.run(Image_out_Blue,"Blue", "");
				IJ.run(Image_out_Green,"Green", "");
				IJ.run(Image_out_Red,"Red", "");
			}
		}	
	}
	
	/**
	 * Puts the GUI at the left, centred vertically, with the three channel windows side by side to
	 * its right. For example, a 1920×1080 screen and a 480×700 GUI give an `OffsetY` of 190 and
	 * windows 480 wide and 516 tall at x = 480, 960 and 1440.
	 */
	public void RGB_Adjust_Location_GUIandImages()
	{
		startTime = System.currentTimeMillis();
		WindowRed = new ImageWindow(Image_out_Red);
		// Only one view shows at a time: either the three channels or the overlay, depending on
		// `OVERLAY`.
		WindowRed.setVisible(!newGUI.OVERLAY);
		WindowGreen = new ImageWindow(Image_out_Green);
		WindowGreen.setVisible(!newGUI.OVERLAY);
		WindowBlue = new ImageWindow(Image_out_Blue);
		WindowBlue.setVisible(!newGUI.OVERLAY);
		
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		double ScreenWidth = screenSize.getWidth();
		double ScreenHeight = screenSize.getHeight();		
		Dimension GUISize = newGUI.getSize();
		double GUIWidth = GUISize.getWidth();
		double GUIHeight = GUISize.getHeight();
		OffsetX = GUIWidth;
		OffsetY = (ScreenHeight-GUIHeight)/2;
		WindowWidth_RGB = (ScreenWidth-GUIWidth)/3;
		newGUI.setLocation(0,(int)OffsetY);
		
		WindowBlue.setLocationAndSize((int)(OffsetX),(int)OffsetY,(int) (WindowWidth_RGB*1.0),(int)(WindowWidth_RGB*1.075));
		WindowGreen.setLocationAndSize((int)(OffsetX)+(int)WindowWidth_RGB,(int)OffsetY,(int)(WindowWidth_RGB*1.0),(int)(WindowWidth_RGB*1.075));
		WindowRed.setLocationAndSize((int)(OffsetX)+(int)WindowWidth_RGB*2,(int)OffsetY,(int)(WindowWidth_RGB*1.0),(int)(WindowWidth_RGB*1.075));
		endTime = System.currentTimeMillis();
	}
	
	/**
	 * Places the overlay as a square 50 pixels from the top, right of the GUI. Its side is the
	 * remaining width divided by 1.75, for example (1920 − 480) / 1.75 ≈ 822.
	 */
	public void Overlay_Adjust_Location_GUIandImage()
	{
		startTime = System.currentTimeMillis();
		WindowOverlay = new ImageWindow(Image_out);
		WindowOverlay.setVisible(newGUI.OVERLAY);
		
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		double ScreenWidth = screenSize.getWidth();
		double ScreenHeight = screenSize.getHeight();		
		Dimension GUISize = newGUI.getSize();
		double GUIWidth = GUISize.getWidth();
		double GUIHeight = GUISize.getHeight();
		
		OffsetX = GUIWidth;
		OffsetY_Overlay = 50;
		WindowWidth_Overlay = (ScreenWidth-GUIWidth)/1.75;
		
		WindowOverlay.setLocationAndSize((int)(OffsetX),(int)OffsetY_Overlay,(int) (WindowWidth_Overlay),(int)(WindowWidth_Overlay));
		endTime = System.currentTimeMillis();
	}
	
	/**
	 * Shrinks the field by the zoom and centres it plus the step offsets. For example, a 1024-wide
	 * sample at zoom 2 gives a field 512 wide at x = 256 + `XSTEP`. Only that region of every
	 * slice and frame is bleached.
	 */
	public void Apply_Bleaching_to_Sample()
	{
		startTime = System.currentTimeMillis();
		// Determining bleaching per pixel for Zoom factor, average and laser power
		ScanWidth = Sample.getWidth()/newGUI.ZOOM; // in pixels
		ScanHeight = Sample.getHeight()/newGUI.ZOOM; // in pixels
		Xoffset = 0.5*(Sample.getWidth()-ScanWidth) + newGUI.XSTEP;
		Yoffset = 0.5*(Sample.getHeight()-ScanHeight) + newGUI.YSTEP;
		Sample_Red.setRoi((int)Xoffset,(int)Yoffset,(int)ScanWidth,(int)ScanHeight);
		Sample_Green.setRoi((int)Xoffset,(int)Yoffset,(int)ScanWidth,(int)ScanHeight);
		Sample_Blue.setRoi((int)Xoffset,(int)Yoffset,(int)ScanWidth,(int)ScanHeight);

		// Each check value multiplies its laser power, so a check of 0 removes that laser's
		// excitation.
		Excitation = ExEff_DAPI_405*newGUI.LASER405*newGUI.LASER1CHECK;
		Blue_Bleaching = Bleachrate_Blue*Math.pow(Excitation,NonLinearBleaching);
		// The dose grows with pixel count, the square of the zoom and the averaging. For example,
		// `LASER405` 50 gives an excitation of 4 and 3e-4 × 4^1.2 ≈ 0.0016, so at 512 pixels, zoom
		// 1 and average 1 each frame dims blue by about 0.16%.
		Blue_Bleaching = Blue_Bleaching * newGUI.NROFPIXELS/512.0 * Math.pow(newGUI.ZOOM,2.0) * newGUI.AVERAGE;
		Excitation = ExEff_AF488_405*newGUI.LASER405*newGUI.LASER1CHECK+ExEff_AF488_488*newGUI.LASER488*newGUI.LASER2CHECK;
		Green_Bleaching = Bleachrate_Green*Math.pow(Excitation,NonLinearBleaching);
		Green_Bleaching = Green_Bleaching * newGUI.NROFPIXELS/512.0 * Math.pow(newGUI.ZOOM,2.0) * newGUI.AVERAGE;
		Excitation = ExEff_AF555_488*newGUI.LASER488*newGUI.LASER2CHECK+ExEff_AF555_561*newGUI.LASER561*newGUI.LASER3CHECK;
		Red_Bleaching = Bleachrate_Red*Math.pow(Excitation,NonLinearBleaching);
		Red_Bleaching = Red_Bleaching * newGUI.NROFPIXELS/512.0 * Math.pow(newGUI.ZOOM,2.0) * newGUI.AVERAGE;
			
		// Applying bleaching to the stacks				
		IJ.run(Sample_Red,"Multiply...", "value="+(1-Red_Bleaching)+" stack"); 
		IJ.run(Sample_Green,"Multiply...", "value="+(1-Green_Bleaching)+" stack"); 
		IJ.run(Sample_Blue,"Multiply...", "value="+(1-Blue_Bleaching)+" stack"); 
		
		endTime = System.currentTimeMillis();
	}

	/**
	 * Takes the plane at `ZSLICE` and frame `PinholeSelected + 1` from each channel, crops it to
	 * the scan field and resizes it to an `NROFPIXELS` square. For example, a 1024 sample at zoom
	 * 4 with 512 pixels gives a 256 crop stretched to 512.
	 */
	public void Create_TempSample()
	{
		
		startTime = System.currentTimeMillis();
		if (Sample.getNChannels()==3)
		{
			// One index serves all three stacks because they share the same slice and frame
			// layout.
			int index = Sample_Green.getStackIndex(1,newGUI.ZSLICE,1+newGUI.PinholeSelected); //Channel, Slice, Frame
			TempSample_Red_ip = Sample_Red_stack.getProcessor(index);
			TempSample_Green_ip = Sample_Green_stack.getProcessor(index);
			TempSample_Blue_ip = Sample_Blue_stack.getProcessor(index);
		}

		if (Sample.getNChannels()==1)
		{
			int index = Sample_Green.getStackIndex(1,newGUI.ZSLICE,1+newGUI.PinholeSelected); //Channel, Slice, Frame
			// The black red and blue stacks hold one plane, so plane 1 is always used.
			TempSample_Red_ip = Sample_Red_stack.getProcessor(1);
			TempSample_Green_ip = Sample_Green_stack.getProcessor(index);
			TempSample_Blue_ip = Sample_Blue_stack.getProcessor(1);
		}

		ScanWidth = Sample.getWidth()/newGUI.ZOOM; // in pixels
		ScanHeight = Sample.getHeight()/newGUI.ZOOM; // in pixels
		Xoffset = 0.5*(Sample.getWidth()-ScanWidth) + newGUI.XSTEP;
		Yoffset = 0.5*(Sample.getHeight()-ScanHeight) + newGUI.YSTEP;
		TempSample_Red_ip.setRoi((int)Xoffset,(int)Yoffset,(int)ScanWidth,(int)ScanHeight);
		TempSample_Green_ip.setRoi((int)Xoffset,(int)Yoffset,(int)ScanWidth,(int)ScanHeight);
		TempSample_Blue_ip.setRoi((int)Xoffset,(int)Yoffset,(int)ScanWidth,(int)ScanHeight);

		// Cropping returns new processors, so the later resize leaves the sample stacks as they
		// are.
		TempSample_Red_ip = TempSample_Red_ip.crop();
		TempSample_Green_ip = TempSample_Green_ip.crop();
		TempSample_Blue_ip = TempSample_Blue_ip.crop();
		
		// The cropped field is stretched to an NROFPIXELS square whatever its aspect. Resizing is
		// skipped only when both sides already match.
		if (TempSample_Red_ip.getWidth()!=newGUI.NROFPIXELS || TempSample_Red_ip.getHeight()!=newGUI.NROFPIXELS)
		{
			TempSample_Red_ip = TempSample_Red_ip.resize(newGUI.NROFPIXELS,newGUI.NROFPIXELS);
			TempSample_Green_ip = TempSample_Green_ip.resize(newGUI.NROFPIXELS,newGUI.NROFPIXELS);
			TempSample_Blue_ip = TempSample_Blue_ip.resize(newGUI.NROFPIXELS,newGUI.NROFPIXELS);
		}
		
		endTime = System.currentTimeMillis();

	}
	
	/**
	 * Rebuilds the outputs only when `NROFPIXELS` differs from `NrOfPixels`. It resizes the
	 * channel images, creates a zeroed overlay with a new window and reapplies the saved layout.
	 * Recalibration runs on every call.
	 */
	private void Adjust_Images_out()
	{
		if (NrOfPixels!=newGUI.NROFPIXELS)
		{
			startTime = System.currentTimeMillis();
			// Resizing returns new processors, which is why each one is set back into its image.
			Image_out_Blue_ip = Image_out_Blue_ip.resize(newGUI.NROFPIXELS,newGUI.NROFPIXELS);				
			Image_out_Green_ip = Image_out_Green_ip.resize(newGUI.NROFPIXELS,newGUI.NROFPIXELS);
			Image_out_Red_ip = Image_out_Red_ip.resize(newGUI.NROFPIXELS,newGUI.NROFPIXELS);

			Image_out_Blue.setProcessor(Image_out_Blue_ip);
			Image_out_Green.setProcessor(Image_out_Green_ip);
			Image_out_Red.setProcessor(Image_out_Red_ip);

			WindowBlue.setLocationAndSize((int)(OffsetX),(int)OffsetY,(int) (WindowWidth_RGB*1.0),(int)(WindowWidth_RGB*1.075));
			WindowGreen.setLocationAndSize((int)(OffsetX)+(int)WindowWidth_RGB,(int)OffsetY,(int)(WindowWidth_RGB*1.0),(int)(WindowWidth_RGB*1.075));
			WindowRed.setLocationAndSize((int)(OffsetX)+(int)WindowWidth_RGB*2,(int)OffsetY,(int)(WindowWidth_RGB*1.0),(int)(WindowWidth_RGB*1.075));
			
			width=newGUI.NROFPIXELS;
			height=newGUI.NROFPIXELS;

			R = new byte[width*height];
			G = new byte[width*height];
			B = new byte[width*height];
			
			cp = new ColorProcessor(width,height);
			cp.setRGB(R, G, B);
			Image_out.setProcessor(cp);
			WindowOverlay = new ImageWindow(Image_out);
			WindowOverlay.setVisible(newGUI.OVERLAY);
		
			WindowOverlay.setLocationAndSize((int)(OffsetX),(int)OffsetY_Overlay,(int) (WindowWidth_Overlay*1.0),(int)(WindowWidth_Overlay*1.075));
			
			NrOfPixels = newGUI.NROFPIXELS;
			
			endTime = System.currentTimeMillis();
		}
		// Recomputed every frame because zoom can change without the size changing. For example,
		// 0.1 µm pixels, 1024 wide, 512 output pixels and zoom 4 give 0.05 µm.
		Pixelsize_Um = Cal.pixelWidth*Sample.getWidth()/(newGUI.NROFPIXELS*newGUI.ZOOM);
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
	}

	/**
	 * Scans the field row by row into the output images and overlay. GUI toggles are re-read at
	 * each row. If start is switched off, the remaining rows are skipped and the images keep what
	 * was already written.
	 */
	public void Confocal_Scan() throws InterruptedException
	{
		startTime = System.currentTimeMillis();
		int s,t;
		double BlueSignal, GreenSignal, RedSignal, BlueFluorescence, GreenFluorescence, RedFluorescence;
		double LaserPower405,LaserPower488,LaserPower561;
		double RedAverage, GreenAverage, BlueAverage, BlueIntensity, GreenIntensity, RedIntensity;
		double Gain1, Gain2, Gain3;
		// Matches the 0–255 range of the 8-bit outputs.
		double SaturationSignal = 255;
	
		
		for (int y=0;y<TempSample_Red_ip.getHeight();y++)
		{
			if (SequentialActive!=newGUI.SEQUENTIAL)
			{
				SequentialActive=newGUI.SEQUENTIAL;
			}
			
			if(OverlayActive!=newGUI.OVERLAY)
			{
				OverlayActive=newGUI.OVERLAY;
				WindowRed.setVisible(!OverlayActive);
				WindowGreen.setVisible(!OverlayActive);
				WindowBlue.setVisible(!OverlayActive);
				WindowOverlay.setVisible(OverlayActive);
			}
			
			CheckHiLoLUT();
			if (newGUI.STARTBUTTON==1)
			{
			// Random start in the noise table for each row. Because `s` and `t` advance together,
			// reads walk diagonally and wrap through `% 1000`.
			s = Rnd.nextInt(1000);
			t = Rnd.nextInt(1000);
			startLinescanTime = System.nanoTime();
			for (int x=0;x<TempSample_Red_ip.getWidth();x++)
			{
				// Laser power from slider setting (cubic calibration curve)
				LaserPower405 = newGUI.LASER1CHECK*(-5.0526e-6 * Math.pow(newGUI.LASER405,3) + 7.6293e-4 * Math.pow(newGUI.LASER405,2) - 1.2470e-4 * (newGUI.LASER405) + 1.6606e-4);
				LaserPower488 = newGUI.LASER2CHECK*(-5.0526e-6 * Math.pow(newGUI.LASER488,3) + 7.6293e-4 * Math.pow(newGUI.LASER488,2) - 1.2470e-4 * (newGUI.LASER488) + 1.6606e-4);
				LaserPower561 = newGUI.LASER3CHECK*(-5.0526e-6 * Math.pow(newGUI.LASER561,3) + 7.6293e-4 * Math.pow(newGUI.LASER561,2) - 1.2470e-4 * (newGUI.LASER561) + 1.6606e-4);
				
				// In sequential mode each dye is excited only by its own laser and seen only in
				// its own channel. Simultaneous mode adds 405 nm excitation of AF488, 488 nm
				// excitation of AF555, and bleed into the longer-wavelength channels.
				if(SequentialActive==true)
				{
					SequentialDelay=1;
					// Blue Fluorescence	
					BlueFluorescence = TempSample_Blue_ip.getPixelValue(x,y)*Dapi_ExtCoeff*Dapi_QY*(ExEff_DAPI_405*LaserPower405);
					// Green Fluorescence	
					GreenFluorescence = TempSample_Green_ip.getPixelValue(x,y)*AF488_ExtCoeff*AF488_QY*(ExEff_AF488_488*LaserPower488);
					// Red Fluorescence
					RedFluorescence = TempSample_Red_ip.getPixelValue(x,y)*AF555_ExtCoeff*AF555_QY*(ExEff_AF555_561*LaserPower561);
					// Blue signal after collection efficiency
					BlueSignal = BlueFluorescence*CollectionEff_BlueInBlueCh;
					// Green signal after collection efficiency
					GreenSignal = GreenFluorescence*CollectionEff_GreenInGreenCh;
					// Red signal after collection efficiency
					RedSignal = RedFluorescence*CollectionEff_RedInRedCh;			
				}
				else
				{
					SequentialDelay=0;
					// Blue Fluorescence	
					BlueFluorescence = TempSample_Blue_ip.getPixelValue(x,y)*Dapi_ExtCoeff*Dapi_QY*(ExEff_DAPI_405*LaserPower405);
					// Green Fluorescence	
					GreenFluorescence = TempSample_Green_ip.getPixelValue(x,y)*AF488_ExtCoeff*AF488_QY*((ExEff_AF488_488*LaserPower488)+(ExEff_AF488_405*LaserPower405));
					// Red Fluorescence
					RedFluorescence = TempSample_Red_ip.getPixelValue(x,y)*AF555_ExtCoeff*AF555_QY*((ExEff_AF555_561*LaserPower561)+(ExEff_AF555_488*LaserPower488));
					// Blue signal after collection efficiency
					BlueSignal = BlueFluorescence*CollectionEff_BlueInBlueCh;
					// Green signal after collection efficiency = Blue channel bleedthrough + add green fluorescence
					GreenSignal = BlueFluorescence*CollectionEff_BlueInGreenCh + GreenFluorescence*CollectionEff_GreenInGreenCh;
					// Red signal after collection efficiency = Blue and Green channel bleedthrough + Red fluorescence
					RedSignal = BlueFluorescence*CollectionEff_BlueInRedCh + GreenFluorescence*CollectionEff_GreenInRedCh + RedFluorescence*CollectionEff_RedInRedCh;
				}
				
				// An unchecked detector gives a gain of 0, so its channel stays black.
				Gain1 = (Gain_base*Math.pow(newGUI.PMTGAIN1,Gain_Exp))*(newGUI.PMT1CHECK);
				Gain2 = (Gain_base*Math.pow(newGUI.PMTGAIN2,Gain_Exp))*(newGUI.PMT2CHECK);
				Gain3 = (Gain_base*Math.pow(newGUI.PMTGAIN3,Gain_Exp))*(newGUI.PMT3CHECK);
				
				RedAverage = 0;
				GreenAverage = 0;
				BlueAverage = 0;
				for (int avr=0;avr<newGUI.AVERAGE;avr++)
				{
					// adding noise to pixel value: Gaussian noise with standard deviation sqrt(signal)
					BlueIntensity = Gain1*(BlueSignal+(GaussArray[(s%1000)][(t%1000)][0]*Math.sqrt(BlueSignal)));
					s=s+1;t=t+1;
					if(BlueIntensity<0)BlueIntensity=0;
					if(BlueIntensity>SaturationSignal)BlueIntensity=SaturationSignal;
					BlueAverage=BlueAverage+BlueIntensity;

					GreenIntensity = Gain2*(GreenSignal+(GaussArray[(s%1000)][(t%1000)][1]*Math.sqrt(GreenSignal)));
					s=s+1;t=t+1;
					if(GreenIntensity<0)GreenIntensity=0;
					if(GreenIntensity>SaturationSignal)GreenIntensity=SaturationSignal;
					GreenAverage=GreenAverage+GreenIntensity;
					
					RedIntensity = Gain3*(RedSignal+(GaussArray[(s%1000)][(t%1000)][2]*Math.sqrt(RedSignal)));
					s=s+1;t=t+1;
					if(RedIntensity<0)RedIntensity=0;
					if(RedIntensity>SaturationSignal)RedIntensity=SaturationSignal;
					RedAverage=RedAverage+RedIntensity;
				}	
				
				// The clamped values are averaged and then truncated to an integer when written.
				BlueAverage=BlueAverage/newGUI.AVERAGE;
				GreenAverage=GreenAverage/newGUI.AVERAGE;
				RedAverage=RedAverage/newGUI.AVERAGE;
				
				Image_out_Blue_ip.putPixelValue(x, y, (int) BlueAverage);
				Image_out_Green_ip.putPixelValue(x, y, (int) GreenAverage);
				Image_out_Red_ip.putPixelValue(x, y, (int) RedAverage);
				RGBvalues[0] = (int) RedAverage;
				RGBvalues[1] = (int) GreenAverage;
				RGBvalues[2] = (int) BlueAverage;
				cp.putPixel(x,y,RGBvalues);
			}
			
			// Images are redrawn after each row, so the scan shows its progress line by line.
			Image_out_Blue.updateAndDraw();
			Image_out_Green.updateAndDraw();
			Image_out_Red.updateAndDraw();
			Image_out.updateAndDraw();
			
			endLinescanTime = System.nanoTime();
			LinescanTime=(endLinescanTime-startLinescanTime);
			
			// Minimum line scan time in nanoseconds; sequential mode scans once per active channel
			if (SequentialActive==true)
			{
				// Minimum row time. For example, 1024 pixels, average 2 and three active detectors
				// in sequential mode give 1e6 × 2 × 2 × 3 ns = 12 ms. The integer division gives 1
				// for 512–1023 pixels and 0 below 512, which means no wait.
				LinescanTimeMax= 1000000L * (NrOfPixels/512) * newGUI.AVERAGE * (newGUI.PMT1CHECK+newGUI.PMT2CHECK+newGUI.PMT3CHECK);
			}
			else
			{
				LinescanTimeMax= 1000000L * (NrOfPixels/512) * newGUI.AVERAGE;
			}
			
			if(LinescanTime<LinescanTimeMax)
			{
				// Split into milliseconds and a nanosecond remainder below 1,000,000, as
				// `Thread.sleep(long, int)` requires.
				long waitmilli = Math.floorDiv(LinescanTimeMax-LinescanTime,1000000L);
				long waitnano = Math.floorMod(LinescanTimeMax-LinescanTime,1000000L);
				
				Thread.sleep(waitmilli,(int)waitnano);
			}
			}
		
		}
		endTime = System.currentTimeMillis();
		}
}
