/*
 * Sets up the app's shared services when the process starts and hands out image display settings.
 * onCreate first stores the instance in a static field. It then configures, in order, the image
 * loader, the SMS SDK and the share platforms, refreshes a logged-in user, and starts file
 * utilities and the recipe material cache. Each options getter builds its DisplayImageOptions on
 * the first call and returns that same object afterwards, so each style is shared by every view
 * that uses it. getInstance returns the static instance.
 */
package com.valrazo.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

import cn.smssdk.SMSSDK;

import com.core.utils.FileUtils;
import com.core.utils.Utils;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.valrazo.R;
import com.valrazo.android.cache.RecipeMaterialCache;
import com.valrazo.android.cache.UserManager;
import com.umeng.socialize.Config;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.UMShareAPI;

public class ValrazoApplication extends MultiDexApplication {

    private DisplayImageOptions mMenuAvatarOptions;
    private DisplayImageOptions mSmallAvatarOptions;
    private DisplayImageOptions mBigAvatarOptions;
    private DisplayImageOptions mMainOptions;
    private DisplayImageOptions mDisplayOptions;
    private DisplayImageOptions m60AvatarOptions;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // attachBaseContext runs before onCreate, so MultiDex is installed before any of the init
        // code below loads classes.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // This is set before the init calls so that anything reached from them, and views such as
        // the nine-photo layout, can use getInstance.
        sInstance = this;

        // The loader must be configured before any displayImage call, and both photo layouts call
        // ImageLoader.getInstance() directly.
        initImageLoader();
        initSMS();
        initUmeng();
        initUser();
        FileUtils.init(this,"");
        RecipeMaterialCache.getInstance();

    }

    private void initSMS() {
        // Registers the SMS SDK with the app's key pair.
        SMSSDK.initSDK(this, "YOUR_SMSSDK_APP_KEY", "YOUR_SMSSDK_APP_SECRET", false);
    }

    private void initUmeng() {
        // Each share platform gets its app id and key before UMShareAPI.get(this) is called at the
        // end of this method.
        PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
        //微信 appid appsecret
        PlatformConfig.setSinaWeibo("YOUR_SINA_APP_KEY", "YOUR_SINA_APP_SECRET");
        //新浪微博 appkey appsecret
        PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
        // QQ和Qzone appid appkey

        Config.REDIRECT_URL = "http://sns.whalecloud.com/sina2/callback";
        //微博回调地址
        UMShareAPI.get(this);
    }


    /**
     * Holds the running application. It is null until onCreate assigns it.
     */
    private static ValrazoApplication sInstance;

    private void initImageLoader() {
        // The loader uses three worker threads at lowered priority. LIFO order loads the most
        // recently requested images first. The memory cache is a 20 MB LRU that keeps one size per
        // image. The disk cache is limited to 50 MB and 100 files, with file names taken from an
        // MD5 hash of the URL.
        ImageLoaderConfiguration cfg = new ImageLoaderConfiguration.Builder(this)
                .threadPoolSize(3)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new LruMemoryCache(20 * 1024 * 1024))
                .memoryCacheSize(20 * 1024 * 1024)
                .diskCacheSize(50 * 1024 * 1024)
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .diskCacheFileCount(100)
                .defaultDisplayImageOptions(new DisplayImageOptions.Builder()//默认显示配置
                        .imageScaleType(ImageScaleType.EXACTLY)
                        .resetViewBeforeLoading(true)
                        .cacheInMemory(true)
                        .cacheOnDisk(true)
                        .showImageOnLoading(R.drawable.img_default)
                        .build()).build();

        ImageLoader.getInstance().init(cfg);
    }


    private void initUser() {
        // A refresh runs only when a user is already logged in. The second argument passes no
        // callback.
        if (UserManager.getInstance().isLogined()) {
            UserManager.getInstance().refreshUserInfo(this, null);

        }
    }


    public DisplayImageOptions getMenuAvatarOptions() {
        if (mMenuAvatarOptions == null) {
            // The object is built on the first call and reused afterwards. RGB_565 drops alpha and
            // uses two bytes per pixel. The corner radius is half of 25 dp in pixels; for example,
            // 50 px gives a radius of 25.
            mMenuAvatarOptions = new DisplayImageOptions.Builder()
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .resetViewBeforeLoading(true)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .showImageOnLoading(R.drawable.default_user)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .delayBeforeLoading(100)
                    .displayer(new RoundedBitmapDisplayer(Utils.dip2px(this, 25)/2))
                    .build();
        }
        return mMenuAvatarOptions;
    }

    public DisplayImageOptions getSmallAvatarOptions() {
        if (mSmallAvatarOptions == null) {
            // These match the menu avatar options except that the loading image is the generic
            // placeholder rather than the user placeholder.
            mSmallAvatarOptions = new DisplayImageOptions.Builder()
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .resetViewBeforeLoading(true)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .showImageOnLoading(R.drawable.img_default)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .delayBeforeLoading(100)
                    .displayer(new RoundedBitmapDisplayer(Utils.dip2px(this, 25)/2))
                    .build();
        }
        return mSmallAvatarOptions;
    }


    public DisplayImageOptions getDisplayOptions() {
        if (mDisplayOptions == null) {
            // These have no rounded displayer and a 10 ms delay instead of 100 ms; otherwise they
            // match the small avatar options.
            mDisplayOptions = new DisplayImageOptions.Builder()
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .resetViewBeforeLoading(true)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .showImageOnLoading(R.drawable.img_default)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .delayBeforeLoading(10)
                    .build();
        }
        return mDisplayOptions;
    }

    public DisplayImageOptions getBigAvatarOptions() {
        if (mBigAvatarOptions == null) {
            // The corner radius here is the full 20 dp in pixels, not halved.
            mBigAvatarOptions = new DisplayImageOptions.Builder()
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .resetViewBeforeLoading(true)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .showImageOnLoading(R.drawable.img_default)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .delayBeforeLoading(100)
                    .displayer(new RoundedBitmapDisplayer(Utils.dip2px(this, 20)))
                    .build();
        }
        return mBigAvatarOptions;
    }

    public DisplayImageOptions getMainOptions() {
        if (mMainOptions == null) {
            // A radius of 0 dp gives square corners. NinePhotoLayout passes these options for each
            // grid photo.
            mMainOptions = new DisplayImageOptions.Builder()
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .resetViewBeforeLoading(true)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .showImageOnLoading(R.drawable.img_default)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .delayBeforeLoading(100)
                    .displayer(new RoundedBitmapDisplayer(Utils.dip2px(this, 0)))
                    .build();
        }
        return mMainOptions;
    }


    public DisplayImageOptions get60AvatarOptions() {
        if (m60AvatarOptions == null) {
            // The corner radius is the full 30 dp converted to pixels.
            m60AvatarOptions = new DisplayImageOptions.Builder()
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .resetViewBeforeLoading(true)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .showImageOnLoading(R.drawable.img_default)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .delayBeforeLoading(100)
                    .displayer(new RoundedBitmapDisplayer(Utils.dip2px(this, 30)))
                    .build();
        }
        return m60AvatarOptions;
    }


    public static ValrazoApplication getInstance() {
        // Returns null if called before onCreate has run.
        return sInstance;
    }

}
