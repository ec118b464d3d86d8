package com.garnonor.messaging.message;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Values drawn for the header of each new message.
 */
public class Util
{
    private static long lastTraceNumber = 0;

    /**
     * Returns a new trace number on every call: the current time in milliseconds, or one more than
     * the last number while the clock has not moved on.
     */
    public static synchronized String generateTraceNumber()
    {

        lastTraceNumber = Math.max(System.currentTimeMillis(), lastTraceNumber + 1);

        return Long.toString(lastTraceNumber);

    }

    public static String generateTimeStamp()
    {

        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());

    }
}
