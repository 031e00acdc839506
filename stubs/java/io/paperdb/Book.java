// Stand-in for Paper's Book (io.paperdb): values are Serializable, kept one file per key.
package io.paperdb;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URLEncoder;

public class Book {
    private final File dir;

    Book(File dir) {
        this.dir = dir;
    }

    public <T> Book write(String key, T value) {
        synchronized (Book.class) {
            File file = file(key);
            File tmp = new File(dir, file.getName() + ".tmp");
            try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(tmp))) {
                // Java serialization is used here, so values must be Serializable and failures are
                // plain RuntimeExceptions, while Paper serializes with Kryo, needs no Serializable
                // and throws PaperDbException.
                out.writeObject(value);
            } catch (IOException e) {
                throw new RuntimeException("Couldn't save key: " + key, e);
            }
            if (!tmp.renameTo(file)) throw new RuntimeException("Couldn't save key: " + key);
        }
        return this;
    }

    @SuppressWarnings("unchecked")
    public <T> T read(String key, T defaultValue) {
        synchronized (Book.class) {
            File file = file(key);
            if (!file.exists()) return defaultValue;
            try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
                return (T) in.readObject();
            } catch (IOException | ClassNotFoundException e) {
                throw new RuntimeException("Couldn't read key: " + key, e);
            }
        }
    }

    private File file(String key) {
        if (!dir.isDirectory() && !dir.mkdirs()) throw new RuntimeException("Couldn't create " + dir);
        try {
            return new File(dir, URLEncoder.encode(key, "UTF-8") + ".pt");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
