package evritro.expressions;

public interface GeneralBooleanExpression extends GeneralExpression {

	//Return the list of values, each possibly weighted by a probability
	public boolean[] getBooleans(int[] stack) throws CompileException;
	/**
	 * Distribution form of getBooleans, one entry per list element.
	 */
	public BooleanDistribution[] getBooleanDistributions(int[] stack) throws CompileException;
}
