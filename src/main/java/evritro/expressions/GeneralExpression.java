package evritro.expressions;

public interface GeneralExpression {

	//Report the length of itself, and boolean status
	public int getLength();
	public boolean isBoolean();

	//Report parents for info-passing
	public GeneralExpression getParent();
	/**
	 * Makers set this on each child after building the parent node.
	 */
	public void setParent(GeneralExpression par);

	//Return the list of values, each possibly weighted by a probability
	public int[] getValues(int[] stack) throws CompileException;
	public IntegerDistribution[] getDistributions(int[] stack) throws CompileException;


}
