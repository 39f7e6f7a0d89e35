/*
 * Keeps a process-wide cache of loaded resources, keyed by URL and limited in size, and loads any
 * that are missing on a background AsyncTask. getBitmap supplies a LoadFunction that fetches and
 * decodes a bitmap. loadResource either answers from the cache at once or starts a ResourceLoader.
 * That loader's result comes back on the UI thread, is cached when non-null and is then passed to
 * the caller's listener. A cache hit calls the listener before loadResource returns; a miss calls
 * it later.
 */
package com.ixnovik.mealbox.Domain.Model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.ixnovik.mealbox.Domain.Connection.MarketClient;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.LinkedHashMap;
import java.util.Map;

public class ResourceCash {
    /**
     * Created lazily by getShared and reused for every later call.
     */
    private static ResourceCash shared = null;

    private int CACHE_MAX_SIZE = 15;
    /**
     * Insertion-ordered map: once a put brings it to 16 entries, the entry put earliest is
     * dropped, and reads never move an entry forward.
     */
    private LinkedHashMap<String, Object> cash = new LinkedHashMap<String, Object>(){
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, Object> eldest) {
            return size() > CACHE_MAX_SIZE;
        }
    };

    private ResourceCash() {

    }

    public static ResourceCash getShared(){
        if (shared == null) shared = new ResourceCash();
        return shared;
    }

    public void getBitmap(String url, ResourceListener<Bitmap> listener){

        loadResource(url, new LoadFunction<Bitmap>() {
            @Override
            public Bitmap load(String url) {
                try {
                    // A MalformedURLException or IOException ends in a null result, and
                    // decodeStream also yields null for data it cannot decode.
                    URL u = new URL(url);
                    URLConnection uc = u.openConnection();
                    uc.setRequestProperty("Authorization", MarketClient.getAuthorizationString());
                    InputStream is = uc.getInputStream();
                    try {
                        return BitmapFactory.decodeStream(is);
                    }
                    finally {
                        is.close();
                    }
                }
                catch (MalformedURLException e) {}
                catch (IOException e) {}
                return null;
            }
        }, listener);
    }

    /**
     * Unchecked cast, so the caller's T must match the type stored under that URL.
     */
    private <T extends Object> T get(String url) {
        return (T)cash.get(url);
    }

    private <T extends Object> void loadResource(final String url, LoadFunction<T> func, final ResourceListener<T> listener){
        T t = get(url);
        if (t != null){
            listener.resourceReady(t);
        }
        else {
            // Two misses for the same URL before the first load finishes each start their own
            // task, and each result is put into the cache.
            ResourceLoader<T> rl = new ResourceLoader<T>(url, new ResourceListener<T>() {
                @Override
                public void resourceReady(T resource) {
                    if (resource != null){
                        cash.put(url, resource);
                    }
                    listener.resourceReady(resource);
                }
            });
            rl.execute(func);
        }
    }

    class ResourceLoader<T> extends AsyncTask<LoadFunction<T>, Integer, T>{

        private String url;
        private ResourceListener<T> listener;

        public ResourceLoader(String url, ResourceListener<T> listener) {
            super();
            this.url = url;
            this.listener = listener;
        }

        @Override
        protected T doInBackground(LoadFunction<T>... params) {
            LoadFunction<T> lf =  params[0];

            T result = null;
            try{
                result = lf.load(url);
            }
            catch (Throwable e){

            }
            return result;
        }

        @Override
        protected void onPostExecute(T result) {
            listener.resourceReady(result);
        }
    }

    interface LoadFunction<T> {
        T load(String url);
    }
}
