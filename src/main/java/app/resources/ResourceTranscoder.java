package app.resources;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.Resource;

/**
 * An interface for transforming resources after they are decoded.
 */
public interface ResourceTranscoder {

    /**
     * Transcodes the given {@link Resource}.
     *
     * @param toTranscode The {@link Resource} to transcode.
     * @param options     The options for this transcode operation.
     * @return The transcoded {@link Resource}.
     */
    public Resource transcode(Resource toTranscode, Options options);
}
