package com.garnonor.messaging.message;

import org.w3c.dom.Document;

/**
 * The body of a message: an XML document and its uri, which WSSPMessage.setBody writes into the
 * SOAP body.
 */
public class WSSPBody
{
    Document document;
    String uri;

    public void setDocument(Document document)
    {

        this.document = document;

    }

    public void setUri(String uri)
    {

        this.uri = uri;

    }
}
