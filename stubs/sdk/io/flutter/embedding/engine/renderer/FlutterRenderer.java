// Stand-in for Flutter's FlutterRenderer (io.flutter.embedding.engine.renderer): the engine's texture
// registry. It renders nothing; it keeps the SurfaceTextures that plug-ins draw into, by id.
package io.flutter.embedding.engine.renderer;

import android.graphics.SurfaceTexture;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import io.flutter.view.TextureRegistry;

/**
 * This stub only records the texture in its own map, whereas Flutter's FlutterRenderer also
 * registers each texture with the engine, which then draws it.
 */
public class FlutterRenderer implements TextureRegistry {
    private final AtomicLong nextTextureId = new AtomicLong(0L);
    private final Map<Long, SurfaceTexture> textures = new ConcurrentHashMap<>();

    @Override
    public SurfaceTextureEntry createSurfaceTexture() {
        SurfaceTexture surfaceTexture = new SurfaceTexture(0);
        surfaceTexture.detachFromGLContext();
        return registerSurfaceTexture(surfaceTexture);
    }

    @Override
    public SurfaceTextureEntry registerSurfaceTexture(SurfaceTexture surfaceTexture) {
        long id = nextTextureId.getAndIncrement();
        textures.put(id, surfaceTexture);
        return new SurfaceTextureEntry() {
            @Override
            public SurfaceTexture surfaceTexture() {
                return surfaceTexture;
            }

            @Override
            public long id() {
                return id;
            }

            @Override
            public void release() {
                if (textures.remove(id) != null) {
                    surfaceTexture.release();
                }
            }
        };
    }

    /** The textures that are registered now. */
    public boolean hasTexture(long id) {
        return textures.containsKey(id);
    }
}
