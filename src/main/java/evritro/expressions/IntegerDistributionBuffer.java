/*
 * Accumulates weights sparsely in a map keyed by score while tracking the smallest and largest key
 * seen, then converts them to a dense IntegerDistribution with zeros in any gaps.
 */
package evritro.expressions;

import java.util.HashMap;
import java.util.Map;

public class IntegerDistributionBuffer {

	private int min;
	private int max;
	private int numInserted=0;
	private Map probabilities=new HashMap();
	
	public int getMin() {
		return min;
	}
	public int getMax() {
		return max;
	}

	public double getProbOf(int score) {
		if(!probabilities.containsKey(new Integer(score))) return 0;
		return ((Double) probabilities.get(new Integer(score))).doubleValue();
	}

	public void setProbOf(int score,double prob) {
		if(!probabilities.containsKey(new Integer(score))) {
			// numInserted counts distinct scores, so the first insert sets both bounds: inserting
			// 5 and then 2 gives min 2 and max 5.
			if(numInserted==0 || score<min) min=score;
			if(numInserted==0 || score>max) max=score;
			numInserted++;
		}
		probabilities.put(new Integer(score),new Double(prob));
	}
	
	public void addToProbOf(int score, double n) {
		setProbOf(score, n+getProbOf(score));
	}
	
	/**
	 * Before any insert, min and max are both 0, which gives a one-slot distribution at 0 with
	 * weight 0.
	 */
	public IntegerDistribution convertToNormal(){
		IntegerDistribution ret=new IntegerDistribution(min,max,0);
		for(int i=min;i<=max;i++) {
			ret.setProbOf(i,getProbOf(i));
		}
		return ret;
	}
	
	public void add(IntegerDistribution dist2) {
		for(int i=dist2.getMin();i<=dist2.getMax();i++) {
			addToProbOf(i,dist2.getProbOf(i));
		}
	}

}
