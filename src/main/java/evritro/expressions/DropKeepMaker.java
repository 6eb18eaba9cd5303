/*
 * Recognises a drop/keep operation by finding the leftmost operator token outside parentheses. The
 * text before the token is compiled as the list and the text after it as the value, both through
 * the shared DieCompiler, and the two are wrapped in a DropKeep that becomes their parent. Returns
 * null when no token is found or either side fails to compile.
 */
package evritro.expressions;

public class DropKeepMaker implements GeneralExpressionMaker {

	private DieCompiler dieCompiler;
	
	public DropKeepMaker(DieCompiler dieCompiler) {
		this.dieCompiler=dieCompiler;
	}
	
	public GeneralExpression makeIfApplicable(String code)
			throws CompileException {
		int type=DropKeep.MODE_INVALID;
		int splitPoint=-1;
        int offset=-1;
        int parDepth=0;
        // The loop stops at the first match, so the leftmost top-level token wins: in "4d6dl1" the
        // 'd' at index 1 is followed by '6', so the split falls at index 3 with "dl".
        for(int i=0;splitPoint==-1 && i<code.length();i++) {
        	if(code.charAt(i)=='(') parDepth++;
        	if(code.charAt(i)==')') parDepth--;
        	// Depth is updated before this test, so tokens inside parentheses never split the
        	// code. No two-letter token shares its first two letters with a three-letter one, so
        	// the order of these branches does not decide the mode.
        	if(parDepth==0) {
				if(code.substring(i).startsWith("dl")) {
					type=DropKeep.MODE_DROPLOW;
		            splitPoint=i;
		            offset=2;
	            } else if(code.substring(i).startsWith("dh")) {
	            	type=DropKeep.MODE_DROPHIGH;
		            splitPoint=i;
		            offset=2;
	            } else if(code.substring(i).startsWith("kl")) {
		        	type=DropKeep.MODE_KEEPLOW;
		            splitPoint=i;
		            offset=2;
	            } else if(code.substring(i).startsWith("kh")) {
					type=DropKeep.MODE_KEEPHIGH;
		            splitPoint=i;
		            offset=2;
	            } else if(code.substring(i).startsWith("kml")) {
	            	type=DropKeep.MODE_KEEPMIDDLELOW;
	                splitPoint=i;
		            offset=3;
	            } else if(code.substring(i).startsWith("kmh")) {
		        	type=DropKeep.MODE_KEEPMIDDLEHIGH;
		        	splitPoint=i;
			        offset=3;
		        } else if(code.substring(i).startsWith("dml")) {
		        	type=DropKeep.MODE_DROPMIDDLELOW;
	                splitPoint=i;
		            offset=3;
		        } else if(code.substring(i).startsWith("dmh")) {
			        type=DropKeep.MODE_DROPMIDDLEHIGH;
			        splitPoint=i;
			        offset=3;
		        }
        	}
        }
        if(splitPoint==-1) return null;
        String LHS=code.substring(0,splitPoint);
        String RHS=code.substring(splitPoint+offset);
        GeneralExpression list=dieCompiler.makeExpression(LHS,true);
        GeneralExpression value=dieCompiler.makeExpression(RHS,false);
        if(list==null || value==null) return null;
       	// The node's length is the two operand lengths plus the token width: operands of length 3
       	// and 1 around "dl" give 6.
       	DropKeep dk=new DropKeep(list.getLength()+offset+value.getLength(), type, list, value);
       	list.setParent(dk);
       	value.setParent(dk);
       	return dk;
	}

}
