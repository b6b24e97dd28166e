/*
 * Process-wide mutable statics shared by any code. sessionId starts null, tag starts empty, and
 * the int fields start at zero.
 */
package cn.calberia.CalbeRiaSeller.util;

public class GlobalVariable {
	
	public static int demand;

    public static int typeTag;

    public static int  tags;

    public static String sessionId = null;

    public static String tag = "";


    //客服的电话号码
    public static String kefu_phone = "02012345678";
    public static String kefu_phone_title = "客服电话：020-12345678";
}
