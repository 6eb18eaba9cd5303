/*
 * Builds an inclusive run of integers from a start value to a finish value, counting up or down
 * depending on which is larger. Each end is the total of its child expression. getDistributions
 * repeats the same construction for every pair of possible start and finish values. It weights
 * each run by the product of the two probabilities and accumulates that weight position by
 * position.
 */
package evritro.expressions;

public class Range implements GeneralExpression {
    
    private int codeLength;
    private GeneralExpression start;
    private GeneralExpression finish;
    private GeneralExpression parent;

    public Range(int codeLength, GeneralExpression start, GeneralExpression finish) {
        
        this.codeLength = codeLength;
        this.start = start;
        this.finish = finish;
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

        // Each end collapses to one number by summing its child's values, so a child yielding [1,
        // 2] acts as 3.
        int startSum = SumProd.sumOf( start.getValues(dice) );
        int finishSum = SumProd.sumOf( finish.getValues(dice) );
        
        int[] result;
        
        // With start 2 and finish 5 the result is [2, 3, 4, 5]; with start 5 and finish 2 it is
        // [5, 4, 3, 2]; equal ends give the single element [start].
        if ( startSum < finishSum ) {
            result = new int[finishSum - startSum + 1];
            for (int i = 0; i < result.length; i++) {
                result[i] = startSum + i;
            }
        }
        else if ( startSum > finishSum ) {
            result = new int[startSum - finishSum + 1];
            for (int i = 0; i < result.length; i++) {
                result[i] = startSum - i;
            }
        }
        else { // if equal already
            result = new int[1];
            result[0] = startSum;
        }
        
        return result;
    }

    public IntegerDistribution[] getDistributions(int[] dice) throws CompileException {
        
        IntegerDistribution startDist = SumProd.sumOf(start.getDistributions(dice));
        IntegerDistribution finishDist = SumProd.sumOf(finish.getDistributions(dice));
        
        int minValue = Math.min(startDist.getMin(), finishDist.getMin());
        
        // The longest possible run spans from the smaller minimum to the larger maximum, so one
        // buffer per position of that span can hold every pair; shorter runs add nothing to the
        // later positions.
        IntegerDistributionBuffer[] buffer = new IntegerDistributionBuffer[Math.max(startDist.getMax(),finishDist.getMax()) - minValue + 1];
        for (int i = 0; i < buffer.length; i++) {
        	buffer[i] = new IntegerDistributionBuffer();
        }
        
        // for every combination of start and finish values
        for (int s = startDist.getMin(); s <= startDist.getMax(); s++) {
            for (int f = finishDist.getMin(); f <= finishDist.getMax(); f++) {
                // add the probability to the appropriate buffered distributions 
                if (s < f) {
                    for (int i = 0; i < f - s + 1; i++) {
                        // Counting up, position i holds s+i; for example s=1, f=3 adds the pair's
                        // probability to value 1 at position 0, 2 at position 1 and 3 at position
                        // 2.
                        buffer[i].addToProbOf(s+i, startDist.getProbOf(s)*finishDist.getProbOf(f));
                    }
                }
                else if (s > f) {
                    for (int i = 0; i < s - f + 1; i++) {
                        buffer[i].addToProbOf(s-i, startDist.getProbOf(s)*finishDist.getProbOf(f));
                    }
                }
                else {
                    buffer[0].addToProbOf(s, startDist.getProbOf(s)*finishDist.getProbOf(f));
                }
            }
        }
        
        IntegerDistribution[] result = new IntegerDistribution[buffer.length];
        for (int i = 0; i < result.length; i++) {
        	result[i] = buffer[i].convertToNormal();
        }
        return result;
    }
}
