package evritro;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;

/**
 * Closing the main window does what File > Exit does: the program exits only if unsaved changes
 * may be discarded, and otherwise the window stays open.
 */
public class MainWindowListener extends WindowAdapter {
	private EvriTroMainWindow owner;
	
	public MainWindowListener(EvriTroMainWindow owner) {
		this.owner = owner;
		// A JFrame hides itself on close by default, which would leave a cancelled close with no
		// window, so closing is left to windowClosing alone.
		owner.mainWindow.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
	}
	
	public void windowClosing(WindowEvent e) {
		if (owner.okToNotSave())
			System.exit(0);
	}
}
