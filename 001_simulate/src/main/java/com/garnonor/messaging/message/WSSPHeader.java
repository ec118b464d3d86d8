package com.garnonor.messaging.message;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The header values of a message, each kept under its attribute name until
 * WSSPMessage.setHeader writes them into the SOAP header.
 */
public class WSSPHeader
{
    Map values = new LinkedHashMap();

    public void setTraceNumber(String traceNumber)
    {

        values.put("TraceNumber", traceNumber);

    }

    public void setFrom(String from)
    {

        values.put("From", from);

    }

    public void setTo(String to)
    {

        values.put("To", to);

    }

    public void setTitle(String title)
    {

        values.put("Title", title);

    }

    public void setTimestamp(String timeStamp)
    {

        values.put("TimeStamp", timeStamp);

    }

    public void setContentType(String contentType)
    {

        values.put("ContentType", contentType);

    }

    public void setContentVersion(String contentVersion)
    {

        values.put("ContentVersion", contentVersion);

    }
}
