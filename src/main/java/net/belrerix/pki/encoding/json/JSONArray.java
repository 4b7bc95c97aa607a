/*
 * Ordered list of JSON values, filled by the parser or by add and append; append returns the array
 * so calls can be chained. encode and normalize visit the elements in order and call each
 * element's own method, so nested values render recursively.
 */
package net.belrerix.pki.encoding.json;

import java.util.ArrayList;

public final class JSONArray extends JSON {
	private ArrayList<JSON> list;
	
	/**
	 * 新建一个JSON数组
	 */
	public JSONArray() {
		list=new ArrayList<JSON>();
	}
	
	/**
	 * 向数组中添加一个成员
	 * @param json JSON对象
	 */
	public void add(JSON json){
		list.add(json);
	}
	
	/**
	 * 向数组中添加一个成员
	 * @param json JSON对象
	 * @return 返回自身
	 */
	public JSONArray append(JSON json){
		list.add(json);
		return this;
	}
	
	/**
	 * 返回Array的大小
	 * @return Array的大小
	 */
	public int size(){
		return list.size();
	}
	
	/**
	 * 取得第I个位置上的JSOn对象
	 * @param i 数组中的位置
	 * @return JSON对象
	 */
	public JSON get(int i){
		// An out-of-range index gives null, not an exception.
		if(i<0 || i>=list.size()){
			return null;
		}
		return list.get(i);
	}
	@Override
	public String encode(String newline, int deep, String tab) {
		// Each element gets deep+1 indents from its own encode, and the closing bracket gets deep.
		// An empty array with "\n" gives "[\n]".
		StringBuffer sb=new StringBuffer();
		for(int i=0;i<deep;i++){
			sb.append(tab);
		}
		sb.append('[');
		sb.append(newline);
		for(int i=0;i<list.size();i++){
			sb.append(list.get(i).encode(newline,deep+1,tab));
			if(i!=list.size()-1){
				sb.append(',');
			}
			sb.append(newline);
		}
		for(int i=0;i<deep;i++){
			sb.append(tab);
		}
		sb.append(']');
		return sb.toString();
	}
	@Override
	public byte[] normalize() {
		ArrayList<byte[]> tmplist=new ArrayList<byte[]>();
		
		// The result size is 1+n+len: two brackets plus n-1 commas plus the element bytes. For
		// elements 1 and true that is 1+2+5=8, which is "[1,true]". With no elements the formula
		// gives 1, so 2 is used.
		int len=0;
		for(int i=0;i<list.size();i++){
			byte[] tmp=list.get(i).normalize();
			len+=tmp.length;
			tmplist.add(tmp);
		}
		//[ ]
		byte[] ret=new byte[list.size()==0?2:(1+list.size()+len)];
		ret[0]='[';
		//拼凑
		int pos=1;
		for(int i=0;i<tmplist.size();i++){
			byte[] tmp=tmplist.get(i);
			System.arraycopy(tmp, 0, ret, pos, tmp.length);
			pos+=tmp.length;
			if(i!=tmplist.size()-1){
				ret[pos]=',';
				pos++;
			}
		}
		ret[pos]=']';
		
		return ret;
	}
	public boolean isEmpty() {
		return list.isEmpty();
	}
}
