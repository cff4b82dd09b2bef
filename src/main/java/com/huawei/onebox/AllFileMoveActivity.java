/*
 * Lets the user browse the cloud drive folder tree and pick a destination for moving an item. Each
 * folder level is its own AllMoveFragment stacked in R.id.frame_content. onCreate binds to
 * CloudDriveService; once the binder arrives, the handler gets the fragment manager and installs
 * the root page through setTabSelection, so no page exists before the connection completes.
 * Fragments drive navigation by posting messages to the shared handler, which pushes child pages
 * tagged with the depth counter i_count, while the back key pops them using the same counter. The
 * bottom confirm and cancel bars forward to the current page's moveConfirm and moveCancle.
 */
package com.huawei.onebox;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.onebox.entities.FileFolderInfo;
import com.huawei.onebox.fragment.AllMoveFragment;
import com.huawei.onebox.fragment.BaseFragment;
import com.huawei.onebox.manager.ActivityTaskManager;
import com.huawei.onebox.service.CloudDriveService;
import com.huawei.onebox.service.ICloudDriveService;
import com.huawei.onebox.util.LogUtil;
import com.huawei.onebox.util.PollingAlarmUtils;

import java.util.HashMap;
import java.util.Map;

public class AllFileMoveActivity extends Activity {

	private static final String LOG_TAG = "AllFileMoveActivity";
	/**
	 * The page now on top; the back key, the bottom buttons and the next push all act on it, and
	 * the buttons cast it to AllMoveFragment.
	 */
	private BaseFragment currentFragment;
	public ICloudDriveService shareDriveService;
	private long mExitTime = 0;
	private static final int SHAREDFILEFRAGMENT = 0;
	private FragmentManager fragmentManager;
	private FragmentTransaction transaction;
	private TextView main_tittle_te;
	private int currentIndex = 0;
	/**
	 * Message code the connection callback posts to the handler once the binder has been obtained.
	 */
	private static final int ONCONNECTCOMPLETE = 10;
	private FileFolderInfo exInfo;
	private RelativeLayout main_move_bouttom_cancle_re;
	private RelativeLayout main_move_bouttom_confirm_re;
	private FrameLayout main_buttom_fl;
	private AllMoveFragment allFilePage;
	/**
	 * Depth of the current page: 0 at the root, incremented on each push and used as that push's
	 * fragment tag, so the back key can find the parent by tag after decrementing.
	 */
	private int i_count;
	/**
	 * Depth recorded when the first move-target page is pushed; message 8 resets it to 0.
	 */
	private int move_icount;


	@Override
	protected void onResume() {
		LogUtil.i(LOG_TAG, "onResume()");
		// Binding completes after onCreate, so on the first resume the service is normally still
		// null and the call is skipped; later resumes reach it.
		if(shareDriveService!=null)
		{
			shareDriveService.checkIsRootAndNotify();
		}
		super.onResume();
	}

	@Override
	protected void onStop() {
		LogUtil.i(LOG_TAG, "onStop()");
		super.onStop();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		LogUtil.i(LOG_TAG, "onCreate");

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.share_select_activity);
		// Registers this activity under LOG_TAG; onDestroy removes the same key.
		ActivityTaskManager.getInstance().putActivity(LOG_TAG, this);
		// 有输入框时平移窗口，使输入框不被输入法遮挡
		getWindow().setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		bindservice();
		setupView();
		initlistenser();
	}

	@Override
	protected void onDestroy() {
		LogUtil.i(LOG_TAG, "onDestroy()");
		// LOGIN_BACKGROUND is reset to false only if the service was connected; commit writes it
		// synchronously.
		if (shareDriveService != null) {
			SharedPreferences settings = getSharedPreferences(
					"settings", MODE_APPEND);
			SharedPreferences.Editor editor = settings.edit();
			editor.putBoolean("LOGIN_BACKGROUND", false);
			editor.commit();
		}

		if (serviceConnection != null) {
			unbindService(serviceConnection);
		}
		PollingAlarmUtils.stopPollingService(this,
				1,
				"relogin");
		ActivityTaskManager.getInstance().removeActivity(LOG_TAG);
		super.onDestroy();
	}

	private void setupView() {
		main_move_bouttom_cancle_re = (RelativeLayout) findViewById(R.id.main_move_bm_cancle_rl);
		main_move_bouttom_confirm_re = (RelativeLayout) findViewById(R.id.main_move_bm_confirm_rl);
		main_buttom_fl = (FrameLayout) findViewById(R.id.main_move_bm_fl);
		main_tittle_te = (TextView) findViewById(R.id.main_tittle_te);
		main_tittle_te.setText(getString(R.string.my_cloud_drive));
		// Makes confirm clickable again, since the confirm listener turns clickability off after
		// one press.
		if(!main_move_bouttom_confirm_re.isClickable()){
			main_move_bouttom_confirm_re.setClickable(true);
		}

	}

	private void initlistenser() {
		main_move_bouttom_cancle_re.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				if (currentFragment == null) {
					return;
				}
				BaseFragment fragment=currentFragment;
				((AllMoveFragment)currentFragment).moveCancle();
			}

		});

		main_move_bouttom_confirm_re.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				if (currentFragment == null) {
					return;
				}
				// Expects the launching intent to carry a moveItem bundle whose exinfo entry is
				// the item being moved; that object goes to the page as is.
				Intent intent=getIntent();
				Bundle bundle=intent.getBundleExtra("moveItem");
				Object srcObj=bundle.get("exinfo");
				((AllMoveFragment)currentFragment).moveConfirm(srcObj);
				// Disabled after the first press so further taps do not send the move again.
				if(main_move_bouttom_confirm_re.isClickable()){
					main_move_bouttom_confirm_re.setClickable(false);
				}
			}

		});
	}

	private void bindservice() {
		Intent intent = new Intent(AllFileMoveActivity.this,
				CloudDriveService.class);
		intent.setAction("tokenAlarm");
		if (serviceConnection != null) {
			bindService(intent, serviceConnection, BIND_AUTO_CREATE);
		}
	}

	/**
	 * Created with the activity, so it already exists when onCreate binds; onServiceConnected
	 * keeps the service and hands control to the handler.
	 */
	public ServiceConnection serviceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			LogUtil.i(LOG_TAG, "onServiceConnected()");
			shareDriveService = ((CloudDriveService.CenterShareDriveServiceServiceBinder) service)
					.getService();
			if (shareDriveService != null) {

				// Only the what code is sent, not this Message object, so setTabSelection runs in
				// a later handler pass rather than inside the callback.
				Message msg = new Message();
				msg.what = ONCONNECTCOMPLETE;
				handler.sendEmptyMessage(msg.what);

			} else {
				// Without a service no page can be built, so the process is ended.
				System.exit(0);
			}

		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Clearing the reference makes onResume and onDestroy skip their service work.
			shareDriveService = null;
			LogUtil.e(LOG_TAG, "onServiceDisconnected()");
		}

	};

	private void setTabSelection(int index) {
		if (this == null) {
			return;
		}

		// 清空回退栈，只保留根目录
		fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		// Back at the root, so the depth is 0 and the next push will be tagged 1.
		i_count = 0;
		Map<String, Object> map = new HashMap<String, Object>();
		transaction = fragmentManager.beginTransaction();
		switch (index) {
		case SHAREDFILEFRAGMENT:// 所有文件
		{
			// The first call adds the root page untagged and outside the back stack, so popping
			// the whole stack always leaves it in place.
			if (allFilePage == null) {
				allFilePage = new AllMoveFragment();

				transaction.add(R.id.frame_content, allFilePage);
			} else {
				// An existing root page is shown again; its start and resume are replayed only
				// when arriving from another index.
				transaction.show(allFilePage);
				if (index != currentIndex) {
					startFragments(allFilePage);
				}
			}
			
			// The root page receives the service, the handler it posts navigation messages to, and
			// exInfo under moveItem; exinfo is explicitly null at the root.
			map.put("service", shareDriveService);
			map.put("activityhandler", handler);
			map.put("moveItem", exInfo);
			map.put("exinfo", null);
			allFilePage.setObj(map);
			currentFragment = allFilePage;
			currentIndex = SHAREDFILEFRAGMENT;
		}
			break;

		default:
			break;
		}
		transaction.commit();
	}

	/**
	 * 暂停Fragment
	 * 
	 * @param entranceFragment
	 */
	private void stopFragments(Fragment entranceFragment) {
		LogUtil.i(LOG_TAG, "stopFragments");
		if (entranceFragment != null) {
			entranceFragment.onPause();
			entranceFragment.onStop();
		}

	}

	/**
	 * 开始Fragment
	 * 
	 * @param entranceFragment
	 */
	private void startFragments(Fragment entranceFragment) {
		LogUtil.i(LOG_TAG, "startFragments");
		if (entranceFragment != null) {
			entranceFragment.onStart();
			entranceFragment.onResume();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 物理返回
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			LogUtil.i(LOG_TAG, "KEYCODE_BACK");
			if (currentFragment == null) {
				return super.onKeyDown(keyCode, event);
			}
			// When the page reports it cannot go back, the key is reported unhandled and super is
			// not called.
			if (currentFragment.getCanBack()) {
				LogUtil.i(
						LOG_TAG,
						"BackStackEntryCount:[onKeyDown]:"
								+ fragmentManager.getBackStackEntryCount());
				// Example: root plus pushes tagged 1 and 2 gives count 2 and i_count 2; back pops,
				// sets i_count 1 and finds tag 1; back again with count 1 rebuilds the root via
				// setTabSelection; with count 0 the default handling runs.
				if (1 < fragmentManager.getBackStackEntryCount()) {
					fragmentManager.popBackStack();
					i_count--;
					currentFragment = (BaseFragment) fragmentManager
							.findFragmentByTag("" + i_count);
					// The title becomes the parent name from getParent, or the default title when
					// that is empty.
					changeTittle(currentFragment.getParent());
				} else if (1 == fragmentManager.getBackStackEntryCount()) {
					changeTittle(getString(R.string.my_cloud_drive));
					i_count = 0;
					switch (currentIndex) {
					case SHAREDFILEFRAGMENT:// /所有文件
						setTabSelection(SHAREDFILEFRAGMENT);
						break;
					default:
						setTabSelection(SHAREDFILEFRAGMENT);
						break;
					}
				} else {
					return super.onKeyDown(keyCode, event);
				}
				return true;
			} else {
				return false;
			}
		}

		// Keys other than back are reported unhandled without passing to super.
		return false;
	}

	/**
	 * Receives navigation requests from the pages and the connection callback; it is created on
	 * the main thread, so every transaction below runs there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			FileFolderInfo infors = null;
			Map<String, Object> map = new HashMap<String, Object>();
			switch (msg.what) {
			// Opens a subfolder for browsing: msg.obj is the folder, arg1 is passed on as dir, and
			// the new page is tagged with the incremented depth.
			case 0: {// 下一级信息
				i_count++;

				BaseFragment fg = new AllMoveFragment();

				if (msg.obj != null) {
					infors = (FileFolderInfo) msg.obj;
					changeTittle(infors.getName());
				}

				map.put("service", shareDriveService);
				map.put("activityhandler", handler);
				map.put("all_entity", infors);
				map.put("dir", msg.arg1);
				fg.setObj(map);
				currentIndex = 0;

				transaction = fragmentManager.beginTransaction();
				// Animations are set before hide and add so they apply to this push and, reversed,
				// to its pop.
				transaction.setCustomAnimations(R.animator.fragment_slide_left_enter,R.animator.fragment_slide_left_exit,R.animator.fragment_slide_right_enter,R.animator.fragment_slide_right_exit);

				// Hiding the parent rather than removing it keeps it findable by tag for the back
				// key; addToBackStack lets a pop undo both the hide and the add.
				transaction.hide(currentFragment);
				transaction.addToBackStack(null);
				transaction.add(R.id.frame_content, fg, "" + i_count);
				transaction.commit();
				currentFragment = fg;
			}
				break;
			// Opens a move-target folder: shows the bottom bar, and the title falls back to the
			// default when msg.obj is null or its name is empty.
			case 2: {// 进入移动目标目录
				showMoveUI();
				String titleName=getString(R.string.my_cloud_drive);;
				changeTittle(titleName);
				i_count++;
				BaseFragment fg = new AllMoveFragment();
				if (msg.obj != null) {
					infors = (FileFolderInfo) msg.obj;
					titleName = infors.getName();
				}
				changeTittle(titleName);
				map.put("service", shareDriveService);
				map.put("activityhandler", handler);
				map.put("move_entity", infors);
				fg.setObj(map);
				currentIndex = 0;

				transaction = fragmentManager.beginTransaction();
				transaction.setCustomAnimations(R.animator.fragment_slide_left_enter,R.animator.fragment_slide_left_exit,R.animator.fragment_slide_right_enter,R.animator.fragment_slide_right_exit);
				transaction.hide(currentFragment);
				transaction.addToBackStack(null);
				transaction.add(R.id.frame_content, fg, "" + i_count);
				transaction.commit();
				currentFragment = fg;
				// Keeps only the first move-target depth until message 8 resets it.
				if(move_icount==0)
				{
					move_icount=i_count;
					
				}
			}
				break;
			// Pops every pushed page back to the root and forgets the move-target depth.
			case 8: {// 清空回退栈
				fragmentManager.popBackStack(null,FragmentManager.POP_BACK_STACK_INCLUSIVE);
				move_icount=0;
			}
				break;
			case ONCONNECTCOMPLETE: {
				if (shareDriveService != null) {
					// The fragment manager is obtained only here, so setTabSelection and back
					// handling depend on this message having run first.
					fragmentManager = getFragmentManager();
					setTabSelection(SHAREDFILEFRAGMENT);
				}
			}
				break;
			default:
				break;
			}

		}

	};

	private void showMoveUI() {
		// Only a bar that is gone is made visible; an invisible bar is left as it is.
		if(View.GONE==main_buttom_fl.getVisibility())
		{
			main_buttom_fl.setVisibility(View.VISIBLE);
		}
	}

	private void changeTittle(String tittleName) {
		// Null or empty names fall back to the default drive title.
		if (tittleName != null && tittleName.length()>0) {
			main_tittle_te.setText(tittleName);
		} else {
			main_tittle_te.setText(getString(R.string.my_cloud_drive));
		}
	}
}
