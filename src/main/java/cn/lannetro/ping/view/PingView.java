/*
 * Runs a ping against the typed host on a background thread and lists its output lines. Messages
 * from Utils.pingCmd reach refreshView through a RefreshViewHandler. isRunning is set by MSG_START
 * and cleared by MSG_FINISH, and it decides whether the single button starts a new ping or stops
 * the running one. Output rows use LogcatListAdapter with both display switches off, so they are
 * plain black text.
 */
package cn.lannetro.ping.view;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import cn.lannetro.ping.R;
import cn.lannetro.ping.activity.MainActivity;
import cn.lannetro.ping.utils.LogcatListAdapter;
import cn.lannetro.ping.utils.Utils;

import java.util.ArrayList;

public class PingView extends BaseView implements View.OnClickListener{
	private EditText inputEditText;
	private Button pingBtn;
	private ArrayList<String> outData = new ArrayList<String>();
	private LogcatListAdapter adapter;
	private ListView outputList;
	private boolean isRunning;
	
	public PingView(MainActivity activity) {
		super(activity);
		
		LayoutInflater.from(activity).inflate(R.layout.view_ping, this, true);
		inputEditText = (EditText)findViewById(R.id.inputEditText);
		inputEditText.addTextChangedListener(ipWatcher);
		pingBtn = (Button)findViewById(R.id.pingBtn);
		pingBtn.setOnClickListener(this);
		adapter = new LogcatListAdapter(activity, outData);
		outputList = (ListView)findViewById(R.id.outputList);
		outputList.setAdapter(adapter);
	}
	
	@Override
	public void refreshView(Message msg) {
		// MSG_START and MSG_FINISH mark the ping as started and stopped. MSG_SOME_RETURN appends one
		// output line.
		Resources res = activity.getResources();
		switch(msg.arg1){
		case Utils.MSG_START:
			isRunning = true;
			pingBtn.setText(res.getString(R.string.ping_stop_ping));
			pingBtn.setBackgroundResource(R.drawable.button_cancel_normal);
			break;
		case Utils.MSG_FINISH:
			isRunning = false;
			pingBtn.setText(res.getString(R.string.ping_start_ping));
			pingBtn.setBackgroundResource(R.drawable.bg_not_run_btn);
			break;
		case Utils.MSG_SOME_RETURN:
			// The appended line break gives each row a trailing newline.
			outData.add(msg.obj + "\n");
			adapter.notifyDataSetChanged();
			break;
		}
	}
	
	private Handler handler = new RefreshViewHandler(this);
	
	private void startPing(){
		// Old output is cleared only when a new ping actually starts. The host text is read on the
		// worker thread when it runs.
		if(!isRunning){
			outData.clear();
			adapter.notifyDataSetChanged();
			new Thread(){
				@Override
				public void run() {
					Utils.pingCmd(handler, inputEditText.getText().toString().trim());
				}
			}.start();	
		}
	}
	
	private void stopPing(){
		// Stops the ping by process name.
		if(isRunning)
			Utils.interruptByName("ping");
	}

	
	private TextWatcher ipWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			int len = s.length();
			// A trailing '*' becomes '.', so "192*" turns into "192." with the cursor at 4, right
			// after the dot. Only the last character is checked. The setText call fires this
			// watcher again, but the new text ends in '.', so it does not repeat.
			if(len >= 1 && s.charAt(len-1) == '*'){
				inputEditText.setText(new StringBuffer(s)
						.deleteCharAt(len-1).append('.'));
				inputEditText.setSelection(len);
			}
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int st, int co, int af) {}
		
		@Override
		public void afterTextChanged(Editable s) {}
	};
	
	@Override
	public void onClick(View v) {
		InputMethodManager imm =(InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(inputEditText.getWindowToken(), 0);
		
		// Both calls check isRunning, which changes only when MSG_START or MSG_FINISH is handled.
		// When idle, a click starts a ping; while running, a click stops it.
		startPing();
		stopPing();
	}

	@Override
	public void onDestroy() {
		stopPing();
	}
}
