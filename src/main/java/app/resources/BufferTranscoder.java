package app.resources;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.bytes.BytesResource;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.load.resource.transcode.ResourceTranscoder;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * Mode 0 returns the resource unchanged; any other mode copies the decoded buffer into a byte resource.
 */
public final class BufferTranscoder implements ResourceTranscoder {

    /**
     * Shared mode-0 instance for resources that need no transcoding.
     */
    public static final BufferTranscoder IDENTITY = new BufferTranscoder(0);
    public final int mode;

    public BufferTranscoder(int mode) {
        this.mode = mode;
    }

    @Override
    public final Resource transcode(Resource toTranscode, Options options) {
        switch (mode) {
            case 0:
                return toTranscode;
            default: {
                // Any non-zero mode requires get() to return a GifDrawable. Any other type throws
                // ClassCastException.
                ByteBuffer source = ((GifDrawable) toTranscode.get()).getBuffer();
                // getBuffer() is read-only, so the bytes are always copied: from index 0 up to
                // limit, ignoring the current position. A limit of 10 gives a 10-byte array, and
                // the duplicate view leaves source's position unchanged.
                ByteBuffer dataSource = source.asReadOnlyBuffer();
                byte[] data = new byte[dataSource.limit()];
                ((Buffer) dataSource).position(0);
                dataSource.get(data);
                return new BytesResource(data);
            }
        }
    }
}
