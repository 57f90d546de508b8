/*
 * Builds a string of count random decimal digits (0 to 9). Leading zeros are kept, and a count of
 * zero or less gives an empty string.
 */
package com.alladex.ggsy_demo1.uitls;

import java.util.Random;

public class RandomNumber {
 
    /**
     * 生成指定位数的随机数字串
     * @param count 位数
     * @return
     */
    public static String getDigits(int count){
    	String code="";
    	for(int i=0;i<count;i++){
    		Random rand=new Random();
    		int value=rand.nextInt(10);
    		code+=value;
    	}
    	return code ;
    }
 
}
