package evritro.expressions;

/**
 * Sorts a list and drops or keeps a given number of its values, taken from
 * the low end, the high end, or the middle, depending on the mode.
 */
public class DropKeep implements GeneralExpression {
    /** This is used internally by getRegionsToKeep() to determine the actual regions to keep. */
    protected class TwoRegions {
        /**
         * The regions are half-open index ranges into the sorted list. An unused second region
         * stays at -1..-1, which has length 0 and still passes isValid.
         */
        public int start = -1;
        public int finish = -1;
        public int start2 = -1;
        public int finish2 = -1;
        
        /**
         * Constructor.
         */
        public TwoRegions() {
        }
        /**
         * returns whether the regions are valid i.e. they have the 
         * right relation between start and finish for each region.
         */
        boolean isValid() {
            return(finish >= start && finish2 >= start2);
        }
        /**
         * get the total length of the regions.
         */
        public int length() {
            return(finish - start + finish2 - start2);
        }
    }
    
    public static final int MODE_INVALID = -1;
    public static final int MODE_DROPLOW = 0;
    public static final int MODE_DROPHIGH = 1;
    public static final int MODE_KEEPLOW = 2;
    public static final int MODE_KEEPHIGH = 3;
    public static final int MODE_DROPMIDDLELOW = 4;
    public static final int MODE_DROPMIDDLEHIGH = 5;
    public static final int MODE_KEEPMIDDLELOW = 6;
    public static final int MODE_KEEPMIDDLEHIGH = 7;

    
    private int mode;
    private GeneralExpression input;
    private GeneralExpression outputNum;
    private int codeLength;
    private GeneralExpression parent;
    
    /**
     * Constructor
     */
    public DropKeep(int codeLength, int mode, GeneralExpression input, 
                        GeneralExpression outputNum) {
        this.codeLength = codeLength;
        this.mode = mode;
        this.input = input;
        this.outputNum = outputNum;
    }
    
    /**
     * Get <code>codeLength</code>, representing the length of the actual code
     * this compiles from.
     * @return <code>codeLength</code>
     */
    public int getLength() {
        return codeLength;
    }
    
    /**
     * Get the parent expression, if defined.
     */
    public GeneralExpression getParent() {
        return parent;
    }
    
    /**
     * Set the parent expression for this component of the die-roller.
     */
    public void setParent(GeneralExpression parent) {
        this.parent = parent;
    }
    
    /**
     * It ain't boolean (it's an int list).
     */
    public boolean isBoolean() {
        return false;
    }
       
    /**
     * given a number out of a number of values to keep or drop  
     * returns the array of  start,  finish, and start and finish for the
     * second region to keep.
     */
    protected TwoRegions getRegionsToKeep(int numValues, int numOut) 
    {
        TwoRegions regions = new TwoRegions();
    
        // Indices refer to the list sorted ascending. With 5 values and numOut 2: DROPLOW keeps
        // [2,5), DROPHIGH [0,3), KEEPLOW [0,2), KEEPHIGH [3,5).
        switch(mode){
            case MODE_DROPLOW:
                regions.start = numOut;
                regions.finish = numValues;
                break;
            case MODE_DROPHIGH:
                regions.start = 0;
                regions.finish = numValues - numOut;
                break;
            case MODE_KEEPLOW:
                regions.start = 0;
                regions.finish = numOut;
                break;
            case MODE_KEEPHIGH:
                regions.start = numValues - numOut;
                regions.finish = numValues;
                break;
            // With 5 values and 2 to drop, the leftover 3 is odd. halfLow=(5-2)/2=1, so indices 1
            // and 2 are dropped. DROPMIDDLEHIGH gets halfHigh=(5+1-2)/2=2 and drops 3 and 4.
            case MODE_DROPMIDDLELOW:
                int halfLow = (numValues - numOut) / 2;
                regions.start = 0;
                regions.finish = halfLow;
                regions.start2 = halfLow + numOut;
                regions.finish2 = numValues;
                break;
            case MODE_DROPMIDDLEHIGH:
                int halfHigh = (numValues + 1 - numOut) / 2;
                regions.start = 0;
                regions.finish = halfHigh;
                regions.start2 = halfHigh + numOut;
                regions.finish2 = numValues;
                break;
            // With 5 values and 2 to keep, LOW starts at (5-2)/2=1 and keeps [1,3). HIGH starts at
            // (6-2)/2=2 and keeps [2,4).
            case MODE_KEEPMIDDLELOW:
                regions.start = (numValues - numOut) / 2;
                regions.finish = regions.start + numOut;
                break;
            case MODE_KEEPMIDDLEHIGH:
                regions.start = (numValues + 1 - numOut) / 2;
                regions.finish = regions.start + numOut;
                // An unrecognised mode leaves every bound at -1. That gives length 0, which the
                // callers reject.
                break;
        }
        return (regions);
    }
    /**
     * Sorts the input values and returns those left after dropping or
     * keeping the requested number of them.
     */
    public int[] getValues(int[] allInputs) throws CompileException {
        
        // first we sort them
        int[] values = Sort.sort(input.getValues(allInputs));
        
        // then see where we need to take them from.
        int numToOut = SumProd.sumOf(outputNum.getValues(allInputs));
        // A negative count is rejected before any region is computed.
        if(numToOut < 0) {
            throw new CompileException("Attempt to drop or keep a " + 
                              "negative number of values from a list.");
        }
        TwoRegions regions = getRegionsToKeep(values.length, numToOut);

        // then grab them
        if(!regions.isValid() ||
                regions.length() < 1 ||
                        regions.length() > values.length) {
            throw new CompileException("Attempt made to drop too many " + 
                              "values from a list.");
        }
        int newValues[] = new int[regions.length()];
        for(int i = regions.start; i < regions.finish; i++)
            newValues[i - regions.start] = values[i];
        // The second region is appended after the first region's values.
        for(int i = regions.start2; i < regions.finish2; i++)
                                    // offset after the first set.
            newValues[i - regions.start2 + (regions.finish - regions.start)] = 
                                    values[i];

        // then we return.  Hooray.
        return newValues;
    }
    
    /**
     * Gets the probabilities of the various possible integer values which
     * this expression could represent when given the set 
     * of input for all recursion levels.
     * 
     * @see IntegerDistribution
     */
    public IntegerDistribution[] getDistributions(int[] allInputs)
    throws CompileException {
        // first we sort them
        IntegerDistribution[] dists = Sort.sort(
            input.getDistributions(allInputs)
        );
                
        IntegerDistribution numToOutDists = SumProd.sumOf(
            outputNum.getDistributions(allInputs)
        );
        if(numToOutDists.getMin() < 0) {
             throw new CompileException("Attempt to drop or keep a " + 
                         "negative number of values from a list.");
        }

        // This finds the biggest possible value and smallest possible value.
        // This'll be useful in generating new IntegerDistributions later.
        int min = dists[0].getMin();
        // min and max start from dists[0], so the input list must hold at least one element. Each
        // output slot then spans the full range of all inputs.
        int max = dists[0].getMax();
        for(int j = 1; j < dists.length; j++) {
            if(dists[j].getMin() < min) {
                min = dists[j].getMin();
            }
            if(dists[j].getMax() > max) {
                max = dists[j].getMax();
            }
        }
        
        // The drop modes keep fewer values for larger counts, so the result is sized by the most
        // values any possible count keeps.
        int numSlots = 0;
        for(int i = numToOutDists.getMin(); i <= numToOutDists.getMax(); i++) {
            numSlots = Math.max(numSlots, getRegionsToKeep(dists.length, i).length());
        }
        IntegerDistribution[] toReturn = new IntegerDistribution[numSlots];
        for(int j = 0; j < toReturn.length; j++) {
            // Slots start with zero probability and accumulate scaled contributions from each
            // possible count.
            toReturn[j] = new IntegerDistribution(min, max, 0);
        }
                
        // Each possible count i adds its kept distributions weighted by P(i). Keeping the highest
        // 1 or 2 of 3 values at 0.5 each gives slot 0 = 0.5*dists[2] + 0.5*dists[1], and slot 1 =
        // 0.5*dists[2].
        for(int i = numToOutDists.getMin(); i <= numToOutDists.getMax(); i++) {
            // Process each possible number to output.
            
            // then see where we need to take them from.
            TwoRegions regions = getRegionsToKeep(dists.length, i);
            
            // then grab them
            if(!regions.isValid() ||
                    regions.length() < 1 ||
                            regions.length() > dists.length) {
                // Every count between the minimum and the maximum is checked, even one with zero
                // probability. A single out-of-range count throws.
                throw new CompileException("Attempt made to drop too many " + 
                                  "values from a list.");
            }
                        
            for(int j = regions.start; j < regions.finish; j++) {
                int index = j - regions.start;
                toReturn[index] = IntegerDistribution.add(
                    toReturn[index], 
                    dists[j].scaleBy(numToOutDists.getProbOf(i))
                );
            }
            for(int j = regions.start2; j < regions.finish2; j++) {
                int index = j - regions.start2 + (regions.finish - regions.start);
                // offset after the first set.                
                toReturn[index] = IntegerDistribution.add(
                    toReturn[index], 
                    dists[j].scaleBy(numToOutDists.getProbOf(i))
                );
            }
            
        }
        
        return toReturn;
    }
    
}
