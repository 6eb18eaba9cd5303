/*
 * Evaluates a switch expression: the input expression transforms the incoming values, then each
 * conditional is tested in order against the transformed values. The first conditional that holds
 * selects its output, and the output after the last conditional is the default. This means outputs
 * must hold exactly one more entry than conditionals. For distributions, every combination of
 * input outcomes is enumerated, and each reachable output's distributions are weighted by that
 * path's probability and summed per position.
 */
package evritro.expressions;

import java.util.Vector;

public class Switch implements GeneralExpression, GeneralBooleanExpression {
	private int codeLength;
	private GeneralExpression input;
	private GeneralBooleanExpression[] conditionals;
	private GeneralExpression[] outputs;
	private GeneralExpression parent;
	
	public Switch (int codeLength, GeneralExpression input, 
			GeneralBooleanExpression[] conditionals, GeneralExpression[] outputs){
		this.codeLength = codeLength;
		this.input = input;
		this.conditionals = conditionals;
		this.outputs = outputs;
	}
	
	/**
	 * Only the outputs decide this, because they are what the switch returns; the input and the
	 * conditionals are ignored.
	 */
	public boolean isBoolean(){
		for (int i = 0; i < outputs.length; i++)
			if (! outputs[i].isBoolean())
				return false;
		return true;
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
	
	/**
	 * Only element 0 of a conditional's boolean result decides the branch, and the chosen output
	 * receives the transformed values rather than the original ones.
	 */
	public int[] getValues(int[] values) throws CompileException{
		int[] inVals = input.getValues(values);
		for (int i = 0; i < conditionals.length; i++)
			if (conditionals[i].getBooleans(inVals)[0])
				return outputs[i].getValues(inVals);
		// No conditional held, so the default applies; this relies on outputs having
		// conditionals.length + 1 entries.
		return outputs[conditionals.length].getValues(inVals);
	}
	
	public boolean[] getBooleans(int[] values) throws CompileException{
		if (isBoolean()){
			int[] vals = getValues(values);
			boolean[] bools = new boolean[vals.length];
			for (int i = 0; i < bools.length; i++)
				bools[i] = vals[i] != 0;
			return bools;
		} else {
			throw new CompileException("Attempt made to access a non-boolean as a boolean value.");
		}
	}
	
	public IntegerDistribution[] getDistributions(int[] values) throws CompileException{
		IntegerDistribution[] inputDists = input.getDistributions(values);
		Vector dists = new Vector();
		int[] vals = new int[inputDists.length];
		boolean finished = false;

		// The input outcomes are stepped like an odometer, starting from every distribution's
		// minimum.
		for (int k = 0; k < inputDists.length; k++)
			vals[k] = inputDists[k].getMin();
		
		while (! finished){
			//Calculate probability of this set of input dice occurring.
			double prob = 1;
			for (int i = 0; i < vals.length; i++)
				prob *= inputDists[i].getProbOf(vals[i]);
			
			if (prob > 0){//Not worth evaluating the return expressions if probability is 0.
				// condFail is the chance that every earlier conditional failed. For example,
				// conditionals with true-chances 0.5 and 0.4 weight output 0 by 0.5, output 1 by
				// 0.5*0.4=0.2 and the default by 0.5*0.6=0.3.
				double condFail = 1;
				for (int i = 0; i < conditionals.length; i++){
					// Here the conditionals see the raw outcome combination vals, unlike
					// getValues, which passes them the input's transformed values.
					double condSatisfied = conditionals[i].getBooleanDistributions(vals)[0].getProbOf(true);
					if (condSatisfied > 0 && condFail > 0){
						dists = addDistSet(prob * condFail * condSatisfied, //Chance of this particular outcome occurring.
								dists, outputs[i].getDistributions(vals));
						condFail *= 1 - condSatisfied;//Add to the ongoing "we did not use function X" odds.
					}
				}
				if (condFail > 0){
					dists = addDistSet(prob * condFail, dists, outputs[conditionals.length].getDistributions(vals));
				}
			}
			
			//Generate the next possible set of inputs...
			int j = 0;
			boolean done = false;
			// Position 0 is incremented and carries into the next position when it passes its max.
			// For example, two inputs ranging 1..2 visit (1,1),(2,1),(1,2),(2,2), then all
			// positions wrap, done stays false and the loop ends. With no inputs, the loop makes
			// one pass at probability 1.
			while (j < vals.length && !done){
				vals[j]++;
				if (vals[j] > inputDists[j].getMax()){
					vals[j] = inputDists[j].getMin();
				} else {
					done = true;
				}
				j++;
			}
			if (! done)
				finished = true;
		}
		
		IntegerDistribution[] distributions = new IntegerDistribution[dists.size()];
		for (int i = 0; i < distributions.length; i++)
			distributions[i] = ((IntegerDistributionBuffer)dists.get(i)).convertToNormal();
		return distributions;
	}
	
	public BooleanDistribution[] getBooleanDistributions(int[] values) throws CompileException{
		if (isBoolean()){
			IntegerDistribution[] dists = getDistributions(values);
			BooleanDistribution[] bools = new BooleanDistribution[dists.length];
			for (int i = 0; i < bools.length; i++)
				bools[i] = BooleanDistribution.convert(dists[i]);
			return bools;
		} else {
			throw new CompileException("Attempt made to access a non-boolean as a boolean value.");
		}
	}
	
	/**
	 * Pads the vector with empty buffers so that each index of newOnes has one, then accumulates
	 * newOnes[i] scaled by factor into buffer i. The same vector is mutated and returned.
	 */
	protected Vector addDistSet(double factor, Vector vector, IntegerDistribution[] newOnes){
		while (vector.size() < newOnes.length)
			vector.add(new IntegerDistributionBuffer());
		for (int i = 0; i < newOnes.length; i++){
			IntegerDistributionBuffer current = (IntegerDistributionBuffer)vector.get(i);
			current.add(newOnes[i].scaleBy(factor));
			vector.set(i, current);
		}
		
		return vector;
	}
}
