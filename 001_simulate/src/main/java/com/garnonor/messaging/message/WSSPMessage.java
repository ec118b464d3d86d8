package com.garnonor.messaging.message;

import com.sun.xml.messaging.saaj.soap.ver1_1.Message1_1Impl;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;

/**
 * A SOAP 1.1 message whose header values, body and attachments are set through the WSSP parts.
 */
public class WSSPMessage extends Message1_1Impl
{
    private static final String NAMESPACE = "urn:garnonor:wssp";
    private static final String PREFIX = "wssp";

    public WSSPMessage()
    {
    }

    public WSSPMessage(MimeHeaders headers, InputStream in) throws IOException, SOAPException
    {

        super(headers, in);

    }

    public WSSPHeader createWSSPHeader()
    {

        return new WSSPHeader();

    }

    /**
     * Adds one SOAP header element a value, named as its attribute.
     */
    public void setHeader(WSSPHeader header) throws SOAPException
    {

        for (Iterator i = header.values.entrySet().iterator(); i.hasNext();)
        {

            Map.Entry entry = (Map.Entry) i.next();
            getSOAPHeader().addHeaderElement(new QName(NAMESPACE, (String) entry.getKey(), PREFIX))
                    .addTextNode((String) entry.getValue());

        }
    }

    public WSSPBody createWSSPBody()
    {

        return new WSSPBody();

    }

    /**
     * The document goes into the SOAP body, and the uri into the body's uri attribute.
     */
    public void setBody(WSSPBody body) throws SOAPException
    {

        getSOAPBody().addAttribute(new QName(NAMESPACE, "uri", PREFIX), body.uri);
        // The editor's parser is not namespace aware, which SOAPBody.addDocument needs, so the
        // document is copied in by an identity transform.
        try
        {

            TransformerFactory.newInstance().newTransformer().transform(new DOMSource(body.document), new DOMResult(getSOAPBody()));

        }
        catch (TransformerException e)
        {

            throw new SOAPException(e);

        }

    }

    public WSSPAttachment createWSSPAttachment()
    {

        return new WSSPAttachment();

    }

    public void addAttachment(WSSPAttachment attachment)
    {

        addAttachmentPart(attachment);

    }

    /**
     * Writes the Content-Type header and a blank line before the message, since the MIME boundary
     * of a message with attachments stands there. WSSPMessageFactory reads them back.
     */
    public void writeTo(OutputStream out) throws SOAPException, IOException
    {

        if (saveRequired())
        {

            saveChanges();

        }
        out.write(("Content-Type: " + getMimeHeaders().getHeader("Content-Type")[0] + "\r\n\r\n").getBytes("ISO-8859-1"));
        super.writeTo(out);

    }
}
