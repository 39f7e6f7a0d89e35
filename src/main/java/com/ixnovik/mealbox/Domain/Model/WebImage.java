/*
 * Holds one image URL, loads its bitmap at most once through ResourceCash and shows it on
 * whichever ImageView asked for it last. state moves from idle to loading to loaded. iv is the
 * view still waiting for the bitmap; cancelLoadingFor can clear it, so that view is not given the
 * bitmap when it arrives.
 */
package com.ixnovik.mealbox.Domain.Model;

import android.graphics.Bitmap;
import android.widget.ImageView;

public class WebImage {

    static enum State {
        idle, loading, loaded
    }

    private String url;
    private ImageView iv;
    private State state = State.idle;

    public Bitmap image;

    public WebImage(String url) {
        super();
        this.url = url;
    }

    public static WebImage constructWithUrlIfPossible(String url){
        return (url != null && url.length() > 0) ? new WebImage(url) : null;
    }

    public void loadImageFor(ImageView iv){
        loadImageFor(iv, null);
    }

    /**
     * While a load is running, a call only replaces the target view, so the bitmap goes to the
     * latest view but only the first call's listener is told. A null result still sets state to
     * loaded, so later calls set a null bitmap.
     */
    public void loadImageFor(final ImageView iv, final Listener listener){
        this.iv = iv;

        switch (state) {
            case idle:
                state = State.loading;
                ResourceCash.getShared().getBitmap(url, new ResourceListener<Bitmap>(){
                    @Override
                    public void resourceReady(Bitmap resource) {
                        image = resource;
                        state = State.loaded;
                        if (WebImage.this.iv != null) {
                            WebImage.this.iv.setImageBitmap(resource);
                            if (listener != null){
                                listener.imageLoaded(WebImage.this.iv);
                            }
                            WebImage.this.iv = null;
                        }
                    }
                });
                break;
            case loaded:
                iv.setImageBitmap(image);
                if (listener != null){
                    listener.imageLoaded(iv);
                }
                break;
        }
    }

    public void cancelLoadingFor(ImageView iv){
        if (this.iv == iv){
            this.iv = null;
        }
    }

    public interface Listener{
        void imageLoaded(ImageView iv);
    }

}
