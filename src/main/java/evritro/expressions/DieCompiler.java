package evritro.expressions;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.Vector;

/**
 * An instance of this class represents a die-roller, which can determine
 * the actual results of rolls using an <code>ExpressionMaker</code> which
 * compiled the die-code into instances of the classes in this package which
 * implement the <code>GeneralExpression</code> interface, so that an
 * actual functional structure can be assembled which can pull out a roll
 * with <code>getValues</code> or calculate all possible rolls, with their
 * probabilities, using <code>getDistributions</code>.  
 */

public class DieCompiler {
    /**
     * A list of GeneralExpressionMaker objects which makes up the die compiler's
     * engine.
     */
    private Vector expMakerList;
    
    /** The current maximum recursion depth allowed for calculations by the 
     *  compiled die. */
    private int maxRecursion;
    
    /** The default maximum recursion depth allowed for calculations by the 
     *  compiled die. */
    private static final int MAX_RECURSION_DEFAULT = 10;
    
    /**
     * These are the valid values for setRandomSource. Any other value makes getRandomNumber throw.
     */
    public static final int JAVA_PSEUDORANDOM = 0;
    public static final int RANDOM_DOT_ORG = 1;
    
    private static final int DEFAULT_RANDOM_SOURCE = JAVA_PSEUDORANDOM;
    
    /**
     * The current source the expressions can call for random numbers.
     */
    private int randomSource;
    
    // Do out true random numbers in batches:
    
    private int nextRandIndex;
    /**
     * A null batch with index -1 means no batch has been fetched yet. The batch is consumed in
     * order and refilled once exhausted.
     */
    private int[] availNums;
    
    private static final int RAND_NUMS_PER_BATCH = 100;
    
    /**
     * Constructor - initializes the list of expression makers.
     * <p>
     * The comments indicating specific expressions are
     * meant to make it easier to notice when we have removed or added
     * expression makers, as well as what type and how many there are.
     */
    public DieCompiler() {
        // The order of this list matters. makeExpression takes the first maker whose result is
        // acceptable. For example, DieMaker precedes ConstantMaker, so a partial parse of "3d6"
        // yields a die rather than the constant 3. CompoundBooleanExpressionMaker precedes
        // BooleanExpressionMaker, so && and || split first.
        expMakerList = new Vector();
        // Boolean expressions with control structure:
        expMakerList.add(new IfExpressionMaker(this)); // expressions
        
        // Functions:
        expMakerList.add(new SortMaker(this));
        expMakerList.add(new AbsMaker(this));
        expMakerList.add(new RangeMaker(this));
        expMakerList.add(new SumProdMaker(this));
        
        // List manipulation which makes lists of lists:
        expMakerList.add(new SwitchMaker(this));  // expressions
        
        // Basic expressions:
        expMakerList.add(new CompoundBooleanExpressionMaker(this)); // expressions
        expMakerList.add(new BooleanExpressionMaker(this)); // expressions
        expMakerList.add(new DropKeepMaker(this));
        expMakerList.add(new GroupExpressionMaker(this)); // expressions
        expMakerList.add(new RecurseWrapperMaker(this));
        expMakerList.add(new ArithmeticExpressionMaker(this));
        expMakerList.add(new RepeatMaker(this));
        expMakerList.add(new DieMaker(this));
        expMakerList.add(new ListAppendMaker(this));
        expMakerList.add(new ConstantMaker(this));
        expMakerList.add(new RecurseMaker(this));
        expMakerList.add(new ValMaker(this));
        
        maxRecursion = MAX_RECURSION_DEFAULT;
        randomSource = DEFAULT_RANDOM_SOURCE;
        
        nextRandIndex = -1;
        availNums = null;
    }
    
    /**
     * This parses the whole die.
     */
    public GeneralExpression compileDie(String dieCode)
            throws CompileException {
        StringBuffer noSpaces = new StringBuffer();
        for(int i = 0; i < dieCode.length(); i++) {
            // All whitespace is removed and the text is lowercased, so "3 D 6" compiles as "3d6".
            // Every reported length refers to this stripped text.
            char here = Character.toLowerCase(dieCode.charAt(i));
            if(!Character.isWhitespace(here)) {
                noSpaces.append(here);
            }
        }
        
        // The top-level expression must cover the entire stripped code.
        return makeExpression(noSpaces.toString(), true);
    }
    
    /**
     * Makes an expression of the active die out of <code>dieCode</code>, 
     * throwing a compiler exception if stuff happens that we weren't 
     * expecting.
     *
     * @param dieCode The die code to compile.
     * @param completeCode If set to true, the expression must span all of
     *    <code>dieCode</code>.
     */
    public GeneralExpression makeExpression(String dieCode, boolean completeCode) 
            throws CompileException {
        // Null or empty code returns null rather than throwing. Makers treat null as "did not
        // compile".
        if(dieCode == null || dieCode.length() == 0) {
            return null;
        } else {
            GeneralExpression toReturn = null;
            boolean madeExpression = false;
            StringBuffer errorMessages = new StringBuffer();
            for(int i = 0; i < expMakerList.size(); i++) {
                try {
                    toReturn = ((GeneralExpressionMaker)expMakerList.get(i))
                               .makeIfApplicable(dieCode);
                    if(toReturn != null) {
                        // Without completeCode, the first non-null result is accepted even if it
                        // is shorter than the text. With completeCode, partial matches are skipped
                        // and later makers are tried.
                        if(!completeCode || toReturn.getLength() == dieCode.length()) {
                            madeExpression = true;
                            break;
                        }
                    }
                } catch (ClassCastException e) {
                    // A ClassCastException aborts the whole compile immediately; no further makers
                    // are tried.
                    e.printStackTrace();
                    throw new CompileException("Flagrant system error!  " + 
                        "I don't know what you did, but you broke it. " + 
                        e.getMessage()
                    );
                } catch (CompileException e) {
                    // One maker's failure is only recorded. The messages surface only if no maker
                    // succeeds.
                    errorMessages.append("\n\n");
                    errorMessages.append(e.getMessage());
                }
            }
            
            if(madeExpression) {
                // The parent is cleared here. A maker that wraps this result calls setParent after
                // this returns, so the wrapper's setting is the one that lasts.
                toReturn.setParent(null);
                return toReturn;
            } else {
                // The message lists every collected failure and is empty if no maker threw.
                throw new CompileException(errorMessages.toString());
            }
        }
    }
    
    /**
     * Sets the maximum recursion depth allowed for this die.
     */
    public void setMaxRecursion(int maxRecursion) {
        this.maxRecursion = maxRecursion;
    }
    
    /**
     * Gets the maximum recursion depth allowed for this die.
     */
    public int getMaxRecursion() {
        return maxRecursion;
    }
    
    /**
     * Gets the current source of random numbers.
     */
    public int getRandomSource() {
        return randomSource;
    }
    
    /**
     * Sets the source of random numbers.
     */
    public void setRandomSource(int source) {
        this.randomSource = source;
    }
    
    /**
     * Gets a random number between <code>start</code> and <code>end</code>,
     * inclusive, from the desired source.
     */
    public int getRandomNumber(int start, int end)
            throws CompileException {
        switch(randomSource) {
            case JAVA_PSEUDORANDOM:
                // Math.random is in [0,1), so this spans end-start+1 slots. For example, 1..6
                // gives floor(r*6)+1.
                return (int)(Math.random()*(end-start+1)) + start;
            case RANDOM_DOT_ORG:
                // A new batch of RAND_NUMS_PER_BATCH values in 0..65535 is fetched only when none
                // is cached or all have been used.
                if(availNums == null || nextRandIndex >= availNums.length) {
                    try {
                        URL randAddress = new URL(
                            "http://www.random.org/cgi-bin/randnum" + 
                            "?num=" + Integer.toString(RAND_NUMS_PER_BATCH)+
                            "&min=0&max=65535&col=1"
                        );
                        URLConnection randConnection = randAddress.openConnection();
                        BufferedReader in = new BufferedReader(new InputStreamReader(
                            randConnection.getInputStream()
                        ));
                        // The batch replaces the cached one only once it is read whole, so after
                        // a failure the next roll fetches again.
                        int[] batch = new int[RAND_NUMS_PER_BATCH];
                        try {
                            for(int i = 0; i < batch.length; i++) {
                                // The response must hold one integer per line. Any network, read
                                // or parse failure is rethrown as a CompileException.
                                batch[i] = Integer.parseInt(in.readLine());
                            }
                        } finally {
                            in.close();
                        }
                        availNums = batch;
                        nextRandIndex = 0;
                    } catch (Exception e) {
                        throw new CompileException("Unable to get random numbers: " + 
                                          e.getMessage());
                    }
                }
                // The cached value is reduced modulo the range size, e.g. 40000 % 6 + 1 = 5 for
                // 1..6.
                return availNums[nextRandIndex++] % (end - start + 1) + start;
            default:
                throw new CompileException("Invalid random number source.");
        }
    }
}
