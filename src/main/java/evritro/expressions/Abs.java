/*
 * Computes the absolute value of each result of one inner expression, as plain integers and as
 * probability distributions. Each call asks the inner expression first and then maps its output
 * one element at a time.
 */
package evritro.expressions;

public class Abs implements GeneralExpression {
	private int codeLength;
	private GeneralExpression input;
	private GeneralExpression parent;

	public Abs(int length, GeneralExpression in) {
		codeLength = length;
		input = in;
	}

	@Override
	public boolean isBoolean() {
		return false;
	}

	@Override
	public int getLength() {
		return codeLength;
	}

	@Override
	public GeneralExpression getParent() {
		return parent;
	}

	@Override
	public void setParent(GeneralExpression par) {
		parent = par;
	}

	@Override
	public int[] getValues(int[] stack) throws CompileException {
		int[] in = input.getValues(stack);
		int[] out = new int[in.length];
		for (int i = 0; i < out.length; i++) {
			out[i] = Math.abs(in[i]);
		}
		return out;
	}

	@Override
	public IntegerDistribution[] getDistributions(int[] stack)
			throws CompileException {
		IntegerDistribution[] in = input.getDistributions(stack);
		IntegerDistribution[] out = new IntegerDistribution[in.length];
		for (int i = 0; i < in.length; i++) {
			// Only do more work if negative distributions exist
			if (in[i].getMin() < 0) {
				// An all-negative range just mirrors: -3..-1 becomes 1..3. No two inputs land on
				// the same output, so setProbOf is enough.
				if (in[i].getMax() < 0) {
					out[i] = new IntegerDistribution(-in[i].getMax(),
							-in[i].getMin(), 0.0);
					for (int j = in[i].getMin(); j <= in[i].getMax(); j++) {
						out[i].setProbOf(-j, in[i].getProbOf(j));
					}
				} else {
					// A range that straddles zero folds both sides together. For example, -2..1
					// becomes 0..2 and the new p(1) is p(-1)+p(1), which is why addToProbOf is
					// used here.
					out[i] = new IntegerDistribution(0, Math.max(
							-in[i].getMin(), in[i].getMax()), 0.0);
					for (int j = in[i].getMin(); j <= in[i].getMax(); j++) {
						out[i].addToProbOf(Math.abs(j), in[i].getProbOf(j));
					}
				}
			} else {
				// Non-negative input is returned as the same object the inner expression produced.
				out[i] = in[i];
			}
		}
		return out;
	}
}
