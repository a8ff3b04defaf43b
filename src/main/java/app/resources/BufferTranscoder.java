package app.resources;

import a2.k_2;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicReference;

import n1.h_2;

import p1.z_2;

/**
 * Mode 0 returns the resource unchanged; any other mode copies the decoded buffer into a byte resource.
 */
public final class BufferTranscoder implements ResourceTranscoder {

    /**
     * Shared mode-0 instance returned by TranscoderRegistry for assignable classes.
     */
    public static final BufferTranscoder IDENTITY = new BufferTranscoder(0);
    public final int mode;

    public BufferTranscoder(int mode) {
        this.mode = mode;
    }

    @Override
    public final z_2 transcode(z_2 toTranscode, h_2 options) {
        switch (mode) {
            case 0:
                return toTranscode;
            default: {
                // Any non-zero mode requires get() to return an a2.e_2. Any other type throws
                // ClassCastException.
                ByteBuffer source = ((k_2) ((a2.e_2) toTranscode.get()).b.b).a.d.asReadOnlyBuffer();
                AtomicReference atomicReference = j2.c_2.a;
                j2.b_2 arrayHolder;
                if (!source.isReadOnly() && source.hasArray()) {
                    arrayHolder = new j2.b_2(source.array(), source.arrayOffset(), source.limit());
                } else {
                    arrayHolder = null;
                }

                byte[] data;
                if (arrayHolder != null && arrayHolder.a == 0
                        && arrayHolder.b == ((byte[]) arrayHolder.c).length) {
                    data = source.array();
                } else {
                    // Copies from index 0 up to limit, ignoring the current position. A limit of
                    // 10 gives a 10-byte array, and the duplicate view leaves source's position
                    // unchanged.
                    ByteBuffer dataSource = source.asReadOnlyBuffer();
                    data = new byte[dataSource.limit()];
                    ((Buffer) dataSource).position(0);
                    dataSource.get(data);
                }
                return new w1.z_2(data);
            }
        }
    }
}
