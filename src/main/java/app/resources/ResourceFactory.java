package app.resources;

import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.load.model.ResourceLoader;
import com.bumptech.glide.load.model.UnitModelLoader;
import com.bumptech.glide.load.resource.bitmap.LazyBitmapDrawableResource;
import com.bumptech.glide.load.resource.transcode.ResourceTranscoder;

import java.io.InputStream;

/**
 * Wraps decoded resources with {@link Resources} and builds loaders for resource ids.
 */
public final class ResourceFactory implements ResourceTranscoder, ModelLoaderFactory {
    /**
     * Selects the Uri delegate type used by build.
     */
    public final int kind;
    public final Resources resources;

    public ResourceFactory(Resources resources, int kind) {
        this.kind = kind;
        this.resources = resources;
    }

    /**
     * Wraps the given {@link Resource} together with the held {@link Resources}.
     *
     * @param toTranscode The resource to wrap.
     * @param options     The options for this transcode operation.
     * @return A new {@link Resource}, or {@code null} if {@code toTranscode} is {@code null}.
     */
    @Override
    public Resource transcode(Resource toTranscode, Options options) {
        // A null input stays null instead of being wrapped.
        if (toTranscode == null) {
            return null;
        }
        return LazyBitmapDrawableResource.obtain(resources, toTranscode);
    }

    @Override
    public ModelLoader build(MultiModelLoaderFactory multiFactory) {

        // 1 asks for AssetFileDescriptor, 2 for ParcelFileDescriptor and 3 for InputStream. Any
        // other kind skips the factory and uses UnitModelLoader.getInstance().
        switch (kind) {
            case 1: {
                return new ResourceLoader(resources, multiFactory.build(Uri.class, AssetFileDescriptor.class));
            }
            case 2: {
                return new ResourceLoader(resources, multiFactory.build(Uri.class, ParcelFileDescriptor.class));
            }
            case 3: {
                return new ResourceLoader(resources, multiFactory.build(Uri.class, InputStream.class));
            }

            default:
                return new ResourceLoader(resources, UnitModelLoader.getInstance());
        }
    }

    /** Holds nothing to release. */
    @Override
    public void teardown() {
    }
}
