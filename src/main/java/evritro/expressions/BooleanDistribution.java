/*
 * Specialises IntegerDistribution to the range 0..1, storing false at 0 and true at 1. It adds
 * boolean-keyed accessors and helpers to scale, add and convert distributions.
 */
package evritro.expressions;

public class BooleanDistribution extends IntegerDistribution {

	public BooleanDistribution(double expected) {
		super(0, 1, expected);
	}

	public double getProbOf(boolean i) {
		return super.getProbOf(i ? 1 : 0);
	}

	public void setProbOf(boolean i, double newProb) {
		super.setProbOf(i ? 1 : 0, newProb);
	}

	public void addToProbOf(boolean i, double addProb) {
		super.addToProbOf(i ? 1 : 0, addProb);
	}

	/**
	 * Multiplies both probabilities without renormalising, so scaling 0.4/0.6 by 0.5 gives
	 * 0.2/0.3.
	 */
	public BooleanDistribution scaleBooleanBy(double multiplier) {
		BooleanDistribution result = new BooleanDistribution(0);
		result.setProbOf(true, multiplier * this.getProbOf(true));
		result.setProbOf(false, multiplier * this.getProbOf(false));
		return result;
	}

	public static BooleanDistribution add(BooleanDistribution a,
			BooleanDistribution b) {
		// A null side counts as no term, and the other argument is returned as the same object.
		if (a == null) {
			return b;
		} else if (b == null) {
			return a;
		} else {
			BooleanDistribution result = new BooleanDistribution(0);
			result.setProbOf(true, a.getProbOf(true) + b.getProbOf(true));
			result.setProbOf(false, a.getProbOf(false) + b.getProbOf(false));
			return result;
		}
	}

	public static BooleanDistribution convert(IntegerDistribution source) {
		BooleanDistribution result = new BooleanDistribution(0);
		// Any nonzero value counts as true: over -1..2, false gets p(0) and true gets the rest.
		for (int i = source.getMin(); i <= source.getMax(); i++) {
			result.addToProbOf(i != 0, source.getProbOf(i));
		}
		return result;
	}
}
