/*
 * Runs a Swing window that takes array credentials, starts a configuration check on a background
 * thread, and shows the check's messages and progress. _main builds the window on the event
 * dispatch thread through run. Pressing Check makes actionPerformed load a controller class by
 * reflection, register this object as its ICTLogger and hand it to a single-thread executor. The
 * ICTLogger methods append colored text to the message pane or plain text to the log pane, and
 * advance the progress bar; completed re-enables Check. Close stops the executor, offers to save
 * both panes to a .log file and disposes the frame.
 */
package com.ibm.hsg.sra.ct.controller;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowStateListener;
import java.awt.image.BufferedImage;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;

import org.apache.log4j.Logger;
import org.eclipse.wb.swing.FocusTraversalOnArray;

public class Gui implements ICTLogger, ActionListener, Runnable, WindowStateListener {
	private static Logger logger = Logger.getLogger(Gui.class);
	/**
	 * Action commands that tie the two buttons to the branches of actionPerformed.
	 */
	private static final String CMD_CHECK = "check";
	private static final String CMD_CANCEL = "close";

	/**
	 * Static so that toFront can reach the frame without an instance; it is null until run has
	 * executed.
	 */
	private static JFrame mainFrame = null;
	private JPanel btnPanel = new JPanel();
	private JTextField userNameField;
	private JPasswordField passwordField;
	private JPanel infoPane;
	private JLabel lblUserName;
	private JLabel lblPassword;
	private JButton okButton;
	private JButton cancelButton;
	/**
	 * Runs submitted controllers one at a time on a single worker thread.
	 */
	private ExecutorService executor = Executors.newSingleThreadExecutor();
	private JTextPane textPane;
	/**
	 * Styled document of textPane, set in run; info, warn and error append here, and Close offers
	 * to save only when it holds text.
	 */
	private Document doc = null;
	private JProgressBar progressBar;
	private JCheckBox chkboxTroubleshooting;

	private JScrollPane logScrollPane;
	private JTextPane logTextPane;
	private JLabel lblLog;
	private JPanel logPanel;

	/**
	 * Message counters, reset at each Check and printed by completed.
	 */
	private int infoCount = 0;
	private int warnCount = 0;
	private int errorCount = 0;

	/**
	 * Default only; the constructor replaces it with the path passed to _main.
	 */
	private String cfgFile = "ct.xml";
	public static final int STORAGE_TYPE_SVC = 0;
	public static final int STORAGE_TYPE_DS8000 = 1;

	/**
	 * Chooses the controller class in actionPerformed; any value other than STORAGE_TYPE_SVC
	 * selects the DS8K controller.
	 */
	private int storageType = STORAGE_TYPE_SVC;
	
	/**
	 * True from _main until Close is pressed or the window is closed.
	 */
	public static boolean running = false;
	/**
	 * Kept by the window listener so that toFront knows whether to restore or to raise the frame.
	 */
	private static boolean minimized = false;

	/**
	 * @wbp.parser.entryPoint
	 */
	public static void _main(String args[]) {
		try {
			running = true;
			// Missing arguments throw ArrayIndexOutOfBoundsException and a non-numeric type throws
			// NumberFormatException; neither is caught here.
			final String cfgFile = args[0];
			final int storageType = Integer.parseInt(args[1]);
			Thread thread = new Thread() {
				public void run() {
					try {
						Gui dialog = new Gui(cfgFile, storageType);
						// invokeAndWait runs run on the event dispatch thread and blocks until it
						// returns, which happens once the frame is built and shown, so the join
						// below waits for that and not for the window to close.
						SwingUtilities.invokeAndWait(dialog);
					} catch (InvocationTargetException ite) {
						ite.printStackTrace();
					} catch (InterruptedException ie) {
						ie.printStackTrace();
					}
				}
			};

			thread.start();
			thread.join();

		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	public Gui(String cfgFile, int storageType) {
		this.cfgFile = cfgFile;
		this.storageType = storageType;
	}

	private void showText(Document doc, String msg, Color color, String fontFamily) {
		try {
			StyleContext sc = StyleContext.getDefaultStyleContext();
			// A missing line break is added so each message starts on its own line.
			if (!msg.endsWith("\n"))
				msg += "\n";

			if (fontFamily == null)
				fontFamily = "Courier New";

			if (color == null)
				color = Color.black;

			// Each addAttribute returns a new set, so aset is reassigned at every step to keep
			// color, font family, size 14 and justified alignment together.
			AttributeSet aset = sc.addAttribute(SimpleAttributeSet.EMPTY, StyleConstants.Foreground, color);
			aset = sc.addAttribute(aset, StyleConstants.FontFamily, fontFamily);
			aset = sc.addAttribute(aset, StyleConstants.FontSize, 14);
			aset = sc.addAttribute(aset, StyleConstants.Alignment, StyleConstants.ALIGN_JUSTIFIED);
			// Inserting at the current length appends the text at the end.
			doc.insertString(doc.getLength(), msg, aset);

		} catch (BadLocationException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Counts files accepted by CTScriptNameFilter("js") in this folder, plus the recursive count
	 * of each subfolder accepted by CTFolderFilter; for example, 3 scripts here and 2 in one
	 * subfolder give 5. A path that is not a directory gives 0.
	 */
	private int getScriptCountInFolder(File folder) {
		int count = 0;

		if (!folder.isDirectory())
			return 0;

		File[] scripts = folder.listFiles(new CTScriptNameFilter("js"));
		if (scripts != null)
			count = scripts.length;

		File[] folders = folder.listFiles(new CTFolderFilter());
		for (int i = 0; i < folders.length; ++i) {
			count += getScriptCountInFolder(folders[i]);
		}

		return count;
	}

	/**
	 * Switches the bar to relationship units, replacing the script count set at Check: each
	 * relationship gets 10 units, so 5 relationships give a maximum of 50.
	 */
	public void setRelationshipCount(int rcCount) {
		logger.debug("Total relationships: " + rcCount);
		int mv = progressBar.getMaximum();

		mv += rcCount;
		progressBar.setMaximum(rcCount * 10);
	}

	/**
	 * Rounds the value up to the next multiple of 10, which closes the current relationship's 10
	 * units whatever doneScript added: 23 becomes 30, and 30 becomes 40.
	 */
	public synchronized void doneRelationship() {
		int v = progressBar.getValue();
		int addValue = 10 - v % 10;
		progressBar.setValue(v + addValue);
	}

	@Override
	public void log(String msg) {
		showText(logTextPane.getDocument(), msg, null, null);
		// Moving the caret to the end scrolls the pane to the newest line.
		logTextPane.setCaretPosition(logTextPane.getDocument().getLength());
	}

	@Override
	public void info(String msg) {
		++infoCount;
		// Info text is blue and goes to the message pane, not the log pane.
		showText(doc, msg, Color.blue, null);
		textPane.setCaretPosition(textPane.getDocument().getLength());
	}

	@Override
	public void warn(String msg) {
		++warnCount;

		showText(doc, msg, new Color(255, 128, 0), null);
		// Turns the bar orange; the next Check resets it to green.
		progressBar.setForeground(Color.orange);

		textPane.setCaretPosition(textPane.getDocument().getLength());
	}

	@Override
	public void error(String msg) {
		++errorCount;

		showText(doc, msg, Color.RED, null);
		progressBar.setForeground(Color.RED);
		textPane.setCaretPosition(textPane.getDocument().getLength());
	}

	/**
	 * Adds one unit per script; under the script-count maximum set at Check, this is one step per
	 * script.
	 */
	public synchronized void doneScript() {
		int v = progressBar.getValue();
		progressBar.setValue(v + 1);
	}

	@Override
	public synchronized void completed() {
		// The bar is filled only when no error was reported; otherwise it stays where the last
		// step left it.
		if (errorCount == 0) {
			int v = progressBar.getMaximum();
			progressBar.setValue(v);
		}

		// Check was disabled when the controller was submitted and is enabled again here.
		okButton.setEnabled(true);
		info("Check configuration completed. ");
		info("Info:   " + infoCount);
		info("Warn:   " + warnCount);
		info("Error:  " + errorCount);
	}

	public void actionPerformed(ActionEvent ae) {
		String cmd = ae.getActionCommand();
		if (cmd.equals(CMD_CHECK)) {

			// Rejects a blank user name before anything is cleared or started.
			if (userNameField.getText() == null || userNameField.getText().trim().equals("")) {
				JOptionPane.showMessageDialog(mainFrame, "Invalid array user name. Try again.", "Error Message",
						JOptionPane.ERROR_MESSAGE);
				return;
			}

			char[] passwd = passwordField.getPassword();
			if (passwd == null || passwd.length == 0) {
				JOptionPane.showMessageDialog(mainFrame, "Invalid array password. Try again.", "Error",
						JOptionPane.ERROR_MESSAGE);
				return;
			}

			// Counters and both panes are reset only after the input has passed both checks.
			infoCount = 0;
			warnCount = 0;
			errorCount = 0;

			try {
				textPane.getDocument().remove(0, textPane.getDocument().getLength());
				logTextPane.getDocument().remove(0, logTextPane.getDocument().getLength());
			} catch (Exception ee) {
			}

			try {
				Class<ICTController> ctrlClass = null;
				// STORAGE_TYPE_SVC loads the SVC controller and every other value loads the DS8K
				// one; either class needs a constructor taking user name, password and
				// configuration file, in that order.
				if (storageType == STORAGE_TYPE_SVC) {
					ctrlClass = (Class<ICTController>) Class.forName("com.ibm.hsg.sra.ct.controller.CTSVCController");
				} else {
					ctrlClass = (Class<ICTController>) Class.forName("com.ibm.hsg.sra.ct.controller.CTDS8KController");
				}

				Constructor<ICTController> ctor = ctrlClass.getDeclaredConstructor(new Class[] { String.class,
						String.class, String.class });
				ICTController ctlr = ctor
						.newInstance(new Object[] { userNameField.getText(), new String(passwd), cfgFile });
				// Registers this window for the controller's reports before the controller is
				// started.
				ctlr.addLogEventListener(this);
				ctlr.setTroubleshooting(chkboxTroubleshooting.isSelected());

				// The bar maximum starts as the number of scripts under the controller's script
				// folder; setRelationshipCount may replace it later.
				int jsCount = getScriptCountInFolder(new File(ctlr.getScriptFolder()));
				progressBar.setMaximum(jsCount);
				progressBar.setForeground(Color.green);
				progressBar.setValue(0);
				// The controller runs on the executor thread, so this Swing handler returns at
				// once.
				executor.execute(ctlr);
				okButton.setEnabled(false);
			} catch (Exception e) {
				// Any failure in loading, building, counting or submitting ends here; a failure
				// before the executor accepts the task leaves Check enabled.
				error("Internal error, failed to check, please contact support!");
			}

			// The password characters are overwritten on both paths, after the controller has
			// received its own String built from them.
			java.util.Arrays.fill(passwd, '0');
		} else if (cmd.equals(CMD_CANCEL)) {
			// shutdownNow interrupts a running controller and drops queued ones before the log is
			// saved.
			executor.shutdownNow();

			if (doc.getLength() > 0) {
				JFileChooser fc = new JFileChooser();
				fc.setDialogType(JFileChooser.SAVE_DIALOG);
				FileNameExtensionFilter filter = new FileNameExtensionFilter("LOG", "log");
				fc.setFileFilter(filter);

				int returnVal = fc.showSaveDialog(mainFrame);
				if (returnVal == JFileChooser.APPROVE_OPTION) {
					String logName = fc.getSelectedFile().getAbsolutePath();
					logName = fc.getSelectedFile().getAbsolutePath();
					// Adds .log unless the name already ends with it in any case: report becomes
					// report.log, while REPORT.LOG stays as it is.
					if (!(logName.toLowerCase().endsWith("." + "log"))) {
						logName += "." + "log";
					}

					try {
						BufferedWriter w = new BufferedWriter(new FileWriter(logName));
						// Writes the message pane, then a separator line, then the log pane into
						// one file.
						textPane.write(w);
						w.append("+++++++++++++++++++++++++++++++++++++++++++++++++++++++++");
						logTextPane.write(w);
						w.close();
					} catch (Exception e) {
						e.printStackTrace();
						JOptionPane.showMessageDialog(mainFrame, "Failed to save log to file [" + logName + ".",
								"Error", JOptionPane.ERROR_MESSAGE);
					}
				}
			}

			running = false;
			// dispose fires windowClosed, which clears running again and shuts the executor down.
			mainFrame.dispose();
		}
	}

	/**
	 * Builds and shows the frame on the event dispatch thread. It must run before any method that
	 * touches the components, since they are created only here.
	 */
	public void run() {
		mainFrame = new JFrame();
		mainFrame.setAutoRequestFocus(true);
		mainFrame.setTitle("IBM SRA Check Tool");
		try {
			final String imgPath = "images/ESSBRWizard.png";
			// The path is relative to this class's package; a missing or unreadable icon is
			// printed and the frame keeps its default icon.
			InputStream is = this.getClass().getResourceAsStream(imgPath);
			BufferedImage bi = ImageIO.read(is);

			mainFrame.setIconImage(bi);
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		mainFrame.setBounds(100, 100, 800, 640);
		mainFrame.getContentPane().setLayout(new BorderLayout());
		infoPane = new JPanel();
		infoPane.setLayout(new BorderLayout(0, 0));

		textPane = new JTextPane();
		textPane.setEditable(false);
		doc = textPane.getStyledDocument();

		JScrollPane editorScrollPane = new JScrollPane(textPane);
		infoPane.add(editorScrollPane, BorderLayout.CENTER);
		editorScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);

		progressBar = new JProgressBar(0, 100);
		progressBar.setValue(0);
		// Only the height of 5 pixels is set, so the bar shows as a thin strip in the scroll
		// pane's column header above the messages.
		Dimension dm = progressBar.getSize();
		dm.height = 5;
		progressBar.setPreferredSize(dm);
		progressBar.setSize(dm);
		progressBar.setForeground(Color.green);
		editorScrollPane.setColumnHeaderView(progressBar);

		FlowLayout fl_btnPanel = new FlowLayout();
		fl_btnPanel.setHgap(10);
		infoPane.add(btnPanel, BorderLayout.NORTH);
		btnPanel.setLayout(fl_btnPanel);
		btnPanel.setBorder(new EmptyBorder(5, 5, 5, 5));

		lblUserName = new JLabel("User Name:");
		btnPanel.add(lblUserName);

		userNameField = new JTextField();
		btnPanel.add(userNameField);
		userNameField.setColumns(10);

		lblPassword = new JLabel("Password");
		btnPanel.add(lblPassword);

		passwordField = new JPasswordField(10);
		btnPanel.add(passwordField);

		// troubleshooting
		chkboxTroubleshooting = new JCheckBox("Troubleshooting");
		btnPanel.add(chkboxTroubleshooting);

		okButton = new JButton("Check");
		btnPanel.add(okButton);
		okButton.setActionCommand(CMD_CHECK);
		okButton.addActionListener(this);
		// Default button, so pressing Enter in the fields starts a check.
		mainFrame.getRootPane().setDefaultButton(okButton);

		cancelButton = new JButton("Close");
		btnPanel.add(cancelButton);
		cancelButton.setActionCommand(CMD_CANCEL);

		logPanel = new JPanel(new BorderLayout());
		lblLog = new JLabel("Log:");
		logPanel.add(lblLog, BorderLayout.NORTH);

		logTextPane = new JTextPane();
		logTextPane.setEditable(false);
		Dimension dm1 = logTextPane.getSize();
		dm1.height = 200;
		logTextPane.setPreferredSize(dm1);
		logScrollPane = new JScrollPane(logTextPane);
		logPanel.add(logScrollPane, BorderLayout.CENTER);

		cancelButton.addActionListener(this);
		JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, infoPane, logPanel);
		// Gives 90% of extra height to the message pane and 10% to the log pane.
		splitPane.setResizeWeight(0.9);

		mainFrame.getContentPane().add(splitPane, BorderLayout.CENTER);
		// Tab order runs from the user name field through to Close.
		mainFrame.setFocusTraversalPolicy(new FocusTraversalOnArray(new Component[] { userNameField, passwordField,
				chkboxTroubleshooting, okButton, cancelButton }));

		mainFrame.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosed(WindowEvent e) {
				running = false;
				executor.shutdown();
				logger.debug("window is closed");
			}

			@Override
			public void windowIconified(WindowEvent e) {
				minimized = true;
				logger.debug("window is minimized");
			}

			@Override
			public void windowDeiconified(WindowEvent e) {
				minimized = false;
				logger.debug("window is restored to normal state");
			}
		});
		
		// Closing from the title bar disposes the frame without the save prompt that Close offers.
		mainFrame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		mainFrame.setVisible(true);
	}

	private static Thread toFrontThread = null;

	/**
	 * Restores the frame when it is iconified and raises it otherwise; it needs run to have
	 * created mainFrame.
	 */
	public static void toFront() {
		if (minimized) {
			mainFrame.setState(Frame.NORMAL);
		} else {
			mainFrame.toFront();
		}
	}

	@Override
	public void windowStateChanged(WindowEvent e) {
		if (e.getID() == WindowEvent.WINDOW_CLOSED) {
			running = false;
			executor.shutdown();
			logger.debug("window is closed");
		} else if (e.getID() == WindowEvent.WINDOW_ICONIFIED) {
			logger.debug("window is minimized");
			minimized = true;
		} else if (e.getID() == WindowEvent.WINDOW_DEICONIFIED) {
			minimized = false;
		}
	}
}
