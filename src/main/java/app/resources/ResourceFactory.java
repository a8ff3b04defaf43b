package app.resources;

import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.InputStream;

import n1.h_2;

import p1.z_2;

import t1.p_2;
import t1.q_2;
import t1.v_2;
import t1.y_2;

/**
 * Wraps decoded resources with {@link Resources} and builds loaders for resource ids.
 */
public final class ResourceFactory implements ResourceTranscoder, q_2 {
    /**
     * Selects the Uri delegate type used by h.
     */
    public final int kind;
    public final Resources resources;

    public ResourceFactory(Resources resources, int kind) {
        this.kind = kind;
        this.resources = resources;
    }

    /**
     * Wraps the given {@link z_2} together with the held {@link Resources}.
     *
     * @param toTranscode The resource to wrap.
     * @param options     The options for this transcode operation.
     * @return A new {@link z_2}, or {@code null} if {@code toTranscode} is {@code null}.
     */
    @Override
    public z_2 transcode(z_2 toTranscode, h_2 options) {
        // A null input stays null instead of being wrapped.
        if (toTranscode == null) {
            return null;
        }
        return new w1.c_2(resources, toTranscode);
    }

    @Override
    public p_2 h(v_2 listener) {

        // 1 asks for AssetFileDescriptor, 2 for ParcelFileDescriptor and 3 for InputStream. Any
        // other kind skips the listener and uses y_2.b.
        switch (kind) {
            case 1: {
                p_2 delegate =
                        listener.c(Uri.class, AssetFileDescriptor.class);
                return new t1.b_2(resources, delegate);
            }
            case 2: {
                p_2 delegate =
                        listener.c(Uri.class, ParcelFileDescriptor.class);
                return new t1.b_2(resources, delegate);
            }
            case 3: {
                p_2 delegate = listener.c(Uri.class, InputStream.class);
                return new t1.b_2(resources, delegate);
            }

            default:
                return new t1.b_2(resources, y_2.b);
        }
    }
}
