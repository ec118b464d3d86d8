package com.garnonor.messaging.message;

import com.sun.xml.messaging.saaj.soap.AttachmentPartImpl;

import java.io.InputStream;

import javax.xml.soap.SOAPException;

/**
 * An attachment whose content is read from a stream at once, so the stream may be closed before
 * the message is written.
 */
public class WSSPAttachment extends AttachmentPartImpl
{

    /**
     * An empty content type stands for plain bytes, application/octet-stream.
     */
    public void setContent(InputStream content, String contentType) throws SOAPException
    {

        setRawContent(content, contentType.length() == 0 ? "application/octet-stream" : contentType);

    }
}
