/*
 * Checked exception carrying the message of a parse or evaluation failure.
 */
package evritro.expressions;

public class CompileException extends Exception {

	public CompileException(String string) {
		super(string);
	}

}
