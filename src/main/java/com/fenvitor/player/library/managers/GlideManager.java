/*
 * Static helpers that turn a string, Uri or Integer into a configured Glide request, plus a
 * launcher icon cropped once at start-up. A numeric string loads a resource id, "resource:name"
 * looks up a drawable by name, and any other string is handed to Glide as a URL or path.
 * initialize must run before getLauncherIcon returns anything but null.
 */
package com.fenvitor.player.library.managers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.fenvitor.player.library.GlideApp;
import com.fenvitor.player.library.GlideRequest;
import com.fenvitor.player.library.R;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

/**
 * Manager that handles loading of images from urls, resources and so on...
 */
@SuppressWarnings("unused")
public class GlideManager {
    private static Drawable launcherIcon;
    /**
     * Initialize the manager
     * @param context for application icon (used as default logo)
     */
    public static void initialize(Context context){
        // Takes the 640 dpi version of the icon; the cast below requires that drawable to be a
        // BitmapDrawable.
        launcherIcon = context.getResources().getDrawableForDensity(R.mipmap.ic_launcher, 640, context.getTheme());
        BitmapDrawable bdLauncherIcon = (BitmapDrawable) launcherIcon;
        Bitmap bmpLauncherIcon = bdLauncherIcon.getBitmap();
        int launcherIconWidth = bmpLauncherIcon.getWidth();
        int launcherIconHeight = bmpLauncherIcon.getHeight();

        // crop 5% from each edge of the icon
        bmpLauncherIcon = Bitmap.createBitmap(bmpLauncherIcon, launcherIconWidth/20, launcherIconHeight/20, launcherIconWidth * 9/10, launcherIconHeight * 9/10);
        bdLauncherIcon = new BitmapDrawable(context.getResources(), bmpLauncherIcon);
        launcherIcon = bdLauncherIcon;
    }
    /** An easy way to get the current application launcher icon.
     * */
    public static Drawable getLauncherIcon() {
        return launcherIcon;
    }

    public static GlideRequest<Drawable> getGlide(final Context context, String sId) {
        int id = 0;
        GlideRequest<Drawable> glideDrawableGlideRequest;
        // Null, non-numeric or "0" strings leave id at 0, which selects the name lookup or plain
        // string load below.
        try {id = Integer.parseInt(sId);}catch (Exception e){}

        // do we have a drawable instead?
        if(id==0 && sId!=null && sId.startsWith("resource:")){
            try{
                String resourceId = sId.substring("resource:".length()).trim();
                id = context.getResources().getIdentifier(resourceId, "drawable", context.getPackageName());
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        // Remote or path strings are cached on disk with every strategy, while local resource ids
        // skip the disk cache because they can be decoded again from the package.
        if(id==0) {
            glideDrawableGlideRequest = GlideApp.with(context).load(sId);
            glideDrawableGlideRequest.diskCacheStrategy(DiskCacheStrategy.ALL);
        }
        else {
            glideDrawableGlideRequest = GlideApp.with(context).load(id);
            glideDrawableGlideRequest.diskCacheStrategy(DiskCacheStrategy.NONE);
        }
        return glideDrawableGlideRequest;
    }

    public static GlideRequest<Drawable> getGlide(final Context context, String sId, Drawable placeholder) {
        GlideRequest<Drawable> glide = getGlide(context, sId);
        // A null placeholder leaves the request as getGlide built it.
        if (placeholder != null) {
            glide.placeholder(placeholder);
        }
        return glide;
    }
    /**
     * Uri loads use the same full disk caching as string loads.
     */
    public static GlideRequest<Drawable> getGlide(final Context context, Uri uri) {
        GlideRequest<Drawable> glideDrawableGlideRequest = GlideApp.with(context).load(uri);
        glideDrawableGlideRequest.diskCacheStrategy(DiskCacheStrategy.ALL);
        return glideDrawableGlideRequest;
    }

    public static GlideRequest<Drawable> getGlide(final Context context, Integer resourceId) {
        // No disk strategy is set here, so Glide's default applies.
        return GlideApp.with(context).load(resourceId);
    }
    /**
     * Unlike getGlide, this has no "resource:" lookup, so such a string reaches Glide unchanged.
     * Both branches cache everything on disk.
     */
    public static GlideRequest<Bitmap> getGlideAsBitmap(final Context context, String sId) {
        int id = 0;
        try {id = Integer.parseInt(sId);}catch (Exception e){}

        if(id==0) {
            GlideRequest<Bitmap> bitmapGlideRequest = GlideApp.with(context).asBitmap().load(sId);
            bitmapGlideRequest.diskCacheStrategy(DiskCacheStrategy.ALL);
            return bitmapGlideRequest;
        }
        else {
            GlideRequest<Bitmap> bitmapGlideRequest = GlideApp.with(context).asBitmap().load(id);
            bitmapGlideRequest.diskCacheStrategy(DiskCacheStrategy.ALL);
            return bitmapGlideRequest;
        }
    }
}
