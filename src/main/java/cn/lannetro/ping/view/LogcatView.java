/*
 * Shows a live log stream with a level filter, keyword search, keyword highlighting and saving. A
 * background thread runs Utils.logcatCmd, whose messages reach refreshView through a
 * RefreshViewHandler, and each line is appended to logList. MyArrayList keeps the full log plus a
 * filtered childList that the adapter displays, and it trims both when they grow past
 * MAX_LIST_ITEM_COUNT. Picking a new level kills the process ids that arrived with MSG_START and
 * starts a fresh load. Typing a keyword refilters childList and turns on highlighting in the
 * adapter.
 */
package cn.lannetro.ping.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.lannetro.ping.R;
import cn.lannetro.ping.activity.MainActivity;
import cn.lannetro.ping.utils.LogcatListAdapter;
import cn.lannetro.ping.utils.Utils;

import java.util.ArrayList;

public class LogcatView extends BaseView implements View.OnClickListener, View.OnTouchListener{
	private LinearLayout searchLayout;
	private TextView levelSelect;
	private EditText searchInput;
	private LinearLayout levelLayout;
	private LinearLayout moreLayout;
	private ListView outputListView;
	
	private ImageButton moreBtn;
	private ImageButton searchBtn;
	private TextView highlight;
	
	/**
	 * Holds every line, while childList holds only the lines currently shown. childList is cleared
	 * and refilled in place rather than replaced, so the adapter's reference to it stays valid.
	 */
	public static class MyArrayList extends ArrayList<String>{
		private static final long serialVersionUID = 1L;
		
		public ArrayList<String> childList = new ArrayList<String>();
		
		private boolean isKeyModel;
		public String keyWord;
		public boolean isIdle = true;
		
		@Override
		public boolean add(String object) {
			if(size() > MAX_LIST_ITEM_COUNT){
				int toCnt = size();
				int deCnt = MAX_LIST_ITEM_COUNT / 3;
				int mvCnt = toCnt - deCnt;
				for(int i=0; i<mvCnt; i++)
					set(i, get(i +deCnt));
				for(int i=toCnt-1; i>=mvCnt; i--)
					remove(i);
			}
			super.add(object);

			// A line reaches childList only when no rebuild is under way (isIdle). In keyword mode
			// it must also contain keyWord.
			if(isIdle && !(isKeyModel && !object.contains(keyWord))){
				if(childList.size() > MAX_LIST_ITEM_COUNT){
					int toCnt = childList.size();
					int deCnt = MAX_LIST_ITEM_COUNT / 3;
					int mvCnt = toCnt - deCnt;
					for(int i=0; i<mvCnt; i++)
						childList.set(i, childList.get(i +deCnt));
					for(int i=toCnt-1; i>=mvCnt; i--)
						childList.remove(i);
				}
				childList.add(object);
			}
			
			return true;
		}


		@Override
		public void clear() {
			super.clear();
			childList.clear();
		}
		
		
		/**
		 * Rebuilds childList from the full list: in keyword mode only matching lines are kept,
		 * otherwise every line is copied. keyWord is stored only when keyword mode is on.
		 */
		public void setKeyWord(boolean isKeyModel, String keyWord){
			this.isKeyModel = isKeyModel;
			childList.clear();
			
			if(isKeyModel){
				isIdle = false;
				this.keyWord = keyWord;
				
				for(int i=0; i<size(); i++){
					if(get(i).contains(keyWord))
						childList.add(get(i));
				}
				
				isIdle = true;
			}else{
				isIdle = false;
				
				for(int i=0; i<size(); i++){
					childList.add(get(i));
				}
				
				isIdle = true;
			}
		}
	}
	
	/**
	 * Instance initializers run before the constructor body, so childList exists when the adapter
	 * is built from it.
	 */
	private MyArrayList logList = new MyArrayList();
	private LogcatListAdapter adapter;
	
	private static final int MAX_LIST_ITEM_COUNT = 10000;
	
	/**
	 * The first five ids line up by index with levelChar and levelStrId. The sixth is the save
	 * button, which gets the same listeners but has no level entry.
	 */
	private static final int[] levelId = {R.id.level_v, R.id.level_d,
		R.id.level_i, R.id.level_w, R.id.level_e, R.id.saveLogcat};
	private static final char[] levelChar = {'V', 'D', 'I', 'W', 'E'};
	private static final int[] levelStrId = {R.string.logcat_v, R.string.logcat_d,
		R.string.logcat_i, R.string.logcat_w, R.string.logcat_e};
	/**
	 * Index of the active level; 0 matches the constructor's first load with levelChar[0].
	 */
	private int levelPo = 0;
	
	private ArrayList<Integer> pidList;
	
	private TextWatcher keyWordWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		
		@Override
		public void afterTextChanged(Editable s) {
			// Empty text turns keyword mode off. logList is updated first so that the adapter's
			// notifyDataSetChanged displays the rebuilt childList.
			if(s != null && s.length() != 0){
				String keyWord = String.valueOf(s);
				logList.setKeyWord(true, keyWord);
				adapter.setKeyWord(true, keyWord);
			}else{
				logList.setKeyWord(false, null);
				adapter.setKeyWord(false, null);
			}
		}
	};
	
	/**
	 * The search bar and menu buttons belong to the activity's layout, so they are looked up
	 * before this view inflates its own. The touch listeners close the level and more popups.
	 */
	public LogcatView(MainActivity activity) {
		super(activity);
		searchBtn = (ImageButton)activity.findViewById(R.id.lab_btn_search);
		searchBtn.setOnClickListener(this);
		
		moreBtn = (ImageButton)activity.findViewById(R.id.lab_btn_more);
		moreBtn.setOnClickListener(this);
		
		searchLayout = (LinearLayout)activity.findViewById(R.id.searchLayout);
		levelSelect = (TextView)activity.findViewById(R.id.searchLevelSelect);
		levelSelect.setOnClickListener(this);
		searchInput = (EditText)activity.findViewById(R.id.searchKeywordInput);
		searchInput.addTextChangedListener(keyWordWatcher);
		activity.findViewById(R.id.cancleBtn).setOnClickListener(this);
		
		LayoutInflater.from(activity).inflate(R.layout.view_logcat, this, true);
		levelLayout = (LinearLayout)findViewById(R.id.levelLayout);
		moreLayout = (LinearLayout)findViewById(R.id.moreLayout);
		outputListView = (ListView)findViewById(R.id.outputListview);
		adapter = new LogcatListAdapter(activity, logList.childList);
		outputListView.setAdapter(adapter);
		outputListView.setOnTouchListener(this);
		highlight = (TextView)findViewById(R.id.lightKeyword);
		highlight.setOnClickListener(this);
		highlight.setOnTouchListener(this);
		
		for(int id : levelId){
			View v = findViewById(id);
			v.setOnClickListener(this);
			v.setOnTouchListener(this);
		}
		
		startLoadData(levelChar[0]);
	}

	public void setMenuBtnVisible(boolean isVisible){
		searchBtn.setVisibility(isVisible ? View.VISIBLE : View.GONE);
		moreBtn.setVisibility(isVisible ? View.VISIBLE : View.GONE);
	}

	public void setSearchLayoutVisible(boolean visible){
		searchLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
		// Opening search hides the more menu. Closing it hides the level popup and the soft
		// keyboard.
		if(visible){
			moreLayout.setVisibility(View.GONE);
			searchInput.clearFocus();
			searchInput.requestFocus();
		}else{
			levelLayout.setVisibility(View.GONE);
			InputMethodManager imm =(InputMethodManager) activity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
		}
	}

	@Override
	public void refreshView(Message msg) {
		// MSG_START starts a load: it clears the log and takes the process ids used by stopLoadData
		// from msg.obj. MSG_FINISH ends the load, MSG_SOME_RETURN carries one line, and
		// MSG_FILE_SAVE_SUCCESS and MSG_FAIL show msg.obj in a dialog.
		switch(msg.arg1){
		case Utils.MSG_START:
			// clear() empties both lists, and the refresh removes the old rows.
			logList.clear();
			adapter.notifyDataSetChanged();
			try{
				pidList = (ArrayList<Integer>)msg.obj;
			}catch(Exception e){}
			break;
		case Utils.MSG_FINISH:
			System.out.println("LogcatActivity load log finish");
			break;
		case Utils.MSG_SOME_RETURN:
			// String.valueOf turns a null obj into the text "null". Each line triggers a full
			// refresh.
			logList.add(String.valueOf(msg.obj));
			adapter.notifyDataSetChanged();
			break;
		case Utils.MSG_FILE_SAVE_SUCCESS:
		case Utils.MSG_FAIL:
			Resources res = activity.getResources();
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setTitle(res.getString(R.string.logcat_dialog_title));
			builder.setMessage(String.valueOf(msg.obj));
			builder.setPositiveButton(res.getString(R.string.logcat_dialog_btn_ok), null);
			builder.show();
			break;
		}
	}

	/**
	 * Set before the constructor body runs, so startLoadData already has a handler to pass.
	 */
	private Handler handler = new RefreshViewHandler(this);
	
	private void startLoadData(final char level){
		// Kills the previous load first. The command then runs on a new thread, and its results
		// come back through handler.
		stopLoadData();
		new Thread(){
			@Override
			public void run() {
				Utils.logcatCmd(handler, level);
			}
		}.start();	
	}
	
	private void stopLoadData(){ 
		// Before the first MSG_START message pidList is null. The exception is swallowed and
		// nothing is stopped.
		try{
			for(int pid : pidList)
				Utils.interruptByPid(pid);
		}catch(Exception ex){}	
	}
	
	@Override
	public void onClick(View v) {
		Resources res = activity.getResources();
		switch(v.getId()){
		case R.id.lab_btn_more:
			// Toggles by arithmetic on the well-known constants: GONE is 8, so 8 - VISIBLE(0)
			// gives GONE and 8 - GONE gives VISIBLE(0).
			moreLayout.setVisibility(View.GONE - moreLayout.getVisibility());
			break;
		case R.id.lab_btn_search:
			activity.setMainLayoutVisible(false);
			setSearchLayoutVisible(true);
			break;
		case R.id.searchLevelSelect:
			levelLayout.setVisibility(View.GONE - levelLayout.getVisibility());
			InputMethodManager imm =(InputMethodManager) activity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
			break;
		case R.id.cancleBtn:
			setSearchLayoutVisible(false);
			activity.setMainLayoutVisible(true);
			break;
		case R.id.level_v:
		case R.id.level_d:
		case R.id.level_i:
		case R.id.level_w:
		case R.id.level_e:
			// For example, level_w gives index 3, label logcat_w and level 'W'. Tapping the
			// current level does not restart the load.
			int index = getArrayIndex(levelId, v.getId());
			if(levelPo != index){
				levelPo = index;
				levelSelect.setText(res.getString(levelStrId[index]));
				startLoadData(levelChar[index]);
			}
			break;
		case R.id.saveLogcat:
			// Saves the full logList, not the filtered childList.
			Utils.saveLogcat(activity, handler, logList);
			break;
		case R.id.lightKeyword:
			// switchLightModel returns the new state; while light mode is on, the label offers to
			// cancel it.
			int i = adapter.switchLightModel() ?
					R.string.logcat_highlight_cancle : R.string.logcat_highlight;
			highlight.setText(res.getString(i));
			break;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		levelLayout.setVisibility(View.GONE);
		moreLayout.setVisibility(View.GONE);
		// Returning false lets the touched view still handle its own click or scroll.
		return false;
	}
	
	@Override
	public void onDestroy() {
		stopLoadData();
	}
	
	/**
	 * Linear search that returns the first matching position, or -1 when item is absent. i is
	 * advanced inside the test, so the match sits at i - 1; for example, level_i in levelId gives
	 * 2.
	 */
	static int getArrayIndex(int[] arr, int item){
		int i = 0;
		int index = -1;
		while(i < arr.length){
			if(arr[i++] == item){
				index = i - 1;
				break;
			}					
		}		
		return index;
	}
}
