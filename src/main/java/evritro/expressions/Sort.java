package evritro.expressions;

import java.util.Arrays;

public class Sort implements GeneralExpression {

	private GeneralExpression input;
	private int codeLength;
	private GeneralExpression parent;

	public Sort(int codeLength, GeneralExpression input) {

		this.codeLength = codeLength;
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

	/**
	 * Arrays.sort reorders, ascending, the array returned by input itself.
	 */
	public int[] getValues(int[] dice) throws CompileException {

		int[] result = input.getValues(dice);
		Arrays.sort(result);
		return result;
	}
	
	/**
     * Sorts the input vector into ascending order (in place).
     * @param input the vector to sort.
     * @return the same vector passed to this function.
     */
    public static int[] sort(int[] input) {
       Arrays.sort(input);
       return input;
    }

	public IntegerDistribution[] getDistributions(int[] dice) throws CompileException {
		return sort(input.getDistributions(dice));
	}
	
	/**
	 * Sorts the input distributions in ascending order (probably a very inefficient algorithm).
	 * @param d The probability distributions which are to be sorted.
	 * @return An array corresponding to the probability of having the same value as in the input in the sort position (0 being lowest).
	 */
	public static IntegerDistribution[] sort(IntegerDistribution[] d) {
		
		// determine the range of possible valued for distributions in the array
		int min = d[0].getMin();
		// d must hold at least one distribution, since d[0] is read unguarded.
		int max = d[0].getMax();
		for (int i = 1; i < d.length; i++) {
			if (d[i].getMin() < min) {
				min = d[i].getMin();
			}
			if (d[i].getMax() > max) {
				max = d[i].getMax();
			}
		}
		// create one distribution per sort position, each spanning min..max
		// with all probabilities initialized to zero
		IntegerDistribution[] result = new IntegerDistribution[d.length];
		for (int i = 0; i < result.length; i++) {
			result[i] = new IntegerDistribution(min,max,0.0);
		}
		
		// run through the extents of the possible values for each die input and add the
		// probability of the roll to the probability of each effective value of the die
		// note: this algorithm is probably not very efficient
		int[] ptr = new int[d.length];
		// ptr walks every combination of values like an odometer, with ptr[0] turning fastest. The
		// work is the product of all range sizes: two d6 give 36 combinations.
		int[] sortedPtr = new int[d.length];
		for (int i = 0; i < ptr.length; i++) {
			// start pointing to first element in each list
			ptr[i] = d[i].getMin();
		}
		boolean done = false;
		while(!done) {
			// copy ptr array to sortedPtr array
			for (int i = 0; i < ptr.length; i++) {
				sortedPtr[i] = ptr[i];
			}
			// After sorting, sortedPtr[i] is the i-th smallest value, so result[i] becomes the
			// distribution of the i-th lowest die.
			Arrays.sort(sortedPtr);
			
			// at this point, ptr array currently points to a certain element,
			// compute the probability of this combination of elements
			double prob = 1.0;
			for (int i = 0; i < ptr.length; i++) {
				// multiply by probability of this set of die values occurring
				prob *= d[i].getProbOf(ptr[i]);
			}
			for (int i = 0; i < sortedPtr.length; i++) {
				// add the probability of this combination of die values to the
				// appropriate sorted array
				result[i].addToProbOf(sortedPtr[i],prob);
			}
			
			// increment array representing die values
			ptr[0]++;
			int arrayIndex = 0; // keeps track of an array index
			// if any of the indexes aren't pointing to valid data, reset it
			// and carry into the next index, like digits of a number
			while (!done && ptr[arrayIndex] > d[arrayIndex].getMax()) {
				ptr[arrayIndex] = d[arrayIndex].getMin();
				arrayIndex++;
				// Carrying past the last digit means every combination has been visited.
				if(arrayIndex >= ptr.length) {
					done = true;
				}
				else {
					ptr[arrayIndex]++;
				}
			}
		}

		
		// return the array
		return result;
	}
	
}
