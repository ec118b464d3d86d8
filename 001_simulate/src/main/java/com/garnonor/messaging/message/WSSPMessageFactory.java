package com.garnonor.messaging.message;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.soap.MessageFactory;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

/**
 * Creates WSSPMessages, empty or read back from the bytes that WSSPMessage.writeTo wrote.
 */
public class WSSPMessageFactory extends MessageFactory
{

    public SOAPMessage createMessage() throws SOAPException
    {

        return new WSSPMessage();

    }

    /**
     * With headers null, the MIME headers are read from the stream first, up to the blank line
     * that WSSPMessage.writeTo put after them. The envelope is parsed here, so that bytes which are
     * no message fail with SOAPException.
     */
    public SOAPMessage createMessage(MimeHeaders headers, InputStream in) throws IOException, SOAPException
    {

        if (headers == null)
        {

            headers = new MimeHeaders();
            String line;
            while ((line = readLine(in)).length() > 0)
            {

                int colon = line.indexOf(':');
                if (colon < 0)
                {

                    throw new SOAPException("Not a MIME header: " + line);

                }
                headers.addHeader(line.substring(0, colon), line.substring(colon + 1).trim());

            }
        }
        WSSPMessage message = new WSSPMessage(headers, in);
        message.getSOAPPart().getEnvelope();

        return message;

    }

    private static String readLine(InputStream in) throws IOException
    {

        StringBuffer line = new StringBuffer();
        int c;
        while ((c = in.read()) >= 0 && c != '\n')
        {

            if (c != '\r')
            {

                line.append((char) c);

            }
        }
        return line.toString();

    }
}
