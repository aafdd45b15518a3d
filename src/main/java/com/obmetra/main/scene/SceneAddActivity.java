/*
 * Creates or renames a scene and picks its icon type, then hands off to SceneDeviceAddActivity to
 * edit the scene's devices. The "startby" extra chooses the mode: "new" starts from an empty
 * ScreenZg, and "edit" loads the scene given by "sceneid". Both store the scene in the service's
 * myTempCreateScene. Saving validates the type and name, calls sceneAdd or sceneUpdate and sets
 * isOwer. The service answers through mhandler with message 30 or 31, and isOwer tells whether
 * this screen sent the request. mhandler is registered in onResume and cleared in onPause.
 */
package com.obmetra.main.scene;

import android.annotation.SuppressLint;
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

import com.britera.main.R;
import com.obmetra.main.BaseActivity;
import com.obmetra.main.datas.ScreenZg;
import com.obmetra.main.datas.ShApplication;
import com.obmetra.main.datas.ShService;
import com.obmetra.main.datas.Utils;

import java.util.ArrayList;

public class SceneAddActivity extends BaseActivity implements View.OnClickListener,TextWatcher {
    private Intent intent;
    private ShService m_service;
    private ImageView imgphoto;
    private EditText mEtname;
	private String m_startby;
    private ScreenZg m_scene;
	/**
	 * Set after this screen sends an add or update, and cleared by the handler on the matching
	 * reply; a reply that finds it false goes to the else branch, which only shows a notice and
	 * re-reads the scene list.
	 */
	boolean isOwer;
	/**
	 * Becomes true only after this screen's own add is acknowledged; the back button then skips
	 * reopening SceneListEditActivity.
	 */
	private boolean isSuccess;
    private ArrayList<ScreenZg> scenelist = null;
    private String startName;
    private char m_sceneid;
	private RelativeLayout mTitleBar;
	private Button mBtnLeft;
	private Button mBtnRight;
    private TextView mTitleTv;
    /**
     * Request code for the ScenePhotoActivity round trip, matched in onActivityResult.
     */
    private static final int RESULT_FOR_SCENE=1;
    /**
     * The chosen icon type. 0xFFFF (65535) means none chosen, and the save check rejects it
     * because it is above 8. Edit mode starts it from the scene's sceneAttr.
     */
    char editType = 0xFFFF;
    
    @SuppressLint("HandlerLeak")
    private Handler mhandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 30:
                	// This screen's own add was acknowledged: the reply's ScreenZg supplies the
                	// sceneId passed to the device editor in "edit" mode, and this screen closes.
                	if(isOwer){
                		isOwer = false;
                		isSuccess = true;
                		showMessage(R.string.scene_add_succ);
                    	ScreenZg scene = (ScreenZg) msg.obj;
                    	Intent intent1 = new Intent(SceneAddActivity.this,SceneDeviceAddActivity.class);
            			Bundle bundle = new Bundle();
            			bundle.putString("startby", "edit");
                    	bundle.putChar("sceneid", scene.sceneId);
                    	intent1.putExtras(bundle);
                    	startActivity(intent1);
                    	
                     	finish();

                	}else{
                		showMessage(R.string.scene_add_other);
                		// The reply was not caused by this screen, so the scene list reference is
                		// re-read and the next duplicate-name check sees the change.
                		scenelist = m_service.myScreenzglist;
                	}
                    
                    break;
                case 31:
                	// This screen's own update was acknowledged: it opens the device editor for
                	// the same scene and closes this screen.
                	if(isOwer){
                		isOwer = false;
                		ScreenZg scene = (ScreenZg) msg.obj;
                    	Intent intent1 = new Intent(SceneAddActivity.this,SceneDeviceAddActivity.class);
            			Bundle bundle = new Bundle();
            			bundle.putString("startby", "edit");
                    	bundle.putChar("sceneid", scene.sceneId);
                    	intent1.putExtras(bundle);
                    	startActivity(intent1);
                    	
                    	finish();
                    	
                		showMessage(R.string.scene_edit_succ);
                		finish(); 
                	}else{
                		showMessage(R.string.scene_edit_other);
                		scenelist = m_service.myScreenzglist;
                	}
                    break;
            }
        }
    };
    

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	mActivity = this;
        super.onCreate(savedInstanceState);
        m_service = ((ShApplication) this.getApplication()).getShService();
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.scene_new);
		 // 初始化上部控件
		initTitleBar();
        imgphoto = (ImageView) this.findViewById(R.id.imgPhoto);
        mEtname = (EditText) this.findViewById(R.id.ETscenename);
        // 上个页面，传递过来的恢复数据
        Bundle mbundle=this.getIntent().getExtras();
        m_startby=mbundle.getString("startby");
        // startsWith means any extra beginning with "new" or "edit" selects that mode; if the
        // extra has neither prefix, m_scene stays null.
        if(m_startby.startsWith("new"))
        {
            m_service.myTempCreateScene = null;
			m_scene = m_service.myTempCreateScene = new ScreenZg();
			// A new scene starts with sceneAttr 0xFFFF, so a type must be picked before saving.
			m_scene.sceneAttr = (char) 0xFFFF;
			imgphoto.setBackgroundResource(R.drawable.scene_photo);
			mTitleTv.setText(R.string.scene_add);
        }
        else if(m_startby.startsWith("edit"))
        {
        	m_sceneid=mbundle.getChar("sceneid");
            m_service.myTempCreateScene = null;
			// get_scene looks the scene up by id in the service. Its name fills the text field,
			// and editType starts as the existing type, so saving without picking a photo keeps
			// that type.
			m_scene = m_service.myTempCreateScene = m_service.get_scene(m_sceneid);
			imgphoto.setBackgroundResource(Utils.getSceneBigIconId1(m_scene.sceneAttr));
			startName = new String(m_scene.zgname);
			mEtname.setText(startName);
			mTitleTv.setText(R.string.scene_edit);
			editType = m_scene.sceneAttr;
        }
        mEtname.requestFocus();
        imgphoto.setOnClickListener(this);
        mEtname.addTextChangedListener(this);
        // Reused for both navigation actions; onClick sets its target class before each use.
        intent = new Intent();
    }

    @Override
    protected void onResume() {
        // Registering here rather than in onCreate puts this handler back after returning from
        // ScenePhotoActivity or any other screen that set its own.
        if (m_service != null) {
            m_service.set_activity_handler(mhandler);
            scenelist = m_service.myScreenzglist;
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        if (m_service != null)
            m_service.set_activity_handler(null);
        startName = null;
        System.gc();
        super.onPause();
    }

    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case RESULT_FOR_SCENE:
				if (resultCode==RESULT_OK) {
					Bundle mBundle =data.getExtras();
					editType = mBundle.getChar("sceneattr");
					// The returned "sceneattr" char indexes msceneBigIconArr directly, so it must
					// lie within that array. It becomes editType and is applied to m_scene only on
					// save.
					imgphoto.setBackgroundResource(Utils.msceneBigIconArr[editType]);
				}
				break;
		default:
			break;
		}
	}
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgPhoto:
                intent.setClass(this, ScenePhotoActivity.class);
                startActivityForResult(intent, RESULT_FOR_SCENE);
                break;
            case R.id.btn_right:
            	/*判断输入情景名字是否为空*/
            	/*判断输入的情景名字是否存在*/
        		String nane1 = mEtname.getText().toString().trim();
        		// Accepted types are 0 through 8; the unset value 0xFFFF fails here and shows
        		// pls_select_scene_type.
        		m_scene.sceneAttr = editType;
        		if (m_scene.sceneAttr < 0 || m_scene.sceneAttr > 8) {
        			showMessage(R.string.pls_select_scene_type);
        			return;
				}
        		else if (nane1 == null||nane1.equals("") || nane1.length() == 0) {
        			showMessage(R.string.plea_input_name);
        			return;
        		}
        		boolean find_name=false;
        		// scenelist is null only when the service was null at resume, and then no
        		// duplicate check runs.
        		if(scenelist!=null)
				{
					// Duplicates are checked in both modes. An edited scene may keep its own
					// name.
					{
						for (ScreenZg mScreenZg : scenelist) {
							if(mScreenZg.zgname.equals(nane1)
									&& (m_startby.startsWith("new") || mScreenZg.sceneId != m_sceneid))
							{
								find_name=true;
								break;
							}
						}
					}
				}
				
				if(find_name)
				{
					showMessage(R.string.existScene);
				}
				else
				{
					// Reached only with a valid type and a unique name. The request goes to the
					// service, and the screen stays open until mhandler receives the reply.
					m_scene.zgname = nane1;
					if(m_startby.startsWith("new"))
					{
						m_service.sceneAdd(m_scene);
						 
					}
					else if (m_startby.startsWith("edit"))
					{
						m_service.sceneUpdate(m_scene);
					}
					isOwer = true;
				}
                 break;
            case R.id.btn_left:
            	// Leaving without a successful add reopens SceneListEditActivity before closing.
            	if (!isSuccess) {
            		intent.setClass(this, SceneListEditActivity.class);
                startActivity(intent);
				}
                finish();
                break;
            default:
                break;
        }
    }

    private void initTitleBar() {
		// 初始化上部控件
    	mTitleBar = (RelativeLayout) this.findViewById(R.id.dooya_title_bar);
		mBtnLeft = (Button)mTitleBar.findViewById(R.id.btn_left);
		mBtnLeft.setVisibility(View.VISIBLE);
		mBtnLeft.setText(R.string.back);
		mBtnLeft.setOnClickListener(this);
		
    	mTitleTv = (TextView)mTitleBar.findViewById(R.id.tv_title_name);
    	
       	mBtnRight = (Button)mTitleBar.findViewById(R.id.btn_right);
       	mBtnRight.setVisibility(View.VISIBLE);
       	mBtnRight.setText(R.string.save);
       	mBtnRight.setOnClickListener(this);

	}
    
	/**
	 * 键盘消失
	 * @param v
	 */
	public void onHidden(View v){
		// Hides the soft keyboard attached to the name field's window.
		inputManager.hideSoftInputFromWindow(mEtname.getWindowToken(), 2);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		// 名字的 UTF-8 长度超过 16 字节时删除最后一个字符
		if(m_service!=null)
		{
			// Deleting a character from s inside afterTextChanged triggers afterTextChanged again,
			// so trimming repeats one character at a time until the service's measured length is
			// 16 or less; text measuring 20 loses characters from the end until it fits.
			if(m_service.get_Stringutf8_lenth(s.toString())>16)
			{
				  int lastIndex = s.length() - 1;
		          s.delete(lastIndex, lastIndex + 1);
			}
		}
	}

}
