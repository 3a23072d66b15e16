/*
 * Writes info-level Android log lines under tags that start with "Focus-". Each public method
 * picks a fixed tag and passes the message to the one private Log call. The single instance is
 * created on the first getInstance call.
 */
package com.alvelix.plugin.utility;

public class LogUtils
{
    private static LogUtils instance;
    public static LogUtils getInstance(){
        if(instance == null){
            instance = new LogUtils();
        }
        return instance;
    }
    private void Log(String tag,String msg){
        android.util.Log.i(tag,msg);
    }
    
    public void Log_Test(String str){
        Log("Focus-Test", str);
    }

    /**
     * The type is joined straight onto the tag, so Log_RATE logs under "Focus-Strategy-RATE " with
     * its trailing space kept.
     */
    public void Log_Strategy(String type ,String msg){
        Log("Focus-Strategy"+type, msg);
    }

    public void Log_RATE(String str){
        Log_Strategy("-RATE ", str);
    }
    
    public void Log_SPLASH(String str){
        Log_Strategy("-Splash ", str);
    }

    public void Log_NGS(String str){
        Log_Strategy("-NGS ", str);
    }

    public void Log_VIDEO(String str){
        Log_Strategy("-VIDEO ", str);
    }

    public void Log_IAP(String str){
        Log_Strategy("-IAP ", str);
    }
    
    public void Log_Promotion(String str){
        Log_Strategy("-Log_Promotion ", str);
    }
    
    public void Log_Event(String msg){
        Log("Focus-EVENT", msg);
    }
    
    public void Log_Time(String msg){
        Log("Focus-Time", msg);
    }
    
    public void Log_Firebase(String msg){
        Log("Focus-Firebase", msg);
    }
    
    public void Log_DeepLink(String msg){
        Log("Focus-DeepLink", msg);
    }
}
