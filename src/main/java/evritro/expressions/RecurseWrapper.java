/*
 * Wraps one expression and passes every evaluation straight through to it. It is the node that
 * Recurse locates by walking up its parents and matching this class's name, so renaming the class
 * changes what recursion targets. Boolean access is allowed only when the contained expression
 * reports itself as boolean. It then casts that expression to GeneralBooleanExpression, so any
 * expression reporting true must implement that interface.
 */
package evritro.expressions;

public class RecurseWrapper implements GeneralExpression, GeneralBooleanExpression {

	private int codeLength;
	private GeneralExpression containedExpression;
	private GeneralExpression parent;

	public RecurseWrapper(int codeLength, GeneralExpression containedExpression) {

		this.codeLength = codeLength;
		this.containedExpression = containedExpression;
	}

	public boolean isBoolean() {
		return containedExpression.isBoolean();
	}
	
	public int getLength() {
		return codeLength;
	}

	public GeneralExpression getParent() {
		return parent;
	}

	public void setParent(GeneralExpression parent) {
		this.parent = parent;
	}

	public int[] getValues(int[] dice) throws CompileException {
		return containedExpression.getValues(dice);
	}
	
	public boolean[] getBooleans(int[] dice) throws CompileException {
		
		if (containedExpression.isBoolean()) {
			return ((GeneralBooleanExpression)containedExpression).getBooleans(dice);
		}
		else {
			throw new CompileException("Attempt made to access a non-boolean as a boolean value.");
		}
	}

	public IntegerDistribution[] getDistributions(int[] dice) throws CompileException {		
		return containedExpression.getDistributions(dice);
	}
	
	public BooleanDistribution[] getBooleanDistributions(int[] dice) throws CompileException {
		
		if (containedExpression.isBoolean()) {
			return ((GeneralBooleanExpression)containedExpression).getBooleanDistributions(dice);
		}
		else {
			throw new CompileException("Attempt made to access a non-boolean as a boolean value.");
		}
	}
}
