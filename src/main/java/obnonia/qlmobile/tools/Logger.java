/*
 * Thin wrappers over android.util.Log. info and error always log under the tag QLMobile, while the
 * WithTag methods pass the caller's tag through at debug, verbose, info, warn or error level.
 */
package obnonia.qlmobile.tools;

import android.util.Log;

public class Logger {

	public static void info(String msg)
	{
		Log.i("QLMobile", msg);
	}
	public static void error(String msg)
	{
		Log.e("QLMobile", msg);
	}
	
	public static void infoWithTag(String tag,String msg){
		Log.i(tag, msg);
	}

   public static void debugWithTag(String tag,String msg){
	   Log.d(tag, msg);
     
   }
   
   public static void warnWithTag(String tag,String msg){
	   Log.w(tag, msg);
     
   }
   
   
   public static void errorWithTag(String tag,String msg){
	   Log.e(tag, msg);
   }
   
   public static void verboseWithTag(String tag,String msg){
	   Log.v(tag, msg);
   }   

}
