/*
 * Startup screen that prepares shared state on the School application object and then decides
 * where the user goes next. onCreate creates the album and logo folders and writes two default
 * images to disk on background threads. It also reads the first saved account and starts the logo
 * request when one exists. fadeTask, run on mHandler and stepped by loadst, waits and then either
 * starts API_Login or opens LoginActivity. The API workers report back through handler as integer
 * codes in the message Bundle, and those codes start further downloads, show errors, or open a
 * main menu.
 */
package com.brivevik.school.haifu;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.flurry.android.FlurryAgent;
import com.brivevik.school.haifu.data.DataMessage_User;
import com.brivevik.school.haifu.download.ImageLoader2;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class LoadingActivity extends Activity {
    Context context;
    ImageLoader2 loader;
    File dirfile;
    School school;
    /**
     * Step of fadeTask: 0 at start, 1 after the first delay, 2 while a login result is awaited, 3
     * once images are queued and the main menu can open.
     */
    int loadst;
    int acceptst;
    LinearLayout LinearLayout_Main;
    API_CheckButtonUpdate update;
    ImageButton ImageButton_Accept;
    Button Button_Login;
    API_Login API_Login;
    API_GetLogoJson API_GetLogoJson;
    API_DownloadMyFace API_DownloadMyFace;
    API_DownloadMySFace API_DownloadMySFace;
    API_DownloadButton API_DownButton;
    Cursor cursor;
    int count = 0;
    LayoutInflater inflater;
    View textEntryView;
    Intent intent;
    Dialog dialog;
    /**
     * Runs fadeTask on the main thread; it is separate from handler, which receives the coded
     * results from API workers.
     */
    private Handler mHandler = new Handler();

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // Keeps the screen on while the loading sequence runs.
        this.getWindow().addFlags(
                android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        inflater = LayoutInflater.from(context);
        school = (School) getApplicationContext();
        setContentView(R.layout.loading);
        dirfile = new File(School.ALBUM_PATH);
        // Fills slots 0 to 6 of the static DataMessage_User.strT label array from string resources
        // before any later screen reads them.
        DataMessage_User.strT[0] = getString(R.string.mbtnstr1);
        DataMessage_User.strT[1] = getString(R.string.mbtnstr2);
        DataMessage_User.strT[2] = getString(R.string.mbtnstr4);
        DataMessage_User.strT[3] = getString(R.string.mbtnstr5);
        DataMessage_User.strT[4] = getString(R.string.mbtnstr6);
        DataMessage_User.strT[5] = getString(R.string.mbtnstr16);
        DataMessage_User.strT[6] = getString(R.string.mbtnstr17);
        // The emoji is decoded only to record its pixel size in EmoticonUtil, so the bitmap is
        // recycled right after width and height are read.
        Bitmap bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.emoji_1f60a);
        EmoticonUtil.emojiw = bm.getWidth();
        EmoticonUtil.emojih = bm.getHeight();
        bm.recycle();
        System.gc();
        // Both folders must exist before the SaveBitmap threads and ImageLoader2 write into them.
        if (!dirfile.exists()) {
            dirfile.mkdirs();
        }
        File file = new File(School.LOGO_PATH);
        if (!file.exists()) {
            file.mkdirs();
        }
        loader = new ImageLoader2(this, School.LOGO_PATH);
        try {
            // The value stored in IMEI is the device's Settings.Secure.ANDROID_ID, not a telephony
            // IMEI.
            school.IMEI = "";
            school.IMEI = Settings.Secure.getString(school.getContentResolver(), Settings.Secure.ANDROID_ID);
            System.out.println("School.IMEI=" + school.IMEI);
            // Only versionName is used; if the lookup throws NameNotFoundException, VersionName
            // keeps its previous value.
            PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 16384);
            school.VersionName = pinfo.versionName;
            Log.e("School.VersionName", ":" + school.VersionName);
        } catch (PackageManager.NameNotFoundException e) {
        }
        Bitmap logo = BitmapFactory.decodeResource(getResources(), R.drawable.empty_photo);
        Bitmap tlogo = BitmapFactory.decodeResource(getResources(), R.drawable.default_th);
        // Each thread writes its image once; an existing file with the same name is left as it is.
        SaveBitmap savetlogo = new SaveBitmap(tlogo, "default_th.png");
        savetlogo.start();
        SaveBitmap savelogo = new SaveBitmap(logo, "empty_photo.png");
        savelogo.start();
        // UID and MPWD are reset to empty strings so the equals("") checks below and in fadeTask
        // mean "no saved account" when the table has no usable row.
        school.UID = "";
        school.MPWD = "";
        school.AcountDBHelper = new AcountDBHelper(context);
        cursor = school.AcountDBHelper.query();
        cursor.moveToFirst();
        // The loop ends at the last row or at the first row whose column 0 is null. Only the row
        // at position 0 supplies credentials: UID from column 1, MPWD from column 3 and MID from
        // column 4.
        while (!cursor.isAfterLast() && cursor.getString(0) != null) {
            textEntryView = inflater.inflate(R.layout.accountitem, null);
            int tpi = cursor.getPosition();
            if (tpi == 0) {
                school.UID = cursor.getString(1);
                school.MPWD = cursor.getString(3);
                school.MID = cursor.getString(4);
            }
            cursor.moveToNext();
        }
        cursor.close();
        // The logo request runs on its own thread only for a known user, and it reports back
        // through handler.
        if (!school.UID.equals("")) {
            /* 获取LOGO */
            API_GetLogoJson = new API_GetLogoJson(handler, context);
            API_GetLogoJson.start();
        }
        // First run of fadeTask, with loadst at 0.
        mHandler.post(fadeTask);
    }

    private Runnable fadeTask = new Runnable() {
        public void run() {
            // Example with saved credentials: step 0 re-posts after 500 ms, then step 1 starts
            // API_Login and sets loadst to 2. Nothing re-posts fadeTask until handler case 60 sets
            // loadst to 3. Without credentials, step 0 waits 2000 ms and step 1 opens
            // LoginActivity.
            switch (loadst) {
                case 0:
                    loadst = 1;
                    if (!school.UID.equals("") && !school.MPWD.equals("")) {
                        mHandler.postDelayed(fadeTask, 500);
                    } else {
                        mHandler.postDelayed(fadeTask, 2000);
                    }
                    break;
                case 1:
                    if (!school.UID.equals("") && !school.MPWD.equals("")) {
                        API_Login = new API_Login(handler, context, school.UID, school.MPWD, true);
                        API_Login.start();
                        loadst = 2;
                        break;
                    } else {
                        loadst = 2;
                        intent = new Intent(LoadingActivity.this, LoginActivity.class);
                        startActivity(intent);
                        finish();
                        break;
                    }
                // Step 3 sends code 61 to handler instead of navigating itself, so the choice of
                // main menu stays in handler.
                case 3:
                    Message mg = handler.obtainMessage();
                    Bundle data = new Bundle();
                    data.putInt("msg", 61);
                    mg.setData(data);
                    handler.sendMessage(mg);
            }
        }
    };
    /**
     * Dispatches on the int stored under the "msg" key in the message's Bundle, not on msg.what.
     * Every API worker must post its result in that form.
     */
    final Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.getData().getInt("msg")) {
                case 1:
                    API_DownloadMyFace = new API_DownloadMyFace(handler, context);
                    API_DownloadMyFace.start();
                    break;
                case 22:
                    school.showToast(context, getString(R.string.error_login));
                    intent = new Intent(LoadingActivity.this, LoginActivity.class);
                    startActivity(intent);
                    finish();
                    break;
                // school.userst picks the menu: 1 or 4 opens PMainMenuActivity, and 2 or 3 opens
                // MainMenuActivity.
                case 61:
                    switch (school.userst) {
                        case 1:
                        case 4:
                            intent = new Intent(LoadingActivity.this, PMainMenuActivity.class);
                            break;
                        case 2:
                        case 3:
                            intent = new Intent(LoadingActivity.this, MainMenuActivity.class);
                            break;
                    }
                    startActivity(intent);
                    finish();
                    break;
                // Codes 2, 22, 99 and 100 all show a toast and return to LoginActivity; they
                // differ only in the message shown.
                case 2:
                    school.showToast(context, getString(R.string.loginfailed));
                    intent = new Intent(LoadingActivity.this, LoginActivity.class);
                    startActivity(intent);
                    finish();
                    break;
                // Code 91 closes any open dialog and shows a toast, but the user stays on this
                // screen.
                case 91:
                    if (dialog != null && dialog.isShowing())
                        dialog.dismiss();
                    school.showToast(context, getString(R.string.plscnints));
                    break;
                case 70:
                    System.out.println("School.logourl=" + school.logourl);
                    // logourl is only used when it was set; a null value skips the logo download.
                    if (school.logourl != null) {
                        school.logourl.DowdLoadLogoFile(handler, context, School.LOGO_PATH, loader);
                    }
                    break;
                case 52:
                    System.out.println("--------------下载图片接口----------");
                    update = new API_CheckButtonUpdate(handler, context);
                    update.start();
                    break;
                // Code 60 passes the shared loader to every non-null image holder and list entry.
                // It then sets loadst to 3 and re-posts fadeTask after 2000 ms, so queued images
                // get time to load before the menu opens through code 61.
                case 60:
                    if (school.MiddlePhotos != null)
                        school.MiddlePhotos.isItemUrl(handler, context, loader);
                    if (school.FabuDetail != null)
                        school.FabuDetail.isItemUrl(handler, context, loader);
                    if (school.listurl != null && school.listurl.size() > 0) {
                        for (int i = 0; i < school.listurl.size(); i++) {
                            school.listurl.get(i).isItemUrl(handler, context, loader);
                        }
                    }
                    if (school.school_listurl != null && school.school_listurl.size() > 0) {
                        for (int i = 0; i < school.school_listurl.size(); i++) {
                            school.school_listurl.get(i).isItemUrl(handler, context, loader);
                        }
                    }
                    loadst = 3;
                    mHandler.postDelayed(fadeTask, 2000);
                    break;
                case 51:
                    API_DownloadMySFace = new API_DownloadMySFace(handler, context);
                    API_DownloadMySFace.start();
                    break;
                case 100:
                    school.showToast(context, getString(R.string.loginfailed));
                    intent = new Intent(LoadingActivity.this, LoginActivity.class);
                    startActivity(intent);
                    finish();
                    break;
                case 99:
                    school.showToast(context, getString(R.string.plscnint));
                    intent = new Intent(LoadingActivity.this, LoginActivity.class);
                    startActivity(intent);
                    finish();
                    break;
            }
        }
    };

    /**
     * Returning true for the back key consumes it, so the user cannot leave this screen with back;
     * other keys go to the default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent msg) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                break;
        }
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, msg);
    }

    /**
     * Background writer that saves one bitmap as a PNG under School.ALBUM_PATH with the given file
     * name.
     */
    class SaveBitmap extends Thread {
        private Bitmap bitmap; // 要保存的bimap
        private String name; // 保存后的命名

        public SaveBitmap(Bitmap image, String fileName) {
            bitmap = image;
            name = fileName;
        }

        public void run() {
            File f = new File(School.ALBUM_PATH, name);
            System.out.println("path=" + f.getAbsolutePath());
            // The file is written only when it does not exist yet, so later launches do not
            // rewrite it.
            if (!f.exists()) {
                //创建文件
                try {
                    f.createNewFile();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
                FileOutputStream fOut = null;
                try {
                    fOut = new FileOutputStream(f);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    // If the stream cannot be opened, nothing is written and the thread ends.
                    return;
                }
                // PNG is lossless, so the quality value of 100 does not change the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                try {
                    fOut.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    fOut.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Starts an analytics session with the key from DataMessage_User; onStop ends it, so the
        // two calls stay paired over the activity's visible lifetime.
        FlurryAgent.onStartSession(this, DataMessage_User.FlurryKey);
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
