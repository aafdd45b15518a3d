/*
 * Lets the user name a new scene or rename an existing one and pick its icon type, then asks the
 * shared service to add or update it. The "startby" extra chooses the mode. "new" puts a fresh
 * scene in the service's myTempCreateScene, and "edit" puts the stored scene found by "sceneid"
 * there, so edits change that object directly. The type comes back from ScenePhotoActivity through
 * onActivityResult. Saving checks the type, the name and that the name is unique, and the
 * service's answer reaches mhandler, which is registered only between onResume and onPause and
 * then opens SceneDeviceAddActivity for the scene.
 */
package com.britera.main.scene;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.britera.main.BaseActivity;
import com.britera.main.R;
import com.britera.main.datas.ScreenZg;
import com.britera.main.datas.ShApplication;
import com.britera.main.datas.ShService;

import java.util.ArrayList;

/**
 * 添加或编辑场景
 */
public class SceneAddActivity extends BaseActivity implements View.OnClickListener,TextWatcher {

	// 返回的类别
	private static final int RESULT_FOR_SCENE = 1;
	// 存放场景的列表
	private ArrayList<ScreenZg> scenelist = null;
	private EditText mEtname;
	private ScreenZg m_scene;
	private String m_startby; // 添加和编辑的标识
	private ShService m_service;
	private ImageView imgphoto;
	private char m_sceneid;
	private RelativeLayout mTitleBar;
	private Button mBtnLeft;
	private TextView mTitleTv;
	private Button mBtnRight;
	private Intent intent;
	private String startName;
	/**
	 * Set right after this screen sends an add or update, so the next success message is taken as
	 * this screen's own reply; cleared when that reply is handled.
	 */
	boolean isOwer;
	private boolean isSuccess;// 如果添加成功，则不用传递intent
	/**
	 * 0xFFFF means no type has been chosen yet; the save check accepts only 0 to 8, so a new scene
	 * must pick a picture first.
	 */
	char editType = (char) 0xFFFF;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		mActivity = this;
		super.onCreate(savedInstanceState);
		m_service = ((ShApplication) getApplication()).getShService();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.scene_new);
		initTitleBar();

		imgphoto = (ImageView) findViewById(R.id.imgPhoto);
		mEtname = (EditText) findViewById(R.id.ETscenename);

		Bundle b = this.getIntent().getExtras();
		// 获取启动的类型和编辑的场景号
		m_startby = b.getString("startby");
		if (m_startby.startsWith("new")) {
			m_service.myTempCreateScene = null;
			m_scene = m_service.myTempCreateScene = new ScreenZg();
			m_scene.sceneAttr = (char) 0xFFFF;// 在图片选择那里得到attr时，此处得到编辑是否发生
			imgphoto.setBackgroundResource(R.drawable.scene_photo);
			mTitleTv.setText(R.string.scene_add);
		} else if (m_startby.startsWith("edit")) {
			m_sceneid = b.getChar("sceneid");
			m_service.myTempCreateScene = null;
			ScreenZg tmp = m_service.get_scene(m_sceneid);
			m_service.myTempCreateScene = tmp;
			m_scene = tmp;// 进行编辑的这个场景对象
			imgphoto.setBackgroundResource(m_scene.getSceneBigIconId());
			startName = new String(m_scene.zgname);
			mEtname.setText(startName);
			mTitleTv.setText(R.string.scene_edit);
			// Preloads the stored type so that saving without visiting the picture screen keeps
			// it.
			editType = m_scene.sceneAttr;
		}

		mEtname.requestFocus();
		imgphoto.setOnClickListener(this);
		mEtname.addTextChangedListener(this);
		intent = new Intent();
	}

	protected void onResume() {
		if (m_service != null) {
			// Registers mhandler so service replies reach this screen, and takes the current scene
			// list used by the duplicate name check.
			m_service.set_activity_handler(mhandler);
			scenelist = m_service.myScreenzglist;
		}
		super.onResume();
	}

	protected void onPause() {
		if (m_service != null) {
			// Unregistered here, so replies that arrive while another screen is in front are not
			// handled by this one.
			m_service.set_activity_handler(null);
		}
		startName = null;
		System.gc();
		super.onPause();
	}

	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == RESULT_FOR_SCENE && resultCode == Activity.RESULT_OK) {
			// The returned type both replaces editType and indexes the big icon array, e.g. type 3
			// shows msceneBigIconArr[3].
			editType = data.getExtras().getChar("sceneattr");
			imgphoto.setBackgroundResource(ScreenZg.msceneBigIconArr[editType]);
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler mhandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 30: // 场景添加成功
				// Only a reply that follows this screen's own save navigates; a success caused
				// elsewhere just shows a notice and rereads the list.
				if (isOwer) {
					isOwer = false;
					isSuccess = true;
					showMessage(R.string.scene_add_succ);
					// The scene id for the device screen is read from the reply object, not from
					// m_scene.
					ScreenZg sceneModle = (ScreenZg) msg.obj;
					Intent intent = new Intent(SceneAddActivity.this,
							SceneDeviceAddActivity.class);
					Bundle b = new Bundle();
					b.putString("startby", "edit");
					b.putChar("sceneid", sceneModle.sceneId);
					intent.putExtras(b);
					startActivity(intent);
					finish();
				} else {
					showMessage(R.string.scene_add_other);
					scenelist = m_service.myScreenzglist;
				}
				break;
			case 31: // 场景编辑成功
				if (isOwer) {
					isOwer = false;
					ScreenZg sceneModle = (ScreenZg) msg.obj;
					Intent intent = new Intent(SceneAddActivity.this,
							SceneDeviceAddActivity.class);
					Bundle b = new Bundle();
					b.putString("startby", "edit");
					b.putChar("sceneid", sceneModle.sceneId);
					intent.putExtras(b);
					startActivity(intent);
					finish();
					showMessage(R.string.scene_edit_succ);
					finish();
				} else {
					showMessage(R.string.scene_edit_other);
					scenelist = m_service.myScreenzglist;
				}
				break;
			}
		}
	};

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			// After a successful add the screen has already moved on, so the list screen is
			// reopened only when no add succeeded.
			if (!isSuccess) {
				intent.setClass(this, SceneListEditActivity.class);
				startActivity(intent);
			}
			finish();
			break;
		case R.id.btn_right:
			String name = mEtname.getText().toString().trim();
			// The chosen type is written before validating, so on the edit path the stored scene
			// object holds it even if saving stops below.
			m_scene.sceneAttr = editType;
			// 判断场景类型是否选择了
			if (m_scene.sceneAttr < 0x0000 || m_scene.sceneAttr > 0x0008) {
				// E.g. the unset value 0xFFFF exceeds 0x0008 and lands here.
				showMessage(R.string.pls_select_scene_type);
				break;
			}
			// 判断场景名字是否输入了
			if (name == null || name.equals("") || name.length() == 0) {
				showMessage(R.string.plea_input_name);
				break;
			}
			// 判断场景名字是否已经存在
			boolean isExist = false;
			// Duplicate names are checked when adding and when editing; an edited scene may keep
			// its own name. The match is exact and case-sensitive.
			if (scenelist != null)
				for (ScreenZg s : scenelist) {
					if (s.zgname.equals(name)
							&& (m_startby.startsWith("new") || s.sceneId != m_sceneid)) {
						isExist = true;
						break;
					}
				}
			if (isExist) {
				showMessage(R.string.existScene);
				break;
			}
			
			// The name is stored only after all checks pass; the same object then goes to sceneAdd
			// or sceneUpdate.
			m_scene.zgname = name;

			if (m_startby.startsWith("new"))
				m_service.sceneAdd(m_scene);
			else if (m_startby.startsWith("edit"))
				m_service.sceneUpdate(m_scene);
			// Set only after a request is sent, so failed checks leave it false and later success
			// messages count as someone else's.
			isOwer = true;
			break;
		case R.id.imgPhoto:
			intent.setClass(this, ScenePhotoActivity.class);
			// The request code RESULT_FOR_SCENE lets onActivityResult pick out the type selection
			// result.
			startActivityForResult(intent, RESULT_FOR_SCENE);
			break;
		}
	}

	private void initTitleBar() {
		mTitleBar = (RelativeLayout) findViewById(R.id.dooya_title_bar);
		mBtnLeft = (Button) mTitleBar.findViewById(R.id.btn_left);
		mBtnLeft.setVisibility(View.VISIBLE);
		mBtnLeft.setText(R.string.back);
		mBtnLeft.setOnClickListener(this);
		mTitleTv = (TextView) mTitleBar.findViewById(R.id.tv_title_name);
		mBtnRight = (Button) mTitleBar.findViewById(R.id.btn_right);
		mBtnRight.setVisibility(View.VISIBLE);
		mBtnRight.setText(R.string.save);
		mBtnRight.setOnClickListener(this);
	}

	public void onHidden(View v) {
		// Flag 2 is InputMethodManager.HIDE_NOT_ALWAYS.
		inputManager
				.hideSoftInputFromWindow(mEtname.getWindowToken(), 2);
	}

	@Override
	public void afterTextChanged(Editable s) {
		if (m_service == null) {
			return;
		}

		// When the length from get_Stringutf8_lenth exceeds 16, the last character is removed.
		// Changing the Editable fires this watcher again, so trimming repeats until the name fits.
		if (m_service.get_Stringutf8_lenth(s.toString()) > 16) {
			int len = s.length();
			int pos = len - 1;
			s.delete(pos, pos + 1);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

}
