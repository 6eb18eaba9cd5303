/*
 * Reduces a child's list of values to one number, by either adding or multiplying them, as chosen
 * by the mode fixed at construction. getValues folds the concrete values. getDistributions folds
 * the child's distributions one at a time, combining every pair of values and their probabilities.
 * Range and Repeat also call the static helpers to get a single total.
 */
package evritro.expressions;

public class SumProd implements GeneralExpression {

	public static final int MODE_INVALID = -1;
	public static final int MODE_SUM = 0;
	public static final int MODE_PRODUCT = 1;
	
	private int mode;
	private GeneralExpression input;
	private int codeLength;
	private GeneralExpression parent;

	public SumProd(int codeLength, int mode, GeneralExpression input) {

		this.codeLength = codeLength;
		this.mode = mode;
		this.input = input;
	}

	public boolean isBoolean() {
		return false;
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

		int[] inputVal = input.getValues(dice);
		int total;
		switch (mode) {
			case MODE_SUM:
				// int arithmetic wraps silently on overflow; an empty input gives 0 for a sum and
				// 1 for a product.
				total = 0;
				for (int i = 0; i < inputVal.length; i++) {
					total += inputVal[i];
				}
				return new int[] {total};
			case MODE_PRODUCT:
				total = 1;
				for (int i = 0; i < inputVal.length; i++) {
					total *= inputVal[i];
				}
				return new int[] {total};
			default:
				throw new CompileException("Internal error: Invalid sum/product mode.");
		}
	}
	
	public IntegerDistribution[] getDistributions(int[] dice) throws CompileException {

		// The result always holds exactly one distribution, matching the single-element array from
		// getValues.
		return new IntegerDistribution[] {sumProdOf(mode,input.getDistributions(dice))};
	}
	
	public static int sumOf(int[] v) {
		int result = 0;
		for (int i = 0; i < v.length; i++) {
			result += v[i];
		}
		return result;
	}

	public static int productOf(int[] v) {
		int result = 1;
		for (int i = 0; i < v.length; i++) {
			result *= v[i];
		}
		return result;
	}

	public static IntegerDistribution sumOf(IntegerDistribution[] v) throws CompileException {
		return sumProdOf(MODE_SUM, v);
	}

	public static IntegerDistribution productOf(IntegerDistribution[] v) throws CompileException {
		return sumProdOf(MODE_PRODUCT, v);
	}

	public static IntegerDistribution sumProdOf(int mode, IntegerDistribution[] v) throws CompileException {
		
		IntegerDistribution result;
		switch(mode) {
			case MODE_SUM:
				// The fold starts from a distribution certain to be 0 for a sum or 1 for a
				// product, so an empty array returns that starting value.
				result = new IntegerDistribution(0,0,1.0);
				break;
			case MODE_PRODUCT:
				result = new IntegerDistribution(1,1,1.0);
				break;
			default:
				throw new CompileException("Invalid tally mode; should be summation or productation.");
		}

		for (int i = 0; i < v.length; i++) {
			// construct the resulting distribution
			IntegerDistributionBuffer resultBuffer = new IntegerDistributionBuffer();
			
			// add each element of the result to each element of the die distribution
			// keep track of the probability
			for (int j = result.getMin(); j <= result.getMax(); j++) {
				for(int k = v[i].getMin(); k <= v[i].getMax(); k++) {
					switch(mode) {
						case MODE_SUM:
							// Two inputs, each 1 or 2 with probability 0.5, sum to 2, 3 and 4 with
							// probabilities 0.25, 0.5 and 0.25.
							resultBuffer.addToProbOf(j+k, result.getProbOf(j)*v[i].getProbOf(k));
							break;
						case MODE_PRODUCT:
							// Different pairs can share a product, as 1*2 and 2*1 both give 2, so
							// the buffer adds their probabilities together.
							resultBuffer.addToProbOf(j*k, result.getProbOf(j)*v[i].getProbOf(k));
							break;
						default:
							throw new CompileException("Invalid tally mode; should be summation or productation.");
					}
				}
			}
			
			// convert the result
			result = resultBuffer.convertToNormal();
		}

		return result;
	}
}
