/*
 * Base type for JSON values, and a recursive-descent parser that works over a char array. All
 * private decode methods share one cursor, an InOutParam whose value is the next index to read.
 * Each method is entered with the cursor on its first character, leaves it just past what it
 * consumed, and returns null on malformed input. decode(String) parses one value and accepts it
 * only if the cursor then sits at the end; any runtime exception, such as an index past the array,
 * also yields null. Subclasses supply encode, an indented text form, and normalize, a compact byte
 * form.
 */
package net.belrerix.pki.encoding.json;

import java.math.BigDecimal;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class JSON {
	/**
	 * Whole-string number grammar: optional minus, then 0 or a digit run with no leading zero,
	 * then optional fraction and exponent. "-0.5e+3" matches; "01" and "1." do not.
	 */
	private static final Pattern pattern = Pattern.compile("^[-]?(0|([1-9][0-9]*))([.][0-9]+)?([eE][-+]?[0-9]+)?$");

	/**
	 * Mutable int box, so nested calls can advance one shared cursor.
	 */
	private static class InOutParam{
		public int value;
	}
	
	/**
	 * @param newline 换行的字符串,可以是空字符串,或者'\r\n'或'\n'
	 * @param deep 缩进的次数
	 * @param tab 缩进的空格
	 * @return JSON的字符串
	 */
	public abstract String encode(String newline,int deep,String tab);
	/**
	 * 生成JSON的规范化表示
	 * @return 规范化后的JSON
	 */
	public abstract byte[] normalize();
	/**
	 * JSON数据的编码。回车换行符是"\n"，缩进是"\t"。
	 * @return JSON文本
	 */
	public String encode(){
		return encode("\n",0,"\t");
	}
	/**
	 * 将一个JSON字符串转换为一个JSON对象
	 * @param str 要转换的字符串
	 * @return JSON对象或NULL(如果格式有误时候)
	 */
	public static JSON decode(String str){
		try{
			// Any input shorter than two chars returns null, including a one-digit number such as
			// "5".
			if(str.length()<2){
				return null;
			}
			char[] chs=str.toCharArray();
			InOutParam param=new InOutParam();
			param.value=0;
			JSON ret=decode(chs,param);
			// Text left after the value gives null. Objects and arrays eat whitespace after their
			// closing bracket, so "{} " is accepted, while "true " is not.
			if(param.value!=chs.length){
				return null;
			}
			return ret;
		}catch(Exception e){
			return null;
		}
	}
	
	/**
	 * Literals, strings and numbers are picked on the current char before any whitespace is
	 * skipped, so whitespace can precede only an object or an array here.
	 */
	private static JSON decode(char[] chs,InOutParam param){
		if(chs[param.value]=='f'){
			return decodeFalse(chs,param);
		}
		if(chs[param.value]=='t'){
			return decodeTrue(chs,param);
		}
		if(chs[param.value]=='n'){
			return decodeNull(chs,param);
		}
		if(chs[param.value]=='"'){
			return decodeString(chs,param);
		}
		if(chs[param.value]=='-' || (chs[param.value]>='0' && chs[param.value]<='9') ){
			return decodeNumber(chs,param);
		}
		
		eatWs(chs,param);
		
		if(param.value==chs.length){
			return null;
		}
		
		if(chs[param.value]=='{'){
			//是对象
			return decodeObject(chs,param);
		}
		
		if(chs[param.value]=='['){
			//是数组
			return decodeArray(chs,param);
		}
		
		return null;
	}

	/**
	 * The caller has already seen 'f'. This checks that five chars remain, compares the other
	 * four, and moves the cursor past the literal; decodeTrue and decodeNull follow the same
	 * scheme with four chars.
	 */
	private static JSONBoolean decodeFalse(char[] chs, InOutParam param) {
		int a=param.value;//记录开始位置
		int chlen=chs.length;
		
		//检查长度够不够
		if (chlen - a < 5) {// "false"
			return null;
		}
		if (chs[++a] != 'a') {
			return null;
		}
		if (chs[++a] != 'l') {
			return null;
		}
		if (chs[++a] != 's') {
			return null;
		}
		if (chs[++a] != 'e') {
			return null;
		}
		param.value=++a;
		return JSONBoolean.False;
	}

	private static JSONBoolean decodeTrue(char[] chs, InOutParam param) {
		int a=param.value;//记录开始位置
		int chlen=chs.length;
		
		//检查长度够不够
		if (chlen - a < 4) {// "true"
			return null;
		}
		if (chs[++a] != 'r') {
			return null;
		}
		if (chs[++a] != 'u') {
			return null;
		}
		if (chs[++a] != 'e') {
			return null;
		}
		param.value=++a;
		return JSONBoolean.True;
	}

	private static JSONNull decodeNull(char[] chs, InOutParam param) {
		int a=param.value;//记录开始位置
		int chlen=chs.length;
		
		//检查长度够不够
		if (chlen - a < 4) {// "null"
			return null;
		}
		if (chs[++a] != 'u') {
			return null;
		}
		if (chs[++a] != 'l') {
			return null;
		}
		if (chs[++a] != 'l') {
			return null;
		}
		param.value=++a;
		return JSONNull.Null;
	}

	private static void eatWs(char[] chs,InOutParam param){
		while(param.value<chs.length && isWs(chs[param.value])){
			param.value++;
		}
	}
	
	/**
	 * Loop: value, whitespace, then ']' ends the array or ',' continues. "[1,]" fails, because
	 * decode receives ']' and returns null.
	 */
	private static JSONArray decodeArray(char[] chs, InOutParam param) {
		//吃掉数组的开始
		param.value++;
		eatWs(chs,param);
	
		if(param.value==chs.length){
			return null;
		}
		
		JSONArray array=new JSONArray();
		if(chs[param.value]==']'){//空数组
			param.value++;
			eatWs(chs,param);
			//返回空的array
			return array;
		}
		
		while(true){//接下来解析数组的元素
			JSON tmp=JSON.decode(chs,param);
			if(tmp==null){
				return null;
			}
			
			array.add(tmp);
			
			eatWs(chs,param);
		
			if(param.value==chs.length){
				return null;
			}
			
			if(chs[param.value]==']'){
				//数组结束
				param.value++;
				eatWs(chs,param);
				return array;
			}
			
			if(chs[param.value]!=','){
				return null;
			}
			param.value++;
			eatWs(chs,param);
			
			if(param.value==chs.length){
				return null;
			}
		}
	}
	
	private static JSONString decodeString(char[] chs, InOutParam param) {
		param.value++;//跳过字符串开始"
		
		// Each output char uses at least one input char, so the remaining input length is always
		// enough room.
		char[] buf=new char[chs.length-param.value];//保存解析后的字符串
		int bufLen=0;//缓存区实际长度
		
		while(param.value<chs.length && chs[param.value]!='"'){
			char c=chs[param.value];
			//处理转意
			if(c=='\\'){
				param.value++;
				if(param.value==chs.length){
					return null;
				}
				c=chs[param.value];
				switch(c){
					case '"':
						c='"';
						param.value++;
						break;
					case '\\':
						c='\\';
						param.value++;
						break;
					case '/':
						c='/';
						param.value++;
						break;
					case 'b':
						c='\b';
						param.value++;
						break;
					case 'n':
						c='\n';
						param.value++;
						break;
					case 'r':
						c='\r';
						param.value++;
						break;
					case 't':
						c='\t';
						param.value++;
						break;
					case 'u'://启动Unicode转码
						param.value++;
						if(param.value+4>chs.length){
							return null;
						}
						InOutParam tmp=new InOutParam();
						tmp.value=buf[bufLen];
						if(!hexDecode(chs,param.value,tmp)){
							return null;
						}
						buf[bufLen]=(char)tmp.value;
						
						// Code units outside the surrogate range are stored directly.
						if(buf[bufLen]<0xd800 || buf[bufLen]>0xdfff){
							//不是代理对,直接进入下一次循环
							bufLen++;
							param.value+=4;
							continue;
						}
						
						if(buf[bufLen]>=0xd800 && buf[bufLen]<0xdc00){//代理对的高词符
							//期待下一个低位词符 \udfff
							param.value+=4;
							if(param.value+6>chs.length){
								return null;
							}
							if(chs[param.value]!='\\'){
								return null;
							}
							param.value++;
							if(chs[param.value]!='u'){
								return null;
							}
							param.value++;
							
							bufLen++;
							tmp.value=buf[bufLen];
							if(!hexDecode(chs,param.value,tmp)){
								return null;
							}
							buf[bufLen]=(char)tmp.value;
							param.value+=4;
							if(buf[bufLen]>0xdfff || buf[bufLen]<0xdc00){
								return null;
							}
							
							//直接进入下一次循环
							bufLen++;
							continue;
						}
						
						// A low surrogate with no high surrogate before it is rejected.
						if(buf[bufLen]>=0xdc00 && buf[bufLen]<=0xdfff){
							return null;
						}

						break;
					default:
						return null;
				}
				
				buf[bufLen++]=c;
				
				//下一次循环
				continue;
			}//if(c=='\\')
			//不允许有control字符
			if(c<32 || (c>=55296 && c<=57343)){
				// Raw control chars below 32 and unescaped surrogate units (55296-57343 is
				// 0xD800-0xDFFF) end the parse.
				return null;
			}
			
			buf[bufLen++]=c;
			param.value++;
		}
		
		// Input ran out before a closing quote.
		if(param.value==chs.length){
			return null;
		}
		
		//跳过字符串结束"
		param.value++;
		return new JSONString(new String(buf,0,bufLen));
	}

	/**
	 * Builds one UTF-16 unit from the four hex digits at i, most significant first (shifts 12, 8,
	 * 4, 0). The caller's cursor is not moved; callers check the bounds and add 4 themselves.
	 */
	private static boolean hexDecode(char[] chs, int i, InOutParam io) {
		int tmp=Character.digit(chs[i++],16);
		int ch;
		
		if(tmp<0){
			return false;
		}
		ch=tmp<<12;
		
		tmp=Character.digit(chs[i++],16);
		if(tmp<0){
			return false;
		}
		ch=ch|(tmp<<8);
		
		tmp=Character.digit(chs[i++],16);
		if(tmp<0){
			return false;
		}
		ch=ch|(tmp<<4);
		
		tmp=Character.digit(chs[i++],16);
		if(tmp<0){
			return false;
		}
		io.value=(char) (ch|tmp);
		
		return true;
	}

	/**
	 * Each member is a name string, ':', and a value; '}' ends the object and ',' continues.
	 * Members are added in the order they are read.
	 */
	private static JSONObject decodeObject(char[] chs, InOutParam param) {
		//吃掉对象的开始
		param.value++;
		eatWs(chs,param);
		
		if(param.value==chs.length){
			return null;
		}
		
		JSONObject object=new JSONObject();
		
		if(chs[param.value]=='}'){//空的Json
			param.value++;
			eatWs(chs,param);
			//返回空的object
			return object;
		}
		
		while(true){//接下来解析成员
			//解析成员名
			JSONString tmp=decodeString(chs,param);
			if(tmp==null){
				return null;
			}
			
			eatWs(chs,param);
		
			if(param.value==chs.length){
				return null;
			}
			
			if(chs[param.value]!=':'){
				return null;
			}
			param.value++;
			
			eatWs(chs,param);
			
			if(param.value==chs.length){
				return null;
			}
			
			JSON value=decode(chs,param);
			if(value==null){
				return null;
			}
			
			eatWs(chs,param);
		
			if(param.value==chs.length){
				return null;
			}
			
			object.add(tmp.getString(),value);
			
			//检查下一个字符
			if(chs[param.value]=='}'){
				//Json对象结束
				param.value++;
				eatWs(chs,param);
				return object;
			}
			
			if(chs[param.value]!=','){
				return null;
			}
			param.value++;
			eatWs(chs,param);
			
			if(param.value==chs.length){
				return null;
			}
		}
	}

	private static boolean isWs(char ch){
		return ch==' ' || ch=='\t' || ch=='\r' || ch=='\n';
	}
	
	/**
	 * Takes every char from the number alphabet, then validates the whole run with the pattern, so
	 * "1-2" is consumed as one token and rejected rather than split. BigDecimal keeps the exact
	 * value and scale, so "1.50" stays 1.50.
	 */
	private static JSONNumber decodeNumber(char[] chs, InOutParam param) {
		int beg=param.value;
		//检查是不是数字
		while(param.value<chs.length){
			if(chs[param.value]=='e' || chs[param.value]=='E' 
					|| chs[param.value]=='-' || chs[param.value]=='+'
					|| chs[param.value]=='.' || (chs[param.value]>='0' && chs[param.value]<='9')){
				param.value++;
				continue;
			}
			break;
		}
		String tmp=new String(chs,beg,param.value-beg);
		Matcher mc = pattern.matcher(tmp);
		if (mc.matches()) {
			BigDecimal ret=new BigDecimal(tmp);
		    return new JSONNumber(ret);  
		}
		return null;
	}
}
