/*
 * Boolean JSON value with exactly two instances, True and False; the constructor is private, and
 * the parser returns these shared objects.
 */
package net.belrerix.pki.encoding.json;

public final class JSONBoolean extends JSON {
	public static final JSONBoolean True=new JSONBoolean(true);
	public static final JSONBoolean False=new JSONBoolean(false);
	private boolean value;
	
	private JSONBoolean(boolean value) {
		this.value=value;
	}
	
	@Override
	public String encode(String newline, int deep, String tab) {
		// At depth 0 the bare literal is returned. Otherwise tab is repeated deep times in front;
		// newline is not used.
		if(deep==0){
			if(value){
				return "true";
			}
			return "false";
		}
		// Room for deep copies of tab plus 4 or 5 letters. For example, tab "\t" at deep 2 gives
		// "\t\ttrue", 6 chars.
		char[] tmp=value?new char[tab.length()*deep+4]:new char[tab.length()*deep+5];
		
		char[] tab1=tab.toCharArray();
		int j=0;
		for(int i=0;i<deep;i++){
			for(int k=0;k<tab1.length;k++){
				tmp[j++]=tab1[k];
			}
		}
		if(value){
			tmp[j++]='t';
			tmp[j++]='r';
			tmp[j++]='u';
			tmp[j++]='e';
		}else{
			tmp[j++]='f';
			tmp[j++]='a';
			tmp[j++]='l';
			tmp[j++]='s';
			tmp[j++]='e';
		}
		return new String(tmp);
	}
	@Override
	public byte[] normalize() {
		// The compact form has no indentation, and a new array is returned on each call.
		if(value){
			return new byte[]{'t','r','u','e'};
		}else{
			return new byte[]{'f','a','l','s','e'};
		}
	}
	/**
	 * 取得真假值
	 * @return 真假值
	 */
	public boolean isTrue() {
		return value;
	}
}
