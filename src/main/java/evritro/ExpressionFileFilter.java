package evritro;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Shows folders and dice expression files in the file chooser. The chooser keeps its own
 * "All Files" choice, and saving does not add the extension.
 */
public class ExpressionFileFilter extends FileFilter {
	private final static String EXTENSION = ".dice";
	
	public ExpressionFileFilter(EvriTroMainWindow owner) {
	}
	
	public boolean accept(File f) {
		return f.isDirectory() || f.getName().endsWith(EXTENSION);
	}
	
	public String getDescription() {
		return "Dice expression files (*" + EXTENSION + ")";
	}
}
