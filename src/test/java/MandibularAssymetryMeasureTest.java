/*
 * Drives the plugin end to end in a running ImageJ session. Each test copies the sample into a
 * fresh temporary folder, opens it, starts the plugin and finds its panel window. It then sets
 * selections on the image and fires the panel's buttons and File menu items on the Swing event
 * thread. Assertions check which step is enabled next, the active tool, the ROI Manager, the
 * status bar and, after saving, the CSV row and marked JPEG beside the image, with coordinates
 * recomputed by the projection and crossing helpers at the end. closeAll runs after every test and
 * is also called directly where a test needs no copy open.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import ij.IJ;
import ij.ImageJ;
import ij.ImagePlus;
import ij.WindowManager;
import ij.gui.Line;
import ij.gui.PointRoi;
import ij.gui.Roi;
import ij.plugin.frame.RoiManager;

import java.awt.Component;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.swing.AbstractButton;
import javax.swing.JMenu;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs the plugin in real ImageJ under Xvfb on a copy of the sample named scan.v2.tif, sets
 * selections on the image and clicks the panel's own buttons and menu items.
 */
public class MandibularAssymetryMeasureTest {

	/**
	 * A new folder per test keeps Files.copy from meeting an existing target, and lets the exit
	 * test expect exactly one entry.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private File dir;
	private ImagePlus imp;
	private MandibularAssymetryMeasureGui panel;

	@BeforeClass
	public static void startImageJ() {
		// Only started when no instance exists, so one ImageJ frame serves every test; the status
		// bar and tool assertions read from it.
		if (IJ.getInstance() == null)
			new ImageJ();
	}

	@Before
	public void openCopyOfSample() throws Exception {
		dir = folder.getRoot();
		File copy = new File(dir, "scan.v2.tif");
		// The name carries two dots; the save test expects its first field to keep "scan.v2", so
		// only the last extension is dropped.
		Files.copy(new File("src/main/resources/sample.tif").toPath(), copy.toPath());
		imp = IJ.openImage(copy.getPath());
		imp.show();
	}

	@After
	public void closeAll() {
		for (Window w : Window.getWindows())
			if (w instanceof MandibularAssymetryMeasureGui)
				w.dispose();
		if (RoiManager.getInstance() != null) {
			RoiManager.getInstance().reset();
			RoiManager.getInstance().close();
		}
		// getIDList returns null when no image is open, hence the empty array.
		for (int id : WindowManager.getIDList() == null ? new int[0] : WindowManager.getIDList()) {
			ImagePlus open = WindowManager.getImage(id);
			// Clearing the changes flag keeps close from stopping on a save prompt.
			open.changes = false;
			open.close();
		}
	}

	private void runPlugin() throws Exception {
		IJ.runPlugIn(imp, "MandibularAssymetryMeasure_", "");
		findPanel();
	}

	private void findPanel() throws Exception {
		// The empty task flushes the event queue, so a panel created by queued events exists
		// before the search; if several are displayable, the last in Window order is kept.
		SwingUtilities.invokeAndWait(() -> { });
		for (Window w : Window.getWindows())
			if (w instanceof MandibularAssymetryMeasureGui && w.isDisplayable())
				panel = (MandibularAssymetryMeasureGui) w;
	}

	/**
	 * Searches only direct content-pane buttons and the first menu's items, matching by action
	 * command, and fails the test when none matches.
	 */
	private AbstractButton button(String command) {
		List<AbstractButton> all = new ArrayList<>();
		for (Component c : panel.getContentPane().getComponents())
			if (c instanceof AbstractButton)
				all.add((AbstractButton) c);
		JMenu file = panel.getJMenuBar().getMenu(0);
		for (int i = 0; i < file.getItemCount(); i++)
			all.add(file.getItem(i));
		for (AbstractButton b : all)
			if (command.equals(b.getActionCommand()))
				return b;
		fail("no control " + command);
		return null;
	}

	private void click(String command) throws Exception {
		AbstractButton b = button(command);
		// doClick runs on the event thread and invokeAndWait returns after the listener has
		// finished, so assertions see its effects.
		SwingUtilities.invokeAndWait(b::doClick);
	}

	private void register(String command, Roi selection) throws Exception {
		imp.setRoi(selection);
		click(command);
	}

	/** Right side on the left of the image, then the mirrored left side. */
	private static Object[][] bothSides() {
		// Right side first, then the left side mirrored about x = 160: 100 and 220, 120 and 200,
		// 50 and 270, 30 and 290 each sum to 320.
		return new Object[][] {
				{ "btnC0R", new PointRoi(100, 30) }, { "btnIncR", new PointRoi(120, 60) },
				{ "btnRLR", new Line(50, 20, 80, 200) }, { "btnMLR", new Line(30, 210, 200, 190) },
				{ "btnC0L", new PointRoi(220, 30) }, { "btnIncL", new PointRoi(200, 60) },
				{ "btnRLL", new Line(270, 20, 240, 200) }, { "btnMLL", new Line(290, 210, 120, 190) } };
	}

	@Test
	public void startOpensThePanelOnAnRgbImageWithAnEmptiedHiddenManager() throws Exception {
		// A leftover ROI and the rectangle tool show that starting empties the manager and
		// switches to the point tool.
		new RoiManager().addRoi(new PointRoi(1, 1));
		IJ.setTool("rectangle");
		runPlugin();
		assertTrue(panel.isVisible() && panel.isAlwaysOnTop());
		assertEquals("Mandibular Assymetry Assessment", panel.getTitle());
		// 24 bits is RGB.
		assertEquals(24, imp.getBitDepth());
		assertEquals(0, RoiManager.getInstance().getCount());
		assertFalse(RoiManager.getInstance().isVisible());
		assertEquals("point", IJ.getToolName());
	}

	@Test
	public void theLauncherOpensTheBundledSampleWithThePanel() throws Exception {
		// Closing the copy first makes the launcher's image the current one.
		closeAll();
		Start.main(new String[0]);
		findPanel();
		assertEquals("sample.tif", WindowManager.getCurrentImage().getTitle());
		assertTrue(panel.isVisible());
	}

	@Test
	public void eachRegistrationEnablesTheNextStepAndChoosesItsTool() throws Exception {
		runPlugin();
		Object[][] steps = bothSides();
		// toolAfter[i] is the tool after step i; after btnIncR it is "line", ready for the ramus.
		String[] toolAfter = { "point", "line", "line", "point", "point", "line", "line", "line" };
		for (int i = 0; i < steps.length; i++) {
			// After the last step the next control is the save button.
			String next = i + 1 < steps.length ? (String) steps[i + 1][0] : "btnSaveMeasurements";
			assertFalse(next, button(next).isEnabled());
			register((String) steps[i][0], (Roi) steps[i][1]);
			assertTrue(next, button(next).isEnabled());
			assertEquals((String) steps[i][0], toolAfter[i], IJ.getToolName());
		}
		// Per side: two sites, the ramus line with two feet and two perpendiculars, the
		// lower-border line and its crossing.
		assertEquals(18, RoiManager.getInstance().getCount());
	}

	@Test
	public void aSiteNeedsItsSelectionAndRegisteringAgainReplacesItWithoutCounting() throws Exception {
		runPlugin();
		// With no selection the step only reports it and leaves the next button disabled.
		click("btnC0R");
		assertEquals("No selection", ImageJ.getStatusBarText());
		assertFalse(button("btnIncR").isEnabled());
		register("btnC0R", new PointRoi(10, 10));
		// The expected foot below is built from (100, 30), so this second registration replaces
		// the first.
		register("btnC0R", new PointRoi(100, 30));
		assertEquals("point", IJ.getToolName());
		register("btnIncR", new PointRoi(120, 60));
		// The incisure point is still selected.
		click("btnRLR");
		// A point selection is refused where a straight line is needed.
		assertEquals("Straight line selection needed", ImageJ.getStatusBarText());
		assertFalse(button("btnMLR").isEnabled());
		register("btnRLR", new Line(50, 20, 80, 200));
		Roi foot = RoiManager.getInstance().getRoi(RoiManager.getInstance().getIndex("x"));
		double[] expected = foot(100, 30, 50, 20, 80, 200);
		// Allows half a pixel of rounding.
		assertEquals(expected[0], foot.getXBase(), 0.5);
		assertEquals(expected[1], foot.getYBase(), 0.5);
	}

	@Test
	public void saveAppendsOneRowWritesTheMarkedCopyAndCloses() throws Exception {
		runPlugin();
		for (Object[] step : bothSides())
			register((String) step[0], (Roi) step[1]);
		panel.commentPane.setText("ok");
		click("btnSaveMeasurements");

		List<String> rows = Files.readAllLines(new File(dir, "MeasurementResults.csv").toPath());
		assertEquals(1, rows.size());
		// Fields: title, timestamp, unit, 36 millimetre values, comment.
		String[] f = rows.get(0).split(";");
		assertEquals("scan.v2", f[0]);
		assertTrue(f[1], f[1].matches("\\d{4}-\\d\\d-\\d\\d-\\d{1,2}\\.\\d\\d"));
		assertEquals(" mm", f[2]);
		// Per side: C0, C0_RL, Inc, Inc_RL, RL_ML, then the RL and ML end points, in mm.
		double[] expected = new double[36];
		for (int s = 0; s < 2; s++) {
			// Right C0 (100, 30) onto the ramus (50, 20)-(80, 200): t = 3300 / 33300 ≈ 0.099, foot
			// ≈ (52.97, 37.84).
			double[] c0 = { s == 0 ? 100 : 220, 30 }, inc = { s == 0 ? 120 : 200, 60 };
			double[] rl = s == 0 ? new double[] { 50, 20, 80, 200 } : new double[] { 270, 20, 240, 200 };
			double[] ml = s == 0 ? new double[] { 30, 210, 200, 190 } : new double[] { 290, 210, 120, 190 };
			double[] c0rl = foot(c0[0], c0[1], rl[0], rl[1], rl[2], rl[3]);
			double[] incrl = foot(inc[0], inc[1], rl[0], rl[1], rl[2], rl[3]);
			double[] rlml = cross(rl, ml);
			double[] side = { c0[0], c0[1], c0rl[0], c0rl[1], inc[0], inc[1], incrl[0], incrl[1],
					rlml[0], rlml[1], rl[0], rl[1], rl[2], rl[3], ml[0], ml[1], ml[2], ml[3] };
			System.arraycopy(side, 0, expected, 18 * s, 18);
		}
		NumberFormat german = NumberFormat.getNumberInstance(Locale.GERMAN);
		for (int i = 0; i < 36; i++)
			assertEquals("field " + (i + 3), expected[i] * 0.1, german.parse(f[i + 3]).doubleValue(), 0.0006);
		assertEquals("ok", f[39]);

		// The JPEG name reuses the timestamp field and the full title.
		File jpeg = new File(dir, "Measured_" + f[1] + "-scan.v2.jpg");
		assertTrue(jpeg.getName(), jpeg.exists());
		// (65, 110) is the ramus line's midpoint: y = 110 gives t = 0.5 and x = 65, so the red
		// channel must dominate there.
		int[] rgb = IJ.openImage(jpeg.getPath()).getPixel(65, 110);
		assertTrue("ramus line drawn in", rgb[0] - rgb[1] > 60);
		assertFalse(panel.isDisplayable());
		assertNull(imp.getWindow());
		assertNull(RoiManager.getInstance());
	}

	@Test
	public void exitWithoutSavingClosesThePanelAndWritesNothing() throws Exception {
		runPlugin();
		register("btnC0R", new PointRoi(100, 30));
		click("mntmExitWithoutSaving");
		assertFalse(panel.isDisplayable());
		assertNull(RoiManager.getInstance());
		// Exiting leaves the image open; the folder holds only the copy.
		assertTrue(imp.getWindow().isVisible());
		assertEquals(1, dir.list().length);
	}

	@Test
	public void withNoImageAButtonReportsNoImageAndExitStillCloses() throws Exception {
		closeAll();
		imp = null;
		// Sends the next error message to the log instead of a dialog that would block the run.
		IJ.redirectErrorMessages();
		runPlugin();
		click("btnC0R");
		assertEquals("No image", ImageJ.getStatusBarText());
		click("mntmExitWithoutSaving");
		assertFalse(panel.isDisplayable());
	}

	@Test
	public void thePanelPreviewOpensWithoutAPlugin() throws Exception {
		// The panel's own main opens it with no plugin; the first step is enabled, save is not.
		MandibularAssymetryMeasureGui.main(new String[0]);
		findPanel();
		assertTrue(button("btnC0R").isEnabled());
		assertFalse(button("btnSaveMeasurements").isEnabled());
	}

	/** Foot of the perpendicular from (x, y) onto the line (x1, y1)-(x2, y2), by projection. */
	private static double[] foot(double x, double y, double x1, double y1, double x2, double y2) {
		double dx = x2 - x1, dy = y2 - y1;
		// t is the projected fraction along the line; (10, 0) onto (0, 0)-(10, 10) gives t = 100 /
		// 200 = 0.5, foot (5, 5).
		double t = ((x - x1) * dx + (y - y1) * dy) / (dx * dx + dy * dy);
		return new double[] { x1 + t * dx, y1 + t * dy };
	}

	/** Crossing of the lines a and b, each given as x1, y1, x2, y2, by solving a + s (a2 - a1). */
	private static double[] cross(double[] a, double[] b) {
		double ax = a[2] - a[0], ay = a[3] - a[1], bx = b[2] - b[0], by = b[3] - b[1];
		// Both diagonals of a 10 by 10 square: s = -100 / -200 = 0.5, crossing (5, 5).
		double s = ((b[0] - a[0]) * by - (b[1] - a[1]) * bx) / (ax * by - ay * bx);
		return new double[] { a[0] + s * ax, a[1] + s * ay };
	}
}
