/*
 * Builds a settings screen of eight tappable rows, and each tap opens another screen, wipes cached
 * data or checks for an update. initView inflates the rows into a LinearLayout. One click listener
 * picks the action by comparing the tapped row's tag with setItemString. Background work reports
 * back through handler, which reads an int under "msg" from the message Bundle rather than
 * msg.what. handler2 runs a repeating poll between onResume and onStop. The cache wipe runs in two
 * steps on the main thread through fadeTask, and shared state such as user type, flags and paths
 * lives in the School application object.
 */
package com.brivevik.school.haifu;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.brivevik.school.haifu.data.DataMessage_User;
import com.brivevik.school.haifu.widget.DataCleanManager;
import com.brivevik.school.haifu.widget.DensityUtil;

import java.io.File;
import java.util.Random;

public class SettingsActivity extends Activity {

    Intent intent;
    LayoutInflater inflater;
    School School;
    Context context;
    TextView gonggaoView, fankuiView;
    LinearLayout settingsLinearLayout;
    /**
     * External-storage cache folder passed to clearCache during the wipe; clearCache removes the
     * folder itself as well as its contents.
     */
    private String PATH = Environment.getExternalStorageDirectory()
            .getPath()
            + "/School/cache";

    /**
     * onCreate overwrites every entry with string resources. Rows are matched to actions by these
     * final strings, so the eight labels must differ, or the first matching branch in the click
     * listener wins.
     */
    String[] setItemString = {"个人资料", "密码设置", "通知设置", "清洁缓存", "软件更新", "功能介绍", "意见反馈", "关于我们"};
    Random mRandom = new Random();
    /**
     * Used only to post fadeTask, so the cache deletions run on the main thread while the progress
     * dialog is up.
     */
    private Handler mHandler = new Handler();
    SQLitManager SQLitManager;
    /**
     * Callers put an int under the Bundle key "msg"; the switch ignores msg.what, so a message
     * without that key reads as 0 and falls to default.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.getData().getInt("msg")) {

                // Update available: dismiss the progress dialog from the update check before
                // showing the prompt.
                case 15: {
                    int newID = msg.getData().getInt("newID");
                    if (newID > 0) {
                        School.user_commentnew = SQLitManager.getArrayObjectTop(10);
                    }
                    SQLitManager.close();
                    Intent intent = new Intent(SettingsActivity.this, FunFeedbackMessageActivity.class);
                    SettingsActivity.this.startActivity(intent);
                    SettingsActivity.this.finish();
                    break;
                }
                case 53:
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    Updatedialog(context);
                    break;
                // Already current: dismiss the dialog and show a toast that begins with
                // School.VersionName.
                case 54:
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    School.showToast(context, School.VersionName + getString(R.string.alreadynew));
                    break;
                // When isConnect is false, the progress dialog is dismissed and a toast is shown,
                // and the screen stays open.
                case 99:
                    if (isConnect) {
                        SQLitManager.close();
                        Intent intent = new Intent(SettingsActivity.this, FunFeedbackMessageActivity.class);
                        SettingsActivity.this.startActivity(intent);
                        SettingsActivity.this.finish();
                    } else {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        School.showToast(context, getString(R.string.plscnint));
                    }
                    break;
                // Unlike code 99, nothing happens here when isConnect is false.
                case 100:
                    if (isConnect) {
                        SQLitManager.close();
                        Intent intent = new Intent(SettingsActivity.this, FunFeedbackMessageActivity.class);
                        SettingsActivity.this.startActivity(intent);
                        SettingsActivity.this.finish();
                    }
                    break;
                // Re-reads School.GonggaoFlag and School.FankuiFlag and redraws the two row
                // badges.
                case 111:
                    reflashNew();
                    break;
                default:

                    break;
            }
        }
    };
    boolean isConnect = false;
    /**
     * Gates the poll loop: handler2 only starts a request and reschedules while this is true.
     */
    boolean isRuning = true;
    API_CheckUpdate API_CheckUpdate;
    /**
     * Each 120 message starts a new API_GetMenuUpdate thread that reports to handler, then
     * schedules the next 120. Once isRuning is false, any 120 that arrives is dropped without
     * rescheduling, which ends the chain.
     */
    Handler handler2 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 120 && isRuning) {
                API_GetMenuUpdate = new API_GetMenuUpdate(handler, context);
                API_GetMenuUpdate.start();
                // School.Rtime is in seconds; for example, 30 gives a 30000 ms delay before the
                // next poll.
                handler2.sendEmptyMessageDelayed(120, School.Rtime * 1000);
            }
        }
    };
    API_GetMenuUpdate API_GetMenuUpdate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.seting);
        context = this;
        // Slots 4, 5 and 6 take setting5, setting6 and setting4 in that order. The click branches
        // and initView's badge code treat slot 4 as the FAQ row, slot 5 as feedback and slot 6 as
        // software update.
        setItemString[0] = getString(R.string.setting0);
        setItemString[1] = getString(R.string.setting1);
        setItemString[2] = getString(R.string.setting2);
        setItemString[3] = getString(R.string.setting3);
        setItemString[4] = getString(R.string.setting5);
        setItemString[5] = getString(R.string.setting6);
        setItemString[6] = getString(R.string.setting4);
        setItemString[7] = getString(R.string.setting7);
        School = (School) getApplicationContext();
        inflater = getLayoutInflater();
        // Must be looked up before initView, which appends every row and spacer to this layout.
        settingsLinearLayout = (LinearLayout) this
                .findViewById(R.id.settings_LinearLayout_mainView);
        initView();
    }

    @Override
    protected void onResume() {
        // Re-enables polling and redraws the badges, which may have changed while another screen
        // was shown.
        isRuning = true;
        reflashNew();
        API_GetMenuUpdate = new API_GetMenuUpdate(handler, context);
        // Dropping any pending 120 before sending a fresh one keeps a single poll chain running
        // after repeated resumes.
        handler2.removeMessages(120);
        handler2.sendEmptyMessage(120);
        super.onResume();
    }

    /**
     * Relies on initView having set gonggaoView and fankuiView; onCreate runs initView before the
     * first onResume.
     */
    void reflashNew() {
        if (School.GonggaoFlag == null || School.GonggaoFlag.equals("0")) {
            gonggaoView.setBackgroundResource(R.drawable.btn_arr);
            gonggaoView.setText("");
        } else {
            gonggaoView.setBackgroundResource(R.drawable.number_bg);
            gonggaoView.setText("···");
            gonggaoView.setPadding(5, 5, 5, 5);
        }
        if (School.FankuiFlag == null || School.FankuiFlag.equals("0")) {
            fankuiView.setBackgroundResource(R.drawable.btn_arr);
            fankuiView.setText("");
        } else {
            fankuiView.setBackgroundResource(R.drawable.number_bg);
            // The feedback badge shows the flag text when it has at most two characters, for
            // example "7" or "12", and "···" for longer values such as "120".
            if (School.FankuiFlag.length() > 2) {
                fankuiView.setText("···");
            } else {
                fankuiView.setText(School.FankuiFlag);
            }
            fankuiView.setPadding(5, 5, 5, 5);
        }
    }

    // 显示列表
    public void initView() {
        // A 30 dp blank view at the top; a matching one is added after the loop.
        View view = new View(context);
        view.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                DensityUtil.dip2px(context, 30)));
        settingsLinearLayout.addView(view);
        for (int i = 0; i < setItemString.length; i++) {
            View itemView = inflater.inflate(R.layout.settings_item, null);
            // For userst 4, the notification-settings row and the cache-wipe row are hidden but
            // still added to the layout.
            if (School.userst == 4 && (i == 2 || i == 3)) {
                itemView.setVisibility(View.GONE);
            }
            TextView value = (TextView) itemView
                    .findViewById(R.id.setItemValue);
            // The FAQ row carries the notice badge, and the feedback row carries the feedback
            // count badge. Their views are kept in fields so reflashNew can redraw them later.
            if (i == 4) {
                gonggaoView = (TextView) itemView.findViewById(R.id.imageView1);
                if (School.GonggaoFlag == null || School.GonggaoFlag.equals("0")) {
                    gonggaoView.setBackgroundResource(R.drawable.btn_arr);
                    gonggaoView.setText("");
                } else {
                    gonggaoView.setBackgroundResource(R.drawable.number_bg);
                    gonggaoView.setText("···");
                    gonggaoView.setPadding(5, 5, 5, 5);
                }
            } else if (i == 5) {
                fankuiView = (TextView) itemView.findViewById(R.id.imageView1);
                if (School.FankuiFlag == null || School.FankuiFlag.equals("0")) {
                    fankuiView.setBackgroundResource(R.drawable.btn_arr);
                    fankuiView.setText("");
                } else {
                    fankuiView.setBackgroundResource(R.drawable.number_bg);
                    if (School.FankuiFlag.length() > 2) {
                        fankuiView.setText("···");
                    } else {
                        fankuiView.setText(School.FankuiFlag);
                    }
                    fankuiView.setPadding(5, 5, 5, 5);
                }
            }
            // The software-update row shows the new-version image when School.NewVersion is above
            // 0, and the plain arrow otherwise.
            if (i == 6) {
                TextView Viewnew = (TextView) itemView.findViewById(R.id.imageView1);
                if (School.NewVersion > 0) {
                    Viewnew.setBackgroundResource(R.drawable.newimg);
                    Viewnew.setText("");
                } else {
                    Viewnew.setBackgroundResource(R.drawable.btn_arr);
                    Viewnew.setText("");
                }
            }

            value.setText(setItemString[i]);
            // The tag holds the row's label, which the click listener uses to choose the action.
            itemView.setTag(setItemString[i]);
            itemView.setOnClickListener(click);
            itemView.setClickable(true);
            //设置部分的touch时样式

            itemView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        v.setBackgroundColor(Color.WHITE);
                    } else if (event.getAction() == MotionEvent.ACTION_UP
                            || event.getAction() == MotionEvent.ACTION_CANCEL) {
                        v.setBackgroundDrawable(null);
                    }
                    // Returning false lets the event reach the click listener; this code only
                    // switches the pressed highlight on and off.
                    return false;
                }

            });
            settingsLinearLayout.addView(itemView);
            // Rows 1, 2, 3 and 5 are each followed by a 20 dp gap that splits the list into
            // groups. The gap is added even when row 2 or 3 is hidden.
            switch (i) {
                case 1:
                case 2:
                case 3:
                case 5:
                    View viewspace = new View(context);
                    viewspace
                            .setLayoutParams(new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil
                                    .dip2px(context, 20)));
                    settingsLinearLayout.addView(viewspace);
                    break;
                default:
                    break;
            }
        }
        View view2 = new View(context);
        view2.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                DensityUtil.dip2px(context, 30)));
        settingsLinearLayout.addView(view2);
    }

    // 事件监听实现
    private View.OnClickListener click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Navigation branches start the target screen and finish this one; the cache and
            // update branches keep this screen open behind a non-cancelable progress dialog.
            if (v.getTag().equals(setItemString[0])) {// 个人资料
                Intent intent = new Intent(SettingsActivity.this,
                        PProfileActivity.class);
                SettingsActivity.this.startActivity(intent);
                SettingsActivity.this.finish();
            } else if (v.getTag().equals(setItemString[1])) {// 密码设置
                Intent intent = new Intent(SettingsActivity.this,
                        SetAccountActivity.class);
                SettingsActivity.this.startActivity(intent);
                SettingsActivity.this.finish();
            } else if (v.getTag().equals(setItemString[2])) {// 通知设置
                Intent intent = new Intent(SettingsActivity.this,
                        SetNotificationActivity.class);
                SettingsActivity.this.startActivity(intent);
                SettingsActivity.this.finish();
            } else if (v.getTag().equals(setItemString[3])) {// 清洁缓存

                // Resetting loadst to 0 makes fadeTask begin with its deletion step on each tap.
                loadst = 0;
                time = Math.abs(mRandom.nextInt() % 20) + 15;
                dialog = ProgressDialog.show(context, getString(R.string.clearing), getString(R.string.wait));
                dialog.setCancelable(false);
                mHandler.post(fadeTask);

            } else if (v.getTag().equals(setItemString[4])) {// 功能介绍
                Intent intent = new Intent(SettingsActivity.this,
                        FAQActivity.class);
                SettingsActivity.this.startActivity(intent);
                SettingsActivity.this.finish();
            } else if (v.getTag().equals(setItemString[5])) {// 意见反馈
                Intent intent;
                // For userst 4, the feedback row opens the student feedback screen; other user
                // types open the message feedback screen. Each branch records its own path segment
                // through School.addPath.
                if (School.userst == 4) {
                    School.addPath("settingFunFeed/");
                    intent = new Intent(SettingsActivity.this,
                            FunFeedbackStudentActivity.class);
                } else {
                    School.addPath("settingFunFeedMessage/");
                    intent = new Intent(SettingsActivity.this,
                            FunFeedbackMessageActivity.class);
                }
                School.array_select++;
                SettingsActivity.this.startActivity(intent);
                SettingsActivity.this.finish();
            } else if (v.getTag().equals(setItemString[6])) {// 软件更新
                // The dialog stays up until handler receives code 53 or 54, which dismisses it.
                dialog = ProgressDialog.show(context, getString(R.string.loading), getString(R.string.wait));
                dialog.setCancelable(false);
                API_CheckUpdate = new API_CheckUpdate(handler, context);
                API_CheckUpdate.start();
            } else if (v.getTag().equals(setItemString[7])) {// 关于我们
                Intent intent = new Intent(SettingsActivity.this,
                        AboutActivity.class);
                SettingsActivity.this.startActivity(intent);
                SettingsActivity.this.finish();
            }
        }
    };
    int time, loadst;
    // 清洁缓存

    Dialog dialog;

    /**
     * Two-step task. In step 0 it deletes everything and reposts itself. In step 1 it closes the
     * dialog and shows the "cleared" toast.
     */
    private Runnable fadeTask = new Runnable() {
        @Override
        public void run() {
            switch (loadst) {
                case 0:
                    // loadst moves to 1 before the deletions, so the delayed repost runs the
                    // finishing step.
                    loadst = 1;
                    // Database clean-up is keyed on name fragments built from the current
                    // School.MID, along with the matching "MessageID" rows in the note-post
                    // helper.
                    DataCleanManager.cleanDatabases(context, "message_" + School.MID + "_");
                    DataCleanManager.cleanDatabases(context, "message1_" + School.MID + "_");
                    SQLiteNotePostHelper NoteTime = SQLiteNotePostHelper.GetCreat(context);
                    NoteTime.delbydname("MessageID", School.MID);
                    NoteTime.close();
                    DataCleanManager.cleanInternalCache(context);

                    clearDataAllCache(School.datapath.get(0));
                    // Clears the copy of the same data folder under the app's internal files
                    // directory, found by swapping School.ALBUM_PATH for getFilesDir() plus "/".
                    clearCache(School.datapath.get(0).replace(School.ALBUM_PATH, getFilesDir() + "/"));
                    clearImageAllCache(School.imagepath);
                    clearCache(PATH);
                    // Runs step 1 one second after the deletions finish.
                    mHandler.postDelayed(fadeTask, 1000);
                    break;
                case 1:
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    School.showToast(context, getString(R.string.cleared));
                    break;
                default:
                    break;
            }
        }
    };

    public void clickback(View v) {
        back();
    }

    @Override
    public void onBackPressed() {
        back();
        super.onBackPressed();
    }

    /**
     * userst 1 and 4 return to PMainMenuActivity, and 2 and 3 return to MainMenuActivity. Because
     * intent is a field, any other value reuses whatever intent last held.
     */
    void back() {
        switch (School.userst) {
            case 1:
            case 4:
                intent = new Intent(SettingsActivity.this, PMainMenuActivity.class);
                break;
            case 2:
            case 3:
                intent = new Intent(SettingsActivity.this, MainMenuActivity.class);
                break;
            default:
                break;
        }
        startActivity(intent);
        SettingsActivity.this.finish();
    }

    /**
     * Deletes the direct children whose name contains pathend anywhere, not only at the end. It
     * does not recurse, and File.delete fails on a child directory that is not empty.
     */
    private void deleteFilesByDirectory(File directory, String pathend) {
        if (directory != null && directory.exists() && directory.isDirectory()) {
            if(directory.listFiles() != null){
            for (File item : directory.listFiles()) {
                System.out.println("item.getName():" + item.getName());
                if (item.getName().indexOf(pathend) != -1) {
                    item.delete();
                }
            }
        }
        }
    }

    /**
     * Prints the path and each child name, and descends only into children whose own listing is
     * not empty.
     */
    public void printDirectoryTree(File f) {
        System.out.println("getAbsolutePath :" + f.getAbsolutePath());
        if(f.listFiles() != null){
        for (File item : f.listFiles()) {
            System.out.println("item.getName():" + item.getName());
            if (item.listFiles() != null && item.listFiles().length > 0) {
                printDirectoryTree(item);
            }
        }
    }
    }

    /**
     * Clears every child of path except one named "data", then passes each remaining child to
     * clearCache, which deletes that child completely.
     */
    public void clearDataAllCache(String path) {
        File f = new File(path);
        File[] file = f.listFiles();
        if (file != null) {
            // Sized for exactly one "data" child. For example, children [a, data, b] give file2
            // [a, b]. With no "data" child, the last copy overruns file2 and throws. An empty
            // folder gives a negative array size and also throws.
            File[] file2 = new File[file.length - 1];
            int number = 0;
            for (int i = 0; i < file.length; i++) {
                System.out.println("file[" + i + "].getName():" + file[i].getName());
                if (file[i].getName().equals("data")) {
                    number++;
                } else {
                    file2[i - number] = file[i];
                }
            }
            for (int i = 0; i < file2.length; i++) {
                clearCache(file2[i].getAbsolutePath());
            }
        }
    }

    /**
     * Works like clearDataAllCache but keeps a child named "image". An empty folder is skipped,
     * and with more than one child exactly one must be named "image" for file2 to fit.
     */
    public void clearImageAllCache(String path) {
        File f = new File(path);
        File[] file = f.listFiles();
        if (file != null) {
            if (file.length > 1) {
                File[] file2 = new File[file.length - 1];
                int number = 0;
                System.out.println("clearImageAllCache(path:" + path);
                for (int i = 0; i < file.length; i++) {
                    System.out.println("file[" + i + "].getName():" + file[i].getName());
                    if (file[i].getName().equals("image")) {
                        number++;
                    } else {
                        file2[i - number] = file[i];
                    }
                }
                for (int i = 0; i < file2.length; i++) {
                    clearCache(file2[i].getAbsolutePath());
                }
            } else if (file.length == 1) {
                clearCache(file[0].getAbsolutePath());
            }
        }
    }

    /**
     * Deletes path recursively, depth first. Files are removed directly, and each subfolder is
     * emptied before it is deleted.
     */
    public void clearCache(String path) {
        File f = new File(path);
        if (f.isDirectory()) {
            String[] files = f.list();
            for (int i = 0; i < files.length; i++) {
                File f1 = new File(f.getPath() + "/" + files[i]);
                if (f1.isDirectory()) {
                    clearCache(f1.getPath());
                    f1.delete();
                } else {
                    f1.delete();
                }
            }
        }
        // The starting folder or file is deleted too; a path that does not exist is simply not
        // removed, since File.delete returns false.
        f.delete();
    }
    AlertDialog.Builder builder;

    /**
     * Shows the update prompt. The button labelled by dyes is wired as the negative button and
     * opens School.UpdateUrl with ACTION_VIEW.
     */
    protected void Updatedialog(Context context) {
        builder = new AlertDialog.Builder(context);
        builder.setMessage(getString(R.string.updatetxt));
        builder.setTitle(getString(R.string.updatetip));
        builder.setNegativeButton(getString(R.string.dyes),
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.VIEW");
                        Log.e("School.UpdateUrl", "" + School.UpdateUrl);
                        Uri CONTENT_URI_BROWSERS = Uri.parse(School.UpdateUrl);
                        intent.setData(CONTENT_URI_BROWSERS);
                        startActivity(intent);
                    }
                });
        // The button labelled by dno only closes the dialog.
        builder.setPositiveButton(getString(R.string.dno),
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        builder.create().show();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Starts the Flurry session that onStop ends, so each visible period of this screen is one
        // session.
        FlurryAgent.onStartSession(this, DataMessage_User.FlurryKey);
    }

    @Override
    protected void onStop() {
        // Clearing isRuning first means this message and any pending delayed 120 do nothing when
        // they arrive, which stops the poll.
        isRuning = false;
        handler2.sendEmptyMessage(120);
        super.onStop();
        FlurryAgent.onEndSession(this);
    }
}
