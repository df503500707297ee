/*
 * Opens the check tool's window through MainGui with ct-test.xml and storage type 0, then drives
 * it from the test thread. Changes to the window run on the Swing event thread through invokeLater
 * or invokeAndWait. pressCheck polls the open windows for the error dialog that Check shows. One
 * window is shared by the whole class and disposed after the last test.
 */
package com.ibm.hsg.sra.ct.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Opens the check tool's window as MainGui does and presses Check with missing credentials.
 */
public class GuiTest {
	private static JFrame frame;

	@BeforeClass
	public static void openWindow() {
		MainGui.main(new String[] { GuiTest.class.getResource("/ct-test.xml").getPath(), "0" });
		// Picks the window from the visible frames; if there are several, the last one listed is
		// kept.
		for (Frame f : Frame.getFrames()) {
			if (f.isVisible() && f instanceof JFrame)
				frame = (JFrame) f;
		}
		assertNotNull("the window is open", frame);
		assertTrue(Gui.running);
	}

	@AfterClass
	public static void closeWindow() throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				frame.dispose();
			}
		});
	}

	@Test
	public void refusesEmptyUserNameThenEmptyPassword() throws Exception {
		assertEquals("Invalid array user name. Try again.", pressCheck());
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				// Fills the first plain text field, so the next Check gets past the user name and
				// stops at the empty password.
				find(frame, JTextField.class, 0).setText("admin");
			}
		});
		assertEquals("Invalid array password. Try again.", pressCheck());
	}

	/**
	 * Presses Check and returns the message of the error dialog it opens, closing the dialog.
	 */
	private static String pressCheck() throws Exception {
		// invokeLater returns at once, so the test thread stays free to find and close the dialog
		// even if showing it blocks the click.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				findButton(frame, "Check").doClick();
			}
		});
		// Polls up to 100 times, 100 ms apart, about ten seconds, before failing.
		for (int i = 0; i < 100; i++) {
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isVisible()) {
					final JDialog dialog = (JDialog) w;
					// The message is read from the first JOptionPane inside the dialog and is
					// expected to be a String.
					String message = (String) find(dialog, JOptionPane.class, 0).getMessage();
					SwingUtilities.invokeAndWait(new Runnable() {
						public void run() {
							dialog.dispose();
						}
					});
					return message;
				}
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no error dialog");
	}

	private static JButton findButton(Container c, String text) {
		// Returns the first button with that text, or null once find runs out of buttons.
		for (int i = 0;; i++) {
			JButton b = find(c, JButton.class, i);
			if (b == null || text.equals(b.getText()))
				return b;
		}
	}

	/**
	 * The index-th component of the type under c, depth first; a JPasswordField is not counted as
	 * a JTextField.
	 */
	private static <T extends Component> T find(Container c, Class<T> type, int index) {
		// A one-element array so every level of the recursion counts down the same number of
		// matches still to skip.
		int[] left = { index };
		return type.cast(find(c, type, left));
	}

	private static Component find(Container c, Class<?> type, int[] left) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child) && !(type == JTextField.class && child instanceof JPasswordField)) {
				// Post-decrement: returns the match when the count was zero, otherwise counts it
				// and goes on.
				if (left[0]-- == 0)
					return child;
			}
			if (child instanceof Container) {
				Component found = find((Container) child, type, left);
				if (found != null)
					return found;
			}
		}
		return null;
	}
}
