import ij.IJ;
import ij.ImagePlus;
import ij.Prefs;
import ij.WindowManager;
import ij.gui.Line;
import ij.gui.Roi;
import ij.io.FileInfo;
import ij.plugin.frame.PlugInFrame;
import ij.plugin.frame.RoiManager;
import ij.process.ImageConverter;
import ij.process.ImageProcessor;

import java.awt.Color;
import java.awt.Polygon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.PathIterator;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.StringTokenizer;

import javax.swing.JOptionPane;

/**
 * ImageJ plugin that guides the user through four marks per side on the current image. It derives
 * perpendicular feet and a line crossing from those marks, appends all coordinates to a CSV file
 * and saves a copy with the sites drawn in.
 */
public class MandibularAssymetryMeasure_ extends PlugInFrame implements
		ActionListener {

	private static final long serialVersionUID = 4723432002956229961L;

	// Variables
	private final boolean debug = false;

	/* 
	 * Right site data, Right site is will be displayed left in the measured
	 * image 
	 */
	private final int R = 0;
	/* 
	 * Left site data, Left site will be displayed 
	 * right in the measured image
	 */
	private final int L = 1;
	// Name of CSV file. File will be saved in the wroking directory
	final String resultFileName = "MeasurementResults.csv";
	// Highlighted sites on measured Image
	final Color color = Color.magenta;
	// GUI frame for interaction with user
	private MandibularAssymetryMeasureGui frame;
	// the currenc image
	private ImagePlus imp;
	// the Region og Interest
	private Roi roi;
	// the Region of Interest Manager
	private RoiManager rm;
	// The decimal symbol of CSV file, change to PERIOD('.') 
	// in most of the world		
	private final char decimalFormatSymbol = ',';
	//	Pixel width to convert pixels to real imaging width, so one 
	// do not need to take origo in photo into account
	private double pixelWidth;
	// System flag for file separator
	private String fileSeparator;

	/*
	 * All the mandibulat sites that have to be marked in the image, they will
	 * then be connected automatically. The array has right and left site
	 * measurements
	 */
	/* The uppermost point of the condyle part of the mandible */
	private MandibularSite[] C0 = new MandibularSite[2];
	/*
	 * The lowest point of the mandible where the Ramus part has it's narrowest
	 * part
	 */
	private MandibularSite[] Inc = new MandibularSite[2];
	/*
	 * The point where a tangent line from point C0 cuts the Ramus line defining
	 * a triangle together with Inc and the point IncRL
	 */
	private MandibularSite[] C0_RL = new MandibularSite[2];
	/*
	 * The point where a tangent line from point Inc cuts the Ramus line
	 * defining a triangle together with Inc and the point IncRL
	 */
	private MandibularSite[] Inc_RL = new MandibularSite[2];
	/*
	 * The lowest point where a tangent line at the bottom of the mandible cuts the
	 * Ramus line defining a miniskirt together with the points IncML, C0_RL and Inc_RL
	 */
	private MandibularSite[] RL_ML = new MandibularSite[2];
	// The Ramus line, potentially connecting points C0 and Inc.
	private MandibularLine[] RL = new MandibularLine[2];
	// The Mandible lower border line , potentially connecting points
	// C0_RL, RL_ML, IncML, points in miniskirt
	private MandibularLine[] ML = new MandibularLine[2];
	/*
	 * Number of registered sites. When all 8 are registered the
	 * save button is enabled.
	 */
	private int complete = 0;

	// Constructor
	public MandibularAssymetryMeasure_() {
		super("MandibularAssymetryMeasure_");
	}

	@Override
	public void run(String arg) {

		try {
			// Create GUI Frame for interactive measurements
			frame = new MandibularAssymetryMeasureGui(this);
			frame.setVisible(true);
			frame.setAlwaysOnTop(true);
			// Currently running computer FileSystem
			fileSeparator = Prefs.getFileSeparator();
			// Current image
			imp = WindowManager.getCurrentImage();
			// The panel is already open here, so with no image it stays open and actionPerformed
			// reports the missing image on every click.
			if (imp == null) {
				IJ.beep();
				IJ.noImage();
				return;
			}

			// Image calibration to measure real size not i pixels
			pixelWidth = imp.getCalibration().pixelWidth;
			// Convert the image to RGB colour
			ImageConverter ic = new ImageConverter(imp);
			// Converted to RGB so the magenta sites burned in on save keep their colour instead of
			// becoming a grey level.
			ic.convertToRGB();
			/*
			 * Importing running Region of Interest Manager or creating one
			 */
			if (RoiManager.getInstance() != null) {
				rm = RoiManager.getInstance();
			} else {
				rm = new RoiManager();
			}
			// Cleared first because every ROI in the manager is drawn into the saved copy, so
			// leftovers from earlier work would be burned in too.
			rm.reset();
			rm.setVisible(false);
			// Keeps every registered site visible on the image while the manager window stays
			// hidden.
			rm.runCommand("Show All");
			// Start with the point tool using crosshair markers
			IJ.setTool("point");
			IJ.run("Point Tool...", "type=Crosshair color=Blue size=Large label");
			// Set colour to be dran on Image layer.
			Roi.setColor(color);
		} catch (Exception e) {
			e.printStackTrace();
		}
	} // void run

	/*
	 * Perform an action when button is pressed
	 */
	@Override
	public void actionPerformed(ActionEvent e) {

		String command = e.getActionCommand();
		// The File menu works with or without an image. Exit writes nothing and leaves the image
		// open; the manager exists only when an image was found.
		if (command.equals("mntmExitWithoutSaving")) {
			if (rm != null) {
				rm.reset();
				rm.close();
			}
			frame.dispose();
			return;
		} else if (command.equals("mntmHelp")) {
			JOptionPane.showMessageDialog(frame, "Register the right side first, then the left.\n"
					+ "Condyle top and Incisure bottom: mark the point in the radiograph with the point tool"
					+ " and click the button to register it.\n"
					+ "Ramus tangent line: draw the tangent line to the distal ramus edge with the line tool,"
					+ " adjust it, then click the button.\n"
					+ "Mandibular bottom tangent: draw the tangent line to the mandible lower edge with the"
					+ " line tool and click the button.\n"
					+ "Then click Save measurements and close. One row is appended to " + resultFileName
					+ "\nand a copy Measured_<time stamp>-<name>.jpg with the sites drawn in is saved,"
					+ " both beside the image.", frame.getTitle(), JOptionPane.INFORMATION_MESSAGE);
			return;
		} else if (command.equals("mntmAbout")) {
			JOptionPane.showMessageDialog(frame, frame.getTitle() + "\n\nImageJ plugin that guides the"
					+ " user through four marks per side on the current image. It derives\nperpendicular"
					+ " feet and a line crossing from those marks, appends all coordinates to a CSV file\n"
					+ "and saves a copy with the sites drawn in.", "About", JOptionPane.INFORMATION_MESSAGE);
			return;
		}

		if (imp == null) {
			IJ.beep();
			IJ.showStatus("No image");
			return;
		}

		// Read once per click. addToRoiManager later replaces the image selection, but this field
		// keeps the one the user made. A point selection is needed for C0 and Inc, a straight line
		// for RL and ML.
		roi = imp.getRoi();
		// Save reads no selection; a site button with none, or RL and ML without a straight line,
		// would fail in addToRoiManager or the cast in addMandibularLine.
		if (!command.equals("btnSaveMeasurements") && (roi == null || roi.getType() != Roi.LINE
				&& (command.startsWith("btnRL") || command.startsWith("btnML")))) {
			IJ.beep();
			IJ.showStatus(roi == null ? "No selection" : "Straight line selection needed");
			return;
		}
		dM("Command: " + command);
		// Side comes from the last letter, R or L. The save command leaves -1 and never indexes
		// with it.
		int side = -1;
		if (command.endsWith("R")) {
			side = R;
		} else if (command.endsWith("L")) {
			side = L;
		}

		// Save measurements if OK-button is pressed
		if (command.equals("btnSaveMeasurements")) {
			// Both the CSV row and the burned-in copy read the image and the manager, so they must
			// run before the manager is cleared and the image closed. Save is enabled only at a
			// count of 8, so every array entry is filled here.
			saveData();
			burnInSitesSaveCopy();
			rm.reset();
			rm.close();
			imp.close();
			frame.dispose();

			// Register all measuremnts of C0, ten calibrate to real size, and add to Roi 
		}
		// C0 may be a new measurement C0[0], or C0[1]
		else if (command.startsWith("btnC0")) {
			addToRoiManager(roi, command);

			// Counts distinct sites only; registering a site again replaces it without counting.
			// The count checked after the branches drives the rest: 2 and 6 switch to the line
			// tool, 4 switches back to points, and 5 to 8 enable the next left button and then
			// save. These checks run on every click.
			if (C0[side] == null)
				complete++;
			// The top-left corner of the selection's bounds is taken as the site position.
			C0[side] = new MandibularSite(roi.getBounds().getX(), 
					roi.getBounds().getY(), pixelWidth);
			frame.btnIncR.setEnabled(true);

		} // else if (command.startsWith("btnC0");
			// Inc may be a new measurement Inc[0], or Inc[1]
		else if (command.startsWith("btnInc")) {
			addToRoiManager(roi, command);

			if (Inc[side] == null)
				complete++;
			Inc[side] = new MandibularSite(roi.getBounds().getX(), roi
					.getBounds().getY(), pixelWidth);		
			frame.btnRLR.setEnabled(true);

		} // else if (command.startsWith("btnInc");
			/*
			 * RL 0-1 is put in an array an calculation of the two points
			 * C0_RL 0-1 and Inc RL 0 - 1 begins. The measured point is added to
			 * ROiManager
			 */
		else if (command.startsWith("btnRL")) {
			// C0 and Inc for this side must already be registered, which the button enabling order
			// provides.
			if (RL[side] == null) complete++;
			// Calculate site
			// object to the array and put it in the Roi Manager
			RL[side] = addMandibularLine(command);
			frame.btnMLR.setEnabled(true);

			// Defining and adding to Roi Manager, priniplinbg its real position
			// calculated from two sites
			// Calculating the intersection with the Ramus Line from point C0
			C0_RL[side] = RL[side].intersection (C0[side].getX(), C0[side].getY());
			addToRoiManager(C0_RL[side].mandibularSiteRoi(), "x");
			addToRoiManager(new Line(C0[side].getX(), C0[side].getY(),
					C0_RL[side].getX(), C0_RL[side].getY()), "C0_RL" + side);
			// ----------------------------------------------------------------------------------------------
			// Calculating the intersecetion point with the Ramus Line from point Inc
			Inc_RL[side] = RL[side].intersection(Inc[side].getX(), Inc[side]
					.getY());
			addToRoiManager(Inc_RL[side].mandibularSiteRoi(), "y");
			addToRoiManager(new Line(Inc[side].getX(), Inc[side].getY(),
					Inc_RL[side].getX(), Inc_RL[side].getY()), "Inc_RL"	+ side);

		} // RL 0-1

		else if (command.startsWith("btnML")) {
			// Register inot Roi Manager
			if (ML[side] == null) complete++;
			ML[side] = addMandibularLine(command);
			// Crossing of the lower-border tangent with this side's ramus line, so RL must be
			// registered first.
			RL_ML[side] = ML[side].intersection(RL[side]);
			addToRoiManager(RL_ML[side].mandibularSiteRoi (), "z");
			frame.btnC0L.setEnabled(true);

		} //btnML 0-1	
		// Enable the left button after rigt site is registered or change tool
		if (complete == 2) {
			// Swithch to line tool
			IJ.setTool("line");

		} else if (complete == 4) {
			// Swithch to point tool
			IJ.setTool("point");
		} else if (complete == 5) {
			// Enable next x button
			frame.btnIncL.setEnabled(true);
		} else if (complete == 6) {
			// Enable next x button and move forward			
			frame.btnRLL.setEnabled(true);
			// Swithch to line tool
			IJ.setTool("line");

		} else if (complete == 7) {
			// Enable next x button and move forward			
			frame.btnMLL.setEnabled(true);
		} else if (complete == 8) {
			// Enable final x button and move forward
			frame.btnSaveMeasurements.setEnabled(true);
		}
	} // void actionPeformed

	/*
	 * The two end points of the line selection are converted to a MandibularLine
	 */
	private  MandibularLine addMandibularLine (String command) {

		addToRoiManager(roi, command);
		// Cast without a check, so the selection must be a straight line. The first two polygon
		// vertices are its start and end.
		Polygon p = ((Line) roi).getPoints();
		PathIterator pI = p.getPathIterator(null);
		double[] startPoint = new double[2];
		pI.currentSegment(startPoint);
		pI.next();
		double[] endPoint = new double[2];
		pI.currentSegment(endPoint);

		return new MandibularLine(new MandibularSite(startPoint, 
				pixelWidth),
				new MandibularSite(endPoint, pixelWidth),
				pixelWidth);
	} // private Roi addMandibularLine(String command) {

	/*
	 * Adds a Region of Interest to Roi Manager
	 */
	private void addToRoiManager(Roi r, String name) {

		// The name is set and the selection placed on the image before Add, because the manager
		// adds the image's current selection. The selection stays on the image afterwards.
		r.setName(name);
		imp.setRoi (r);
		rm.runCommand("Add");
	}

	/*
	 * Data including Timestamp is saved to CSV-file
	 */
	private void saveData() {

		// CSV Data: Image file name, created measuremnets time stamp, unit, Right site points, Left site points 
		// A comment holding a separator, quote or line break is quoted so it stays one field.
		String comment = frame.commentPane.getText();
		if (comment.matches("(?s).*[;\"\r\n].*"))
			comment = "\"" + comment.replace("\"", "\"\"") + "\"";
		String result = 
				getStrippedFileName() + ";" 
						+ timeStamp() + "; " + imp.getCalibration().getUnit() 
						+ ";" + C0[R].coordinates()	+ C0_RL[R].coordinates() + Inc[R].coordinates() 
						+ Inc_RL[R].coordinates() + RL_ML[R].coordinates()	+ RL[R].coordinates() 
						+ ML[R].coordinates() 
						+ C0[L].coordinates() + C0_RL[L].coordinates() + Inc[L].coordinates()
						+ Inc_RL[L].coordinates() 	+ RL_ML[L].coordinates() + RL[L].coordinates() 
						+ ML[L].coordinates()
						+ comment;

		dM(result);
		// Appends one row per measured image, so repeated runs accumulate in the CSV next to the
		// image.
		IJ.append(result, getWorkingDirectory() + resultFileName);
	} // saveData()

	/*
	 * The body to the half mandible picture are highlighted with 
	 * coloured points and lines 
	 */
	public void burnInSitesSaveCopy() {

		ImageProcessor imPro = imp.getProcessor();
		imPro.setColor (color);
		// Draws into the image pixels, not an overlay, so the saved JPEG carries the marks.
		Roi [] rois = rm.getRoisAsArray();
		for (int i = 0; i < rois.length; i++)
			rois[i].drawPixels (imPro);
		IJ.saveAs (imp  , "jpg", getWorkingDirectory() + "Measured_"
				+ timeStamp() + "-"	+ getStrippedFileName() + ".jpg");

	}

	/*
	 * Time stamp in a 24 hours format
	 */
	private String timeStamp() {

		// H is the hour without padding, and a dot replaces the colon, e.g. 9:05 gives a "-9.05"
		// ending. The CSV row and the image name each call this separately, so they can differ if
		// the minute changes in between.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd-H.mm");
		return formatter.format(new Date());
	} // timeStamp()

	/*
	 * The directory of current image file
	 */
	private String getWorkingDirectory() {

		// Needs an image opened from a file. The directory is joined straight onto file names, so
		// it must end with a separator.
		FileInfo fi = imp.getOriginalFileInfo();
		dM("getWorkingDirectory: " + fi.directory);
		return fi.directory;
	}

	/*
	 * The file name without extension of present working Image file
	 */
	private String getStrippedFileName() {

		FileInfo fi = imp.getOriginalFileInfo();
		String file = fi.fileName;
		// Only the last dot counts: "scan.v2.jpg" gives "scan.v2".
		int ex = file.lastIndexOf (".");
		dM("getStrippedFileName: " + file);
		// A file name without extension is returned as it is
		if (ex < 0)
			return file;
		return file.substring (0, ex);
	}

	/*
	 * The combined directory and file name 
	 */
	@SuppressWarnings("unused")
	private String getDirectoryAndFile() {
		String dir = "";
		FileInfo fi = imp.getOriginalFileInfo();

		StringTokenizer st = new StringTokenizer(fi.directory, fileSeparator);
		while (st.hasMoreElements()) {
			dir = st.nextToken();
		}
		dM("getDirectoryAndFile: " + dir + fileSeparator + getStrippedFileName());
		return dir + fileSeparator + getStrippedFileName();
	}

	/*
	 * Debug Message
	 */
	private void dM(String message) {

		// debug is a constant false, so nothing is printed.
		if (debug) System.err.println(message);
	}

} // MandibularAssymetryMeasure_
