/*
 * Handles start intents that carry an array of file names. It asks ConfigClient for a key string
 * for those files and converts it to bytes with ByteDecoder. It then deserializes an Ack from the
 * bytes and writes the Ack back out to an app-private file whose name ends with the Ack's version
 * number. Every failure is printed and ignored, so a bad intent or a bad payload leaves no file
 * behind.
 */
package com.lanratix.android.service;

import android.app.Ack;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import app.remote.ConfigClient;
import app.settings.StringDecoder;
import app.lib.common.codec.ByteDecoder;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;

public class TaskService extends IntentServiceEx {

    public final static String FILE_PREFIX = StringDecoder.decode("");
    private static final String EXTRA_FILES = StringDecoder.decode("");

    public TaskService() {
        super(StringDecoder.decode(""));
    }

    public static Intent createIntent(Context context, String[] files) {
        Intent intent = new Intent(context, TaskService.class);
        intent.putExtra(EXTRA_FILES, files);
        return intent;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) return;
        String files[] = intent.getStringArrayExtra(EXTRA_FILES);
        if (files == null) return;

        ConfigClient client = ConfigClient.getInstance();
        String pubKey = client.fetchPublicKey(files);

        // A null or empty key string skips all further work.
        if (!TextUtils.isEmpty(pubKey)) {
            byte[] keyData = ByteDecoder.getInstance().decode(pubKey.getBytes());
            try {
                // resolveClass runs for each class description in the stream before any object of
                // that class is built. A class that isAcceptedClass rejects makes readObject fail
                // with InvalidClassException, which the outer catch prints.
                ObjectInputStream is = new ObjectInputStream(new ByteArrayInputStream(keyData)) {
                    @Override
                    protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                        Class<?> cls = super.resolveClass(desc);
                        if (!isAcceptedClass(cls)) {
                            throw new InvalidClassException(desc.getName(), "Unexpected serialized class");
                        }
                        return cls;
                    }
                };
                Ack cfg = (Ack) is.readObject();

                if (cfg != null) {
                    int version = cfg.v;
                    File dir = getFilesDir();
                    File file = new File(dir.getAbsolutePath() + File.separator + FILE_PREFIX + StringDecoder.decode("") + version);
                    // Any earlier file for the same version is removed, so the newest object
                    // replaces it.
                    if (file.exists()) file.delete();

                    FileOutputStream fos = null;
                    try {
                        fos = new FileOutputStream(file);
                        ObjectOutputStream oos = new ObjectOutputStream(fos);

                        oos.writeObject(cfg);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // Closing in finally releases the file even when writeObject fails. An
                        // IOException from close itself goes to the outer catch.
                        if (fos != null) {
                            fos.close();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Arrays are unwrapped to their element type. For example, Ack[][] is checked as Ack and
     * accepted, and a class nested inside Ack is accepted through its chain of enclosing classes.
     * java.util.HashMap passes by its name prefix, and any other class is rejected.
     */
    private static boolean isAcceptedClass(Class<?> cls) {
        while (cls.isArray()) cls = cls.getComponentType();
        if (cls.isPrimitive()) return true;
        for (Class<?> c = cls; c != null; c = c.getEnclosingClass()) {
            if (c == Ack.class) return true;
        }
        String name = cls.getName();
        return name.startsWith("java.lang.") || name.startsWith("java.util.");
    }

}
