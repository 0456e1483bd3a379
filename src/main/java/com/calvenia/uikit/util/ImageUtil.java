/*
 * Loads images into views with Glide, turning keys into paths through an IResourcePathProvider
 * taken from CentralHub. loadImage first checks that the context is alive. For an empty key it
 * shows the default drawable directly. Otherwise it clears any earlier request on the ImageView
 * and loads the resolved path into an ImageUtilImageViewTarget, adding placeholder, error and
 * fallback images when a default id is given. The nested targets adapt Glide results to image
 * views and drawables.
 */
package com.calvenia.uikit.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableWrapper;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.annotation.RequiresApi;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SizeReadyCallback;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IResourcePathProvider;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class ImageUtil {
    /**
     * CentralHub is asked for the provider when the object is built, so through getInstance it is
     * fetched once.
     */
    public final IResourcePathProvider resourcePathProvider = CentralHub.getInstance(IResourcePathProvider.class);

    public ImageUtil() {
    }

    public static class ImageUtilException extends Exception {

        @Retention(RetentionPolicy.SOURCE)
        public @interface Code {
        }
    }

    public static abstract class ImageLoadListener {

    }

    public static class ImageUtilImageViewGifTarget extends ImageViewTarget<GifDrawable> {
        protected ImageUtilImageViewGifTarget() {
            super(null);
        }

        @Override
        public final void onResourceReady(GifDrawable resource, Transition<? super GifDrawable> transition) {
            super.onResourceReady(resource, transition);
        }

        @Override
        public final void setResource(GifDrawable gifDrawable) {

            view.setImageDrawable(gifDrawable);
        }
    }

    /**
     * Its onResourceReady only delegates to DrawableImageViewTarget, so loaded drawables follow
     * the standard image-view path.
     */
    public static class ImageUtilImageViewTarget extends DrawableImageViewTarget {
        public ImageUtilImageViewTarget(ImageView imageView) {
            super(imageView);
        }

        @Override
        public final void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
            super.onResourceReady(resource, transition);
        }
    }

    public static class ImageUtilViewNinePatchBackgroundTarget extends CustomTarget<Bitmap> {
        @Override
        public final void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
            throw null;
        }

        @Override
        public final void onLoadFailed(Drawable errorDrawable) {
            throw null;
        }

        @Override
        public final void onLoadStarted(Drawable placeholder) {
            throw null;
        }

        @Override
        public final void onLoadCleared(Drawable placeholder) {
            throw null;
        }
    }

    public interface GifAnimationListener {
    }

    /**
     * A drawable that is itself a Glide target: the start, ready, failure and clear callbacks swap
     * the wrapped drawable. The placeholder, loaded image or error image then shows through this
     * one object wherever it is drawn. getSize reports SIZE_ORIGINAL, so Glide loads the image at
     * its original dimensions.
     */
    @RequiresApi
    public static class NetworkDrawable extends DrawableWrapper implements Target<Drawable> {

        /**
         * Kept for Glide, which reads it back through getRequest to clear or replace an earlier
         * load into this target.
         */
        public Request request;

        protected NetworkDrawable() {
            super(null);
        }
        @Override
        public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
            applyDrawable(resource);
        }


        /**
         * onResourceReady goes through this hook, so a subclass can change how a loaded drawable
         * is installed.
         */
        public void applyDrawable(Drawable drawable) {
            setDrawable(drawable);
        }

        @Override
        public final void removeCallback(SizeReadyCallback cb) {

        }

        @Override
        public final void setRequest(Request request) {
            this.request = request;
        }

        @Override
        public final void onStart() {

        }

        @Override
        public final void getSize(SizeReadyCallback cb) {
            cb.onSizeReady(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
        }

        @Override
        public void onLoadFailed(Drawable errorDrawable) {
            setDrawable(errorDrawable);
        }

        @Override
        public final void onStop() {

        }

        @Override
        public final void onLoadStarted(Drawable placeholder) {

            setDrawable(placeholder);
        }

        @Override
        public final Request getRequest() {
            return request;
        }

        @Override
        public void onLoadCleared(Drawable placeholder) {

            setDrawable(placeholder);
        }

        @Override
        public final void onDestroy() {

        }
    }

    /**
     * Behaves like NetworkDrawable, but onResourceReady calls setDrawable directly and so does not
     * pass through applyDrawable.
     */
    @RequiresApi
    public static class ImageUtilNetworkDrawableTarget extends NetworkDrawable {

        @Override
        public final void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {

            setDrawable(resource);
        }

        @Override
        public final void applyDrawable(Drawable drawable) {
            setDrawable(drawable);
        }

        @Override
        public final void onLoadFailed(Drawable errorDrawable) {
            setDrawable(errorDrawable);
        }

        @Override
        public final void onLoadCleared(Drawable placeholder) {

            setDrawable(placeholder);
        }
    }

    public static class ImageUtilViewBackgroundTarget extends CustomTarget<Drawable> {
        @Override
        public final void onResourceReady(Drawable obj, Transition<? super Drawable> transition) {

            Drawable drawable = obj;
            throw null;
        }

        @Override
        public final void onLoadFailed(Drawable errorDrawable) {
            throw null;
        }

        @Override
        public final void onLoadStarted(Drawable placeholder) {
            throw null;
        }

        @Override
        public final void onLoadCleared(Drawable placeholder) {
            throw null;
        }
    }

    public static ImageUtil instance;

    /**
     * Returns false for null, and for an Activity, or a ContextWrapper whose base is an Activity,
     * that is finishing or destroyed. Any other context, such as the application context, counts
     * as alive. Only one wrapper level is unwrapped.
     */
    public static boolean isContextAlive(Context context) {
        boolean z = false;
        if (context == null) {
            return false;
        }
        // The Activity test must come first because an Activity is itself a ContextWrapper.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                z = true;
            }
            return z;
        } else if (!(context instanceof ContextWrapper)) {
            return true;
        } else {
            if (((ContextWrapper) context).getBaseContext() == null || !(((ContextWrapper) context).getBaseContext() instanceof Activity)) {
                return true;
            }

            Activity activity2 = (Activity) ((ContextWrapper) context).getBaseContext();
            if (activity2 != null && !activity2.isFinishing() && !activity2.isDestroyed()) {
                z = true;
            }
            return z;
        }
    }

    public final void loadImage(Context context, String key, ImageView iv, int defaultDrawableId) {
        if (isContextAlive(context)) {
            // An empty or null key sets the default resource and returns before any Glide request
            // is cleared or started.
            if (TextUtils.isEmpty(key)) {
                iv.setImageResource(defaultDrawableId);
                return;
            }
            // Clearing first cancels a load still running into this ImageView, so an earlier,
            // slower request can't overwrite the new image.
            clearImage(context, iv);
            IResourcePathProvider pathProvider = this.resourcePathProvider;
            // Id 0 means no default, so the load runs without placeholder, error or fallback
            // images.
            if(defaultDrawableId != 0) {

                RequestOptions options = new RequestOptions()
                        .placeholder(defaultDrawableId)
                        .error(defaultDrawableId)
                        .fallback(defaultDrawableId);

                RequestManager requestManager = Glide.with(context);
                // Glide loads whatever path the provider returns for the key, not the key itself.
                String resPath = pathProvider.getResourcePath(key);
                requestManager.load(resPath).apply(options).into(new ImageUtil.ImageUtilImageViewTarget(iv));
            } else {
                RequestManager requestManager = Glide.with(context);
                String resPath = pathProvider.getResourcePath(key);
                requestManager.load(resPath).into(new ImageUtilImageViewTarget(iv));
            }

        }
    }


    /**
     * Does nothing for a dead context, since Glide.with on a destroyed activity throws.
     */
    public static void clearImage(Context context, ImageView iv) {
        if (isContextAlive(context)) {
            Glide.with(context).clear(iv);
        }
    }

    /**
     * Created on first call, which also triggers the CentralHub lookup in the field initialiser.
     */
    public static ImageUtil getInstance() {
        if (instance == null) {
            instance = new ImageUtil();
        }
        return instance;
    }
}
