/*
 * Builds a Swing window titled "Confocal simulator" with controls for laser powers, detector
 * gains, scan format, stage steps, Z plane and a start/stop state, and copies each control's value
 * into a public field of this frame. The constructor calls initComponents once. That method fills
 * the lists and ranges from the field defaults, wires each control to a private handler, and lays
 * everything out with GroupLayout. The handlers only write fields and keep paired widgets in step:
 * each slider and its text field update each other and one shared value, and typed numbers are
 * clamped to the slider's range. Closing the window clears GUI_EXISTS, and the Start button
 * toggles STARTBUTTON between 0 and 1.
 */
package ImagePlugin;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Every setting chosen in the window ends up in the public fields below. The handlers keep no
 * other copy, so those fields are the frame's only record of the user's choices.
 */
public class GUI_Temp extends JFrame
{
	/**
	 * Shown in a message dialog by the "(c)" button; nothing else in this class reads it.
	 */
	public String CopyrightMessage="Developed by Alex Sample, Example Microscopy Lab, Example University, Sampletown";
	
	// Laserline constants set with GUI
	public Boolean  NewSample=true;
	/**
	 * Each flag holds 1 when the matching laser box is ticked and 0 otherwise. The boxes start
	 * unticked, so the initial 0 matches what the window shows.
	 */
	public int  LASER1CHECK=0,  LASER2CHECK=0,  LASER3CHECK=0;
	/**
	 * Laser powers in percent. The text handlers clamp them to 0..100, which is also the default
	 * JSlider range. initComponents copies these values into the sliders and text fields, so a
	 * nonzero default here would appear at start.
	 */
	public int  LASER405=0, LASER488=0, LASER561=0;
	/**
	 * These defaults must match the combo boxes' initial selections: 512 is index 2 of the pixel
	 * list, and 1 is index 0 of the zoom and averaging lists. The initial selections are made
	 * before the listeners are attached, so these fields are not rewritten from the combos at
	 * start.
	 */
	public int  NROFPIXELS=512, ZOOM=1, AVERAGE=1;
	/**
	 * Each flag follows its check box, and all three boxes start unticked.
	 */
	public boolean SEQUENTIAL=false, OVERLAY=false, HILOLUT=false;

	//Scan constants set with GUI
	public int PinholeSelected;
	public double PIXELSIZE=0;
	/**
	 * XSTEP and YSTEP add up arrow-button presses in units of XYSTEPSIZE. ZMIN and ZMAX bound both
	 * the Z slider and the typed Z plane, and ZSLICE is the current plane. initComponents reads
	 * ZMIN, ZMAX and ZSLICE only once, so later changes to them do not reach the slider's range.
	 */
	public int 	XYSTEPSIZE=0, XSTEP=0, YSTEP=0, ZMIN=0, ZMAX=0, ZSLICE=0;
	/**
	 * Like the laser flags: 1 when the PMT box is ticked, 0 otherwise.
	 */
	public int 	PMT1CHECK=0,   PMT2CHECK=0,   PMT3CHECK=0;
	/**
	 * Gains run from 0 to GAINMAX, both in the slider and in the typed-value handlers.
	 */
	public int 	PMTGAIN1=0, PMTGAIN2=0, PMTGAIN3=0, GAINMAX=1250;
	/**
	 * STARTBUTTON flips between 0 and 1 on each Start press. RESETBUTTON is set to 1 by Reset, and
	 * nothing in this class sets it back to 0.
	 */
	public int 	STARTBUTTON=0, RESETBUTTON=0;
	private int GainChanged;

	//Selected sample
	public String SampleSelected;
	/**
	 * Holds six entries, filled in initComponents and used as the sample combo model. The array
	 * length must match the number of assignments there, or an index goes out of bounds.
	 */
	public String [] SampleList = new String[6];
	/**
	 * Pinhole sizes stored as strings. PinholeSelected holds an index into this array, not the
	 * size itself.
	 */
	public String [] PinholeList = new String[3];

	//GUI exists
	public boolean GUI_EXISTS=true;

	/**
	 * Must run once, from the constructor, after the field initializers have created every widget.
	 * It sets values, sizes and visibility first and attaches listeners afterwards, so the initial
	 * setValue and setSelectedIndex calls fire no handlers. As a result the fields keep their
	 * defaults and the text fields are filled by hand. It then builds the GroupLayout in both
	 * directions and packs the frame.
	 */
	@SuppressWarnings("unchecked")
	private void initComponents()
	{
		//Formating ComboBox

		Dimension ComboBoxMaxSize    = new Dimension(50, 25);  // SampleType, NrOfpixels, Zoom, Averaging
		// Maximum sizes stop GroupLayout from stretching these widgets when the frame is resized.
		Dimension SliderMaxSize      = new Dimension(100, 100); // Laser Powers, PMT voltages, Z position


	    // Minimum and maximum are equal, fixing the laser-sized text fields at 33 by 25 pixels so
	    // the layout can neither shrink nor grow them. The same pair is reused for the XY step and
	    // Z plane fields.
	    Dimension Laser_TextFieldMinSize 	 = new Dimension(33, 25);
		Dimension Laser_TextFieldMaxSize 	 = new Dimension(33, 25);

		// Detector text fields are wider, at 40 pixels, to fit four-digit gains such as 1250.
		Dimension Detector_TextFieldMaxSize	 = new Dimension(40, 25);
		Dimension Detector_TextFieldMinSize	 = new Dimension(40, 25);
		
		//Which channels are shown
		Boolean Fluorophore1 = true;
		// All three flags are true, so every laser and detector row is visible. Each flag controls
		// the check box, slider and text field of one row together.
		Boolean Fluorophore2 = true;
		Boolean Fluorophore3 = true;

	   	// Set the sample list and the selected sample
	    SampleList[0] = "FluoCell";
	    SampleList[1] = "3ColorCells";
	    SampleList[2] = "FNTD";
	    SampleList[3] = "GeometricShapes";
	    SampleList[4] = "3D-Pollen";
	    SampleList[5] = "OpenSample";
	    // SampleSelected and the combo box are both set from this one index, so they agree before
	    // the user picks anything.
	    int InitialSelectedSampleIndex = 0;
	    SampleSelected = SampleList[InitialSelectedSampleIndex];

    // Add items from list to the ComboBox menu


	    Selected_ComboBox.setModel(new DefaultComboBoxModel(SampleList));
	    // Done before the listener is attached, so Selected_ComboBoxActionPerformed does not run
	    // here and NewSample keeps its field default.
	    Selected_ComboBox.setSelectedIndex(InitialSelectedSampleIndex);
	    Selected_ComboBox.setMaximumSize(ComboBoxMaxSize);
	    Copyright_Button.setText("(c)");

	    // Set font size
	    Laserlines.setFont(new Font("Tahoma", Font.PLAIN, 14));


	    CheckLaser1.setVisible(Fluorophore1);
	    CheckLaser2.setVisible(Fluorophore2);
	    CheckLaser3.setVisible(Fluorophore3);

	    // 405 laser
	    Slider_Laser1.setValue(LASER405);
	    // JSlider's default range is 0..100 with a value of 50. The setValue above moves it to
	    // LASER405 before any listener exists, so the matching text field has to be filled
	    // explicitly below.
	    Slider_Laser1.setVisible(Fluorophore1);
	    Slider_Laser1.setMaximumSize(SliderMaxSize);

	    // 488 laser
	    Slider_Laser2.setValue(LASER488);
	    Slider_Laser2.setVisible(Fluorophore2);
	    Slider_Laser2.setMaximumSize(SliderMaxSize);
	    
	    // 561 laser
	    Slider_Laser3.setValue(LASER561);
	    Slider_Laser3.setVisible(Fluorophore3);
	    Slider_Laser3.setMaximumSize(SliderMaxSize); 
	    
	    Power_405.setFont(new Font("Tahoma", Font.PLAIN, 12));
	    Power_405.setMinimumSize(Laser_TextFieldMinSize);
	    Power_405.setMaximumSize(Laser_TextFieldMaxSize);	   
	    // Filled by hand because the slider listener is not attached yet. Without this, the slider
	    // and the text would disagree until the first change.
	    Power_405.setText("" + LASER405);
	    Power_405.setVisible(Fluorophore1);
	    
	    Power_488.setFont(new Font("Tahoma", Font.PLAIN, 12));
	    Power_488.setMinimumSize(Laser_TextFieldMinSize);
	    Power_488.setMaximumSize(Laser_TextFieldMaxSize);	   
	    Power_488.setText("" + LASER488);
	    Power_488.setVisible(Fluorophore2);
	    
	    Power_561.setFont(new Font("Tahoma", Font.PLAIN, 12));
	    Power_561.setMinimumSize(Laser_TextFieldMinSize);
	    Power_561.setMaximumSize(Laser_TextFieldMaxSize);	   
	    Power_561.setText("" + LASER561);
	    Power_561.setVisible(Fluorophore3);
	    
		// Nr of pixels (128, 256, 512, 1024, 2048)
	    
	    NrOfPixels_ComboBox.setFont(new Font("Tahoma", Font.PLAIN, 12));
	    NrOfPixels_ComboBox.setMaximumSize(ComboBoxMaxSize);
	    // Each entry must parse as an integer, because the handler reads the selection with
	    // Integer.parseInt.
	    NrOfPixels_ComboBox.setModel(new DefaultComboBoxModel(new String[] { "128", "256", "512", "1024", "2048" }));
	    // Index 2 is "512", which matches the NROFPIXELS default.
	    NrOfPixels_ComboBox.setSelectedIndex(2);

		// Zoom
	    Zoom_ComboBox.setFont(new Font("Tahoma", Font.PLAIN, 12));
	    Zoom_ComboBox.setMaximumSize(ComboBoxMaxSize);
	    // Entries are parsed as integers by the zoom handler. Index 0 below is "1", matching the
	    // ZOOM default.
	    Zoom_ComboBox.setModel(new DefaultComboBoxModel(new String[] { "1", "2", "3", "4"}));
	    Zoom_ComboBox.setSelectedIndex(0);

		// Averaging
	    Averaging_ComboBox.setFont(new Font("Tahoma", Font.PLAIN, 12));
	    Averaging_ComboBox.setMaximumSize(ComboBoxMaxSize);
	    // The list is not consecutive: index 4 is "8", not "5". The handler parses the string, so
	    // AVERAGE receives 8 rather than an index.
	    Averaging_ComboBox.setModel(new DefaultComboBoxModel(new String[] { "1", "2", "3", "4", "8"}));
	    Averaging_ComboBox.setSelectedIndex(0);

	    //Overlay
        Overlay.setVisible(true);
	    // GroupLayout honors visibility by default, so these hidden labels take no space in the
	    // layout until they are shown.
	    OpticalSlice.setVisible(false);
	    Z_um.setVisible(false);
	    
	    // Pinhole
	    PinholeList[0] = "0.7";
	    PinholeList[1] = "1.0";
	    PinholeList[2] = "3.0";
	    Pinhole_ComboBox.setModel(new DefaultComboBoxModel(PinholeList));
	    // Index 1 selects "1.0". setSelectedIndex and setSelectedItem below both pick that same
	    // entry.
	    PinholeSelected = 1;
	    Pinhole_ComboBox.setSelectedIndex(PinholeSelected);
	    Pinhole_ComboBox.setSelectedItem(PinholeList[PinholeSelected]);
	    
   
    	// x-y movement
	    
	    Xmin.setText("-X");
	    Xplus.setText("+X");
	    Ymin.setText("-Y");
	    Yplus.setText("+Y");
	    XYReset.setText("XY reset");
	    // XYSTEPSIZE starts at 0, so the arrow buttons move nothing until a step size is typed and
	    // confirmed with Enter.
	    XYstepsize.setText("" + XYSTEPSIZE);
	    XYstepsize.setMinimumSize(Laser_TextFieldMinSize);
	    XYstepsize.setMaximumSize(Laser_TextFieldMaxSize);
	    
	    // Z-position

	    Slider_Z.setMaximumSize(SliderMaxSize);
	    // The minimum is set before the maximum. With ZMIN and ZMAX both 0, the slider's range
	    // shrinks to the single value 0. A ZSLICE outside ZMIN..ZMAX is pulled into range by the
	    // slider model.
	    Slider_Z.setMinimum(ZMIN);
	    Slider_Z.setMaximum(ZMAX);
	    Slider_Z.setValue(ZSLICE);

	    Zplane.setMinimumSize(Laser_TextFieldMinSize);
	    Zplane.setMaximumSize(Laser_TextFieldMaxSize);
	    // Filled by hand for the same reason as the laser text fields, since the Z listener is
	    // attached later.
	    Zplane.setText("" + ZSLICE);
	    
	    // Detectors
	    
	    // Set font size
	    Detectors.setFont(new Font("Tahoma", Font.PLAIN, 14));
	    
	    // Set color
	    CheckPMT1.setVisible(Fluorophore1);
	    // The colors (blue, green, red) pair PMT1, PMT2 and PMT3 with the 405, 488 and 561 nm
	    // laser rows above.
	    CheckPMT1.setForeground(Color.BLUE);
	    CheckPMT2.setVisible(Fluorophore2);
	    Color DarkGreen = new Color(0, 185, 19);
	    CheckPMT2.setForeground(DarkGreen);
	    CheckPMT3.setVisible(Fluorophore3);
	    CheckPMT3.setForeground(Color.RED);
	    
	    // 405 detector
	    Slider_PMT1.setVisible(Fluorophore1);
	    Slider_PMT1.setMaximumSize(SliderMaxSize);
		// The maximum is raised before the value is set, so a PMTGAIN1 up to GAINMAX is kept. In
		// the reverse order, the default maximum of 100 would clip it.
		Slider_PMT1.setMaximum(GAINMAX);
		Slider_PMT1.setValue(PMTGAIN1);

	    
	    // 488 detector
	    Slider_PMT2.setVisible(Fluorophore2);
	    Slider_PMT2.setMaximumSize(SliderMaxSize);
		Slider_PMT2.setMaximum(GAINMAX);
		Slider_PMT2.setValue(PMTGAIN2);

	    
	    // 561 detector
	    Slider_PMT3.setVisible(Fluorophore3);
	    Slider_PMT3.setMaximumSize(SliderMaxSize);
		Slider_PMT3.setMaximum(GAINMAX);
		Slider_PMT3.setValue(PMTGAIN3);
	    
	    Gain1.setVisible(Fluorophore1);
	    Gain1.setFont(new Font("Tahoma", Font.PLAIN, 12));
	    Gain1.setMinimumSize(Detector_TextFieldMinSize);
	    Gain1.setMaximumSize(Detector_TextFieldMaxSize); 
	    // Filled by hand because the PMT slider listeners are attached further down.
	    Gain1.setText("" + PMTGAIN1);
	    
	    Gain2.setVisible(Fluorophore2);
	    
	    Gain2.setFont(new Font("Tahoma", Font.PLAIN, 12));
	    Gain2.setMinimumSize(Detector_TextFieldMinSize);
	    Gain2.setMaximumSize(Detector_TextFieldMaxSize); 
	    Gain2.setText("" + PMTGAIN2);
	    
	    Gain3.setVisible(Fluorophore3);
	    Gain3.setFont(new Font("Tahoma", Font.PLAIN, 12));
	    Gain3.setMinimumSize(Detector_TextFieldMinSize);
	    Gain3.setMaximumSize(Detector_TextFieldMaxSize); 
	    Gain3.setText("" + PMTGAIN3);
	    
	    // Buttons
	    
	    Start_Button.setText("Start");
	    Start_Button.setFont(new Font("Tahoma", Font.PLAIN, 12));
	    
	    Reset_Button.setText("Reset");
	    Reset_Button.setFont(new Font("Tahoma", Font.PLAIN, 12));

// Listeners

        Copyright_Button.addActionListener(new ActionListener()
        {
        	// Each anonymous listener below only forwards the event to a named private handler,
        	// and that handler does the work.
        	public void actionPerformed(ActionEvent evt)
        	{
                Copyright_ButtonActionPerformed(evt);
            }
        });

        // Attached after the initial selection, so only later selections reach this listener.
        Selected_ComboBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
               Selected_ComboBoxActionPerformed(evt);
            }
        });

        CheckLaser1.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt) {
               CheckLaser1actionPerformed(evt);
            }
        });

        CheckLaser2.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt) {
               CheckLaser2actionPerformed(evt);
            }
        });

        CheckLaser3.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt) {
               CheckLaser3actionPerformed(evt);
            }
        });

        // Change events fire on every value change, both while dragging and when a text handler
        // calls setValue. This is how the slider and its text field stay paired in both
        // directions.
        Slider_Laser1.addChangeListener(new ChangeListener()
        {
			@Override
			public void stateChanged(ChangeEvent evt) {
				Slider_Laser1StateChanged(evt);
			}
        });

        Slider_Laser2.addChangeListener(new ChangeListener()
        {
			@Override
			public void stateChanged(ChangeEvent evt) {
				Slider_Laser2StateChanged(evt);
			}
        });


        Slider_Laser3.addChangeListener(new ChangeListener()
        {
			@Override
			public void stateChanged(ChangeEvent evt) {
				Slider_Laser3StateChanged(evt);
			}
        });
        
        // A text field fires its action event when the user presses Enter. Text typed without
        // pressing Enter changes no field.
        Power_405.addActionListener(new ActionListener()
        {
			public void actionPerformed(ActionEvent evt)
			{
				Power_405ActionPerformed(evt);
			}
        });
        
        Power_488.addActionListener(new ActionListener()
        {
			public void actionPerformed(ActionEvent evt)
			{
				Power_488ActionPerformed(evt);
			}
        });
        
        Power_561.addActionListener(new ActionListener()
        {
			public void actionPerformed(ActionEvent evt)
			{
				Power_561ActionPerformed(evt);
			}
        });
        
        // Attached after the initial setSelectedIndex(2). Later selections made in code, such as
        // those in the Reset handler, do reach this listener.
        NrOfPixels_ComboBox.addActionListener(new ActionListener()
        {
        	public void actionPerformed(ActionEvent evt) {
               NrOfPixels_ComboBoxActionPerformed(evt);
            }
        });

        Zoom_ComboBox.addActionListener(new ActionListener()
        {
        	public void actionPerformed(ActionEvent evt) {
                Zoom_ComboBoxActionPerformed(evt);
            }
        });

        Averaging_ComboBox.addActionListener(new ActionListener()
        {
			public void actionPerformed(ActionEvent evt) {
				Averaging_ComboBoxActionPerformed(evt);
			}
        });

        Pinhole_ComboBox.addActionListener(new ActionListener()
        {
        	public void actionPerformed(ActionEvent evt) {
                Pinhole_ComboBoxActionPerformed(evt);
            }
        });

        // The check-box handlers read isSelected after a click. A setSelected call in code fires
        // no action event, so it would not update the flags.
        Sequential.addActionListener(new ActionListener()
        {
        	public void actionPerformed(ActionEvent evt) {
                Sequential_ActionPerformed(evt);
            }
        });

        Overlay.addActionListener(new ActionListener()
        {
        	public void actionPerformed(ActionEvent evt) {
                Overlay_ActionPerformed(evt);
            }
        });

        HiLo.addActionListener(new ActionListener()
        {
        	public void actionPerformed(ActionEvent evt) {
                HiLo_ActionPerformed(evt);
            }
        });

        // The step size is applied only when Enter is pressed in the field.
        XYstepsize.addActionListener(new ActionListener()
        {
        	public void actionPerformed(ActionEvent evt) {
                XYstepsize_ActionPerformed(evt);
            }
        });

        // Each arrow button adds or subtracts the current step size once per press.
        Xmin.addActionListener(new ActionListener()
        {
        	public void actionPerformed(ActionEvent evt) {
                Xmin_ActionPerformed(evt);
            }
        });

        Xplus.addActionListener(new ActionListener()
        {
        	public void actionPerformed(ActionEvent evt) {
                Xplus_ActionPerformed(evt);
            }
        });

        Ymin.addActionListener(new ActionListener()
        {
        	public void actionPerformed(ActionEvent evt) {
                Ymin_ActionPerformed(evt);
            }
        });

        Yplus.addActionListener(new ActionListener()
        {
        	public void actionPerformed(ActionEvent evt) {
                Yplus_ActionPerformed(evt);
            }
        });

        XYReset.addActionListener(new ActionListener()
        {
        	public void actionPerformed(ActionEvent evt) {
                XYReset_ActionPerformed(evt);
            }
        });

        // Same pairing as the laser sliders, between Slider_Z, Zplane and ZSLICE.
        Slider_Z.addChangeListener(new ChangeListener()
        {  			
 			@Override  			
 			public void stateChanged(ChangeEvent evt)  			
 			{  				
 				Slider_ZStateChanged(evt);  			
 			}
        	
        });
					
        Zplane.addActionListener(new ActionListener()
        {
        	public void actionPerformed(ActionEvent evt)
        	{
                ZplaneActionPerformed(evt);
            }
        });
        
        CheckPMT1.addActionListener(new ActionListener()
        {
			public void actionPerformed(ActionEvent evt) {
				CheckPMT1actionPerformed(evt);
			}
        });

        CheckPMT2.addActionListener(new ActionListener()
        {
			public void actionPerformed(ActionEvent evt)
			{
				CheckPMT2actionPerformed(evt);
			}
        });

        CheckPMT3.addActionListener(new ActionListener()
        {
			public void actionPerformed(ActionEvent evt) {
				CheckPMT3actionPerformed(evt);
			}
        });

        Slider_PMT1.addChangeListener(new ChangeListener()
        {
			@Override
			public void stateChanged(ChangeEvent evt)
			{
				Slider_PMT1StateChanged(evt);
			}
        });

        Slider_PMT2.addChangeListener(new ChangeListener()
        {
			@Override
			public void stateChanged(ChangeEvent evt)
			{
				Slider_PMT2StateChanged(evt);
			}
        });

        Slider_PMT3.addChangeListener(new ChangeListener()
        {
			@Override
			public void stateChanged(ChangeEvent evt) {
				Slider_PMT3StateChanged(evt);
			}
        });
        
        Gain1.addActionListener(new ActionListener()
        {
        	public void actionPerformed(ActionEvent evt)
        	{
                Gain1ActionPerformed(evt);
            }
        });

        Gain2.addActionListener(new ActionListener()
        {
        	public void actionPerformed(ActionEvent evt)
        	{
                Gain2ActionPerformed(evt);
            }
        });

        Gain3.addActionListener(new ActionListener()
        {
        	public void actionPerformed(ActionEvent evt)
        	{
                Gain3ActionPerformed(evt);
            }
        });
        
        // One button toggles between start and stop; see Start_ButtonActionPerformed.
        Start_Button.addActionListener(new ActionListener()
        {
        	public void actionPerformed(ActionEvent evt)
        	{
                Start_ButtonActionPerformed(evt);
            }
        });

        Reset_Button.addActionListener(new ActionListener()
        {
        	public void actionPerformed(ActionEvent evt)
        	{
                Reset_ButtonActionPerformed(evt);
            }
        });

		// Ends scanning upon closing of the GUI_Temp
		this.addWindowListener(new WindowListener()
		{
			// Only windowClosing does any work. The other methods are empty because WindowListener
			// requires all seven. windowClosing runs when the user asks to close, before the
			// frame's default close operation, which this class leaves unchanged.
			@Override
			public void windowOpened(WindowEvent windowEvent)
			{
			}

			@Override
			public void windowClosing(WindowEvent windowEvent)
			{
				EndScanningUponClosingGUI();
			}

			@Override
			public void windowClosed(WindowEvent windowEvent)
			{
			}

			@Override
			public void windowIconified(WindowEvent windowEvent)
			{
			}

			@Override
			public void windowDeiconified(WindowEvent windowEvent)
			{
			}

			@Override
			public void windowActivated(WindowEvent windowEvent)
			{
			}

			@Override
			public void windowDeactivated(WindowEvent windowEvent)
			{
			}
		});
		
// Layout

        GroupLayout layout = new GroupLayout(getContentPane());
        // The layout must be installed on the same content pane it was created for. Every
        // component added below has to appear in both the horizontal and the vertical group, or
        // GroupLayout throws an IllegalStateException when it lays out.
        getContentPane().setLayout(layout);
        // Gaps between components and at the container edges are added automatically, so the
        // groups below list widgets only, apart from the explicit UNRELATED gaps.
        layout.setAutoCreateGaps(true);
        layout.setAutoCreateContainerGaps(true);

		// The frame title is the only text set on the frame itself.
		setTitle("Confocal simulator");

		// Horizontally, the outer parallel group stacks independent rows, and each row is a
		// sequential run of columns. In the laser and detector blocks, the check boxes, sliders
		// and text fields each form their own column, so they line up across the three rows.
		layout.setHorizontalGroup(
								  	  layout.createParallelGroup()

								           .addGroup(layout.createSequentialGroup()

									     .addGroup(        layout.createParallelGroup()
													                .addComponent(Sample)
													                .addComponent(Selected_ComboBox)

										             )

									     .addGroup(        layout.createParallelGroup()

									                          .addComponent  (Copyright_Button)

									             )
								           )

								           .addGroup(layout.createSequentialGroup()
								               .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
								               	.addComponent  (Laserlines)
								               	.addComponent  (CheckLaser1)
											    .addComponent  (CheckLaser2)
											    .addComponent  (CheckLaser3)
								               )

									         .addGroup	  (layout.createParallelGroup(GroupLayout.Alignment.LEADING)
								               	.addComponent  (Slider_Laser1)
								               	.addComponent  (Slider_Laser2)
												.addComponent  (Slider_Laser3)
								               )

								              .addGroup	  (layout.createParallelGroup(GroupLayout.Alignment.LEADING)
									             .addComponent  (Power_405)
									             .addComponent  (Power_488)
									             .addComponent  (Power_561)
									          )
								           )
										   
								           .addGroup(layout.createSequentialGroup()

							                   .addGroup(layout.createParallelGroup()
							                       .addComponent  (nrofpixels)
							                       .addComponent  (zoom)
							                       .addComponent  (averaging)
							                       .addComponent  (Pinhole)

												   )

							                   .addGroup(layout.createParallelGroup()

													   .addComponent  (NrOfPixels_ComboBox)
												       .addComponent  (Zoom_ComboBox)
												       .addComponent  (Averaging_ComboBox)
												       .addComponent  (Pinhole_ComboBox)

									           )
									           
											   .addGroup(layout.createParallelGroup()
					                             .addComponent  (Sequential)
					                             .addComponent  (Overlay)
					                             .addComponent  (HiLo)
					                             .addComponent  (OpticalSlice)
					                             )
					                         	.addGroup(layout.createParallelGroup()
														.addComponent  (Z_um)
					                         	)
  

								           )

								           .addGroup(layout.createSequentialGroup()
									             .addComponent  (XYstepsize)
									             .addComponent  (Xmin)
									             .addComponent  (Xplus)
									             .addComponent  (Ymin)
									             .addComponent  (Yplus)
								           )

								           .addGroup(layout.createSequentialGroup()
									             .addComponent  (XYReset)
									             .addComponent  (Pixelsize)
									             .addComponent  (XY_um)
								           )

								           .addGroup	(layout.createParallelGroup(GroupLayout.Alignment.LEADING)

								          	   .addComponent  (Zposition)

                			                   .addGroup  (layout.createSequentialGroup()
													   .addComponent    (Slider_Z)
													   .addComponent  (Zplane)
													   )

								           )

								           .addGroup(layout.createSequentialGroup()

								               .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
								               	.addComponent  (Detectors)
								                .addComponent  (CheckPMT1)
											    .addComponent  (CheckPMT2)
											    .addComponent  (CheckPMT3)
								               )

									          .addGroup	  (layout.createParallelGroup(GroupLayout.Alignment.CENTER)
								               	.addComponent  (Slider_PMT1)
								               	.addComponent  (Slider_PMT2)
												.addComponent  (Slider_PMT3)
								               )

   								              .addGroup	  (layout.createParallelGroup(GroupLayout.Alignment.LEADING)
									             .addComponent  (Gain1)
									             .addComponent  (Gain2)
									             .addComponent  (Gain3)
									          )
								           )

								          .addGroup(layout.createSequentialGroup()

									             .addComponent  (Start_Button,GroupLayout.PREFERRED_SIZE, 61,GroupLayout.PREFERRED_SIZE)
									             .addComponent  (Reset_Button,GroupLayout.PREFERRED_SIZE,61,GroupLayout.PREFERRED_SIZE)
									      )


								);

		// Vertically, each row is a parallel group of the same widgets that share a column in the
		// horizontal group. This keeps a laser's check box, slider and text field on one line.
		// UNRELATED gaps separate the blocks.
		layout.setVerticalGroup( layout.createSequentialGroup()
			                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)

					    				.addGroup(layout.createSequentialGroup()

      					                     .addComponent  (Sample)
       					                     .addComponent  (Selected_ComboBox)
         								 )

        		                        .addGroup(layout.createSequentialGroup()
												 					.addComponent  (Copyright_Button)
        		                         )
									)							
        			                    
        
                                  	 .addGroup	(layout.createSequentialGroup()
           									 .addComponent(Laserlines)
           									 
												 .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                                 				    .addComponent(CheckLaser1)
                                 				    .addComponent(Slider_Laser1)
													.addComponent(Power_405)
                                 				  )
                                 				  
                                 				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                                 				    .addComponent(CheckLaser2)
                                 				    .addComponent(Slider_Laser2)
                                 					.addComponent(Power_488)
                                 				  )
                                 				
                                 				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                                 				    .addComponent(CheckLaser3)
                                 				    .addComponent(Slider_Laser3)
                                 					.addComponent(Power_561)
                                 				  )
                					)
                					
//					Combo boxes are placed in the same parallel group as the respective text, so they will have the same size

      					 		  .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED) 

                                 .addGroup	(
                                  				 layout.createSequentialGroup()

                                    				.addGroup(layout.createParallelGroup()
                                       					 .addComponent(nrofpixels)
                                       					 .addComponent(NrOfPixels_ComboBox)
                                       					 .addComponent(Sequential)
                                       				)


                                   					.addGroup(layout.createParallelGroup()
                                      					.addComponent(zoom)
                                      					.addComponent(Zoom_ComboBox)
                                      					.addComponent(Overlay)
                                      				)

                                   					.addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                                      					.addComponent(averaging)
                                         				.addComponent(Averaging_ComboBox)
                                         				.addComponent(HiLo)
                                       				)

                                   					.addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                                       					.addComponent(Pinhole)
                                       					.addComponent(Pinhole_ComboBox)
                                       					.addComponent(OpticalSlice)
                                       					.addComponent(Z_um)
                                      				)
                                 				)

          				  	     .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)

                                 .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                                       .addComponent(XYstepsize)
                                       .addComponent(Xmin)
                                       .addComponent(Xplus)
                                       .addComponent(Ymin)
                                       .addComponent(Yplus)
                                 )

                                 .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                                       .addComponent(XYReset)
                                       .addComponent(Pixelsize)
                                       .addComponent(XY_um)
                                 )

          				  	     .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)

                                 .addGroup(layout.createSequentialGroup()
           									 .addComponent(Zposition)
           									 .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
												   .addComponent(Slider_Z)
												   .addComponent(Zplane)
											)
           								)

									 .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)


                                    	 .addGroup   (
                                  						  layout.createParallelGroup()
                                  						  .addGroup(layout.createSequentialGroup()
                                  				        		.addComponent(Detectors)
												 				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
												            					.addComponent(CheckPMT1)
              							                						.addComponent(Slider_PMT1)
              							                						.addComponent(Gain1)
														            	 	)

									  					  .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
              						            			  	  .addComponent(CheckPMT2)
												  			  .addComponent(Slider_PMT2)
                 						            		  .addComponent(Gain2)
												  		  )


												        	.addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
												            	.addComponent(CheckPMT3)
												            	.addComponent(Slider_PMT3)
												            	.addComponent(Gain3)
												          	)
  													   )

                                	  			)
									  			
             					.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)  

                                 .addGroup	(layout.createParallelGroup()
       		                    				 .addComponent  (Start_Button,GroupLayout.PREFERRED_SIZE, 30,GroupLayout.PREFERRED_SIZE)
       		                    				 .addComponent  (Reset_Button,GroupLayout.PREFERRED_SIZE, 30,GroupLayout.PREFERRED_SIZE)
           							            )
           							        );

       	// pack sizes the frame from the preferred sizes the layout computes. It does not show the
       	// frame; that still needs a setVisible call.
       	pack();
    }



// Actions

public GUI_Temp()
    {
       // All widget fields exist before this body runs. Java runs field initializers in
       // declaration order before the constructor body, even though the fields are declared at the
       // end of the class.
       initComponents();
    }


    private void Copyright_ButtonActionPerformed(java.awt.event.ActionEvent evt)
	{
		// Shows a modal dialog centered on this frame.
		JOptionPane.showMessageDialog(this, CopyrightMessage);
	}

    private void Selected_ComboBoxActionPerformed(java.awt.event.ActionEvent evt)
	{

    	JComboBox source = (JComboBox)(evt.getSource());
    	// The selected item is one of SampleList's strings, for example "FNTD" for index 2.
    	SampleSelected = source.getSelectedItem().toString();
    	// Set on every selection; run() clears it once the sample is loaded.
    	NewSample = true;
	}

    private void CheckLaser1actionPerformed(java.awt.event.ActionEvent evt)
	{
		// The check box has already toggled when this runs, so isSelected gives the new state.
		JCheckBox source = (JCheckBox)(evt.getSource());
    	if (source.isSelected())
    	{
    		LASER1CHECK = 1; // Laser 1 selected

    	}
    	else
    	{
    		LASER1CHECK = 0; // Laser 1 not selected
        }
    }

    private void CheckLaser2actionPerformed(java.awt.event.ActionEvent evt)
	{
		JCheckBox source = (JCheckBox)(evt.getSource());
    	if (source.isSelected())
    	{
    		LASER2CHECK = 1; // Laser 2 selected
        }
    	else
    	{
    		LASER2CHECK = 0; // Laser 2 not selected
        }
    }

    private void CheckLaser3actionPerformed(java.awt.event.ActionEvent evt)
	{
		JCheckBox source = (JCheckBox)(evt.getSource());
		if (source.isSelected())
		{
    		LASER3CHECK = 1; // Laser 3 selected
    	}
		else
		{
    		LASER3CHECK = 0; // Laser 3 not selected
    	}
    }

	private void Slider_Laser1StateChanged(javax.swing.event.ChangeEvent evt)
	{
		JSlider source = (JSlider) evt.getSource();
		// Every change, from a drag, the keys or a setValue call, is copied to the text field
		// and to LASER405.
		Power_405.setText("" + source.getValue());
		LASER405=source.getValue();
    }

	private void Slider_Laser2StateChanged(javax.swing.event.ChangeEvent evt)
	{
		JSlider source = (JSlider) evt.getSource();
		// Same as the 405 slider.
		Power_488.setText("" + source.getValue());
		LASER488=source.getValue();
    }

	private void Slider_Laser3StateChanged(javax.swing.event.ChangeEvent evt)
	{
		JSlider source = (JSlider) evt.getSource();
		// Same as the 405 slider.
		Power_561.setText("" + source.getValue());
		LASER561=source.getValue();
    }

	
	/**
	 * Reads the typed text on Enter and clamps it to 0..100. In range, it sets LASER405 and moves
	 * the slider, whose change listener rewrites the text and the field with the same value. Out
	 * of range, the clamped value is written to all three because setValue fires no change event
	 * when the slider is already there. For example, typing 150 while the slider sits at 100 would
	 * otherwise leave "150" showing.
	 */
	private void Power_405ActionPerformed(java.awt.event.ActionEvent evt)
	{
		JTextField source = (JTextField) evt.getSource();
		// Empty or non-numeric text makes parseInt throw NumberFormatException. The handler stops
		// there, and LASER405, the slider and the text keep their previous state.
		int LaserPowerTemp = Integer.parseInt(source.getText());
		if (LaserPowerTemp >= 0 && LaserPowerTemp <= 100)
		{
			LASER405 = LaserPowerTemp;
			Slider_Laser1.setValue(LaserPowerTemp);
		}
		else if (LaserPowerTemp > 100)
		{
			LASER405 = 100;
			Slider_Laser1.setValue(100);
			Power_405.setText("100");
		}
		else
		{
			LASER405 = 0;
			Slider_Laser1.setValue(0);
			Power_405.setText("0");
		}
	}

	/**
	 * Same as the 405 handler, for the 488 laser, its slider and text field.
	 */
	private void Power_488ActionPerformed(java.awt.event.ActionEvent evt)
	{
		JTextField source = (JTextField) evt.getSource();
		int LaserPowerTemp = Integer.parseInt(source.getText());
		if (LaserPowerTemp >= 0 && LaserPowerTemp <= 100)
		{
			LASER488 = LaserPowerTemp;
			Slider_Laser2.setValue(LaserPowerTemp);
		}
		else if (LaserPowerTemp > 100)
		{
			LASER488 = 100;
			Slider_Laser2.setValue(100);
			Power_488.setText("100");
		}
		else
		{
			LASER488 = 0;
			Slider_Laser2.setValue(0);
			Power_488.setText("0");
		}
	}
	
	/**
	 * Same as the 405 handler, for the 561 laser, its slider and text field.
	 */
	private void Power_561ActionPerformed(java.awt.event.ActionEvent evt)
	{
		JTextField source = (JTextField) evt.getSource();
		int LaserPowerTemp = Integer.parseInt(source.getText());
		if (LaserPowerTemp >= 0 && LaserPowerTemp <= 100)
		{
			LASER561 = LaserPowerTemp;
			Slider_Laser3.setValue(LaserPowerTemp);
		}
		else if (LaserPowerTemp > 100)
		{
			LASER561 = 100;
			Slider_Laser3.setValue(100);
			Power_561.setText("100");
		}
		else
		{
			LASER561 = 0;
			Slider_Laser3.setValue(0);
			Power_561.setText("0");
		}
	}
	
	
    private void NrOfPixels_ComboBoxActionPerformed(java.awt.event.ActionEvent evt)
	{
    	JComboBox source = (JComboBox)(evt.getSource());
    	// The entries are the strings set in initComponents, so the cast and parse succeed. For
    	// example, "1024" gives NROFPIXELS 1024.
    	NROFPIXELS = Integer.parseInt((String)source.getSelectedItem());
    	
    }

    private void Zoom_ComboBoxActionPerformed(java.awt.event.ActionEvent evt)
	{
    	JComboBox source = (JComboBox)(evt.getSource());
    	// Zoom entries run from "1" to "4", so ZOOM is always one of those four values.
    	ZOOM = Integer.parseInt((String)source.getSelectedItem());
    }

    private void Averaging_ComboBoxActionPerformed(java.awt.event.ActionEvent evt)
	{
    	JComboBox source = (JComboBox)(evt.getSource());
   		// The parsed string is stored, not the index, so choosing the last entry gives AVERAGE 8.
   		AVERAGE = Integer.parseInt((String)source.getSelectedItem());
    }

    private void Pinhole_ComboBoxActionPerformed(java.awt.event.ActionEvent evt)
	{
    	JComboBox source = (JComboBox)(evt.getSource());
    	// Stores the index, not the size. Picking "3.0" gives 2, and PinholeList[2] recovers the
    	// string.
    	PinholeSelected = source.getSelectedIndex();
    }

    private void Sequential_ActionPerformed(java.awt.event.ActionEvent evt)
	{
		// Reached only through user clicks, since setSelected in code fires no action event.
		JCheckBox source = (JCheckBox)(evt.getSource());
    	if (source.isSelected())
    	{
    		SEQUENTIAL = true; // Sequential scanning checked
    	}
    	else
    	{
    		SEQUENTIAL = false; // Sequential scanning not checked
        }
    }

    private void Overlay_ActionPerformed(java.awt.event.ActionEvent evt)
	{
    	// Same scheme as the Sequential box, for OVERLAY.
    	JCheckBox source = (JCheckBox)(evt.getSource());
    	if (source.isSelected())
    	{
    		OVERLAY = true; // Overlay scanning checked
        }
    	else
    	{
    		OVERLAY = false; // Overlay scanning not checked
        }
    }

    private void HiLo_ActionPerformed(java.awt.event.ActionEvent evt)
	{
    	// Same scheme as the Sequential box, for HILOLUT.
    	JCheckBox source = (JCheckBox)(evt.getSource());
    	if (source.isSelected())
    	{
    		HILOLUT = true; // HiLo scanning checked
    	}
    	else
    	{
    		HILOLUT = false; // HiLo scanning not checked
        }
    }


    private void XYstepsize_ActionPerformed(java.awt.event.ActionEvent evt)
	{
		JTextField source = (JTextField) evt.getSource();
		// There is no range check, so any integer is accepted. A negative step makes "+X" decrease
		// XSTEP. A parse failure throws and leaves XYSTEPSIZE unchanged.
		XYSTEPSIZE = Integer.parseInt(source.getText());    		    	
	}

    private void Xmin_ActionPerformed(java.awt.event.ActionEvent evt)
	{
    	// Position builds up step by step. With XYSTEPSIZE 5, pressing +X twice and then -X once
    	// leaves XSTEP at 5. Each press uses the step size in force at that moment, so changing it
    	// between presses mixes step lengths.
    	XSTEP = XSTEP - XYSTEPSIZE;
    	Xmin.setSelected(false);		    								                              
    	}



    private void Xplus_ActionPerformed(java.awt.event.ActionEvent evt)
	{
    	// The mirror of -X: adds one step size to XSTEP.
    	XSTEP = XSTEP + XYSTEPSIZE;
    	Xplus.setSelected(false);		    								                              
    }

    private void Ymin_ActionPerformed(java.awt.event.ActionEvent evt)
	{
    	// Y uses the same step size as X, so both axes always move by equal amounts.
    	YSTEP = YSTEP - XYSTEPSIZE;
    	Ymin.setSelected(false);		    								                              
    }

    private void Yplus_ActionPerformed(java.awt.event.ActionEvent evt)
	{
    	// The mirror of -Y: adds one step size to YSTEP.
    	YSTEP = YSTEP + XYSTEPSIZE;
        Yplus.setSelected(false);		    								                              
    }

    private void XYReset_ActionPerformed(java.awt.event.ActionEvent evt)
	{
		// Zeroing XYSTEPSIZE too means arrow presses have no effect until a new step size is
		// entered. The text field is reset so it matches.
		XSTEP=0; YSTEP=0; XYSTEPSIZE=0;
		XYstepsize.setText("0");    								                              
	    // Re-enables all four arrow buttons. Nothing in this class disables them.
	    Xmin.setEnabled(true);
	    Xplus.setEnabled(true);
	    Ymin.setEnabled(true);
	    Yplus.setEnabled(true);
    }

	private void Slider_ZStateChanged(javax.swing.event.ChangeEvent evt)
	{
		JSlider source = (JSlider) evt.getSource();
		// Same as the laser sliders.
		Zplane.setText("" + source.getValue());
		ZSLICE = source.getValue();
	}

	private void ZplaneActionPerformed(java.awt.event.ActionEvent evt)
	{
		JTextField source = (JTextField) evt.getSource();
		// Clamps to ZMIN..ZMAX in the same way the laser handlers clamp to 0..100. For example,
		// with ZMIN 0 and ZMAX 40, typing 55 sets ZSLICE to 40 and the text to "40". With both
		// bounds at their default 0, any number typed ends as 0.
		int ZTemp = Integer.parseInt(source.getText());
		if (ZTemp >= ZMIN && ZTemp <= ZMAX)
		{
			ZSLICE = ZTemp;
			Slider_Z.setValue(ZSLICE);
		}
		else if (ZTemp > ZMAX)
		{
			ZSLICE = ZMAX;
			Slider_Z.setValue(ZSLICE);
      		// The text is rewritten explicitly because setValue fires no change event when the
      		// slider is already at ZMAX.
      		Zplane.setText("" + ZSLICE);
		}
		else
		{
			ZSLICE = ZMIN;
			Slider_Z.setValue(ZSLICE);
      		Zplane.setText("" + ZSLICE);
		}

	}


    private void CheckPMT1actionPerformed(java.awt.event.ActionEvent evt)
	{
    	// Same scheme as the laser check boxes: 1 when ticked, 0 otherwise.
    	JCheckBox source = (JCheckBox)(evt.getSource());
    	if (source.isSelected())
    	{
    		PMT1CHECK = 1; // PMT 1 selected
    	}
    	else
    	{
			PMT1CHECK = 0; // PMT 1 not selected
        }
    }

    private void CheckPMT2actionPerformed(java.awt.event.ActionEvent evt)
	{
		JCheckBox source = (JCheckBox)(evt.getSource());
    	if (source.isSelected())
    	{
			PMT2CHECK = 1; // PMT 2 selected
        }
    	else
    	{
    		PMT2CHECK = 0; // PMT 2 not selected
        }
    }

    private void CheckPMT3actionPerformed(java.awt.event.ActionEvent evt)
	{
		JCheckBox source = (JCheckBox)(evt.getSource());
    	if (source.isSelected())
    	{
    		PMT3CHECK = 1; // PMT 3 selected
        }
    	else
		{
    		PMT3CHECK = 0; // PMT 3 not selected
    	}
    }


    private void Slider_PMT1StateChanged(javax.swing.event.ChangeEvent evt)
	{
		JSlider source = (JSlider) evt.getSource();
		// Same as the laser sliders.
		Gain1.setText("" + source.getValue());
		PMTGAIN1 = source.getValue();
    }

	private void Slider_PMT2StateChanged(javax.swing.event.ChangeEvent evt)
	{
		JSlider source = (JSlider) evt.getSource();
		// Same as the laser sliders.
		Gain2.setText("" + source.getValue());
		PMTGAIN2 = source.getValue();
    }

	private void Slider_PMT3StateChanged(javax.swing.event.ChangeEvent evt)
	{
		JSlider source = (JSlider) evt.getSource();
		// Same as the laser sliders.
		Gain3.setText("" + source.getValue());
		PMTGAIN3 = source.getValue();
    }
		


	/**
	 * Same clamping scheme as the laser handlers, with GAINMAX as the upper bound. Typing 2000
	 * puts 1250 into PMTGAIN1, the slider and the text. Typing -3 puts 0 into all three.
	 */
	private void Gain1ActionPerformed(java.awt.event.ActionEvent evt)
	{
		JTextField source = (JTextField) evt.getSource();
		int GainTemp = Integer.parseInt(source.getText());
		if (GainTemp >= 0 && GainTemp <= GAINMAX)
		{
			PMTGAIN1 = GainTemp;
			Slider_PMT1.setValue(GainTemp);
		}
		else if (GainTemp > GAINMAX)
		{
			PMTGAIN1 = GAINMAX;
			Slider_PMT1.setValue(GAINMAX);
			Gain1.setText("" + GAINMAX);
		}
		else
		{
			PMTGAIN1 = 0;
			Slider_PMT1.setValue(0);
			Gain1.setText("0");
		}
	}

	/**
	 * Same as the Gain1 handler, for PMT2's slider and PMTGAIN2.
	 */
	private void Gain2ActionPerformed(java.awt.event.ActionEvent evt)
	{
		JTextField source = (JTextField) evt.getSource();
		int GainTemp = Integer.parseInt(source.getText());
		if (GainTemp >= 0 && GainTemp <= GAINMAX)
		{
			PMTGAIN2 = GainTemp;
			Slider_PMT2.setValue(GainTemp);
		}
		else if (GainTemp > GAINMAX)
		{
			PMTGAIN2 = GAINMAX;
			Slider_PMT2.setValue(GAINMAX);
			Gain2.setText("" + GAINMAX);
		}
		else
		{
			PMTGAIN2 = 0;
			Slider_PMT2.setValue(0);
			Gain2.setText("0");
		}
	}

	/**
	 * Same as the Gain1 handler, for PMT3's slider and PMTGAIN3.
	 */
	private void Gain3ActionPerformed(java.awt.event.ActionEvent evt)
	{
		JTextField source = (JTextField) evt.getSource();
		int GainTemp = Integer.parseInt(source.getText());
		if (GainTemp >= 0 && GainTemp <= GAINMAX)
		{
			PMTGAIN3 = GainTemp;
			Slider_PMT3.setValue(GainTemp);
		}
		else if (GainTemp > GAINMAX)
		{
			PMTGAIN3 = GAINMAX;
			Slider_PMT3.setValue(GAINMAX);
			Gain3.setText("" + GAINMAX);
		}
		else
		{
			PMTGAIN3 = 0;
			Slider_PMT3.setValue(0);
			Gain3.setText("0");
		}
	}
	
	private void Start_ButtonActionPerformed(java.awt.event.ActionEvent evt)
	{
		// The first press sets 1 and relabels the button "Stop"; the next press sets 0 and
		// relabels it "Start". STARTBUTTON starts at 0, so the flag and the label always agree.
		if (STARTBUTTON==0)
		{
			STARTBUTTON = 1;  // Scanning/acquisition started
			Start_Button.setText("Stop");
		}
		else
		{
			STARTBUTTON = 0;
			Start_Button.setText("Start");
		}
	}

	private void Reset_ButtonActionPerformed(java.awt.event.ActionEvent evt)
	{
		// The flag stays 1 after this, because nothing here sets it back to 0. Repeated presses
		// therefore look the same as a single press.
		RESETBUTTON = 1; // Reset button pressed
		
		// The fields are assigned first, so they hold the defaults even if selecting the combo
		// entries below fires no action event. If the event does fire, the combo handlers parse
		// the same values. Averaging, pinhole, laser and gain settings are not reset.
		ZOOM = 1;
		NROFPIXELS = 512;
		NrOfPixels_ComboBox.setSelectedIndex(2);
		Zoom_ComboBox.setSelectedIndex(0);

	}


	/**
	 * Called from windowClosing. It only clears GUI_EXISTS, leaving STARTBUTTON and the window
	 * itself unchanged.
	 */
	public void EndScanningUponClosingGUI()
	{
		GUI_EXISTS=false;
	}

// Global variables

private JButton Copyright_Button = new JButton();
private JLabel  Sample = new JLabel("Select Sample");
/**
 * A raw combo box; its model and initial selection are set in initComponents.
 */
private JComboBox Selected_ComboBox = new JComboBox();

private JLabel                 Laserlines = new JLabel("Laser power (%)");

	/**
	 * The three laser boxes start unticked, matching the LASER1CHECK to LASER3CHECK defaults of 0.
	 */
	private JCheckBox				CheckLaser1 = new JCheckBox("405 nm");
		private JCheckBox			CheckLaser2 = new JCheckBox("488 nm");
	private JCheckBox				CheckLaser3 = new JCheckBox("561 nm");
	
	/**
	 * Default-constructed sliders are horizontal, with a range of 0..100 and a value of 50 until
	 * initComponents sets their values.
	 */
	private JSlider					Slider_Laser1 = new JSlider();
		private JSlider				Slider_Laser2 = new JSlider();
	private JSlider					Slider_Laser3 = new JSlider();
	
	/**
	 * Empty until initComponents writes the starting powers into them.
	 */
	private JTextField				Power_405 = new JTextField();
		private JTextField			Power_488 = new JTextField();
	private JTextField				Power_561 = new JTextField();
	
	private JLabel 					nrofpixels = new JLabel("Nr of pixels");      
		/**
		 * Filled with pixel-count strings in initComponents.
		 */
		private JComboBox			NrOfPixels_ComboBox = new JComboBox();	
	private JLabel					zoom = new JLabel("Zoom");
		private JComboBox			Zoom_ComboBox = new JComboBox();
	private JLabel 					averaging = new JLabel("Averaging");
		private JComboBox 			Averaging_ComboBox = new JComboBox();
	public JLabel 					Pinhole = new JLabel( "Pinhole (AU)" );	
		/**
		 * Public, unlike most other controls. Its handler stores only the selected index.
		 */
		public JComboBox 			Pinhole_ComboBox = new JComboBox();
	private JCheckBox 				Sequential = new JCheckBox("Sequential");
		private JCheckBox       	Overlay = new JCheckBox("Overlay");
	private JCheckBox       		HiLo = new JCheckBox("HiLo LUT");
    /**
     * Created with empty text, and nothing in this class sets it.
     */
    public JLabel           		Pixelsize = new JLabel();
    public JLabel           		XY_um = new JLabel("um");
    public JLabel           		OpticalSlice = new JLabel("Slice thickness");
	public JLabel 					Z_um = new JLabel("Z_um");
	public JLabel                   Zposition = new JLabel("Z position");
		/**
		 * The XY step field and arrow buttons are public. Their labels are set in initComponents.
		 */
		public JTextField	        XYstepsize = new JTextField();
		public JButton	    		Xmin = new JButton();
		public JButton				Xplus = new JButton();
		public JButton  			Ymin = new JButton();
		public JButton       		Yplus = new JButton();
		public JButton 		        XYReset = new JButton();
	public JLabel 					Zpos = new JLabel( "Z" );
        /**
         * The range is the default 0..100 until initComponents sets it from ZMIN and ZMAX.
         */
        public JSlider              Slider_Z = new JSlider(JSlider.VERTICAL);
	/**
	 * Holds the Z plane as text and is rewritten on every Z slider change.
	 */
	public JTextField	        	Zplane = new JTextField();
	
	private JLabel					Detectors = new JLabel("Detector gain (V)");
		private JCheckBox			CheckPMT1 = new JCheckBox("PMT1");
		private JCheckBox			CheckPMT2 = new JCheckBox("PMT2");
		private JCheckBox			CheckPMT3 = new JCheckBox("PMT3");
		
		/**
		 * These sliders start at 0..100, and initComponents raises their maximum to GAINMAX.
		 */
		private JSlider				Slider_PMT1 = new JSlider();
		private JSlider				Slider_PMT2 = new JSlider();
		private JSlider				Slider_PMT3 = new JSlider();
		
		/**
		 * The detector text fields use the wider 40-pixel size set in initComponents.
		 */
		private JTextField			Gain1 = new JTextField();
		private JTextField			Gain2 = new JTextField();
		private JTextField			Gain3 = new JTextField();
		
		/**
		 * Labels and fonts for both buttons are set in initComponents.
		 */
		private JButton				Start_Button = new JButton();
		private JButton				Reset_Button = new JButton();

// End of variables
}
