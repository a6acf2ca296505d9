/*
 * Builds a Swing window of microscope simulation settings and keeps the current choice of each
 * control in a public field. These cover lasers, pixel count, zoom, averaging, pinhole, XY
 * stepping, Z plane, detector gains, start and reset. The constructor runs initComponents, which
 * fills the drop-down models, sets the starting slider and text values from the fields, attaches a
 * listener to each interactive control and builds a GroupLayout. After that, each handler writes
 * its control's value into the matching field, and each slider and its text field update each
 * other, with typed numbers clamped to the slider's range. The Start and Reset buttons and window
 * closing only change flags.
 */
package ImagePlugin;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A JFrame whose state, apart from its components, is the set of public setting fields below; the
 * handlers run on the Swing event thread and change only these fields and the window's own
 * components.
 */
public class KlinTech2023_CLSM_GUI extends javax.swing.JFrame {

    /**
     * All field initializers, including the component fields declared at the end of the class, run
     * before this constructor body, so every component already exists when initComponents
     * configures it.
     */
    public KlinTech2023_CLSM_GUI() {
        initComponents();
    }

    /**
     * Filled with five sample names in initComponents; the array length has to match the number of
     * names assigned there, since writing index 5 or higher would throw
     * ArrayIndexOutOfBoundsException.
     */
    public String[] SampleList = new String[5];
    /**
     * Starts as SampleList[0] and is then replaced by the selected item's text on each selection
     * in the sample drop-down.
     */
    public String SampleSelected;
    /**
     * Laser enable flags, 1 while the matching checkbox is ticked and 0 otherwise; they start at 0
     * because the checkboxes start unticked.
     */
    public int LASER1CHECK = 0;
    public int LASER2CHECK = 0;
    public int LASER3CHECK = 0;
    /**
     * Laser powers in percent, held in 0..100 by the default slider range and by the clamping in
     * the Power_ text field handlers.
     */
    public int LASER405 = 0;
    public int LASER488 = 0;
    public int LASER561 = 0;
    /**
     * Starts at 512 to agree with index 2 of the pixel drop-down, which initComponents selects;
     * the Reset handler restores this same pair.
     */
    public int NROFPIXELS = 512;
    /**
     * ZOOM and AVERAGE start at 1, agreeing with index 0 of their drop-downs, whose first item is
     * "1".
     */
    public int ZOOM = 1;
    public int AVERAGE = 1;
    /**
     * These booleans follow their checkboxes, which start unticked, so all three start false.
     */
    public boolean SEQUENTIAL = false;
    public boolean OVERLAY = false;
    public boolean HILOLUT = false; // State of the "HiLo LUT" checkbox
    /**
     * Pinhole choices in the drop-down; PinholeSelected stores the index into this array, not the
     * parsed number, so the starting index 1 means "1.0".
     */
    public String[] PinholeList = new String[3];
    public int PinholeSelected;
    public double PIXELSIZE = 0;
    /**
     * Amount added to or subtracted from XSTEP or YSTEP on each arrow press; set from the
     * step-size text field and zeroed by XY reset.
     */
    public int XYSTEPSIZE = 0;
    /**
     * Running X and Y offsets built from arrow presses; for example three presses of +X with step
     * size 5 give XSTEP = 15, and one press of -X then brings it to 10.
     */
    public int XSTEP = 0;
    public int YSTEP = 0;
    /**
     * Bounds and current value of the Z slider; with ZMIN and ZMAX both 0 the slider can only hold
     * 0, and typed Z values clamp to 0.
     */
    public int ZMIN = 0;
    public int ZMAX = 0;
    public int ZSLICE = 0;
    /**
     * Detector enable flags, 1 while the matching PMT checkbox is ticked and 0 otherwise.
     */
    public int PMT1CHECK = 0;
    public int PMT2CHECK = 0;
    public int PMT3CHECK = 0;
    /**
     * Detector gains, kept in 0..GAINMAX by the slider maximum and by the clamping in the Gain
     * text field handlers.
     */
    public int PMTGAIN1 = 0;
    public int PMTGAIN2 = 0;
    public int PMTGAIN3 = 0;
    /**
     * Upper gain limit, used as the maximum of all three detector sliders and as the clamp bound
     * for typed gains.
     */
    public int GAINMAX = 1250;
    /**
     * STARTBUTTON alternates between 0 and 1 on each Start press; RESETBUTTON is set to 1 by Reset
     * and is never set back to 0 in this class.
     */
    public int STARTBUTTON = 0;
    public int RESETBUTTON = 0;
    /**
     * Starts true and turns false when the window starts closing, through
     * EndScanningUponClosingGUI.
     */
    public boolean GUI_EXISTS = true;
    
    /**
     * Models and starting selections are set before the listeners are attached, so the
     * setSelectedIndex and setValue calls here do not run the handlers and the fields keep their
     * declared defaults.
     */
    private void initComponents() 
    { 
        // Minimum and maximum sizes of graphical elements
        Dimension ComboBoxMaxSize = new Dimension(50, 25);
        Dimension SliderMaxSize = new Dimension(100, 100);
        // The laser text fields get equal minimum and maximum sizes, so GroupLayout keeps them at
        // a fixed 33 by 25 instead of stretching them.
        Dimension Laser_TextFieldMinSize =  new Dimension(33, 25);
        Dimension Laser_TextFieldMaxSize =  new Dimension(33, 25);
        // Detector text fields are 40 pixels wide against 33 for the laser fields; gains reach
        // four digits (GAINMAX 1250) while powers reach three.
        Dimension Detector_TextFieldMaxSize =  new Dimension(40, 25);
        Dimension Detector_TextFieldMinSize =  new Dimension(40, 25);
        
        // Determine which fluorophores are activated, each fluorophore is connected to a specific laser line and PMT-detector        
        Boolean Fluorophore1 = true;
        // All three are true, so every laser and detector row is shown; setting one to false hides
        // its checkbox, slider and text field in both the laser and the detector section.
        Boolean Fluorophore2 = true;
        Boolean Fluorophore3 = true;
        
        // Sample names offered in the sample drop-down menu
        SampleList[0] = "FluoCell";
	SampleList[1] = "3ColorCells";
        SampleList[2] = "FNTD";
	SampleList[3] = "GeometricShapes";
        SampleList[4] = "Pollen";
        int InitialSelectedSampleIndex = 0;
        // Keeps SampleSelected in agreement with the drop-down before any selection event arrives.
        SampleSelected = SampleList[InitialSelectedSampleIndex];
        Selected_ComboBox.setModel(new DefaultComboBoxModel<>(SampleList));         // Defines the contents of the drop-down menu
        Selected_ComboBox.setSelectedIndex(InitialSelectedSampleIndex);             // Select the first item in the array
        Selected_ComboBox.setMaximumSize(ComboBoxMaxSize);                          // Set GUI-box size
        
        Laserlines.setFont(new Font("Tahoma", Font.PLAIN,14));
        
        // Show only checkboxes/sliders/textboxes for selected fluorophores and set the sliders to the current value
        CheckLaser1.setVisible(Fluorophore1);
        CheckLaser2.setVisible(Fluorophore2);
        CheckLaser3.setVisible(Fluorophore3);
        // The default slider range is 0..100 with value 50; setValue(LASER405) moves it to 0
        // before its change listener is attached, so Power_405 is not updated by it and its text
        // is set separately below.
        Slider_Laser1.setValue(LASER405); 
        Slider_Laser1.setVisible(Fluorophore1);
        Slider_Laser1.setMaximumSize(SliderMaxSize);
        Slider_Laser2.setValue(LASER488); 
        Slider_Laser2.setVisible(Fluorophore2);
        Slider_Laser2.setMaximumSize(SliderMaxSize);
        Slider_Laser3.setValue(LASER561); 
        Slider_Laser3.setVisible(Fluorophore3);
        Slider_Laser3.setMaximumSize(SliderMaxSize);
        
        Power_405.setFont(new Font("Tahoma", Font.PLAIN,12));
        Power_405.setMinimumSize(Laser_TextFieldMinSize);
        Power_405.setMaximumSize(Laser_TextFieldMaxSize);
        // The text shows the same starting power as the slider, so both begin at 0.
        Power_405.setText(""+LASER405);
        Power_405.setVisible(Fluorophore1);
        Power_488.setFont(new Font("Tahoma", Font.PLAIN,12));
        Power_488.setMinimumSize(Laser_TextFieldMinSize);
        Power_488.setMaximumSize(Laser_TextFieldMaxSize);
        Power_488.setText(""+LASER488); 
        Power_488.setVisible(Fluorophore2);
        Power_561.setFont(new Font("Tahoma", Font.PLAIN,12));
        Power_561.setMinimumSize(Laser_TextFieldMinSize);
        Power_561.setMaximumSize(Laser_TextFieldMaxSize);
        Power_561.setText(""+LASER561);
        Power_561.setVisible(Fluorophore3);
        
        NrOfPixels_ComboBox.setFont(new Font("Tahoma", Font.PLAIN,12));
        NrOfPixels_ComboBox.setMaximumSize(ComboBoxMaxSize);
        // The items are strings that NrOfPixels_ComboBoxActionPerformed turns into numbers with
        // Integer.parseInt, so any item added here must be a plain integer.
        NrOfPixels_ComboBox.setModel(new DefaultComboBoxModel<>(new String[] {"128", "256", "512", "1024", "2048"}));      
        // Index 2 is "512", agreeing with the NROFPIXELS default.
        NrOfPixels_ComboBox.setSelectedIndex(2);
        Zoom_ComboBox.setFont(new Font("Tahoma", Font.PLAIN,12));
        Zoom_ComboBox.setMaximumSize(ComboBoxMaxSize);
        // Index 0 is "1", agreeing with the ZOOM default.
        Zoom_ComboBox.setModel(new DefaultComboBoxModel<>(new String[] {"1", "2", "3", "4"}));      
        Zoom_ComboBox.setSelectedIndex(0);
        Averaging_ComboBox.setFont(new Font("Tahoma", Font.PLAIN,12));
        Averaging_ComboBox.setMaximumSize(ComboBoxMaxSize);
        // Averaging offers 1, 2, 3, 4 and 8; index 0 ("1") agrees with the AVERAGE default.
        Averaging_ComboBox.setModel(new DefaultComboBoxModel<>(new String[] {"1", "2", "3", "4", "8"}));      
        Averaging_ComboBox.setSelectedIndex(0);
        
        Overlay.setVisible(true);  // Check box overlay visible
        
        // The slice-thickness label and its unit label stay hidden; GroupLayout by default leaves
        // invisible components out, so they take no space in the pinhole row.
        OpticalSlice.setVisible(false);
        Z_um.setVisible(false);
        
        PinholeList[0] = "0.7";
        PinholeList[1] = "1.0";
        PinholeList[2] = "3.0";
        Pinhole_ComboBox.setModel(new DefaultComboBoxModel<>(PinholeList));
        // Index 1 selects "1.0" in PinholeList.
        PinholeSelected = 1;
        Pinhole_ComboBox.setSelectedIndex(PinholeSelected);              
	Pinhole_ComboBox.setSelectedItem(PinholeList[PinholeSelected]); // Defines the selected item at the current index value.
        
        // The arrow buttons only change XSTEP or YSTEP by XYSTEPSIZE; they hold no position
        // themselves.
        Xmin.setText("-X");
        Xplus.setText("+X");
        Ymin.setText("-Y");
        Yplus.setText("+Y");
        XYReset.setText("XY reset");
        // Starts as "0", so arrow presses change nothing until a step size is typed and confirmed
        // with Enter.
        XYstepsize.setText("" + XYSTEPSIZE);
        XYstepsize.setMinimumSize(Laser_TextFieldMinSize);
        XYstepsize.setMaximumSize(Laser_TextFieldMaxSize);
        Slider_Z.setMaximumSize(SliderMaxSize);
        // Minimum is set before maximum; with both at 0 the slider model narrows to the single
        // value 0, and setValue(ZSLICE) leaves it there.
        Slider_Z.setMinimum(ZMIN);
        Slider_Z.setMaximum(ZMAX);
        Slider_Z.setValue(ZSLICE); 
        Zplane.setMinimumSize(Laser_TextFieldMinSize);
        Zplane.setMaximumSize(Laser_TextFieldMaxSize);
        // The Z text field starts with the same value as the slider.
        Zplane.setText("" + ZSLICE);
       
        Detectors.setFont(new Font("Tahoma", Font.PLAIN,14));
        // Clickbox PMT1
        CheckPMT1.setVisible(Fluorophore1);
        // Each detector checkbox label is coloured: PMT1 blue, PMT2 a dark green built from RGB 0,
        // 185, 19, and PMT3 red.
        CheckPMT1.setForeground(Color.BLUE);
        // Clickbox PMT2
        CheckPMT2.setVisible(Fluorophore2);
        Color DarkGreen = new Color(0, 185, 19);
        CheckPMT2.setForeground(DarkGreen);
        // Clickbox PMT3
        CheckPMT3.setVisible(Fluorophore3);
        CheckPMT3.setForeground(Color.RED);
        // Slider and textbox
        Slider_PMT1.setVisible(Fluorophore1);
        Slider_PMT1.setMaximumSize(SliderMaxSize);
        // Raising the maximum to GAINMAX before setValue lets the sliders and the Gain handlers
        // use values up to 1250 instead of the default upper bound of 100.
        Slider_PMT1.setMaximum(GAINMAX);
        Slider_PMT1.setValue(PMTGAIN1); 
        Slider_PMT2.setVisible(Fluorophore2);
        Slider_PMT2.setMaximumSize(SliderMaxSize);
        Slider_PMT2.setMaximum(GAINMAX);
        Slider_PMT2.setValue(PMTGAIN2);
        Slider_PMT3.setVisible(Fluorophore3);
        Slider_PMT3.setMaximumSize(SliderMaxSize);
        Slider_PMT3.setMaximum(GAINMAX);
        Slider_PMT3.setValue(PMTGAIN3);

        Gain1.setVisible(Fluorophore1);
        Gain1.setFont(new Font("Tahoma", Font.PLAIN,12));
        Gain1.setMinimumSize(Detector_TextFieldMinSize);
        Gain1.setMaximumSize(Detector_TextFieldMaxSize);
        // Gain text starts as the current gain, 0, matching the slider.
        Gain1.setText("" + PMTGAIN1);
        Gain2.setVisible(Fluorophore2);
        Gain2.setFont(new Font("Tahoma", Font.PLAIN,12));
        Gain2.setMinimumSize(Detector_TextFieldMinSize);
        Gain2.setMaximumSize(Detector_TextFieldMaxSize);
        Gain2.setText("" + PMTGAIN2);
        Gain3.setVisible(Fluorophore3);
        Gain3.setFont(new Font("Tahoma", Font.PLAIN,12));
        Gain3.setMinimumSize(Detector_TextFieldMinSize);
        Gain3.setMaximumSize(Detector_TextFieldMaxSize);
        Gain3.setText("" + PMTGAIN3);
        
        // The label set here is later switched between "Start" and "Stop" by
        // Start_ButtonActionPerformed.
        Start_Button.setText("Start");
        Start_Button.setFont(new Font("Tahoma", Font.PLAIN,12));
        Reset_Button.setText("Reset");
        Reset_Button.setFont(new Font("Tahoma", Font.PLAIN,12));  
        
        // Each anonymous listener only forwards the event to the named private handler; most
        // handlers cast evt.getSource() to the control's type, so attaching one to a control of
        // another type would throw ClassCastException.
        Selected_ComboBox.addActionListener(new java.awt.event.ActionListener() { public void actionPerformed(java.awt.event.ActionEvent evt) { Selected_ComboBoxActionPerformed(evt); } });
        CheckLaser1.addActionListener(new java.awt.event.ActionListener() { public void actionPerformed(java.awt.event.ActionEvent evt) { CheckLaser1actionPerformed(evt); } });
        CheckLaser2.addActionListener(new java.awt.event.ActionListener() { public void actionPerformed(java.awt.event.ActionEvent evt) { CheckLaser2actionPerformed(evt); } });
        CheckLaser3.addActionListener(new java.awt.event.ActionListener() { public void actionPerformed(java.awt.event.ActionEvent evt) { CheckLaser3actionPerformed(evt); } });
        // Change listeners fire on every value change, including changes made by setValue in the
        // text field handlers, which keeps slider and text in step.
        Slider_Laser1.addChangeListener( new ChangeListener() { public void stateChanged(ChangeEvent evt) { Slider_Laser1StateChanged(evt); } } );
        Slider_Laser2.addChangeListener( new ChangeListener() { public void stateChanged(ChangeEvent evt) { Slider_Laser2StateChanged(evt); } } );
        Slider_Laser3.addChangeListener( new ChangeListener() { public void stateChanged(ChangeEvent evt) { Slider_Laser3StateChanged(evt); } } );
        // A text field fires its action event when Enter is pressed in it, so typed powers take
        // effect only then.
        Power_405.addActionListener(new java.awt.event.ActionListener() { public void actionPerformed(java.awt.event.ActionEvent evt) { Power_405ActionPerformed(evt); } });
        Power_488.addActionListener(new java.awt.event.ActionListener() { public void actionPerformed(java.awt.event.ActionEvent evt) { Power_488ActionPerformed(evt); } });
        Power_561.addActionListener(new java.awt.event.ActionListener() { public void actionPerformed(java.awt.event.ActionEvent evt) { Power_561ActionPerformed(evt); } });
        NrOfPixels_ComboBox.addActionListener(new java.awt.event.ActionListener() { public void actionPerformed(java.awt.event.ActionEvent evt) { NrOfPixels_ComboBoxActionPerformed(evt); } });
        Zoom_ComboBox.addActionListener(new java.awt.event.ActionListener() { public void actionPerformed(java.awt.event.ActionEvent evt) { Zoom_ComboBoxActionPerformed(evt); } });
        Averaging_ComboBox.addActionListener(new java.awt.event.ActionListener() { public void actionPerformed(java.awt.event.ActionEvent evt) { Averaging_ComboBoxActionPerformed(evt); } });
        Pinhole_ComboBox.addActionListener(new java.awt.event.ActionListener() { public void actionPerformed(java.awt.event.ActionEvent evt) { Pinhole_ComboBoxActionPerformed(evt); } });
        Sequential.addActionListener(new java.awt.event.ActionListener() { public void actionPerformed(java.awt.event.ActionEvent evt) { Sequential_ActionPerformed(evt); } });
        Overlay.addActionListener(new java.awt.event.ActionListener() { public void actionPerformed(java.awt.event.ActionEvent evt) { Overlay_ActionPerformed(evt); } });
        HiLo.addActionListener(new java.awt.event.ActionListener() { public void actionPerformed(java.awt.event.ActionEvent evt) { HiLo_ActionPerformed(evt); } });
        // The step size is read only on Enter; until then arrow presses use the last confirmed
        // value.
        XYstepsize.addActionListener(new java.awt.event.ActionListener() { public void actionPerformed(java.awt.event.ActionEvent evt) { XYstepsize_ActionPerformed(evt); } });
        // The arrow buttons do not read their event; each handler adjusts XSTEP or YSTEP using the
        // current XYSTEPSIZE.
        Xmin.addActionListener(new java.awt.event.ActionListener() { public void actionPerformed(java.awt.event.ActionEvent evt) { Xmin_ActionPerformed(evt); } });
        Xplus.addActionListener(new java.awt.event.ActionListener() { public void actionPerformed(java.awt.event.ActionEvent evt) { Xplus_ActionPerformed(evt); } });
        Ymin.addActionListener(new java.awt.event.ActionListener() { public void actionPerformed(java.awt.event.ActionEvent evt) { Ymin_ActionPerformed(evt); } });
        Yplus.addActionListener(new java.awt.event.ActionListener() { public void actionPerformed(java.awt.event.ActionEvent evt) { Yplus_ActionPerformed(evt); } });
        XYReset.addActionListener(new java.awt.event.ActionListener() { public void actionPerformed(java.awt.event.ActionEvent evt) { XYReset_ActionPerformed(evt); } });
        // The Z slider and Zplane text field are linked in the same way as the laser and gain
        // pairs.
        Slider_Z.addChangeListener( new ChangeListener() { public void stateChanged(ChangeEvent evt) { Slider_ZStateChanged(evt); } } );
        Zplane.addActionListener(new java.awt.event.ActionListener() { public void actionPerformed(java.awt.event.ActionEvent evt) { ZplaneActionPerformed(evt); } });
        CheckPMT1.addActionListener(new java.awt.event.ActionListener() { public void actionPerformed(java.awt.event.ActionEvent evt) { CheckPMT1actionPerformed(evt); } });
        CheckPMT2.addActionListener(new java.awt.event.ActionListener() { public void actionPerformed(java.awt.event.ActionEvent evt) { CheckPMT2actionPerformed(evt); } });
        CheckPMT3.addActionListener(new java.awt.event.ActionListener() { public void actionPerformed(java.awt.event.ActionEvent evt) { CheckPMT3actionPerformed(evt); } });
        Slider_PMT1.addChangeListener( new ChangeListener() { public void stateChanged(ChangeEvent evt) { Slider_PMT1StateChanged(evt); } } );
        Slider_PMT2.addChangeListener( new ChangeListener() { public void stateChanged(ChangeEvent evt) { Slider_PMT2StateChanged(evt); } } );
        Slider_PMT3.addChangeListener( new ChangeListener() { public void stateChanged(ChangeEvent evt) { Slider_PMT3StateChanged(evt); } } );
        Gain1.addActionListener(new java.awt.event.ActionListener() { public void actionPerformed(java.awt.event.ActionEvent evt) { Gain1ActionPerformed(evt); } });
        Gain2.addActionListener(new java.awt.event.ActionListener() { public void actionPerformed(java.awt.event.ActionEvent evt) { Gain2ActionPerformed(evt); } });
        Gain3.addActionListener(new java.awt.event.ActionListener() { public void actionPerformed(java.awt.event.ActionEvent evt) { Gain3ActionPerformed(evt); } });
        // Start and Reset only change flags and a few fields; they do not run any scan themselves.
        Start_Button.addActionListener(new java.awt.event.ActionListener() { public void actionPerformed(java.awt.event.ActionEvent evt) { Start_ButtonActionPerformed(evt); } });
        Reset_Button.addActionListener(new java.awt.event.ActionListener() { public void actionPerformed(java.awt.event.ActionEvent evt) { Reset_ButtonActionPerformed(evt); } });
        
        // Only windowClosing does anything: it runs when the user asks to close the window,
        // turning GUI_EXISTS false at that point. The other callbacks are required by the
        // WindowListener interface and are left empty.
        this.addWindowListener( new WindowListener() {
                public void windowOpened(WindowEvent windowEvent) {    }
                public void windowClosing(WindowEvent windowEvent) {
                    EndScanningUponClosingGUI();
                }
                public void windowClosed(WindowEvent windowEvent) {    }
                public void windowIconified(WindowEvent windowEvent) {    }
                public void windowDeiconified(WindowEvent windowEvent) {    }
                public void windowActivated(WindowEvent windowEvent) {    }
                public void windowDeactivated(WindowEvent windowEvent) {    }
            });
        
        
        
        // This set of lines begins the layout definitions:
               javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        // GroupLayout needs a horizontal and a vertical group that each place every laid-out
        // component; both are built below from the component fields.
        getContentPane().setLayout(layout);
        // Automatic gaps between components and along the container edges replace explicit
        // spacing, except where addPreferredGap adds the wider UNRELATED gaps between sections.
        layout.setAutoCreateGaps(true);
        layout.setAutoCreateContainerGaps(true);

        this.setTitle("Confocal simulator");        
        // Horizontally each section is a sequence of columns, for example checkboxes, then
        // sliders, then text fields; all sections sit in one parallel group, so they share the
        // left edge.
        layout.setHorizontalGroup(
            layout.createParallelGroup()
                .addGroup(layout.createParallelGroup().addComponent(Sample).addComponent(Selected_ComboBox))
                .addGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(Laserlines)
                .addComponent(CheckLaser1)
                .addComponent(CheckLaser2)
                .addComponent(CheckLaser3))
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(Slider_Laser1)
                .addComponent(Slider_Laser2)
                .addComponent(Slider_Laser3))
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(Power_405)
                .addComponent(Power_488)
                .addComponent(Power_561)))
               
                .addGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup()
                .addComponent(nrofpixels)
                .addComponent(zoom)
                .addComponent(averaging)
                .addComponent(Pinhole))
                
                .addGroup(layout.createParallelGroup()
                .addComponent(NrOfPixels_ComboBox)
                .addComponent(Zoom_ComboBox)
                .addComponent(Averaging_ComboBox)
                .addComponent(Pinhole_ComboBox))
                
                .addGroup(layout.createParallelGroup()
                .addComponent(Sequential)
                .addComponent(Overlay)
                .addComponent(HiLo)            
                .addComponent(OpticalSlice))
                
                .addGroup(layout.createParallelGroup()
                .addComponent(Z_um)))
                
                .addGroup(layout.createSequentialGroup()
                .addComponent(XYstepsize)
                .addComponent(Xmin)
                .addComponent(Xplus)
                .addComponent(Ymin)
                .addComponent(Yplus))
                
                .addGroup(layout.createSequentialGroup()
                .addComponent(XYReset)
                .addComponent(Pixelsize)
                .addComponent(XY_um))
                
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(Zposition)
                
                
                .addGroup(layout.createSequentialGroup()
                .addComponent(Slider_Z)
                .addComponent(Zplane)))
                
                .addGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(Detectors)
                .addComponent(CheckPMT1)
                .addComponent(CheckPMT2)
                .addComponent(CheckPMT3))
                
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                .addComponent(Slider_PMT1)
                .addComponent(Slider_PMT2)
                .addComponent(Slider_PMT3))
                
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(Gain1)
                .addComponent(Gain2)
                .addComponent(Gain3)))
                
                .addGroup(layout.createSequentialGroup()
                .addComponent(Start_Button,GroupLayout.PREFERRED_SIZE,61,GroupLayout.PREFERRED_SIZE)
                .addComponent(Reset_Button,GroupLayout.PREFERRED_SIZE,61,GroupLayout.PREFERRED_SIZE))
            );
                
        
        // The vertical group lays out the horizontal one's columns as rows. Each CENTER
        // parallel group puts a checkbox, its slider and its text field on one aligned row.
        layout.setVerticalGroup(
            layout.createSequentialGroup()
                .addGroup(layout.createSequentialGroup().addComponent(Sample).addComponent(Selected_ComboBox))
                .addGroup(layout.createSequentialGroup().addComponent(Laserlines)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                        // Add the components horizontally on the same row.
                        .addComponent(CheckLaser1)
                        .addComponent(Slider_Laser1)
                        .addComponent(Power_405))
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                        .addComponent(CheckLaser2)
                        .addComponent(Slider_Laser2)
                        .addComponent(Power_488))
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                        .addComponent(CheckLaser3)
                        .addComponent(Slider_Laser3)
                        .addComponent(Power_561)))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                
                .addGroup(layout.createSequentialGroup()
           
                .addGroup(layout.createParallelGroup()
                .addComponent(nrofpixels)
                .addComponent(NrOfPixels_ComboBox)
                .addComponent(Sequential))
                
                .addGroup(layout.createParallelGroup()
                .addComponent(zoom)
                .addComponent(Zoom_ComboBox)
                .addComponent(Overlay))
                
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                .addComponent(averaging)
                .addComponent(Averaging_ComboBox)
                .addComponent(HiLo))
                
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                .addComponent(Pinhole)
                .addComponent(Pinhole_ComboBox)
                .addComponent(OpticalSlice)
                .addComponent(Z_um)))

                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED) 
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                .addComponent(XYstepsize)
                .addComponent(Xmin)
                .addComponent(Xplus)
                .addComponent(Ymin)
                .addComponent(Yplus))
                
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                .addComponent(XYReset)
                .addComponent(Pixelsize)
                .addComponent(XY_um))
                
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED) 
                .addGroup(layout.createSequentialGroup()
                .addComponent(Zposition)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                .addComponent(Slider_Z)
                .addComponent(Zplane)))
                
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup()
                
                .addGroup(layout.createSequentialGroup()
                .addComponent(Detectors)
                
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                .addComponent(CheckPMT1)
                .addComponent(Slider_PMT1)
                .addComponent(Gain1))
                
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                .addComponent(CheckPMT2)
                .addComponent(Slider_PMT2)
                .addComponent(Gain2))
                
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                .addComponent(CheckPMT3)
                .addComponent(Slider_PMT3)
                .addComponent(Gain3)))
                )
                
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup()
                .addComponent(Start_Button,GroupLayout.PREFERRED_SIZE,30,GroupLayout.PREFERRED_SIZE)
                .addComponent(Reset_Button,GroupLayout.PREFERRED_SIZE,30,GroupLayout.PREFERRED_SIZE)
                )
                
        );

        // pack sizes the frame to the preferred sizes computed by the layout, so it must come
        // after both groups are set; the Start and Reset buttons keep their fixed 61 by 30 size.
        this.pack();
    }

     /**
      * The model holds Strings from SampleList, so toString on the selected item gives the sample
      * name as written there.
      */
     private void Selected_ComboBoxActionPerformed(java.awt.event.ActionEvent evt) 
    { JComboBox source = (JComboBox) evt.getSource(); SampleSelected = source.getSelectedItem().toString(); }
    /**
     * Turns the checkbox state into 1 or 0; the other laser and detector checkbox handlers follow
     * the same pattern for their own flags.
     */
    private void CheckLaser1actionPerformed(java.awt.event.ActionEvent evt) 
    { JCheckBox source = (JCheckBox) evt.getSource(); if(source.isSelected()){LASER1CHECK = 1;} else {LASER1CHECK = 0;} }
    private void CheckLaser2actionPerformed(java.awt.event.ActionEvent evt) 
    { JCheckBox source = (JCheckBox) evt.getSource(); if(source.isSelected()){LASER2CHECK = 1;} else {LASER2CHECK = 0;} }
    private void CheckLaser3actionPerformed(java.awt.event.ActionEvent evt) 
    { JCheckBox source = (JCheckBox) evt.getSource(); if(source.isSelected()){LASER3CHECK = 1;} else {LASER3CHECK = 0;} }
    /**
     * Follows every move of the slider, by mouse, by keys or by the text field handlers'
     * setValue. The same applies to the other slider handlers.
     */
    private void Slider_Laser1StateChanged(ChangeEvent evt) 
    { JSlider source = (JSlider) evt.getSource(); Power_405.setText(""+source.getValue()); LASER405 = source.getValue(); }
    /**
     * Same as the 405 slider, but for the 488 text field and LASER488.
     */
    private void Slider_Laser2StateChanged(ChangeEvent evt)
    { JSlider source = (JSlider) evt.getSource(); Power_488.setText(""+source.getValue()); LASER488 = source.getValue(); }
    /**
     * Same as the 405 slider, but for the 561 text field and LASER561.
     */
    private void Slider_Laser3StateChanged(ChangeEvent evt)
    { JSlider source = (JSlider) evt.getSource(); Power_561.setText(""+source.getValue()); LASER561 = source.getValue(); } 
    private void Power_405ActionPerformed(java.awt.event.ActionEvent evt) 
    { JTextField source = (JTextField) evt.getSource();int LaserPowerTemp = Integer.parseInt(source.getText());
        // Clamps to 0..100, the slider's default range. For example, 150 becomes 100 and -5
        // becomes 0, and out-of-range text is rewritten to the bound.
        if (LaserPowerTemp >= 0 && LaserPowerTemp <= 100) {LASER405 = LaserPowerTemp; Slider_Laser1.setValue(LaserPowerTemp);}
        else if (LaserPowerTemp > 100){LASER405 = 100; Slider_Laser1.setValue(100); Power_405.setText("100");}
        else {LASER405 = 0; Slider_Laser1.setValue(0); Power_405.setText("0");}}
    /**
     * Same clamping as Power_405, into LASER488 and Slider_Laser2. When the new value differs from
     * the slider's, its change listener rewrites the text with the parsed number, so typing "050"
     * shows "50"; if the slider already holds 50, the text stays "050".
     */
    private void Power_488ActionPerformed(java.awt.event.ActionEvent evt) 
    { JTextField source = (JTextField) evt.getSource();int LaserPowerTemp = Integer.parseInt(source.getText());
        if (LaserPowerTemp >= 0 && LaserPowerTemp <= 100) {LASER488 = LaserPowerTemp; Slider_Laser2.setValue(LaserPowerTemp);}
        else if (LaserPowerTemp > 100){LASER488 = 100; Slider_Laser2.setValue(100); Power_488.setText("100");}
        else {LASER488 = 0; Slider_Laser2.setValue(0); Power_488.setText("0");}}
    /**
     * Text that is not an integer makes Integer.parseInt throw NumberFormatException before any
     * field or slider changes; this holds for every text field handler here.
     */
    private void Power_561ActionPerformed(java.awt.event.ActionEvent evt) 
    { JTextField source = (JTextField) evt.getSource();int LaserPowerTemp = Integer.parseInt(source.getText());
        if (LaserPowerTemp >= 0 && LaserPowerTemp <= 100) {LASER561 = LaserPowerTemp; Slider_Laser3.setValue(LaserPowerTemp);}
        else if (LaserPowerTemp > 100){LASER561 = 100; Slider_Laser3.setValue(100); Power_561.setText("100");}
        else {LASER561 = 0; Slider_Laser3.setValue(0); Power_561.setText("0");}}
    /**
     * Parses the chosen item, for example "1024" sets NROFPIXELS to 1024; the cast works because
     * the model holds Strings.
     */
    private void NrOfPixels_ComboBoxActionPerformed(java.awt.event.ActionEvent evt) 
    { JComboBox source = (JComboBox) evt.getSource(); NROFPIXELS = Integer.parseInt((String) source.getSelectedItem());}
    /**
     * Choosing "3" sets ZOOM to 3.
     */
    private void Zoom_ComboBoxActionPerformed(java.awt.event.ActionEvent evt) 
    { JComboBox source = (JComboBox) evt.getSource(); ZOOM = Integer.parseInt((String) source.getSelectedItem());}
    /**
     * Choosing "8" sets AVERAGE to 8.
     */
    private void Averaging_ComboBoxActionPerformed(java.awt.event.ActionEvent evt) 
    { JComboBox source = (JComboBox) evt.getSource(); AVERAGE = Integer.parseInt((String) source.getSelectedItem());}
    /**
     * Stores only the index; PinholeList[PinholeSelected] gives the value, for example index 2 is
     * "3.0".
     */
    private void Pinhole_ComboBoxActionPerformed(java.awt.event.ActionEvent evt) 
    { JComboBox source = (JComboBox) evt.getSource(); PinholeSelected = source.getSelectedIndex()  ;}
    /**
     * SEQUENTIAL, OVERLAY and HILOLUT each just follow their checkbox state.
     */
    private void Sequential_ActionPerformed(java.awt.event.ActionEvent evt)
    { JCheckBox source = (JCheckBox) evt.getSource(); if(source.isSelected()){SEQUENTIAL = true;} else {SEQUENTIAL = false;} }
    private void Overlay_ActionPerformed(java.awt.event.ActionEvent evt)
    { JCheckBox source = (JCheckBox) evt.getSource(); if(source.isSelected()){OVERLAY = true;} else {OVERLAY = false;} }
    private void HiLo_ActionPerformed(java.awt.event.ActionEvent evt)
    { JCheckBox source = (JCheckBox) evt.getSource(); if(source.isSelected()){HILOLUT = true;} else {HILOLUT = false;} }   
    /**
     * The typed number is stored without a range check and used as is by the four arrow handlers.
     */
    private void XYstepsize_ActionPerformed(java.awt.event.ActionEvent evt) 
    { JTextField source = (JTextField) evt.getSource(); XYSTEPSIZE = Integer.parseInt(source.getText());}    
    /**
     * Lowers the X offset by one step, for example XSTEP 0 with step size 10 becomes -10; clearing
     * the selected flag is the only change to the button.
     */
    private void Xmin_ActionPerformed(java.awt.event.ActionEvent evt) 
    { XSTEP = XSTEP - XYSTEPSIZE; Xmin.setSelected(false); }
    /**
     * Raises the X offset by one step, so one -X press followed by one +X press with the same step
     * size returns XSTEP to its earlier value.
     */
    private void Xplus_ActionPerformed(java.awt.event.ActionEvent evt) 
    { XSTEP = XSTEP + XYSTEPSIZE; Xplus.setSelected(false); }    
    /**
     * Lowers the Y offset by one step size.
     */
    private void Ymin_ActionPerformed(java.awt.event.ActionEvent evt) 
    { YSTEP = YSTEP - XYSTEPSIZE; Ymin.setSelected(false); }
    /**
     * Raises the Y offset by one step size.
     */
    private void Yplus_ActionPerformed(java.awt.event.ActionEvent evt) 
    { YSTEP = YSTEP + XYSTEPSIZE; Yplus.setSelected(false); }    
    /**
     * Zeroes both offsets and the step size and writes "0" into the step field so its text agrees
     * with XYSTEPSIZE; it also enables the four arrow buttons.
     */
    private void XYReset_ActionPerformed(java.awt.event.ActionEvent evt) 
    { XSTEP = 0; YSTEP = 0; XYSTEPSIZE = 0; XYstepsize.setText("0");
        Xmin.setEnabled(true); Xplus.setEnabled(true); Ymin.setEnabled(true); Yplus.setEnabled(true); }
    /**
     * Like the laser sliders, this follows every move of the slider.
     */
    private void Slider_ZStateChanged(ChangeEvent evt) 
    { JSlider source = (JSlider) evt.getSource(); Zplane.setText(""+source.getValue()); ZSLICE = source.getValue(); }
    /**
     * Clamps typed Z into ZMIN..ZMAX and writes the bound back when out of range; with both bounds
     * at 0, typing 5 stores 0 and rewrites the text to "0".
     */
    private void ZplaneActionPerformed(java.awt.event.ActionEvent evt) 
    { JTextField source = (JTextField) evt.getSource();int ZTemp = Integer.parseInt(source.getText());
        if (ZTemp >= ZMIN && ZTemp <= ZMAX) {ZSLICE = ZTemp; Slider_Z.setValue(ZSLICE);}
        else if (ZTemp > ZMAX) {ZSLICE = ZMAX; Slider_Z.setValue(ZSLICE);  Zplane.setText("" + ZSLICE);}
        else            {ZSLICE = ZMIN; Slider_Z.setValue(ZSLICE);  Zplane.setText("" + ZSLICE);}
    }
    /**
     * Turns the PMT1 checkbox state into 1 or 0 in PMT1CHECK.
     */
    private void CheckPMT1actionPerformed(java.awt.event.ActionEvent evt) 
    { JCheckBox source = (JCheckBox) evt.getSource(); if(source.isSelected()){PMT1CHECK = 1;} else {PMT1CHECK = 0;} }
    private void CheckPMT2actionPerformed(java.awt.event.ActionEvent evt) 
    { JCheckBox source = (JCheckBox) evt.getSource(); if(source.isSelected()){PMT2CHECK = 1;} else {PMT2CHECK = 0;} } 
    private void CheckPMT3actionPerformed(java.awt.event.ActionEvent evt) 
    { JCheckBox source = (JCheckBox) evt.getSource(); if(source.isSelected()){PMT3CHECK = 1;} else {PMT3CHECK = 0;} } 
    /**
     * Gains follow every move of the slider, up to GAINMAX because of the raised
     * maximum.
     */
    private void Slider_PMT1StateChanged(ChangeEvent evt) 
    { JSlider source = (JSlider) evt.getSource(); Gain1.setText(""+source.getValue()); PMTGAIN1 = source.getValue(); }
    private void Slider_PMT2StateChanged(ChangeEvent evt) 
    { JSlider source = (JSlider) evt.getSource(); Gain2.setText(""+source.getValue()); PMTGAIN2 = source.getValue(); }
    private void Slider_PMT3StateChanged(ChangeEvent evt) 
    { JSlider source = (JSlider) evt.getSource(); Gain3.setText(""+source.getValue()); PMTGAIN3 = source.getValue(); }
    /**
     * Clamps typed gain to 0..GAINMAX, so 2000 becomes 1250 and -10 becomes 0, with the bound
     * written back into the text; since initComponents raised the slider maximum to GAINMAX,
     * setValue(GAINMAX) is not cut down by the slider.
     */
    private void Gain1ActionPerformed(java.awt.event.ActionEvent evt) 
    { JTextField source = (JTextField) evt.getSource(); int GainTemp = Integer.parseInt(source.getText());
        if (GainTemp >= 0 && GainTemp <= GAINMAX) {PMTGAIN1 = GainTemp; Slider_PMT1.setValue(GainTemp);}
        else if (GainTemp > GAINMAX){PMTGAIN1 = GAINMAX; Slider_PMT1.setValue(GAINMAX); Gain1.setText("" + GAINMAX);}
        else {PMTGAIN1 = 0; Slider_PMT1.setValue(0); Gain1.setText("0");}
    }
    /**
     * Same clamping as Gain1, into PMTGAIN2 and Slider_PMT2.
     */
    private void Gain2ActionPerformed(java.awt.event.ActionEvent evt) 
    { JTextField source = (JTextField) evt.getSource(); int GainTemp = Integer.parseInt(source.getText());
        if (GainTemp >= 0 && GainTemp <= GAINMAX) {PMTGAIN2 = GainTemp; Slider_PMT2.setValue(GainTemp);}
        else if (GainTemp > GAINMAX){PMTGAIN2 = GAINMAX; Slider_PMT2.setValue(GAINMAX); Gain2.setText("" + GAINMAX);}
        else {PMTGAIN2 = 0; Slider_PMT2.setValue(0); Gain2.setText("0");}
    }
    /**
     * Same clamping as Gain1, into PMTGAIN3 and Slider_PMT3.
     */
    private void Gain3ActionPerformed(java.awt.event.ActionEvent evt) 
    { JTextField source = (JTextField) evt.getSource(); int GainTemp = Integer.parseInt(source.getText());
        if (GainTemp >= 0 && GainTemp <= GAINMAX) {PMTGAIN3 = GainTemp; Slider_PMT3.setValue(GainTemp);}
        else if (GainTemp > GAINMAX){PMTGAIN3 = GAINMAX; Slider_PMT3.setValue(GAINMAX); Gain3.setText("" + GAINMAX);}
        else {PMTGAIN3 = 0; Slider_PMT3.setValue(0); Gain3.setText("0");}
    }
    /**
     * Toggles STARTBUTTON between 0 and 1 and labels the button with the action of the next press:
     * "Stop" while it is 1, "Start" while it is 0.
     */
    private void Start_ButtonActionPerformed(java.awt.event.ActionEvent evt) 
    { if(STARTBUTTON == 0){STARTBUTTON = 1; Start_Button.setText("Stop");} else {STARTBUTTON = 0; Start_Button.setText("Start");} }
    /**
     * Sets RESETBUTTON to 1 and restores zoom and pixel count; selecting index 2 ("512") and index
     * 0 ("1") makes the drop-downs agree with the values just written. Averaging, pinhole, lasers,
     * gains, XY offsets and Z are left as they are.
     */
    private void Reset_ButtonActionPerformed(java.awt.event.ActionEvent evt) 
    { RESETBUTTON = 1; ZOOM = 1; NROFPIXELS = 512; NrOfPixels_ComboBox.setSelectedIndex(2); Zoom_ComboBox.setSelectedIndex(0); }
    
    /**
     * Called by the window listener on closing; being public, other code can also mark the window
     * as gone.
     */
    public void EndScanningUponClosingGUI(){
           GUI_EXISTS = false; 
    }
    
    /**
     * Components are created by field initializers, which run before the constructor;
     * initComponents then styles, links and places them.
     */
    private JLabel Sample = new JLabel("Select Sample");
    private JComboBox Selected_ComboBox = new JComboBox<>();
    private JLabel Laserlines = new JLabel("Laser power (%)");
    private JCheckBox CheckLaser1 = new JCheckBox("405 nm");
    private JCheckBox CheckLaser2 = new JCheckBox("488 nm");
    private JCheckBox CheckLaser3 = new JCheckBox("561 nm");
    /**
     * Sliders built with no arguments use the range 0..100 with value 50 until initComponents sets
     * their value.
     */
    private JSlider Slider_Laser1 = new JSlider();
    private JSlider Slider_Laser2 = new JSlider();
    private JSlider Slider_Laser3 = new JSlider();
    private JTextField Power_405 = new JTextField();
    private JTextField Power_488 = new JTextField();
    private JTextField Power_561 = new JTextField();
    private JLabel nrofpixels = new JLabel("Nr of pixels");
    private JComboBox NrOfPixels_ComboBox = new JComboBox<>();
    private JLabel zoom = new JLabel("Zoom");
    private JComboBox Zoom_ComboBox = new JComboBox<>();
    private JLabel averaging = new JLabel("Averaging");
    private JComboBox Averaging_ComboBox = new JComboBox<>();
    public JLabel Pinhole = new JLabel("Pinhole (AU)");
    public JComboBox Pinhole_ComboBox = new JComboBox<>();
    private JCheckBox Sequential = new JCheckBox("Sequential");   
    private JCheckBox Overlay = new JCheckBox("Overlay");  
    private JCheckBox HiLo = new JCheckBox("HiLo LUT");        
    public JLabel Pixelsize = new JLabel(); 
    public JLabel XY_um = new JLabel("um");  
    public JLabel OpticalSlice = new JLabel("Slice thickness");
    public JLabel Z_um = new JLabel("Z_um");

    public JLabel Zposition = new JLabel("Z position");
    public JTextField XYstepsize = new JTextField();
    public JButton Xmin = new JButton();
    public JButton Xplus = new JButton();
    public JButton Ymin = new JButton();
    public JButton Yplus = new JButton();
    public JButton XYReset = new JButton();
    public JLabel  Zpos = new JLabel("Z");
    /**
     * Vertical slider whose range is set from ZMIN and ZMAX in initComponents.
     */
    public JSlider Slider_Z = new JSlider(JSlider.VERTICAL);
    public JTextField Zplane = new JTextField();
    private JLabel Detectors = new JLabel("Detector gain (V)");
    private JCheckBox CheckPMT1 = new JCheckBox("PMT1");
    private JCheckBox CheckPMT2 = new JCheckBox("PMT2");
    private JCheckBox CheckPMT3 = new JCheckBox("PMT3");
                       
    /**
     * Detector sliders start with the default range and get GAINMAX as their maximum in
     * initComponents.
     */
    private JSlider Slider_PMT1 = new JSlider();
    private JSlider Slider_PMT2 = new JSlider();
    private JSlider Slider_PMT3 = new JSlider();  
    private JTextField Gain1 = new JTextField();
    private JTextField Gain2 = new JTextField();
    private JTextField Gain3 = new JTextField();
    private JButton Start_Button = new JButton();
    private JButton Reset_Button = new JButton();
    private int GainChanged;
}
