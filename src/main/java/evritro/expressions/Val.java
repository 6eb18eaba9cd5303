/*
 * Passes the current values through unchanged. Its distributions are one per value, each built
 * with that value as both bounds and weight 1.0.
 */
package evritro.expressions;

/**Simple val expression, returns current value.
 */
public class Val implements GeneralExpression {
	private int codeLength;
	private GeneralExpression parent;
	
	public Val(int codeLength){
		this.codeLength = codeLength;
	}
	
	public boolean isBoolean(){
		return false;
	}
	
	public int getLength(){
		return codeLength;
	}
	
	public GeneralExpression getParent() {
		return parent;
	}
	
	public void setParent(GeneralExpression p) {
		parent = p;
	}

	public int[] getValues(int[] values) {
		return values;
	}
	
	public IntegerDistribution[] getDistributions(int[] values){
		IntegerDistribution[] distributions = new IntegerDistribution[values.length];
		for (int i = 0; i < values.length; i++)
			distributions[i] = new IntegerDistribution(values[i], values[i], 1.0);
		return distributions;
	}

}
