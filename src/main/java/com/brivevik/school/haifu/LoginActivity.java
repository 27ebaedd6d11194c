/*
 * Shows the sign-in form and signs in with the typed account once the terms switch is on. The
 * login request and the download requests that follow report back through handler with an int
 * under "msg". Code 60 runs the URL checks, then fadeTask posts code 61, which closes the progress
 * dialog and opens the main menu that matches school.userst. Error codes close the dialog and show
 * a message, leaving the form open for another try.
 */
package com.brivevik.school.haifu;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.flurry.android.FlurryAgent;
import com.brivevik.school.haifu.data.DataMessage_User;
import com.brivevik.school.haifu.download.ImageLoader2;

public class LoginActivity extends Activity {
    EditText EditText_Account;
    EditText EditText_Password;
    String name, pwd;
    School school;
    /**
     * State of the terms switch: 0 is off and 1 is on; login is refused while it is 0.
     */
    int acceptst;
    LinearLayout LinearLayout_Main;
    ImageButton ImageButton_Accept;
    Button Button_Login;
    API_Login API_Login;
    API_CheckButtonUpdate update;
    API_DownloadMyFace API_DownloadMyFace;
    API_DownloadMySFace API_DownloadMySFace;
    Context context;
    /**
     * fadeTask step: 0 before the first run, 3 once it is ready to send code 61.
     */
    int count = 0, loadst = 0;
    LayoutInflater inflater;
    View textEntryView;
    ImageLoader2 loader;
    Intent intent;
    Dialog dialog;

    private Handler mHandler = new Handler();

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        this.getWindow().addFlags(
                android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        inflater = LayoutInflater.from(context);
        school = (School) getApplicationContext();
        setContentView(R.layout.login);
        Button_Login = (Button) findViewById(R.id.login_Button_login);
        EditText_Account = (EditText) findViewById(R.id.login_EditText_uid);
        EditText_Password = (EditText) findViewById(R.id.login_EditText_pwd);
        loader = new ImageLoader2(this, School.LOGO_PATH);
        ImageButton_Accept = (ImageButton) findViewById(R.id.login_ImageButton_accept);
        // Each tap flips acceptst between 0 and 1 and swaps the switch image to match.
        ImageButton_Accept.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                switch (acceptst) {
                    case 0:
                        ImageButton_Accept
                                .setBackgroundResource(R.drawable.btn_switch1);
                        acceptst = 1;
                        break;
                    case 1:
                        ImageButton_Accept
                                .setBackgroundResource(R.drawable.btn_switch0);
                        acceptst = 0;
                        break;
                }
            }
        });
        Button_Login.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                if (acceptst == 0) {
                    school.showalertdilog(context, getString(R.string.warning),
                            getString(R.string.pleaseacceptterms), getString(R.string.dok));
                } else {
                    // Both fields must be non-empty. The dialog cannot be cancelled, so it stays
                    // up until a handler case dismisses it.
                    if (EditText_Account.getText().toString().length() != 0 && EditText_Password.getText().toString().length() != 0) {
                        dialog = ProgressDialog.show(context, getString(R.string.loading), getString(R.string.wait));
                        dialog.setCancelable(false);
                        // Sends the raw field text; replies come back to handler below.
                        API_Login = new API_Login(handler, context, EditText_Account.getText().toString(), EditText_Password.getText().toString(), true);
                        API_Login.start();
                    } else {
                        school.showalertdilog(context, getString(R.string.warning),
                                getString(R.string.pleasefilllogin), getString(R.string.dok));
                    }
                }
            }
        });
    }

    /**
     * Runs on the UI thread. Every error branch closes the progress dialog before showing its
     * message, so the form can be used again.
     */
    final Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.getData().getInt("msg")) {
                // Passes the handler, context and loader to isItemUrl on each non-null URL holder,
                // then starts fadeTask, which sends code 61 after 500 ms.
                case 60:
                if (school.MiddlePhotos!=null)
                    school.MiddlePhotos.isItemUrl(handler, context, loader);
                if (school.FabuDetail!=null)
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
                    mHandler.post(fadeTask);
                    break;
                // A toast is enough here; the user stays on the form.
                case 99:
                    if (dialog != null && dialog.isShowing())
                        dialog.dismiss();
                    school.showToast(context, getString(R.string.plscnint));
                    break;
                case 91:
                    if (dialog != null && dialog.isShowing())
                        dialog.dismiss();
                    school.showToast(context, getString(R.string.plscnints));
                    break;
                case 22:
                    if (dialog != null && dialog.isShowing())
                        dialog.dismiss();
                    school.showToast(context, getString(R.string.error_login));
                    break;
                case 100:
                    if (dialog != null && dialog.isShowing())
                        dialog.dismiss();
                    school.showalertdilog(context, getString(R.string.warning),
                            getString(R.string.cnerror), getString(R.string.dok));
                    break;
                // Codes 52, 51 and 1 only start the next background request; the progress dialog
                // stays open.
                case 52:
                    update = new API_CheckButtonUpdate(handler, context);
                    update.start();
                    break;
                // userst 1 or 4 opens PMainMenuActivity and 2 or 3 opens MainMenuActivity; this
                // activity then finishes.
                case 61:
                    if (dialog != null && dialog.isShowing())
                        dialog.dismiss();
                    switch (school.userst) {
                        case 1:
                        case 4:
                            intent = new Intent(LoginActivity.this, PMainMenuActivity.class);
                            break;
                        case 2:
                        case 3:
                            intent = new Intent(LoginActivity.this, MainMenuActivity.class);
                            break;
                    }
                    startActivity(intent);
                    finish();
                    break;
                case 51:
                    API_DownloadMySFace = new API_DownloadMySFace(handler, context);
                    API_DownloadMySFace.start();
                    break;
                case 1:
                    API_DownloadMyFace = new API_DownloadMyFace(handler, context);
                    API_DownloadMyFace.start();
                    break;
                case 2:
                    if (dialog != null && dialog.isShowing())
                        dialog.dismiss();
                    school.showalertdilog(context, getString(R.string.warning),
                            getString(R.string.loginfailed), getString(R.string.dok));
                    break;
            }
        }
    };
    /**
     * The first run moves loadst from 0 to 3 and reschedules itself after 500 ms; the second run
     * posts code 61. Because loadst is never reset, a later code 60 sends 61 at once.
     */
    private Runnable fadeTask = new Runnable() {
        public void run() {
            switch (loadst) {
                case 0:
                    loadst = 3;
                    mHandler.postDelayed(fadeTask, 500);
                    break;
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
     * Takes a View so it can act as a click callback; it opens the terms screen without finishing
     * the login form.
     */
    public void Termclick(View v) {
        intent = new Intent(LoginActivity.this, TermsActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Analytics session start, paired with the end call in onStop.
        FlurryAgent.onStartSession(this, DataMessage_User.FlurryKey);
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }
}
