/*
 * Prepares process-wide state at startup, in order: the image loader and its disk cache, the
 * Cognito credentials provider, a background startup Lambda call, and a greenDAO session on the
 * local database. Other code reads this state through the getters, and LambdaHelper reads the
 * credentials provider each time it builds a Lambda proxy. The user pool and user session stay
 * null until initUserPool or the setters run.
 */
package com.peltevia.tbwest.application;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserPool;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserSession;
import com.amazonaws.regions.Regions;
import com.peltevia.tbwest.aws.AWSConstants;
import com.peltevia.tbwest.aws.LambdaHelper;
import com.peltevia.tbwest.bean.DaoMaster;
import com.peltevia.tbwest.bean.DaoSession;
import com.peltevia.tbwest.bean.VersionBean;
import com.peltevia.tbwest.sharepre.SharePreHelper;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;

import org.greenrobot.greendao.database.Database;

public class TBApplication extends Application {
    /**
     * Name of the database file opened by the OpenHelper; changing it makes the app open a
     * separate, empty database.
     */
    private static final String dbName = "tb_db";
    private CognitoUserPool userPool;
    private DaoSession daoSession;
    private CognitoUserSession userSession;
    /**
     * Replacing this through the setter affects only Lambda proxies built afterwards, since
     * LambdaHelper reads the field on every call.
     */
    private CognitoCachingCredentialsProvider credentialsProvider;

    @Override
    public void onCreate() {
        super.onCreate();
        // getExternalFilesDir can return null when shared storage is unavailable, which makes
        // initImageLoader throw; catching here lets the credentials and database setup still run,
        // but ImageLoader is then left uninitialized.
        try {
            initImageLoader();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The provider must exist before any Lambda proxy is built, because getLambdaFactory reads
        // it from this object.
        credentialsProvider = new CognitoCachingCredentialsProvider(
                getApplicationContext(),
                AWSConstants.identityPoolID,
                Regions.AP_NORTHEAST_1);
        // Starts a background thread that only pings the app-start Lambda; its result and any
        // failure are ignored. It starts once the provider above is set.
        appStart();
        // OpenHelper opens or creates the "tb_db" database; getWritableDb runs on the main
        // thread during startup. A newer schema keeps the stored rows and only adds missing tables.
        DaoMaster.OpenHelper helper = new DaoMaster.OpenHelper(this, dbName) {
            // Tables are created with an existence check, so a table that already exists keeps its
            // old columns; new columns on an existing entity are not added by this upgrade.
            @Override
            public void onUpgrade(Database db, int oldVersion, int newVersion) {
                DaoMaster.createAllTables(db, true);
            }
        };
        Database db = helper.getWritableDb();
        daoSession = new DaoMaster(db).newSession();
    }
    private void initImageLoader() {
        // Called only for its side effect of saving the installed version; the returned flag is
        // ignored here.
        isFirstInstallNewVersion();
        File cacheFolder = new File(getExternalFilesDir(null).getAbsolutePath() + "/.nomedia/photo");
        initAllCacheDirs(new File[]{cacheFolder});
        // Cache key ignores the query string so signed URLs map to the same file
        Md5FileNameGenerator md5 = new Md5FileNameGenerator() {
            @Override
            public String generate(String imageUri) {
                try {
                    // Keeps the text before the first '?', so "a.jpg?sig=1" becomes "a.jpg"; if
                    // the split throws, the full URI is hashed unchanged.
                    String[] s = imageUri.split("\\?");
                    imageUri = s[0];
                }catch (Exception e){}
                return super.generate(imageUri);
            }
        };
        // An explicit cache object wins over the size settings that follow it, so it gets the same
        // size: 13% of the available heap.
        int memoryCacheSize = (int) (Runtime.getRuntime().maxMemory() / 100 * 13);
        // For example, a 256 MB heap gives 268435456 / 100 * 13 = 34896602 bytes. Bitmaps held in
        // memory are capped at 720x1280 with one size per URI, and the disk cache has no size
        // limit.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .memoryCacheExtraOptions(720, 1280)
                .threadPoolSize(3).threadPriority(3)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new LruMemoryCache(memoryCacheSize))
                .memoryCacheSize(memoryCacheSize).memoryCacheSizePercentage(13)
                .diskCache(new UnlimitedDiskCache(cacheFolder, null, md5))
                .build();
        // Later ImageLoader use anywhere in the app depends on this call, which is skipped if
        // anything above threw.
        ImageLoader.getInstance().init(config);
    }
    /**
     * Builds a new pool on each call, replacing any earlier one, in the same region as the
     * credentials provider and with default client settings.
     */
    public void initUserPool()
    {
        ClientConfiguration clientConfiguration = new ClientConfiguration();
        userPool = new CognitoUserPool(this, AWSConstants.poolId, AWSConstants.clientId, AWSConstants.clientSecret, clientConfiguration, Regions.AP_NORTHEAST_1);
    }

    public CognitoUserPool getUserPool() {
        return userPool;
    }

    public CognitoUserSession getUserSession() {
        return userSession;
    }

    public void setUserSession(CognitoUserSession userSession) {
        this.userSession = userSession;
    }

    public void setUserPool(CognitoUserPool userPool) {
        this.userPool = userPool;
    }

    public CognitoCachingCredentialsProvider getCredentialsProvider() {
        return credentialsProvider;
    }

    public void setCredentialsProvider(CognitoCachingCredentialsProvider credentialsProvider) {
        this.credentialsProvider = credentialsProvider;
    }

    /**
     * A plain file in the way is deleted and replaced by a directory, an existing directory is
     * kept, and a missing one is created with its parents.
     */
    private void initAllCacheDirs(File [] files) {
        for(File oneFile : files){
            if (oneFile.exists()) {
                if (!oneFile.isDirectory()) {
                    oneFile.delete();
                    oneFile.mkdirs();
                }
            } else {
                oneFile.mkdirs();
            }
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }
    /**
     * Returns false only when the stored name is non-empty, the stored code is non-zero and both
     * equal the installed ones; otherwise it saves the installed pair and returns true. E.g.
     * stored 5/"1.4" against installed 6/"1.5" gives true and saves 6/"1.5", so the next launch
     * gives false. A failed package lookup gives true without saving.
     */
    private boolean isFirstInstallNewVersion() {
        boolean result = true;
        PackageManager packageManager = getPackageManager();
        PackageInfo packageInfo;
        try {
            packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
            int CurrentVersionCode = packageInfo.versionCode;
            String CurrentVersionName = packageInfo.versionName;
            VersionBean nowSaveVersion = SharePreHelper.getNowSaveVersion(this);
            if (!("".equals(nowSaveVersion.getVersionName()))
                    && (0 != nowSaveVersion.getVersionCode())
                    && nowSaveVersion.getVersionName().equals(
                    CurrentVersionName)
                    && (CurrentVersionCode == nowSaveVersion
                    .getVersionCode())) {
                result = false;
            } else {
                SharePreHelper.setNowVersion(this, CurrentVersionCode,
                        CurrentVersionName);
            }

        } catch (PackageManager.NameNotFoundException e) {
            result = true;
        }
        return result;
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }

    public void setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
    }
    private void appStart(){
        new Thread(){
            @Override
            public void run() {
                LambdaHelper.getAppStart(TBApplication.this);
            }
        }.start();
    }
}
