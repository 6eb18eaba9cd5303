/*
 * Holds a probability weight for every integer score in an inclusive range, stored densely in an
 * array indexed by score minus min. Reads outside the range give 0, while writes outside it throw
 * IndexOutOfBoundsException. scaleBy and add build new distributions and do not change their
 * inputs.
 */
package evritro.expressions;

//An indexed list of probability weighted values
public class IntegerDistribution {

    private int min;
    private int max;
    private double[] probabilities;

    public IntegerDistribution(int min, int max, double prob) {
        this.min = min;
        this.max = max;
        // One slot per score with both ends included: min 2 and max 5 give 4 slots.
        probabilities = new double[this.max-this.min+1];
        for(int i=0;i<probabilities.length;i++) {
            probabilities[i]=prob;
        }
    }

    public int getMin() {
        return min;
    }
    public int getMax() {
        return max;
    }

    //Basic getting and setting of probabilities by score
    public double getProbOf(int x) {
    	if(x<min || x>max) return 0;
        return probabilities[x-min];
    }

    public void setProbOf(int x, double probability) throws IndexOutOfBoundsException {
        if(x<min || x>max) {
            throw new IndexOutOfBoundsException("Attempt to increment an out-of-range probability: " + x + " (Range: " + min + " - " + max + ")");
        }
        probabilities[x-min]=probability;
    }

    public void addToProbOf(int x, double probability) throws IndexOutOfBoundsException {
    	if(x<min || x>max) {
            throw new IndexOutOfBoundsException("Attempt to increment an out-of-range probability: " + x + " (Range: " + min + " - " + max + ")");
        }
        probabilities[x-min]+=probability;
    }

    //Evenly scale the weights of this list of scores by a constant factor, probabilistically discounting the distribution
    public IntegerDistribution scaleBy(double factor) {
        // The copy keeps this range, with each weight multiplied by factor.
        IntegerDistribution newDist=new IntegerDistribution(min,max,0);
        for(int i=min;i<=max;i++) {
            newDist.setProbOf(i, factor*getProbOf(i));
        }
        return newDist;
    }

    //Distribution sum function
    public static IntegerDistribution add(IntegerDistribution dist1, IntegerDistribution dist2) {
    	// A null side returns the other argument itself, not a copy.
    	if(dist1==null) return dist2;
    	if(dist2==null) return dist1;
        // The result spans both ranges and fills gaps with zero: ranges 1 to 2 and 4 to 5 give 1
        // to 5, with score 3 at 0.
        IntegerDistribution ret=new IntegerDistribution(Math.min(dist1.min,dist2.min),Math.max(dist1.max,dist2.max),0);
        for(int i=ret.min;i<=ret.max;i++) {
            ret.setProbOf(i,dist1.getProbOf(i)+dist2.getProbOf(i));
        }
        return ret;
    }

}
