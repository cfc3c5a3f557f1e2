/*
 * Static level-named logging helpers with a TAG-less overload for each level, plus formatTime,
 * which renders epoch milliseconds as hour, minute, second, millisecond and AM/PM in the default
 * zone.
 */
package com.ralvodex.musiccrop;

import java.text.SimpleDateFormat;
import java.util.Date;

// Logging is disabled; all output methods are no-ops.
class Log {
    public static final String LOGTAG = "recorder";
    static final boolean LOGV = false;
    static void v(String logMe){
    }
    static void v(String TAG, String logMe){
    }

    static void i(String logMe){
    }
    static void i(String TAG, String logMe){
    }

    static void d(String logMe){
    }
    static void d(String TAG, String logMe){
    }

    static void e(String logMe){
    }
    static void e(String TAG, String logMe){
    }
    static void e(String logMe, Exception ex){
    }

    static void wtf(String logMe) {
    }
    static void wtf(String TAG, String logMe) {
    }
    static String formatTime(long time) {
    	// Building a formatter per call avoids sharing one SimpleDateFormat, which is not
    	// thread-safe, across threads.
    	SimpleDateFormat f = new SimpleDateFormat("HH:mm:ss.SSS aaa");
    	return f.format(new Date(time));
    }
}
