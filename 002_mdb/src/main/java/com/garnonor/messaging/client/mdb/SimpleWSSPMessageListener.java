package com.garnonor.messaging.client.mdb;

import com.garnonor.messaging.message.Util;
import com.garnonor.messaging.message.WSSPMessage;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.xml.soap.SOAPException;

public class SimpleWSSPMessageListener implements WSSPMessageListener {

    public SimpleWSSPMessageListener() {
    }

    public boolean onMessage(WSSPMessage message) {

        // The file name is the current time in milliseconds plus ".message", relative to the
        // working directory; within the same millisecond the next message takes the next number.
        String fileName = Util.generateTraceNumber();
        fileName += ".message";
        File file = new File(fileName);

        OutputStream out;
        try {
            out = new BufferedOutputStream(new FileOutputStream(file));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            System.err.println("File +" + file + "not found, Rollback Message");
            // Returning false makes the bean roll back, leaving the message unconsumed.
            return false;
        }

        try {
            message.writeTo(out);
            out.flush();

            System.out.println("Message writed to " + file);

            return true; // processed message succcessedly
        } catch (SOAPException se) {
            se.printStackTrace();
            System.err.println("Discard Message");
            return true; // discard message
        } catch (IOException e) {
            e.printStackTrace();
            System.err.println("Write to file " + file + "error, Rollback Message");
            return false;
        } finally {
            // A write or flush error above rolls the message back; here errors are only logged,
            // and the file is closed even when its flush fails.
            try {
                try {
                    out.flush();
                } finally {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

}
