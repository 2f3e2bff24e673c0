/*
 * Sorts strings without regard to case, and a character in the range the code treats as Chinese
 * comes before any other character at the first position where two strings differ. getInstance
 * hands out one shared comparator, built when the class loads.
 */
package com.melrorel.modpe.jside.util;

import java.util.Comparator;

public final class StringComparator implements Comparator
{
	private static StringComparator instance=new StringComparator();
	
	// 禁止反射获取单例对象
	StringComparator(){
		// The static field is still null while it is being set up, so only that first construction
		// passes. Any later construction, such as one made through reflection, throws.
		if(instance!=null){
			throw new IllegalStateException();
		}
	}
	
	public static Comparator<String> getInstance(){
		return instance;
	}

	public int compare(String p1, String p2)
	{
		String v1,v2;
		v1=p1.toLowerCase();
		v2=p2.toLowerCase();
		
		char c1,c2;
		// 从前到后逐一比较每个字符的大小，即使不一样大也不比较长度
		int len1=v1.length(),len2=v2.length();
		// Example: "Ab" against "a" lowercases to "ab" and "a". One equal character ends the loop
		// and the method returns 2-1, so the shorter string sorts first. A Chinese character
		// against a non-Chinese one returns -1 or 1 before any character codes are compared.
		for(int i=0;i<len1&&i<len2;i++){
			c1=v1.charAt(i);
			c2=v2.charAt(i);
			// 首先判断“中文字”
			if((c1>19968)&&(c1<40869)){
				if((c2>19968)&&(c2<40869)){
					// 都是中文字，不作改变
				}else{
					// 中文字排在前面
					return -1;
				}
			}else{
				if((c2>19968)&&(c2<40869)){
					// 中文字排在前面
					return 1;
				}else{
					// 都不是中文字，同样不作改变
				}
			}
			// 字符一样就比较下个字符，否则当当前比较结束
			if(c1==c2){
				continue;
			}else{
				return c1-c2;
			}
		}
		// 前面的字符都是相同的，此时只比较长度即可
		return len1-len2;
	}
	
	@Override
	public int compare(Object p1, Object p2)
	{
		return compare((String)p1,(String)p2);
	}
}
