/*
 * JSON number stored as an exact BigDecimal. The int and long constructors convert their argument,
 * and the parser passes in the BigDecimal it built.
 */
package net.belrerix.pki.encoding.json;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;

public final class JSONNumber extends JSON {
	private BigDecimal value;
	
	/**
	 * 新建一个整数
	 * @param value 32bit的整数
	 */
	public JSONNumber(int value) {
		this.value = new BigDecimal(value);
	}
	
	/**
	 * 新建一个整数
	 * @param value 64bit的整数
	 */
	public JSONNumber(long value) {
		this.value = new BigDecimal(value);
	}
	
	/**
	 * 新建一个数字
	 * @param value 数字
	 */
	public JSONNumber(BigDecimal value) {
		this.value = value;
	}

	@Override
	public String encode(String newline, int deep, String tab) {
		// Text comes from BigDecimal.toString(), which can use exponent notation: a value parsed
		// from "1E+3" prints as "1E+3". At depth above 0, tab is repeated deep times in front.
		if(deep==0){
			return value.toString();
		}
		
		char[] tmp=new char[tab.length()*deep];
		
		char[] tab1=tab.toCharArray();
		int j=0;
		for(int i=0;i<deep;i++){
			for(int k=0;k<tab1.length;k++){
				tmp[j++]=tab1[k];
			}
		}
		return new StringBuilder(new String(tmp)).append(value.toString()).toString();
	}

	@Override
	public byte[] normalize() {
		try {
			// Every Java platform supports UTF-8; the catch is there only because getBytes(String)
			// declares a checked exception.
			return value.toString().getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			return null;
		}
	}

	/**
	 * 取得数值
	 * @return 数值
	 */
	public BigDecimal getNumber() {
		return value;
	}
}
