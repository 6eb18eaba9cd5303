/*
 * Produces a list of separate totals of one expression, with as many entries as a second
 * expression's total specifies. getValues evaluates the repeated expression again for each entry
 * and sums it. getDistributions works from the summed distribution of each side.
 */
package evritro.expressions;

public class Repeat implements GeneralExpression {

	private GeneralExpression input;
	private GeneralExpression numRepeats;
	private int codeLength;
	private GeneralExpression parent;

	public Repeat(int codeLength, GeneralExpression input, GeneralExpression numRepeats) {

		this.codeLength = codeLength;
		this.input = input;
		this.numRepeats = numRepeats;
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

		// A count of 0 gives an empty array; a negative count makes the array allocation throw
		// NegativeArraySizeException.
		int numReps = SumProd.sumOf(numRepeats.getValues(dice));
		int[] result = new int[numReps];
		for (int i = 0; i < numReps; i++) {
			result[i] = SumProd.sumOf(input.getValues(dice));
		}
		return result;
	}

	public IntegerDistribution[] getDistributions(int[] dice) throws CompileException {

		IntegerDistribution input1 = SumProd.sumOf(input.getDistributions(dice));
		IntegerDistribution numReps = SumProd.sumOf(numRepeats.getDistributions(dice));

		// One entry per position, up to the largest possible repeat count. Position i exists only
		// for the counts n that reach it (n > i).
		IntegerDistribution[] result = new IntegerDistribution[numReps.getMax()];
		for (int i = 0; i < result.length; i++) {
			result[i] = null;
			// With a count uniform over 1..3, position 0 receives the input weighted 1/3 three
			// times, position 1 twice and position 2 once.
			for (int n = Math.max(numReps.getMin(), i + 1); n <= numReps.getMax(); n++) {
				result[i] = IntegerDistribution.add(result[i], input1.scaleBy(numReps.getProbOf(n)));
			}
		}

		return result;
	}
}
