/*
 * Builds the Swing control window for the mandible measurement plugin: a three-column grid with
 * right-side buttons in column 0, site names in column 1 and left-side buttons in column 2,
 * followed by a comment pane and a save button. Every button and File menu item sends its action
 * command to the one plugin object given to the constructor, which tells the clicks apart by that
 * string. Only the right condyle button starts enabled, and the plugin reaches the public fields
 * to enable the rest one at a time as sites get registered.
 */
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.border.EmptyBorder;

public class MandibularAssymetryMeasureGui extends JFrame {

	private static final long serialVersionUID = 47234423956229961L;
	private JPanel contentPane;
	/**
	 * Plugin that receives every action event; main passes null here.
	 */
	private MandibularAssymetryMeasure_ mAM;
	/**
	 * Public so the plugin's listener can enable each one in turn: C0 enables btnIncR, Inc enables
	 * btnRLR, RL enables btnMLR, ML enables btnC0L, and a registered-site count of 5, 6, 7 and 8
	 * enables btnIncL, btnRLL, btnMLL and btnSaveMeasurements.
	 */
	public JToggleButton btnC0L;
	public JToggleButton btnIncR;
	public JToggleButton btnIncL;
	public JToggleButton btnRLR;
	public JToggleButton btnRLL;
	public JToggleButton btnMLR;
	public JToggleButton btnMLL;
	public JButton btnSaveMeasurements;
	/**
	 * Read as a whole by the plugin on save and appended at the end of the CSV row, wrapped in
	 * quotes with inner quotes doubled when it holds a semicolon, quote or line break.
	 */
	public JEditorPane commentPane;




	/**
	 * Opens the frame on its own, with no plugin attached, through the event dispatch thread where
	 * Swing components are meant to be built.
	 */
	public static void main(String[] args) {
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				try {
					MandibularAssymetryMeasureGui frame = new MandibularAssymetryMeasureGui(null);
					frame.setVisible(true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Create the frame.
	 */
	public MandibularAssymetryMeasureGui(MandibularAssymetryMeasure_ mAM) {
		
		setTitle("Mandibular Assymetry Assessment");
		// Must be set before the first addAction call below, since addAction reads this field to
		// register the listener.
		this.mAM = mAM;
		// Closing disposes just this window and leaves the hosting application running.
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		setBounds(100, 100, 246, 276);
		
		JMenuBar menuBar = new JMenuBar();
		setJMenuBar(menuBar);
		
		JMenu mnFile = new JMenu("File");
		menuBar.add(mnFile);
		
		JMenuItem mntmHelp = new JMenuItem("Help");
		mnFile.add(mntmHelp);
		// Command strings must match the literals that the plugin's actionPerformed compares
		// against.
		addAction(mntmHelp, "mntmHelp");
		
		JMenuItem mntmExitWithoutSaving = new JMenuItem("Exit without saving");
		mnFile.add(mntmExitWithoutSaving);
		addAction(mntmExitWithoutSaving, "mntmExitWithoutSaving");
		
		JMenuItem mntmAbout = new JMenuItem("About");
		mnFile.add(mntmAbout);
		addAction(mntmAbout, "mntmAbout");
		
		contentPane = new JPanel();
		contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
		setContentPane(contentPane);
		GridBagLayout gbl_contentPane = new GridBagLayout();
		// Column 0 takes all extra width, and row 6, the comment pane, takes all extra height with
		// a 64-pixel minimum; the trailing Double.MIN_VALUE weights belong to no component.
		gbl_contentPane.columnWidths = new int[]{0, 0, 0, 0};
		gbl_contentPane.rowHeights = new int[]{0, 0, 0, 0, 0, 0, 64, 0, 0};
		gbl_contentPane.columnWeights = new double[]{1.0, 0.0, 0.0, Double.MIN_VALUE};
		gbl_contentPane.rowWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 1.0, 0.0, Double.MIN_VALUE};
		contentPane.setLayout(gbl_contentPane);
		
		JLabel lblRight = new JLabel("Right");
		lblRight.setFont(new Font("Tahoma", Font.BOLD, 12));
		GridBagConstraints gbc_lblRight = new GridBagConstraints();
		// Right-column cells keep a 5-pixel gap below and to the right; left-column cells keep
		// only the bottom gap, as nothing lies beyond them.
		gbc_lblRight.insets = new Insets(0, 0, 5, 5);
		gbc_lblRight.gridx = 0;
		gbc_lblRight.gridy = 0;
		contentPane.add(lblRight, gbc_lblRight);
		
		JLabel lblLeft = new JLabel("Left");
		lblLeft.setFont(new Font("Tahoma", Font.BOLD, 12));
		GridBagConstraints gbc_lblLeft = new GridBagConstraints();
		gbc_lblLeft.insets = new Insets(0, 0, 5, 0);
		gbc_lblLeft.gridx = 2;
		gbc_lblLeft.gridy = 0;
		contentPane.add(lblLeft, gbc_lblLeft);
		
		// The only site button enabled at start, so the right condyle top is the first site
		// registered; it stays local because nothing else touches it.
		JToggleButton btnC0R = new JToggleButton("");
		btnC0R.setToolTipText("Mark the right Condyle Top Point in the radiograph and click button to register it");
		GridBagConstraints gbc_btnC0R = new GridBagConstraints();
		gbc_btnC0R.fill = GridBagConstraints.BOTH;
		gbc_btnC0R.insets = new Insets(0, 0, 5, 5);
		gbc_btnC0R.gridx = 0;
		gbc_btnC0R.gridy = 1;
		contentPane.add(btnC0R, gbc_btnC0R);
		// The command ends in R, which the plugin maps to side index 0; left commands end in L for
		// index 1.
		addAction(btnC0R, "btnC0R");
		
		JLabel lblCondyleTop = new JLabel("Condyle top");
		lblCondyleTop.setFont(new Font("Tahoma", Font.PLAIN, 12));
		GridBagConstraints gbc_lblCondyleTop = new GridBagConstraints();
		gbc_lblCondyleTop.insets = new Insets(0, 0, 5, 5);
		gbc_lblCondyleTop.gridx = 1;
		gbc_lblCondyleTop.gridy = 1;
		contentPane.add(lblCondyleTop, gbc_lblCondyleTop);
		
		btnC0L = new JToggleButton("");
		// Stays disabled until the right mandibular bottom tangent is registered, which completes
		// the right side.
		btnC0L.setEnabled(false);
		btnC0L.setToolTipText("Mark the left Condyle Top Point in the radiograph and click button to register it.");
		GridBagConstraints gbc_btnC0L = new GridBagConstraints();
		gbc_btnC0L.fill = GridBagConstraints.BOTH;
		gbc_btnC0L.insets = new Insets(0, 0, 5, 0);
		gbc_btnC0L.gridx = 2;
		gbc_btnC0L.gridy = 1;
		contentPane.add(btnC0L, gbc_btnC0L);
		addAction(btnC0L, "btnC0L");
		
		btnIncR = new JToggleButton("");
		btnIncR.setEnabled(false);
		btnIncR.setToolTipText("Mark the right Incisure Bottom Point in the radiograph and click button to register it.");
		GridBagConstraints gbc_btnIncR = new GridBagConstraints();
		gbc_btnIncR.fill = GridBagConstraints.BOTH;
		gbc_btnIncR.insets = new Insets(0, 0, 5, 5);
		gbc_btnIncR.gridx = 0;
		gbc_btnIncR.gridy = 2;
		contentPane.add(btnIncR, gbc_btnIncR);
		addAction(btnIncR, "btnIncR");
		
		
		
		JLabel lblIncisureBottom = new JLabel("Incisure bottom");
		lblIncisureBottom.setFont(new Font("Tahoma", Font.PLAIN, 12));
		GridBagConstraints gbc_lblIncisureBottom = new GridBagConstraints();
		gbc_lblIncisureBottom.insets = new Insets(0, 0, 5, 5);
		gbc_lblIncisureBottom.gridx = 1;
		gbc_lblIncisureBottom.gridy = 2;
		contentPane.add(lblIncisureBottom, gbc_lblIncisureBottom);
		
		btnIncL = new JToggleButton("");
		btnIncL.setEnabled(false);
		btnIncL.setToolTipText("Mark the left Incisure Bottom Point in the radiograph and click button to register it.");
		GridBagConstraints gbc_btnIncL = new GridBagConstraints();
		gbc_btnIncL.fill = GridBagConstraints.BOTH;
		gbc_btnIncL.insets = new Insets(0, 0, 5, 0);
		gbc_btnIncL.gridx = 2;
		gbc_btnIncL.gridy = 2;
		contentPane.add(btnIncL, gbc_btnIncL);
		addAction(btnIncL, "btnIncL");
		
	
		
		// The ramus and bottom tangent buttons expect a straight line selection; the plugin
		// rejects other selections before registering.
		btnRLR = new JToggleButton("");
		btnRLR.setEnabled(false);
		btnRLR.setToolTipText("Draw the Tangent Line to the right Distal Ramus Edge and adjust it, then click the button");
		GridBagConstraints gbc_btnRLR = new GridBagConstraints();
		gbc_btnRLR.fill = GridBagConstraints.BOTH;
		gbc_btnRLR.insets = new Insets(0, 0, 5, 5);
		gbc_btnRLR.gridx = 0;
		gbc_btnRLR.gridy = 3;
		contentPane.add(btnRLR, gbc_btnRLR);
		addAction(btnRLR, "btnRLR");
		
		JLabel lblRamusTangentLine = new JLabel("Ramus tangent line");
		lblRamusTangentLine.setFont(new Font("Tahoma", Font.PLAIN, 12));
		GridBagConstraints gbc_lblRamusTangentLine = new GridBagConstraints();
		gbc_lblRamusTangentLine.insets = new Insets(0, 0, 5, 5);
		gbc_lblRamusTangentLine.gridx = 1;
		gbc_lblRamusTangentLine.gridy = 3;
		contentPane.add(lblRamusTangentLine, gbc_lblRamusTangentLine);
		
		btnRLL = new JToggleButton("");
		btnRLL.setEnabled(false);
		btnRLL.setToolTipText("Draw the Tangent Line to the left Distal Ramus Edge and adjust it, then click the button");
		GridBagConstraints gbc_btnRLL = new GridBagConstraints();
		gbc_btnRLL.fill = GridBagConstraints.BOTH;
		gbc_btnRLL.insets = new Insets(0, 0, 5, 0);
		gbc_btnRLL.gridx = 2;
		gbc_btnRLL.gridy = 3;
		contentPane.add(btnRLL, gbc_btnRLL);
		addAction(btnRLL, "btnRLL");
		
		btnMLR = new JToggleButton("");
		btnMLR.setEnabled(false);
		btnMLR.setToolTipText("Draw the right Tangent Line to the Mandible Lower Edge and click the buttom");
		GridBagConstraints gbc_btnMLR = new GridBagConstraints();
		gbc_btnMLR.fill = GridBagConstraints.BOTH;
		gbc_btnMLR.insets = new Insets(0, 0, 5, 5);
		gbc_btnMLR.gridx = 0;
		gbc_btnMLR.gridy = 4;
		contentPane.add(btnMLR, gbc_btnMLR);
		addAction(btnMLR, "btnMLR");
		
		JLabel lblMandibularBottomTangent = new JLabel("Mandibular bottom tangent");
		lblMandibularBottomTangent.setFont(new Font("Tahoma", Font.PLAIN, 12));
		GridBagConstraints gbc_lblMandibularBottomTangent = new GridBagConstraints();
		gbc_lblMandibularBottomTangent.insets = new Insets(0, 0, 5, 5);
		gbc_lblMandibularBottomTangent.gridx = 1;
		gbc_lblMandibularBottomTangent.gridy = 4;
		contentPane.add(lblMandibularBottomTangent, gbc_lblMandibularBottomTangent);
		
		btnMLL = new JToggleButton("");
		btnMLL.setEnabled(false);
		btnMLL.setToolTipText("Draw the left Tangent Line to the Mandible Lower Edge and click the buttom");
		GridBagConstraints gbc_btnMLL = new GridBagConstraints();
		gbc_btnMLL.insets = new Insets(0, 0, 5, 0);
		gbc_btnMLL.fill = GridBagConstraints.BOTH;
		gbc_btnMLL.anchor = GridBagConstraints.BASELINE;
		gbc_btnMLL.gridx = 2;
		gbc_btnMLL.gridy = 4;
		contentPane.add(btnMLL, gbc_btnMLL);
		addAction(btnMLL, "btnMLL");
		
		JLabel lblComment = new JLabel("Comment:");
		lblComment.setFont(new Font("Tahoma", Font.PLAIN, 12));
		GridBagConstraints gbc_lblComment = new GridBagConstraints();
		gbc_lblComment.anchor = GridBagConstraints.WEST;
		// Spans all three columns, as do the comment pane and the save button.
		gbc_lblComment.gridwidth = 3;
		gbc_lblComment.insets = new Insets(0, 0, 5, 5);
		gbc_lblComment.gridx = 0;
		gbc_lblComment.gridy = 5;
		contentPane.add(lblComment, gbc_lblComment);
		
		commentPane = new JEditorPane();
		GridBagConstraints gbc_commentPane = new GridBagConstraints();
		gbc_commentPane.gridwidth = 3;
		gbc_commentPane.insets = new Insets(0, 0, 5, 0);
		gbc_commentPane.fill = GridBagConstraints.BOTH;
		gbc_commentPane.gridx = 0;
		gbc_commentPane.gridy = 6;
		// Row 6 is the only row with weight, so this pane grows with the window.
		contentPane.add(commentPane, gbc_commentPane);
		
		btnSaveMeasurements = new JButton("Save measurements and close");
		// Enabled by the plugin only once its count of registered sites reaches 8, four per side.
		btnSaveMeasurements.setEnabled(false);
		btnSaveMeasurements.setFont(new Font("Tahoma", Font.PLAIN, 12));
		btnSaveMeasurements.setToolTipText("Click here to save measurements after registering all the sites. The button is disabled before all sites are registered");
		GridBagConstraints gbc_btnSaveMeasurements = new GridBagConstraints();
		gbc_btnSaveMeasurements.fill = GridBagConstraints.BOTH;
		gbc_btnSaveMeasurements.gridwidth = 3;
		gbc_btnSaveMeasurements.gridx = 0;
		gbc_btnSaveMeasurements.gridy = 7;
		contentPane.add(btnSaveMeasurements, gbc_btnSaveMeasurements);
		// Wired by hand the way addAction does it, to the same plugin listener.
		btnSaveMeasurements.addActionListener(mAM);
		btnSaveMeasurements.setActionCommand("btnSaveMeasurements");

	}

	/**
	 * Every site button and menu item reports to the same plugin listener, and only the command
	 * string tells the clicks apart.
	 */
	private void addAction(AbstractButton button, String command) {
		button.addActionListener(mAM);
		button.setActionCommand(command);
	}
}
