/*
 * Runs the home menu screen. It builds two image pagers and a set of badge counters from values
 * held on the School application object. Each menu button either opens a screen directly or shows
 * a progress dialog and starts an API worker thread that is given `handler`. Replies come back as
 * Messages whose Bundle carries an int under "msg", and `handler` turns them into navigation.
 * `handler2` runs a self-rescheduling refresh loop between onResume and onStop. The fields
 * `times`, `dialog` and `intent` are shared by the click methods and the handler, so a click must
 * set them before the reply that reads them arrives.
 */
package com.brivevik.school.haifu;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.brivevik.school.haifu.data.DataMessage_User;
import com.brivevik.school.haifu.data.ItemUrl;
import com.brivevik.school.haifu.data.PageItem;
import com.brivevik.school.haifu.download.ImageLoader;
import com.brivevik.school.haifu.kindersnips.API_GetKSClass;
import com.brivevik.school.haifu.kindersnips.API_GetKSStudentStatusByParent;
import com.brivevik.school.haifu.kindersnips.KSManageActivity;
import com.brivevik.school.haifu.kindersnips.KSSeeActivity;
import com.brivevik.school.haifu.myadapter.LogoImagePagerAdapter;
import com.brivevik.school.haifu.myadapter.LogoViewPagerAdapter;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class MainMenuActivity extends Activity {
	School school;
	ViewPager btn_viewPager;
	ViewPager image_viewPager;
	ArrayList<PageItem> imgListViews;
	ArrayList<PageItem> imgListViews2;
	/**
	 * Three separate loaders serve the banner pager, the image pager and the logo overlay; only
	 * loader3 gets a placeholder drawable (mlogo), set in onCreate.
	 */
	ImageLoader loader;
	ImageLoader loader2;
	ImageLoader loader3;
	ImageButton webButton_New;
	ImageButton ImageButton_New;
	ImageView ImageView_MyFace;
	/**
	 * Badge views for unread counts; reflashNew fills each one from the String of the same name on
	 * School.
	 */
	TextView TongZhiFlag;
	TextView DongTaiFlag;
	TextView ClassTZFlag;
	TextView ClassDTFlag;
	TextView JJTongZhiFlag;
	TextView RiliFlag;
	TextView FukuanFlag;
	TextView NurseFlag;
	TextView MenuFlag;
	TextView TextView_ID;
	TextView TextView_Name;
	Context context;
	Dialog dialog;
	View page_layout;
	Intent intent;
	API_GetMClass API_GetMClass;
	API_GetKSClass API_GetKSClass;
	API_GetFClass API_GetFClass;
	API_DownloadMySchool API_DownloadMySchool;
	API_GetRClass API_GetRClass;
	API_GetMRStudent API_GetMRStudent;
	API_GetVReport API_GetVReport;
	API_GetCClass API_GetCClass;
	API_GetCTitle API_GetCTitle;
	API_GetPTitle API_GetPTitle;
	API_GetKSStudentStatusByParent API_GetKSStudentStatusByParent;
	API_GetWallImagePath API_GetWallImagePath;
	API_GetMenuUpdate API_GetMenuUpdate_2;
	API_GetSchoolInfo API_GetSchoolInfo;
	/**
	 * Position of the image pager page whose dot is highlighted; onPageSelected reads it to clear
	 * the old dot before moving the highlight.
	 */
	int inPage;
	/**
	 * Today's date split into year, month and day strings; set by Calenderclick or KSclick and
	 * later forwarded to KSSeeActivity when message 40 arrives.
	 */
	String times[];

	/**
	 * Read by handler2: true keeps the refresh loop rescheduling, false lets the next tick end it.
	 */
	boolean isRuning = true;
	/**
	 * Dispatches on the int stored under "msg" in the Message bundle, not on msg.what. Most
	 * navigation branches set array_select to 1, dismiss the progress dialog if it is still
	 * showing, start the target screen and then finish this one.
	 */
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.getData().getInt("msg")) {

			case 1:
				school.array_select = 1;
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				intent = new Intent(MainMenuActivity.this, VRating0Activity.class);
				startActivity(intent);
				finish();
				break;
			case 3:
				school.array_select = 1;
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				intent = new Intent(MainMenuActivity.this, MClassActivity.class);
				startActivity(intent);
				finish();
				break;
			case 7:
				school.array_select = 1;
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				intent = new Intent(MainMenuActivity.this, PhototWallActivity.class);
				startActivity(intent);
				finish();
				break;
			case 8:
				school.array_select = 1;
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				intent = new Intent(MainMenuActivity.this, RClassActivity.class);
				startActivity(intent);
				finish();
				break;
			case 10:
				school.array_select = 1;
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				intent = new Intent(MainMenuActivity.this, CClassActivity.class);
				startActivity(intent);
				finish();
				break;
			case 11:
				school.array_select = 1;
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				intent = new Intent(MainMenuActivity.this, CTitleActivity.class);
				startActivity(intent);
				finish();
				break;
				
			case 12:
				school.array_select = 1;
				
				Log.e("Main","\u6863\u6848\u7ba1\u7406");
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				intent = new Intent(MainMenuActivity.this, FClassActivity.class);
				startActivity(intent);
				finish();
				break;
			case 13:
				school.array_select = 1;
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				intent = new Intent(MainMenuActivity.this, PTitleActivity.class);
				startActivity(intent);
				finish();
				break;
			// Codes 20 and 21 both open the school profile screen; unlike the other navigation
			// branches they leave array_select unchanged.
			case 20:
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				intent = new Intent(MainMenuActivity.this, SchoolProfileActivity.class);
				startActivity(intent);
				finish();
				break;
			case 21:
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				intent = new Intent(MainMenuActivity.this, SchoolProfileActivity.class);
				startActivity(intent);
				finish();
				break;
			case 22:
				school.array_select = 1;
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				intent = new Intent(MainMenuActivity.this, SProfileActivity.class);
				startActivity(intent);
				finish();
				break;
			case 30:
				// advance the banner pager by one page
				btn_viewPager.setCurrentItem(btn_viewPager.getCurrentItem() + 1);
				break;
			// Uses a local Intent that shadows the field. It passes the date parts from times plus
			// a day text from the reply bundle, so times must already have been filled by KSclick.
			case 40: {
				Intent intent = new Intent(MainMenuActivity.this, KSSeeActivity.class);
				intent.putExtra("Category", 14);
				intent.putExtra("times", times);
				intent.putExtra("daytext", msg.getData().getString("daytext"));
				intent.putExtra("ClassName", getString(R.string.kssee_tt));
				startActivity(intent);
				finish();
				break;
			}
			// Only closes the dialog, leaving the user on the menu.
			case 61:
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				break;
			// Sent by the banner click listeners; the bundle carries the target url, an optional
			// login and the local path of the cached image. Bundle.getString returns null for a
			// missing key, so the single-banner listener, which sets no login, passes null.
			case 62:
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}

				intent = new Intent(MainMenuActivity.this, WebButton_NewActivity.class);
				intent.putExtra("url", msg.getData().getString("url"));
				intent.putExtra("login", msg.getData().getString("login"));
				intent.putExtra("path", msg.getData().getString("path"));
				startActivity(intent);
				finish();
				break;
			// Posted by gotoNotActivity when no notes are cached locally. It shows the plscnint
			// toast, resets array_select to 0 and removes path level 1.
			case 99:
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				school.showToast(context, getString(R.string.plscnint));
				school.array_select = 0;
				school.removeDataPath(school.array_select + 1);
				break;
			// Unlike 99, this keeps array_select and removes the level just above it. With
			// array_select still 0 from onCreate, it removes level 1, the same level 99 removes.
			case 100:
				// error
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				school.showalertdilog(context, getString(R.string.warning), getString(R.string.cnerror),
						getString(R.string.dok));
				school.removeDataPath(school.array_select + 1);
				break;
			// Re-reads the badge values from School and redraws them.
			case 111:
				reflashNew();
				break;
			// Opens MRStudentActivity with the same dismiss-and-finish steps as the other
			// branches, through a local Intent.
			case 1000: {
				school.array_select = 1;
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				Intent intent = new Intent(MainMenuActivity.this, MRStudentActivity.class);
				startActivity(intent);
				finish();
				break;
			}
			default:
				break;
			}
		}
	};
	/**
	 * Counts refresh ticks since the banner last moved; reaching 2 advances the banner, and a
	 * banner scroll resets it to 0.
	 */
	int refreshCount = 0;
	/**
	 * Refresh loop driven by what == 120. While isRuning, each tick starts a fresh
	 * API_GetMenuUpdate worker bound to handler and queues the next tick school.Rtime seconds
	 * later. With Rtime 5, ticks at 0, 5, 10 and 15 seconds raise refreshCount to 1, 2, 1, 2, so
	 * the banner advances at 5 and 15 seconds, every 2 × Rtime.
	 */
	Handler handler2 = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 120) {
				Log.e("", "\u5237\u65b0\u754c\u9762");
				if (isRuning) {
					Log.e("", "\u5237\u65b0");
					API_GetMenuUpdate_2 = new API_GetMenuUpdate(handler, context);
					API_GetMenuUpdate_2.start();
					handler2.sendEmptyMessageDelayed(120, school.Rtime * 1000);
					refreshCount++;
					if (refreshCount >= 2) {
						refreshCount = 0;
						Message pageMessage = handler.obtainMessage();
						Bundle bundle = new Bundle();
						bundle.putInt("msg", 30);
						pageMessage.setData(bundle);
						handler.sendMessage(pageMessage);
					}
				} else {
					if (API_GetMenuUpdate_2 != null && API_GetMenuUpdate_2.isAlive()) {
						API_GetMenuUpdate.interrupted();
					}
					API_GetMenuUpdate_2 = null;
					Log.e("", "\u505c\u6b62\u5237\u65b0");
				}
			}
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// School is the Application subclass holding session state shared across screens. Each
		// time the menu is created, array_select is reset to 0 and path level 1 is removed.
		school = (School) getApplicationContext();
		school.array_select = 0;
		inPage = 0;
		school.removeDataPath(school.array_select + 1);
		loader = new ImageLoader(this, School.LOGO_PATH);
		loader2 = new ImageLoader(this, School.LOGO_PATH);
		loader3 = new ImageLoader(this, School.LOGO_PATH);
		loader3.stub_id = R.drawable.mlogo;

		// The layout depends on userst: 3 gets mainmenu and any other value gets mainmenu_t. Both
		// layouts must contain every id looked up below; otherwise findViewById returns null and
		// the later setText or setVisibility calls throw.
		if (school.userst == 3) {
			setContentView(R.layout.mainmenu);
		} else {
			setContentView(R.layout.mainmenu_t);
		}

		// initViewPager and initImagePager look up views, so they must run after setContentView.
		initViewPager();
		initImagePager();
		ImageButton_New = (ImageButton) findViewById(R.id.mainmenu_setting_new);
		ImageView_MyFace = (ImageView) findViewById(R.id.mainmenu_ImageButton_icon);

		TextView_ID = (TextView) findViewById(R.id.mainmenu_TextView_id);
		TextView_Name = (TextView) findViewById(R.id.mainmenu_TextView_name);
		TongZhiFlag = (TextView) findViewById(R.id.mainmenu_ImageView_tz);
		DongTaiFlag = (TextView) findViewById(R.id.mainmenu_ImageView_dt);
		ClassTZFlag = (TextView) findViewById(R.id.mainmenu_ImageView_classN);
		ClassDTFlag = (TextView) findViewById(R.id.mainmenu_ImageView_ClassA);
		JJTongZhiFlag = (TextView) findViewById(R.id.mainmenu_ImageView_jjtz);
		NurseFlag = (TextView) findViewById(R.id.mainmenu_ImageView_dc);
		MenuFlag = (TextView) findViewById(R.id.mainmenu_ImageView_menu);
		TextView tx = (TextView) findViewById(R.id.VersionNumber_text);
		tx.setText("VER:" + school.VersionName);
		RiliFlag = (TextView) findViewById(R.id.mainmenu_ImageView_rl);
		FukuanFlag = (TextView) findViewById(R.id.mainmenu_ImageView_fk);
		if (school.userst == 3) {
			school.ClassID = "";
		}

		if (school.MPhotoBitmap != null) {
			ImageView_MyFace.setImageBitmap(school.MPhotoBitmap);
		}

		TextView_ID.setText(school.UID);
		if (school.MName != null && !school.MName.equals("")) {
			TextView_Name.setText(school.MName);
		} else {
			TextView_Name.setText("");
		}

		// Here the payment and calendar badges are only ever shown; reflashNew, called from
		// onResume, also hides them when the value is null or "0".
		if (school.FukuanFlag != null && !school.FukuanFlag.equals("0")) {
			if (school.FukuanFlag.length() > 2) {
				FukuanFlag.setText("\u00b7\u00b7\u00b7");
			} else {
				FukuanFlag.setText(school.FukuanFlag + "");
			}
			FukuanFlag.setVisibility(View.VISIBLE);
		}
		if (school.RiliFlag != null && !school.RiliFlag.equals("0")) {
			if (school.RiliFlag.length() > 2) {
				RiliFlag.setText("\u00b7\u00b7\u00b7");
			} else {
				RiliFlag.setText(school.RiliFlag + "");
			}
			RiliFlag.setVisibility(View.VISIBLE);
		}

		// datapath must hold at least one entry. Both cache directories are created up front if
		// missing.
		File dataDir = new File(school.datapath.get(0) + School.datapage);
		if (!dataDir.exists()) {
			dataDir.mkdirs();
		}
		File imageDir = new File(school.imagepath + School.imagepage);
		if (!imageDir.exists()) {
			imageDir.mkdirs();
		}
		// The overlay appears only while logourl is set. Its empty click listener consumes taps so
		// they never reach the menu beneath.
		if (school.logourl == null) {
			findViewById(R.id.logobig_layout).setVisibility(View.GONE);
		} else {

			ImageView logoimg = (ImageView) findViewById(R.id.logobig_1_logo);
			loader3.DisplayImageBackground(school.logourl.getLogoImage(), logoimg);

			// swallow clicks so they don't reach the menu underneath
			findViewById(R.id.logobig_layout).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
				}
			});
		}
		// The school logo is taken only from a file already on disk; if the file is missing, the
		// layout's default image stays.
		if (school.userst == 3) {
			if (school.MiddlePhotos != null) {
				File imgfile = school.MiddlePhotos.getFile(School.LOGO_PATH + School.imagepage,
						school.MiddlePhotos.getLogoImage());
				if (imgfile.exists()) {
					Drawable mydrawable = new BitmapDrawable(context.getResources(), ItemUrl.decodeFile(imgfile));
					((ImageView) findViewById(R.id.school_logo)).setImageDrawable(mydrawable);
				}

			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * removeMessages drops any tick still queued from an earlier run, so sending a new one starts
	 * exactly one loop. Without it, two chains would each reschedule and double the refresh rate.
	 */
	@Override
	protected void onResume() {
		reflashNew();
		isRuning = true;
		handler2.removeMessages(120);
		handler2.sendEmptyMessage(120);
		super.onResume();
	}

	/**
	 * The extra tick lets handler2 see isRuning false at once instead of after the next delay.
	 */
	@Override
	protected void onStop() {
		isRuning = false;
		handler2.sendEmptyMessage(120);
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	/**
	 * Each badge follows one rule. A null or "0" value hides it, and a one- or two-character value
	 * is shown as is, so "7" shows 7. Anything longer, such as "123", is replaced by a fixed
	 * three-character marker. The new-item button checks GonggaoFlag or FankuiFlag, treats the
	 * empty string as none, and uses INVISIBLE so the layout keeps its space.
	 */
	void reflashNew() {
		if (school.TongZhiFlag != null && !school.TongZhiFlag.equals("0")) {
			if (school.TongZhiFlag.length() > 2) {
				TongZhiFlag.setText("\u00b7\u00b7\u00b7");
			} else {
				TongZhiFlag.setText(school.TongZhiFlag + "");
			}

			TongZhiFlag.setVisibility(View.VISIBLE);
		} else {
			TongZhiFlag.setVisibility(View.GONE);
		}
		if (school.DongTaiFlag != null && !school.DongTaiFlag.equals("0")) {
			if (school.DongTaiFlag.length() > 2) {
				DongTaiFlag.setText("\u00b7\u00b7\u00b7");
			} else {
				DongTaiFlag.setText(school.DongTaiFlag + "");
			}
			DongTaiFlag.setVisibility(View.VISIBLE);
		} else {
			DongTaiFlag.setVisibility(View.GONE);
		}
		if (school.ClassTZFlag != null && !school.ClassTZFlag.equals("0")) {
			if (school.ClassTZFlag.length() > 2) {
				ClassTZFlag.setText("\u00b7\u00b7\u00b7");
			} else {
				ClassTZFlag.setText(school.ClassTZFlag + "");
			}
			ClassTZFlag.setVisibility(View.VISIBLE);
		} else {
			ClassTZFlag.setVisibility(View.GONE);
		}
		if (school.ClassDTFlag != null && !school.ClassDTFlag.equals("0")) {
			if (school.ClassDTFlag.length() > 2) {
				ClassDTFlag.setText("\u00b7\u00b7\u00b7");
			} else {
				ClassDTFlag.setText(school.ClassDTFlag + "");
			}
			ClassDTFlag.setVisibility(View.VISIBLE);
		} else {
			ClassDTFlag.setVisibility(View.GONE);
		}
		if (school.NurseFlag != null && !school.NurseFlag.equals("0")) {
			if (school.NurseFlag.length() > 2) {
				NurseFlag.setText("\u00b7\u00b7\u00b7");
			} else {
				NurseFlag.setText(school.NurseFlag + "");
			}
			NurseFlag.setVisibility(View.VISIBLE);
		} else {
			NurseFlag.setVisibility(View.GONE);
		}
		if (school.MenuFlag != null && !school.MenuFlag.equals("0")) {
			if (school.MenuFlag.length() > 2) {
				MenuFlag.setText("\u00b7\u00b7\u00b7");
			} else {
				MenuFlag.setText(school.MenuFlag + "");
			}
			MenuFlag.setVisibility(View.VISIBLE);
		} else {
			MenuFlag.setVisibility(View.GONE);
		}
		if (school.JJTongZhiFlag != null && !school.JJTongZhiFlag.equals("0")) {
			if (school.JJTongZhiFlag.length() > 2) {
				JJTongZhiFlag.setText("\u00b7\u00b7\u00b7");
			} else {
				JJTongZhiFlag.setText(school.JJTongZhiFlag + "");
			}
			JJTongZhiFlag.setVisibility(View.VISIBLE);
		} else {
			JJTongZhiFlag.setVisibility(View.GONE);
		}
		if (school.RiliFlag != null && !school.RiliFlag.equals("0")) {
			if (school.RiliFlag.length() > 2) {
				RiliFlag.setText("\u00b7\u00b7\u00b7");
			} else {
				RiliFlag.setText(school.RiliFlag + "");
			}
			RiliFlag.setVisibility(View.VISIBLE);
		} else {
			RiliFlag.setVisibility(View.GONE);
		}
		if (school.FukuanFlag != null && !school.FukuanFlag.equals("0")) {
			if (school.FukuanFlag.length() > 2) {
				FukuanFlag.setText("\u00b7\u00b7\u00b7");
			} else {
				FukuanFlag.setText(school.FukuanFlag + "");
			}
			FukuanFlag.setVisibility(View.VISIBLE);
		} else {
			FukuanFlag.setVisibility(View.GONE);
		}
		if ((school.GonggaoFlag != null && !school.GonggaoFlag.equals("") && !school.GonggaoFlag.equals("0"))
				|| (school.FankuiFlag != null && !school.FankuiFlag.equals("") && !school.FankuiFlag.equals("0"))) {
			ImageButton_New.setVisibility(View.VISIBLE);
		} else {
			ImageButton_New.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * With two or more banner URLs this builds a looping pager. With exactly one it shows a single
	 * static button, and with none the button falls back to pmbtnbottom.
	 */
	public void initViewPager() {
		btn_viewPager = (ViewPager) findViewById(R.id.mainmenu_viewpager_btn);
		imgListViews = new ArrayList<PageItem>();
		if ((school.listurl != null) && (school.listurl.size() > 1)) {
			// Each URL is added twice through i % size: 3 URLs give 6 pages mapped to URLs 0, 1,
			// 2, 0, 1, 2.
			for (int i = 0; i < school.listurl.size() * 2; i++) {
				ImageView img = new ImageView(this);
				PageItem item = new PageItem(img, school.listurl.get(i % school.listurl.size()));
				// The ItemUrl is stored as the view tag, so the listener can tell which banner was
				// clicked.
				img.setTag(item.getItemUrl());
				img.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ItemUrl pageitem = (ItemUrl) v.getTag();
						if (School.detect(context)) {
							Message msg = handler.obtainMessage();
							Bundle bundle = new Bundle();
							bundle.putString("path",
									pageitem.getFile(School.LOGO_PATH + School.imagepage, pageitem.getLogoImage())
											.getPath());
							// A null or blank link falls back to the logo image URL.
							if ((pageitem.getLink() != null) && !(pageitem.getLink().trim().equals(""))) {
								bundle.putString("url", pageitem.getLink());
							} else {
								bundle.putString("url", pageitem.getLogoImage());
							}
							bundle.putString("login", pageitem.getLogin());
							bundle.putInt("msg", 62);
							msg.setData(bundle);
							handler.sendMessage(msg);
						}
					}
				});
				imgListViews.add(item);
			}
			LogoViewPagerAdapter adViewPager = new LogoViewPagerAdapter(imgListViews, loader);
			btn_viewPager.setAdapter(adViewPager);
			btn_viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageSelected(int position) {
				}

				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
					// A scroll resets the tick count, so the next automatic advance waits two more
					// ticks.
					refreshCount = 0;
				}

				@Override
				public void onPageScrollStateChanged(int state) {
				}
			});
			// start near the middle of the range, aligned to the first item
			int index = 1073741823 - 1073741823 % imgListViews.size();
			// 1073741823 is Integer.MAX_VALUE / 2. Subtracting the remainder makes the index a
			// multiple of the page count: 6 pages give 1073741823 % 6 = 3 and index 1073741820, so
			// index % 6 is 0.
			btn_viewPager.setCurrentItem(index);
		} else {
			btn_viewPager.setVisibility(View.GONE);
			webButton_New = (ImageButton) findViewById(R.id.photowebview);
			webButton_New.setVisibility(View.VISIBLE);
			if (school.listurl != null && school.listurl.size() > 0) {
				webButton_New.setTag(school.listurl.get(0));
				// The button face is decoded from the cached small image, while the click sends
				// the large logo image path and the link, with no login.
				Drawable mydrawable = new BitmapDrawable(context.getResources(), ItemUrl.decodeFile(school.listurl.get(0)
						.getFile(School.LOGO_PATH + School.imagepage, school.listurl.get(0).getSmallImage())));

				webButton_New.setBackgroundDrawable(mydrawable);
				webButton_New.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (School.detect(context)) {
							Message msg = handler.obtainMessage();
							Bundle bundle = new Bundle();
							bundle.putString("path", school.listurl.get(0)
									.getFile(School.LOGO_PATH + School.imagepage, school.listurl.get(0).getLogoImage())
									.getPath());
							bundle.putString("url", school.listurl.get(0).getLink());
							bundle.putInt("msg", 62);
							msg.setData(bundle);
							handler.sendMessage(msg);
						}
					}
				});
			} else {
				webButton_New.setBackgroundResource(R.drawable.pmbtnbottom);
			}
		}
	}

	/**
	 * Appends one full-size PageItem per school_listurl entry to the given list; a null or empty
	 * source adds nothing.
	 */
	public void creatImagePager(ArrayList<PageItem> imglist) {
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);

		if ((school.school_listurl != null) && (school.school_listurl.size() > 0)) {
			for (int i = 0; i < school.school_listurl.size(); i++) {
				ImageView img = new ImageView(context);
				img.setLayoutParams(params);
				PageItem item = new PageItem(img, school.school_listurl.get(i));
				imglist.add(item);
			}
		}

	}

	/**
	 * Builds one dot indicator per page in mainmenu_page_layout, with the first dot active. If
	 * there are no pages, the pager area is hidden and pmtop is set on the background image
	 * instead.
	 */
	public void initImagePager() {
		imgListViews2 = new ArrayList<PageItem>();
		creatImagePager(imgListViews2);
		page_layout = findViewById(R.id.mainmenu_viewpager_layout);
		LinearLayout view = (LinearLayout) findViewById(R.id.mainmenu_page_layout);
		for (int i = 0; i < imgListViews2.size(); i++) {
			ImageView img = new ImageView(context);
			PageItem item = (PageItem) imgListViews2.get(i);
			item.setInImage(img);
			if (i == 0) {
				item.getInImage().setImageResource(R.drawable.dot1a);
			} else {
				item.getInImage().setImageResource(R.drawable.dot1);
			}
			view.addView(img);
		}
		if (imgListViews2.size() > 0) {
			page_layout.setVisibility(View.VISIBLE);
			image_viewPager = (ViewPager) findViewById(R.id.mainmenu_viewpager_view);
			LogoImagePagerAdapter adViewPager = new LogoImagePagerAdapter(imgListViews2, loader2);
			image_viewPager.setAdapter(adViewPager);
			image_viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageSelected(int position) {

					// Moves the active dot from the previously selected page (inPage) to the new
					// one; inPage starts at 0 to match the first active dot.
					PageItem pageitem = imgListViews2.get(inPage);
					pageitem.getInImage().setImageResource(R.drawable.dot1);
					pageitem = imgListViews2.get(position);
					pageitem.getInImage().setImageResource(R.drawable.dot1a);
					image_viewPager.setCurrentItem(position % imgListViews2.size());
					inPage = position;
				}

				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				}

				@Override
				public void onPageScrollStateChanged(int state) {
				}
			});

			image_viewPager.setCurrentItem(0);
		} else {
			page_layout.setVisibility(View.GONE);
			int bgid = R.drawable.pmtop;
			((ImageView) findViewById(R.id.mainmenu_viewpager_bg)).setBackgroundResource(bgid);
		}
	}

	public void mbtnAccountclick(View v) {
		intent = new Intent(this, AccountActivity.class);
		startActivity(intent);
		finish();
	}

	public void Calenderclick(View v) {
		school.addDataPath("calender/");
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String sDate = sdf.format(new Date());
		Log.e("time", ":" + sDate);
		// Splitting the yyyy-MM-dd string gives year, month and day. Integer.valueOf drops the
		// month's leading zero, so "05" becomes 5, while the request string keeps the zero-padded
		// year-month form.
		times = sDate.split("-");
		school.iyear = Integer.valueOf(times[0]);
		school.imonth = Integer.valueOf(times[1]);
		dialog = ProgressDialog.show(context, getString(R.string.loading), getString(R.string.wait));
		// A non-cancelable dialog stays up until a handler branch dismisses it.
		dialog.setCancelable(false);
		API_GetCTitle = new API_GetCTitle(handler, context, times[0] + "-" + times[1], 1);
		API_GetCTitle.start();
	}

	public void Paymentclick(View v) {
		school.addDataPath("payment/");
		dialog = ProgressDialog.show(context, getString(R.string.loading), getString(R.string.wait));
		dialog.setCancelable(false);
		API_GetPTitle = new API_GetPTitle(handler, context);
		API_GetPTitle.start();
	}

	public void Messegeclick(View v) {
		school.addPath("messege/");
		dialog = ProgressDialog.show(context, getString(R.string.loading), getString(R.string.wait));
		dialog.setCancelable(false);

		// Only userst 2 and 3 start a request; 3 also clears the class filter first.
		switch (school.userst) {
		case 2:
			API_GetMClass = new API_GetMClass(handler, context);
			API_GetMClass.start();
			break;
		case 3:
			school.ClassID = "";
			API_GetMRStudent = new API_GetMRStudent(handler, context);
			API_GetMRStudent.start();
			break;
		}
	}

	public void cclassClick(View v) {
		school.addPath("class/");
		dialog = ProgressDialog.show(context, getString(R.string.loading), getString(R.string.wait));
		dialog.setCancelable(false);
		API_GetCClass = new API_GetCClass(handler, context);
		API_GetCClass.start();
	}

	public void SProfileclick(View v) {
		school.addPath("sprofile/");
		// For userst 2 the class list is fetched first; for 3 the profile screen opens at once,
		// with no dialog.
		switch (school.userst) {
		case 2:
			dialog = ProgressDialog.show(context, getString(R.string.loading), getString(R.string.wait));
			dialog.setCancelable(false);
			API_GetFClass = new API_GetFClass(handler, context);
			API_GetFClass.start();
			break;
		case 3:
			school.array_select = 1;
			intent = new Intent(this, SProfileActivity.class);
			startActivity(intent);
			finish();
			break;
		}
	}

	public void settingsClick(View v) {
		intent = new Intent(this, SettingsActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * Opens the note store whose name joins MID, "_note", the current stye, "_" and the class id;
	 * stye 2 and class "0" give MID + "_note2_0". It then sets RID and loads the top 5 notes into
	 * User_message.
	 */
	public void getSQLite(String classid) {
		school.SQLitNoteManager = SQLitNoteManager.getInter(context.getApplicationContext(), school.MID + "_note" + school.stye + "_"
				+ classid);
		school.SQLitNoteManager.setRID(school.MRID);
		school.User_message = school.SQLitNoteManager.getArrayObjectTop(5);
	}

	/**
	 * Class_Index -1 together with the single "all" name selects every class. When School.detect
	 * returns true the note screen opens at once. Otherwise it opens only if the local store holds
	 * notes, and message 99 is posted when it holds none.
	 */
	public void gotoNotActivity() {
		school.ClassNameItem = new String[] { context.getString(R.string.all) };
		if (School.detect(context)) {
			school.array_select = 1;
			school.Class_Index = -1;
			getSQLite("0");
			intent = new Intent(this, NoteActivity.class);
			startActivity(intent);
			finish();
		} else {
			school.Class_Index = -1;
			getSQLite("0");
			if (school.User_message.size() > 0) {
				school.array_select = 1;
				school.User_message = new ArrayList<>();
				intent = new Intent(this, NoteActivity.class);
				startActivity(intent);
				finish();
			} else {
				Message msg = handler.obtainMessage();
				Bundle bundle = new Bundle();
				bundle.putInt("msg", 99);
				msg.setData(bundle);
				handler.sendMessage(msg);
			}
		}
	}

	/**
	 * Buttons 1 to 7 differ only in path and stye, and stye decides which note store
	 * gotoNotActivity opens.
	 */
	public void mbtn1click(View v) {
		school.addPath("Schoolnot1/");
		school.stye = 1;
		gotoNotActivity();
	}

	public void mbtn2click(View v) {
		school.addPath("Schoolnot2/");
		school.stye = 2;
		gotoNotActivity();
	}

	public void mbtn3click(View v) {
		school.addPath("Schoolnot3/");
		school.stye = 3;
		gotoNotActivity();
	}

	public void mbtn4click(View v) {
		school.addPath("Schoolnot4/");
		school.stye = 4;
		gotoNotActivity();
	}

	public void mbtn5click(View v) {
		school.addPath("Schoolnot5/");
		school.stye = 5;
		gotoNotActivity();
	}

	public void mbtn6click(View v) {
		school.addPath("Schoolnot6/");
		school.stye = 6;
		gotoNotActivity();
	}

	public void mbtn7click(View v) {
		school.addPath("Schoolnot7/");
		school.stye = 7;
		gotoNotActivity();
	}

	/**
	 * Opens the examine screen directly with stye 0 and all classes, without a request.
	 */
	public void ExamineClick(View v) {
		school.ClassNameItem = new String[] { context.getString(R.string.all) };
		school.Class_Index = -1;
		intent = new Intent(this, ExamineNoteActivity.class);
		intent.putExtra("stye", 0);
		startActivity(intent);
		finish();
	}

	/**
	 * Clearing logourl keeps onCreate from showing the overlay again the next time the menu is
	 * created.
	 */
	public void cannelLogoclick(View v) {
		findViewById(R.id.logobig_layout).setVisibility(View.GONE);
		school.logourl = null;
	}

	/**
	 * Acts only when the link is longer than three characters. The link opens in whichever app
	 * handles ACTION_VIEW, and the overlay is then dismissed as in cannelLogoclick.
	 */
	public void Logoclick(View v) {
		if (school.logourl.getLink() != null && school.logourl.getLink().length() > 3) {
			Uri uri = Uri.parse(school.logourl.getLink());
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.setData(uri);
			startActivity(intent);
			findViewById(R.id.logobig_layout).setVisibility(View.GONE);
			school.logourl = null;
		}
	}

	/**
	 * Unlike most request buttons, this adds no path level before starting the worker.
	 */
	public void schoolprofileclick(View v) {
		dialog = ProgressDialog.show(context, getString(R.string.loading), getString(R.string.wait));
		dialog.setCancelable(false);
		API_GetSchoolInfo = new API_GetSchoolInfo(handler, context);
		API_GetSchoolInfo.start();
	}

	public void Ratingclick(View v) {
		school.addPath("rating/");
		dialog = ProgressDialog.show(context, getString(R.string.loading), getString(R.string.wait));
		dialog.setCancelable(false);
		switch (school.userst) {
		case 2:
			API_GetRClass = new API_GetRClass(handler, context);
			API_GetRClass.start();
			break;
		case 3:
			// For userst 3 the student id is set from SID before the report request.
			school.StID = school.SID;
			API_GetVReport = new API_GetVReport(handler, context);
			API_GetVReport.start();
			break;
		}
	}

	public void PhotoWallclick(View v) {
		school.addPath("photowall/");
		dialog = ProgressDialog.show(context, getString(R.string.loading), getString(R.string.wait));
		dialog.setCancelable(false);
		API_GetWallImagePath = new API_GetWallImagePath(handler, context);
		API_GetWallImagePath.start();
	}

	/**
	 * For userst 2 the manage screen opens directly. For 3, today's date parts go into times,
	 * which handler case 40 forwards, and status is requested for the year and month strings.
	 */
	public void KSclick(View v) {
		switch (school.userst) {
		case 2:
			intent = new Intent(this, KSManageActivity.class);
			startActivity(intent);
			finish();
			break;
		case 3:
			times = new SimpleDateFormat("yyyy-MM-dd").format(new Date()).split("-");
			dialog = ProgressDialog.show(context, getString(R.string.loading), getString(R.string.wait));
			dialog.setCancelable(false);
			API_GetKSStudentStatusByParent = new API_GetKSStudentStatusByParent(handler, context, times[0], times[1]);
			API_GetKSStudentStatusByParent.start();
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			school.exitdialog(context);
			break;
		default:
			break;
		}
		// Back shows the exit dialog and is consumed, since the || yields true before super is
		// called; any other key gets the default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Pairs with onEndSession in onStop, so an analytics session covers each period the screen
		// is started.
		FlurryAgent.onStartSession(this, DataMessage_User.FlurryKey); // API_KEY
	}
}
