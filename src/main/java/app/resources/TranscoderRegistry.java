package app.resources;

import app.resources.d_2;

import java.util.ArrayList;

import n1.k_2;

/**
 * A registry for registering and retrieving the appropriate
 * {@link ResourceTranscoder} for a given transformation of resource classes.
 */

public final class TranscoderRegistry {

    /**
     * Public and raw. Writes made directly on it bypass the synchronized methods, and its elements
     * are cast to d_2 or e2.d_2 depending on the method.
     */
    public final ArrayList entries;

    /**
     * Every kind yields the same empty list; kind has no other effect.
     */
    public TranscoderRegistry(int kind) {
        switch (kind) {
            case 1:
                entries = new ArrayList<>();
                break;
            case 2:
                entries = new ArrayList<>();
                break;
            case 3:
                entries = new ArrayList<>();
                break;
            default:
                entries = new ArrayList<>();
                break;
        }
    }

    /**
     * Returns the {@link ResourceTranscoder} registered to transcode the given
     * {@code decodedClass} to the given {@code transcodedClass}, or {@link BufferTranscoder#IDENTITY} if the
     * decoded class is assignable to the transcoded class.
     *
     * @param decodedClass    The class that will be transcoded.
     * @param transcodedClass The class that the resource will be transcoded to.
     * @throws IllegalArgumentException If no transcoder is registered for the given pair of
     *                                  classes.
     */
    public synchronized ResourceTranscoder getTranscoder(Class decodedClass, Class transcodedClass) {
        // In this case, return the identity transcoder.
        if (transcodedClass.isAssignableFrom(decodedClass)) {
            return BufferTranscoder.IDENTITY;
        }
        // Entries are checked in insertion order and the first match wins, so earlier
        // registrations take priority.
        for (Object o : entries) {
            d_2 entry = (d_2) o;
            // An entry matches when its source type is a supertype of decodedClass and its target
            // type is a subtype of transcodedClass.
            if (entry.a.isAssignableFrom(decodedClass) && transcodedClass.isAssignableFrom(entry.b)) {
                return entry.c;
            }
        }
        throw new IllegalArgumentException("No transcoder registered to transcode from "
                + decodedClass + " to " + transcodedClass);
    }

    /** Get the first {@link k_2 Encoder} capable of encoding a given source class. */
    public synchronized k_2 getEncoder(Class sourceClass) {
        // Casts every entry to e2.d_2, so this suits a registry holding only encoder entries.
        int size = entries.size();
        for (int i = 0; i < size; i++) {
            e2.d_2 entry = (e2.d_2) entries.get(i);
            if (entry.a.isAssignableFrom(sourceClass)) {
                return entry.b;
            }
        }
        // null, not an exception, when no entry accepts sourceClass.
        return null;
    }

    /**
     * Get transcoders for a given pair of class of transformations. If the
     * loaded class is assignable to the transcode class, returns a list holding only the transcode class.
     */
    public synchronized ArrayList getTranscoders(Class loadedClass, Class transcodedClass) {
        ArrayList result = new ArrayList<>();
        if (transcodedClass.isAssignableFrom(loadedClass)) {
            result.add(transcodedClass);
            return result;
        }
        // Adds transcodedClass once per matching entry, not the transcoder. Two matches give a
        // two-element list, and no match gives an empty list.
        for (Object o : entries) {
            d_2 entry = (d_2) o;
            if (entry.a.isAssignableFrom(loadedClass) && transcodedClass.isAssignableFrom(entry.b)) {
                result.add(transcodedClass);
            }
        }
        return result;
    }

}
