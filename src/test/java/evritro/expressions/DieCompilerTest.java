/*
 * Compiles expressions with one DieCompiler and checks both ways of using the result: getValues
 * rolls once, and getDistributions gives one IntegerDistribution per list position. Both take a
 * one-element array whose value is what val evaluates to. Syntax errors come from compileDie,
 * while bad counts and mismatched lengths pass compilation and surface as CompileException from
 * getValues or getDistributions. total() sums a position's probabilities, which comes out below 1
 * when that position exists only on some rolls.
 */
package evritro.expressions;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

/**
 * The dice language, compiled by DieCompiler and then rolled or turned into distributions.
 */
public class DieCompilerTest {
	/**
	 * Tolerance for probabilities computed in doubles, such as 11.0 / 36.
	 */
	private static final double EPSILON = 1e-9;
	/**
	 * JUnit 4 makes a new instance for each test method, so a recursion limit set in one test does
	 * not carry over to the next.
	 */
	private DieCompiler compiler = new DieCompiler();
	
	private int[] values(String code) throws CompileException {
		return compiler.compileDie(code).getValues(new int[] {0});
	}
	
	private IntegerDistribution[] dists(String code) throws CompileException {
		return compiler.compileDie(code).getDistributions(new int[] {0});
	}
	
	private static double total(IntegerDistribution dist) {
		double sum = 0;
		for (int i = dist.getMin(); i <= dist.getMax(); i++)
			sum += dist.getProbOf(i);
		return sum;
	}
	
	private static void assertAllIn(int[] vals, int count, int min, int max) {
		assertEquals(count, vals.length);
		for (int i = 0; i < vals.length; i++)
			assertTrue(vals[i] + " out of range", vals[i] >= min && vals[i] <= max);
	}
	
	/**
	 * Checks every value in either range, so a value that only one of the two covers must still
	 * get the same probability from both.
	 */
	private static void assertSameDists(IntegerDistribution[] a, IntegerDistribution[] b) {
		assertEquals(a.length, b.length);
		for (int i = 0; i < a.length; i++)
			for (int v = Math.min(a[i].getMin(), b[i].getMin()); v <= Math.max(a[i].getMax(), b[i].getMax()); v++)
				assertEquals(b[i].getProbOf(v), a[i].getProbOf(v), EPSILON);
	}
	
	/**
	 * An empty message matches any message, so such a check only requires that compiling fails.
	 */
	private void assertCompileError(String code, String message) {
		try {
			compiler.compileDie(code);
			fail(code + " compiled");
		} catch (CompileException e) {
			assertTrue(e.getMessage(), e.getMessage().contains(message));
		}
	}
	
	private void assertRollError(String code, String message) throws CompileException {
		GeneralExpression exp = compiler.compileDie(code);
		try {
			exp.getValues(new int[] {0});
			fail(code + " rolled");
		} catch (CompileException e) {
			assertEquals(message, e.getMessage());
		}
	}
	
	@Test
	public void dice() throws CompileException {
		assertAllIn(values("3 D 6"), 3, 1, 6);
		// No dice give an empty list, so assertAllIn checks only the count of 0.
		assertAllIn(values("0d6"), 0, 1, 6);
		IntegerDistribution[] two = dists("2d6");
		assertEquals(2, two.length);
		// 2d6 keeps two separate positions rather than a total, each with 1/6 for every face.
		assertEquals(1.0 / 6, two[1].getProbOf(4), EPSILON);
		// The count is itself rolled: the fourth die exists only when 1d4 gives 4.
		IntegerDistribution[] some = dists("(1d4)d6");
		assertEquals(4, some.length);
		// 1d4 reaches 4 with probability 1/4, which is how much the fourth position's
		// probabilities add up to.
		assertEquals(0.25, total(some[3]), EPSILON);
		assertCompileError("d6", "");
		// A count of -1 compiles, and the roll then fails with this message.
		assertRollError("(0-1)d6", "Attempted die roll with fewer than 0 dice.");
		assertRollError("1d0", "Attempted die roll with fewer than 1 side.");
	}
	
	@Test
	public void arithmetic() throws CompileException {
		// * binds tighter than +, ^ tighter than *, and / drops the fraction: 7/2 is 3.
		assertArrayEquals(new int[] {14}, values("2+3*4"));
		assertArrayEquals(new int[] {20}, values("(2+3)*4"));
		assertArrayEquals(new int[] {18}, values("2*3^2"));
		assertArrayEquals(new int[] {1}, values("7%3"));
		assertArrayEquals(new int[] {3}, values("7/2"));
		assertArrayEquals(new int[] {4}, values("9-5"));
		assertArrayEquals(new int[] {-3}, values("-3"));
		// One rank groups to the left, ^ to the right, and a + or - after another is a sign.
		assertArrayEquals(new int[] {5}, values("10-2-3"));
		assertArrayEquals(new int[] {2}, values("8/2/2"));
		// 2^(3^2) = 2^9 = 512, where grouping to the left would give (2^3)^2 = 64.
		assertArrayEquals(new int[] {512}, values("2^3^2"));
		assertArrayEquals(new int[] {2}, values("-3+5"));
		// The second - is a sign: 3 - (-2) = 5.
		assertArrayEquals(new int[] {5}, values("3--2"));
		assertArrayEquals(new int[] {3, 5}, values("1+[3-1,4]"));
		// Lists pair up value by value, a single value goes with each, other lengths are summed.
		assertArrayEquals(new int[] {11, 22}, values("[1,2]+[10,20]"));
		assertArrayEquals(new int[] {2, 3}, values("1+[1,2]"));
		// The lengths 3 and 2 differ, so both lists are summed first: 6 + 3 = 9.
		assertArrayEquals(new int[] {9}, values("[1,2,3]+[1,2]"));
		// Negation mirrors the range, 1..6 becoming -6..-1, with each value still at 1/6.
		IntegerDistribution[] negative = dists("-1d6");
		assertEquals(-6, negative[0].getMin());
		assertEquals(-1, negative[0].getMax());
		assertEquals(1.0 / 6, negative[0].getProbOf(-3), EPSILON);
		IntegerDistribution[] sum = dists("sum(2d6)");
		assertEquals(1, sum.length);
		// Seven of the 36 combinations do not sum to 7; six do, such as 1+6 and 3+4, while 12 only
		// comes from 6+6.
		assertEquals(6.0 / 36, sum[0].getProbOf(7), EPSILON);
		assertEquals(1.0 / 36, sum[0].getProbOf(12), EPSILON);
	}
	
	@Test
	public void listFunctions() throws CompileException {
		assertArrayEquals(new int[] {1, 5, 3}, values("[1,5,3]"));
		// x repeats its left value, here 2, three times.
		assertArrayEquals(new int[] {2, 2, 2}, values("2x3"));
		// Six values each between 3 and 18, so each repetition contributes the total of its three
		// kept dice.
		assertAllIn(values("(4d6dl1)x6"), 6, 3, 18);
		assertArrayEquals(new int[] {1, 3, 5}, values("sort[5,1,3]"));
		assertArrayEquals(new int[] {9}, values("sum[5,1,3]"));
		assertArrayEquals(new int[] {15}, values("product[5,1,3]"));
		assertArrayEquals(new int[] {3, 0, 2}, values("abs([0-3,0,2])"));
		assertArrayEquals(new int[] {2, 3, 4, 5}, values("range(2,5)"));
		assertArrayEquals(new int[] {5, 4, 3, 2}, values("range(5,2)"));
		
		IntegerDistribution[] sorted = dists("sort(2d6)");
		// The lower die is 1 unless both dice avoid 1: 1 - 25/36 = 11/36; it is 6 only for 6,6;
		// the higher die is 6 with 11/36 by the same count.
		assertEquals(11.0 / 36, sorted[0].getProbOf(1), EPSILON);
		assertEquals(1.0 / 36, sorted[0].getProbOf(6), EPSILON);
		assertEquals(11.0 / 36, sorted[1].getProbOf(6), EPSILON);
		IntegerDistribution[] product = dists("product(2d2)");
		// With two d2 the product is 2 for 1,2 and 2,1 (1/2) and 4 only for 2,2 (1/4).
		assertEquals(0.5, product[0].getProbOf(2), EPSILON);
		assertEquals(0.25, product[0].getProbOf(4), EPSILON);
		IntegerDistribution[] abs = dists("abs(1d6-4)");
		assertEquals(0, abs[0].getMin());
		// 1d6-4 runs from -3 to 2; its absolute value is 1 for rolls 3 and 5, giving 2/6.
		assertEquals(2.0 / 6, abs[0].getProbOf(1), EPSILON);
		assertEquals(1.0 / 6, dists("abs(0-1d6)")[0].getProbOf(6), EPSILON);
		IntegerDistribution[] range = dists("range(1d2,3)");
		assertEquals(3, range.length);
		// The start is 1 or 2, giving [1,2,3] or [2,3]; the first position is 2 half the time, and
		// the third exists only when the start is 1.
		assertEquals(0.5, range[0].getProbOf(2), EPSILON);
		assertEquals(0.5, total(range[2]), EPSILON);
	}
	
	@Test
	public void repeat() throws CompileException {
		// A position counts only when the roll reaches it: the third value exists a third of the
		// time.
		IntegerDistribution[] some = dists("(1d2)x(1d3)");
		assertEquals(3, some.length);
		assertEquals(1.0, total(some[0]), EPSILON);
		assertEquals(2.0 / 3, total(some[1]), EPSILON);
		assertEquals(1.0 / 3, total(some[2]), EPSILON);
		// Each repetition is a fresh 2d6 total, so every position has P(7) = 6/36.
		IntegerDistribution[] fixed = dists("(2d6)x3");
		assertEquals(3, fixed.length);
		for (int i = 0; i < fixed.length; i++)
			assertEquals(6.0 / 36, fixed[i].getProbOf(7), EPSILON);
	}
	
	@Test
	public void dropKeep() throws CompileException {
		// Results come out in ascending order, not in the list's order: dropping the two lowest of
		// 5,1,4,2,3 leaves 3,4,5.
		assertArrayEquals(new int[] {3, 4, 5}, values("[5,1,4,2,3]dl2"));
		assertArrayEquals(new int[] {1, 2, 3}, values("[5,1,4,2,3]dh2"));
		assertArrayEquals(new int[] {1, 2}, values("[5,1,4,2,3]kl2"));
		assertArrayEquals(new int[] {4, 5}, values("[5,1,4,2,3]kh2"));
		// The middle of the sorted 1..5 is ambiguous for two values: l takes 2,3 and h takes 3,4,
		// so dml2 leaves 1,4,5 and kmh2 keeps 3,4.
		assertArrayEquals(new int[] {1, 4, 5}, values("[5,1,4,2,3]dml2"));
		assertArrayEquals(new int[] {1, 2, 5}, values("[5,1,4,2,3]dmh2"));
		assertArrayEquals(new int[] {2, 3}, values("[5,1,4,2,3]kml2"));
		assertArrayEquals(new int[] {3, 4}, values("[5,1,4,2,3]kmh2"));
		
		// A drop keeps the list's length less the count.
		IntegerDistribution[] dropped = dists("4d6dl1");
		assertEquals(3, dropped.length);
		for (int i = 0; i < dropped.length; i++)
			assertEquals(1.0, total(dropped[i]), EPSILON);
		// Keeping the highest three of four dice is the same as dropping the lowest one, position
		// by position.
		assertSameDists(dropped, dists("4d6kh3"));
		IntegerDistribution[] middle = dists("5d6dml2");
		assertEquals(3, middle.length);
		for (int i = 0; i < middle.length; i++)
			assertEquals(1.0, total(middle[i]), EPSILON);
		IntegerDistribution[] rolledCount = dists("3d6dl(1d2)");
		assertEquals(2, rolledCount.length);
		// 1d2 drops one or two of three dice, so a second value exists only when one is dropped,
		// with probability 1/2.
		assertEquals(1.0, total(rolledCount[0]), EPSILON);
		assertEquals(0.5, total(rolledCount[1]), EPSILON);
		
		assertRollError("3d6dl4", "Attempt made to drop too many values from a list.");
		// Keeping four of three dice fails with the same message as dropping too many.
		assertRollError("3d6kh4", "Attempt made to drop too many values from a list.");
		assertRollError("3d6kh(0-1)", "Attempt to drop or keep a negative number of values from a list.");
		try {
			// 1d4 can reach 4, more than the three dice, so the whole distribution fails even
			// though counts 1 to 3 would work.
			dists("3d6dl(1d4)");
			fail("dropped four of three");
		} catch (CompileException e) {
			assertEquals("Attempt made to drop too many values from a list.", e.getMessage());
		}
	}
	
	@Test
	public void booleans() throws CompileException {
		// Comparisons give 1 for true and 0 for false, and a single = tests equality just as ==
		// does.
		assertArrayEquals(new int[] {1, 0, 1, 1, 0, 1, 1, 0},
				values("[3>2,3>3,3>=3,2<3,3<3,3<=3,3=3,3!=3]"));
		assertArrayEquals(new int[] {1}, values("3==3"));
		assertArrayEquals(new int[] {1, 0}, values("[true,false]"));
		assertArrayEquals(new int[] {0, 1, 0}, values("[true&&false,true||false,!true]"));
		assertArrayEquals(new int[] {0, 1}, values("[1,5]>3"));
		assertArrayEquals(new int[] {1, 0}, values("true&&[true,false]"));
		assertEquals(0.5, dists("1d6>3")[0].getProbOf(1), EPSILON);
		// The two rolls are independent: 1/2 times 1/2 for &&, and 1 - 1/4 for ||.
		assertEquals(0.25, dists("1d6>3&&1d6>3")[0].getProbOf(1), EPSILON);
		assertEquals(0.75, dists("1d6>3||1d6>3")[0].getProbOf(1), EPSILON);
		// !(1d6>4) holds for rolls 1 to 4, giving 4/6.
		assertEquals(4.0 / 6, dists("!(1d6>4)")[0].getProbOf(1), EPSILON);
		// Boolean operators need equal lengths, unlike arithmetic, which would sum the lists.
		assertRollError("[true,false]&&[true,true,true]",
				"Attempt to evaluate a compound boolean expression on mismatched list lengths.");
		assertCompileError("!3", "! operator must be followed by a valid boolean expression.");
	}
	
	@Test
	public void conditional() throws CompileException {
		assertArrayEquals(new int[] {1}, values("true?1:2"));
		assertArrayEquals(new int[] {2}, values("3<2?1:2"));
		IntegerDistribution[] dist = dists("1d6>4?10:0");
		// 1d6>4 holds for 5 and 6, giving 10 with 1/3 and 0 with 2/3.
		assertEquals(1.0 / 3, dist[0].getProbOf(10), EPSILON);
		assertEquals(2.0 / 3, dist[0].getProbOf(0), EPSILON);
		assertCompileError("1d6>3?1", "Missing : after ? in conditional statement.");
		// The condition must be boolean, and a plain number is not.
		assertCompileError("1?1:2", "? statement not preceded by boolean conditional.");
	}
	
	@Test
	public void switchAndVal() throws CompileException {
		assertArrayEquals(new int[] {7}, compiler.compileDie("val").getValues(new int[] {7}));
		// switch takes the first result whose condition holds, else the last argument; a bare >4
		// compares the switched value: 5>4 gives 2.
		assertArrayEquals(new int[] {2}, values("switch(5,>4,2,>1,1,0)"));
		// val names the switched value: 3 is not above 4 but is above 1, giving 1.
		assertArrayEquals(new int[] {1}, values("switch(3,val>4,2,val>1,1,0)"));
		// Rolls 5,6 give 2 (2/6), rolls 2 to 4 give 1 (3/6), and a roll of 1 gives the default 0.
		IntegerDistribution[] bare = dists("switch(1d6,>4,2,>1,1,0)");
		assertEquals(2.0 / 6, bare[0].getProbOf(2), EPSILON);
		assertEquals(3.0 / 6, bare[0].getProbOf(1), EPSILON);
		assertEquals(1.0 / 6, bare[0].getProbOf(0), EPSILON);
		// Conditions of any boolean kind, not only a plain comparison.
		assertEquals(2.0 / 6, dists("switch(1d6,val>3&&val<6,1,0)")[0].getProbOf(1), EPSILON);
		assertEquals(0.5, dists("switch(1d6,(val>3),1,0)")[0].getProbOf(1), EPSILON);
		int roll = values("switch(1d6,val>3&&val<6,1,0)")[0];
		assertTrue(roll == 0 || roll == 1);
		// One condition-result pair with no default is missing the comma before the default.
		assertCompileError("switch(1d6,>3,1)", "Incorrect number of commas in switch expression");
	}
	
	@Test
	public void recurse() throws CompileException {
		// With limit n, {1+recurse} gives n+1: limit 3 gives 1+1+1+1 = 4, and limit 0 gives 1, so
		// a recurse at the limit adds nothing.
		compiler.setMaxRecursion(3);
		assertArrayEquals(new int[] {4}, values("{1+recurse}"));
		assertArrayEquals(new int[] {5}, values("1+{1+recurse}"));
		compiler.setMaxRecursion(0);
		assertArrayEquals(new int[] {1}, values("{1+recurse}"));
		// An exploding die, cut off after one explosion.
		compiler.setMaxRecursion(1);
		IntegerDistribution[] exploding = dists("{switch(1d6,=6,6+recurse,val)}");
		// With limit 1 a 6 is rerolled and added, giving 7 to 12; a plain 6 never stays, and a
		// second 6 counts as 6+0, so 12 has 1/36 and nothing is above it.
		assertEquals(0.0, exploding[0].getProbOf(6), EPSILON);
		assertEquals(1.0 / 36, exploding[0].getProbOf(12), EPSILON);
		assertEquals(12, exploding[0].getMax());
		assertEquals(1.0, total(exploding[0]), EPSILON);
	}
	
	@Test
	public void syntaxErrors() {
		// These fail in compileDie itself, before anything is rolled.
		assertCompileError("(3d6", "Mismatched parenthesis.");
		assertCompileError("1+()", "Empty parentheses.");
		assertCompileError("[1,2", "Mismatched brackets.");
		assertCompileError("{1d6", "Mismatched braces in expression");
		assertCompileError("range(12)", "Syntax error: Comma required in range expression.");
		assertCompileError("range(1,2,3)", "Too many commas in range expression; must have exactly one.");
		assertCompileError("sum", "Sum or product keyword not followed by a valid expression.");
		assertCompileError("sort", "Sort keyword is not followed by a valid expression.");
	}
}
