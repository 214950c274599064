/*
 * Receives a link and, by its host, opens an app screen with a plancode extra, then closes: photo
 * and coupon links pass their host name as the plancode, webreserve links pass the query. The
 * target is MainActivity when a running task has it as its base, for webreserve next
 * LoginActivity, otherwise SplashActivity, always launched with CLEAR_TOP and NEW_TASK.
 */
package com.peltevia.tbwest.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.util.List;

public class WebReceiveActivity extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        Uri uri = intent.getData();
        if (uri != null && uri.getHost() != null)
        {
            String host = uri.getHost();
            // The switch compares the host exactly, so PHOTO does not match photo and falls
            // through to the finish below.
            switch (host)
            {
                case "photo":
                    handlePhoto();
                    break;
                case "coupon":
                    handleCoupon();
                    break;
                case "webreserve":
                    handleWebOrder(uri);
                    break;
            }
        }
        // A link without data, without a host or with an unknown host opens nothing, so this
        // screen, which shows nothing itself, closes.
        if (!isFinishing())
        {
            finish();
        }
    }

    private void handleWebOrder(Uri uri)
    {
        // getQuery gives the decoded text after '?', e.g. a link ending in ?A01 yields A01, and
        // null when the link has no query.
        String query = uri.getQuery();
        if (isExistActivity(MainActivity.class))
        {
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("isDiffId", false);
            intent.putExtra("needUpdate", false);
            // Main and splash receive the query even when it is empty; the login path below passes
            // it only when non-empty.
            if (query != null)
            {
                intent.putExtra("plancode", query);
            }
            // With CLEAR_TOP, activities above an existing instance of the target in its task are
            // removed.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        }
        else if (isExistActivity(LoginActivity.class))
        {
            Intent intent = new Intent(this, LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("needUpdate", false);

            if (query != null && !query.equals(""))
                intent.putExtra("plancode", query);

            startActivity(intent);
            finish();
        }
        else
        {
            Intent intent = new Intent(this, SplashActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            if (query != null)
                intent.putExtra("plancode", query);
            startActivity(intent);
            finish();
        }
    }


    private void handlePhoto()
    {
        if (isExistActivity(MainActivity.class))
        {
            // Only MainActivity is tried here; a running login screen alone leads to the splash
            // path.
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("isDiffId", false);
            intent.putExtra("needUpdate", false);
            intent.putExtra("plancode", "photo");
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        }
        else
        {
            Intent intent = new Intent(this, SplashActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("plancode", "photo");
            startActivity(intent);
            finish();
        }
    }

    private void handleCoupon()
    {
        if (isExistActivity(MainActivity.class))
        {
            // Same routing as handlePhoto, with coupon as the plancode.
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("isDiffId", false);
            intent.putExtra("needUpdate", false);
            intent.putExtra("plancode", "coupon");
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        }
        else
        {
            Intent intent = new Intent(this, SplashActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("plancode", "coupon");
            startActivity(intent);
            finish();
        }
    }

    /**
     * Returns true only when the class resolves to an installed activity and it is the base
     * activity of one of at most ten tasks returned by getRunningTasks; an instance higher up in a
     * task's stack does not count.
     */
    private boolean isExistActivity(Class<?> cls)
    {
        Intent intent = new Intent(this, cls);
        ComponentName cmpName = intent.resolveActivity(getPackageManager());
        boolean flag = false;
        if (cmpName != null)
        { // 说明系统中存在这个activity
            ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> taskInfoList = am.getRunningTasks(10); // 获取最多10个正在运行的任务
            for (ActivityManager.RunningTaskInfo taskInfo : taskInfoList)
            {
                if (taskInfo.baseActivity.equals(cmpName))
                {
                    flag = true;
                    break;
                }
            }
        }
        return flag;
    }
}
