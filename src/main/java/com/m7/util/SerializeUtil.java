package com.m7.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Base64;

/**
 * Turns serializable objects into plain text and back, for storing them where only strings go.
 */
public class SerializeUtil {

    /**
     * The object's Java serialization, as Base64 text.
     */
    public static String textSerialize(Object obj) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(obj);
        out.close();
        return Base64.getEncoder().encodeToString(bytes.toByteArray());
    }

    /**
     * The object that textSerialize wrote as this text.
     */
    public static Object textDeserialize(String text) throws IOException {
        try {
            ObjectInputStream in = new ObjectInputStream(
                new ByteArrayInputStream(Base64.getDecoder().decode(text)));
            try {
                return in.readObject();
            } finally {
                in.close();
            }
        } catch (ClassNotFoundException e) {
            throw new IOException(e);
        } catch (IllegalArgumentException e) {
            // not Base64 text
            throw new IOException(e);
        }
    }
}
