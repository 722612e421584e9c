/*
 * Provides one process-wide store for Bitmaps that hands cache setup and teardown to an injected
 * ICacheHandler. setImageCacheHandler must come first: it stores the handler, starts its
 * management and records its cache directory. startCacheManager and stopCacheManager do nothing
 * until a handler is set. The constructor installs a stream-based worker, and pendingCacheWrites
 * records, per key, whether a write is outstanding.
 */
package syvino.framework.graphics;

import android.graphics.Bitmap;

import syvino.framework.caching.ICacheHandler;
import syvino.framework.caching.ICacheIO;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Represents a store of network-retrieved images.
 * 
 */
public final class NetworkImageCache implements ICacheIO<Bitmap> {
    
    
    /**
     * Created eagerly when the class loads, so getInstance needs no locking.
     */
    private static final NetworkImageCache instance = new NetworkImageCache();
    
    private ICacheHandler<Bitmap> imageCacheHandler;
    
    @Override
    public final String getPathSubDir() {
        return "/network_image_cache/";
    }
    
    /**
     * Maps cache entry keys to a value that indicates whether a write is pending.
     */
    final ConcurrentHashMap<String, Boolean> pendingCacheWrites = new ConcurrentHashMap<String, Boolean>();
    
    final INetworkImageWorker imageWorker;
    
    private String imageCacheDir;
    
    private NetworkImageCache() {
        INetworkImageWorker temp = null;
        
        temp = new NetworkImageStreamWorker();
        
        imageWorker = temp;
    }
    
    public final void setImageCacheHandler(ICacheHandler<Bitmap> imageCacheHandler) {
        this.imageCacheHandler = imageCacheHandler;
        
        // A null handler throws NullPointerException here, after the field has already been
        // replaced.
        this.imageCacheHandler.setupCacheManagement();
        imageCacheDir = this.imageCacheHandler.getCacheDir();
    }
    
    public final void startCacheManager() {
        if (imageCacheHandler != null)
            imageCacheHandler.setupCacheManagement();
    }
    
    public final void stopCacheManager() {
        if (imageCacheHandler != null)
            imageCacheHandler.stopCacheManagement();
    }
    
    public static NetworkImageCache getInstance() {
        return instance;
    }
}
