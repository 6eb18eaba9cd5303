/*
 * Builds a ListAppend from a segment that opens with '[' by finding the matching ']', splitting
 * the inside at commas on the outermost bracket level, and compiling each piece through the
 * DieCompiler.
 */
package evritro.expressions;

import java.util.Vector;

public class ListAppendMaker implements GeneralExpressionMaker {

	private DieCompiler dieCompiler;
	
	public ListAppendMaker(DieCompiler dieCompiler) {
		this.dieCompiler=dieCompiler;
	}
	
	public GeneralExpression makeIfApplicable(String code)
			throws CompileException {
		if(code.length()>=2) {
			if(code.startsWith("[")) {
				Vector commaVec=new Vector();
				int end=1;
				int parDepth=1;
				while(parDepth!=0) {
					if(end>=code.length()) throw new CompileException("Mismatched brackets.");
					if(code.charAt(end)=='[') parDepth++;
					if(code.charAt(end)==']') parDepth--;
					// Commas inside nested brackets sit at a deeper depth, so they do not separate
					// items.
					if(parDepth==1 && code.charAt(end)==',') commaVec.add(new Integer(end));
					end++;
				}
				int lastExp=0;
				String[] segments=new String[commaVec.size()+1];
				for(int i=0;i<commaVec.size();i++) {
					int cI=((Integer) commaVec.get(i)).intValue();
					// lastExp starts at the '[' index 0 and then holds each comma index, so each
					// segment runs between two separators. "[d6,2,d4]" has commas at 3 and 5 and
					// yields "d6", "2" and "d4", with end 9.
					segments[i]=code.substring(lastExp+1,cI);
					lastExp=cI;
				}
				segments[segments.length-1]=code.substring(lastExp+1,end-1);
				GeneralExpression[] contained=new GeneralExpression[segments.length];
				for(int i=0;i<contained.length;i++) {
					contained[i]=dieCompiler.makeExpression(segments[i], true);
				}
				ListAppend append=new ListAppend(end, contained);
				for(int i=0;i<contained.length;i++) {
					contained[i].setParent(append);
				}
				return append;
			}
		}
		return null;
	}

}
