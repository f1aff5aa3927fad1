// Stands in for Paper's Book: one file per key, each value written and read back with Kryo.
package io.paperdb;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.Serializer;
import com.esotericsoftware.kryo.SerializerFactory;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.esotericsoftware.kryo.serializers.FieldSerializer;
import com.esotericsoftware.kryo.serializers.JavaSerializer;
import com.esotericsoftware.kryo.util.DefaultInstantiatorStrategy;

import org.objenesis.strategy.StdInstantiatorStrategy;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;

public class Book {
    private final File folder;

    Book(File folder) {
        this.folder = folder;
    }

    public <T> T read(String key) {
        return read(key, null);
    }

    /** A fresh copy of the value stored under key, or defaultValue when there is none. */
    @SuppressWarnings("unchecked")
    public <T> T read(String key, T defaultValue) {
        File file = file(key);
        if (!file.exists()) return defaultValue;
        try (Input input = new Input(new FileInputStream(file))) {
            return (T) kryo().readClassAndObject(input);
        } catch (IOException | RuntimeException e) {
            // Paper throws its own PaperDbException here, and this stub throws
            // IllegalStateException instead.
            throw new IllegalStateException("Couldn't read key: " + key, e);
        }
    }

    /**
     * No lock guards a key here, while Paper serialises concurrent reads and writes of the same
     * key.
     */
    public <T> Book write(String key, T value) {
        if (value == null) throw new IllegalArgumentException("Paper doesn't support writing null values");
        folder.mkdirs();
        File written = new File(folder, key + ".tmp");
        try (Output output = new Output(new FileOutputStream(written))) {
            kryo().writeClassAndObject(output, value);
        } catch (IOException e) {
            throw new IllegalStateException("Couldn't write key: " + key, e);
        }
        if (!written.renameTo(file(key))) throw new IllegalStateException("Couldn't save key: " + key);
        return this;
    }

    public void delete(String key) {
        file(key).delete();
    }

    public void destroy() {
        File[] files = folder.listFiles();
        if (files != null) for (File file : files) file.delete();
        folder.delete();
    }

    private File file(String key) {
        return new File(folder, key + ".pt");
    }

    private static Kryo kryo() {
        Kryo kryo = new Kryo();
        kryo.setRegistrationRequired(false);
        kryo.setReferences(true);
        kryo.setInstantiatorStrategy(new DefaultInstantiatorStrategy(new StdInstantiatorStrategy()));
        // The JVM closes the insides of its own classes (such as a model's DateFormat field) to
        // field access, so those go through Java serialization.
        kryo.setDefaultSerializer(new SerializerFactory.BaseSerializerFactory<Serializer<?>>() {
            @Override
            public Serializer<?> newSerializer(Kryo kryo, Class type) {
                if (type.getName().startsWith("java.") && Serializable.class.isAssignableFrom(type)) return new JavaSerializer();
                return new FieldSerializer<>(kryo, type);
            }
        });
        return kryo;
    }
}
