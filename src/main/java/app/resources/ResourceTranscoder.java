package app.resources;

import n1.h_2;

import p1.z_2;

/**
 * An interface for transforming resources after they are decoded.
 */
public interface ResourceTranscoder {

    /**
     * Transcodes the given {@link z_2}.
     *
     * @param toTranscode The {@link z_2} to transcode.
     * @param options     The options for this transcode operation.
     * @return The transcoded {@link z_2}.
     */
    public z_2 transcode(z_2 toTranscode, h_2 options);
}
