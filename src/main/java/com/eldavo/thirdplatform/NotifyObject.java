/*
 * A serializable record of one scheduled notification: id, texts, first fire time in milliseconds,
 * loop flag, the activity class to store, icon and a list of times. serialize and deserialize turn
 * it into a String and back using standard Java object serialization.
 */
package com.eldavo.thirdplatform;

import android.app.Activity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

class NotifyObject implements Serializable {
    public Integer id;
    public String title;
    public String subText;
    public String content;
    public String param;
    public Long firstTime;
    public boolean loop;
    public Integer type;
    public Class<? extends Activity> activityClass;
    public int icon;

    public List<Long> times = new ArrayList<Long>();

    public static NotifyObject deserialize(String str) throws IOException, ClassNotFoundException {
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(
                str.getBytes("ISO-8859-1"));
        ObjectInputStream objectInputStream = new ObjectInputStream(
                byteArrayInputStream);
        // The cast throws ClassCastException if the stream holds an object of another type.
        NotifyObject obj  = (NotifyObject) objectInputStream.readObject();
        objectInputStream.close();
        byteArrayInputStream.close();
        return obj;
    }

    public static String serialize(NotifyObject obj) throws IOException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        ObjectOutputStream objectOutputStream = new ObjectOutputStream(
                byteArrayOutputStream);
        objectOutputStream.writeObject(obj);
        objectOutputStream.close();

        byte[] bytes = byteArrayOutputStream.toByteArray();
        // ISO-8859-1 maps each of the 256 byte values to exactly one char and back, so the
        // serialized bytes survive the String round trip unchanged; a multi-byte charset such as
        // UTF-8 could replace invalid sequences and corrupt them.
        String str = new String(bytes, "ISO-8859-1");
        byteArrayOutputStream.close();
        return str;
    }
}
