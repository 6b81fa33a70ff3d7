/*
 * Runs a packet capture on a background thread through Utils.tcpdumpCmd. The capture is shaped by
 * a protocol choice (tcp, udp or all) and an optional port. Messages come back through a
 * RefreshViewHandler: MSG_START, MSG_FINISH and MSG_FAIL track isRunning and relabel the single
 * start/stop button, and an arg1 of -1 reports a bad port. Radio buttons and their row layouts
 * both set protType, which is "" for all protocols. A global layout listener hides a blank spacer
 * while the soft keyboard takes up screen height.
 */
package cn.lannetro.ping.view;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.lannetro.ping.R;
import cn.lannetro.ping.activity.MainActivity;
import cn.lannetro.ping.utils.Utils;

public class TcpdumpView extends BaseView implements View.OnClickListener,
	CompoundButton.OnCheckedChangeListener, ViewTreeObserver.OnGlobalLayoutListener {
	/**
	 * Order is tcp, udp, all; selectRadioBtn indexes this order.
	 */
	private RadioButton[] rBtns = new RadioButton[3];
	private CheckBox specifyPortCb;
	private EditText portInputEt;
	private View rootLayout;
	private View blankView;
	private Button tcpdumpBtn;
	private TextView outputTv;

	private String protType;
	private boolean isRunning;
	
	public TcpdumpView(MainActivity activity) {
		super(activity);

		LayoutInflater.from(activity).inflate(R.layout.view_tcpdump, this, true);
		
		findViewById(R.id.tcp_layout).setOnClickListener(this);
		findViewById(R.id.udp_layout).setOnClickListener(this);
		findViewById(R.id.all_prot_layout).setOnClickListener(this);
		findViewById(R.id.port_layout).setOnClickListener(this);
		
		specifyPortCb = (CheckBox) findViewById(R.id.port_checkbox);
		specifyPortCb.setOnCheckedChangeListener(this);
		portInputEt = (EditText) findViewById(R.id.port_input);

		rBtns[0] = (RadioButton) findViewById(R.id.tcp_radio_btn);
		rBtns[1] = (RadioButton) findViewById(R.id.udp_radio_btn);
		rBtns[2] = (RadioButton) findViewById(R.id.all_prot_radio_btn);
		for (RadioButton rbtn : rBtns)
			rbtn.setOnClickListener(this);
		// Together with protType "" below, this makes "all protocols" the default.
		selectRadioBtn(2);
		

		//软键盘弹出时隐藏空白视图
		rootLayout = findViewById(R.id.rootLayout);
		rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(this);
		blankView = findViewById(R.id.blankview);
		
		tcpdumpBtn = (Button) findViewById(R.id.tcpdump_btn);
		tcpdumpBtn.setOnClickListener(this);
		
		outputTv = (TextView) findViewById(R.id.output_tv);
		
		protType = "";
	}
	
	@Override
	public void refreshView(Message msg) {
		Resources res = activity.getResources();
		switch (msg.arg1) {
		// Posted by startTcpdump when the port is empty, not a number, or outside 1 to 65535.
		case -1:
			Toast.makeText(activity, getResources()
					.getString(R.string.tcpdump_input_port), Toast.LENGTH_LONG)
					.show();
			break;
		case Utils.MSG_START:
			isRunning = true;
			tcpdumpBtn.setText(res.getString(R.string.tcpdump_stop_tcpdump));
			tcpdumpBtn.setBackgroundResource(R.drawable.button_cancel_normal);
			outputTv.setText(res.getString(R.string.tcpdump_tcpdumping));
			break;
		case Utils.MSG_FINISH:
			isRunning = false;
			tcpdumpBtn.setText(res.getString(R.string.tcpdump_start_tcpdump));
			tcpdumpBtn.setBackgroundResource(R.drawable.bg_not_run_btn);
			// msg.obj is shown as the location of the saved capture.
			outputTv.setText(res.getString(R.string.tcpdump_tcpdumped) + "! "
					+ res.getString(R.string.file_save_to) + msg.obj);
			break;
		// Resets the button as MSG_FINISH does and shows msg.obj as it is.
		case Utils.MSG_FAIL:
			isRunning = false;
			tcpdumpBtn.setText(res.getString(R.string.tcpdump_start_tcpdump));
			tcpdumpBtn.setBackgroundResource(R.drawable.bg_not_run_btn);
			outputTv.setText(String.valueOf(msg.obj));
			break;
		}
	}


	/**
	 * Radio buttons here are not grouped, so exclusivity is enforced by hand: only index po stays
	 * checked.
	 */
	private void selectRadioBtn(int po) {
		for (int i = 0; i < 3; i++)
			rBtns[i].setChecked(i == po);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tcp_layout:
		case R.id.tcp_radio_btn:
			selectRadioBtn(0);
			protType = "tcp";
			break;
		case R.id.udp_layout:
		case R.id.udp_radio_btn:
			selectRadioBtn(1);
			protType = "udp";
			break;
		case R.id.all_prot_layout:
		case R.id.all_prot_radio_btn:
			selectRadioBtn(2);
			protType = "";
			break;
		case R.id.port_layout:
			// Tapping the row toggles the checkbox, which runs onCheckedChanged.
			specifyPortCb.setChecked(!specifyPortCb.isChecked());
			break;
		case R.id.tcpdump_btn:
			// Same pattern as ping: both calls check isRunning, so a click stops a running capture
			// or starts a new one.
			stopTcpdump();
			startTcpdump();
			InputMethodManager imm = (InputMethodManager) activity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(portInputEt.getWindowToken(), 0);
			break;
		}// end switch
	}

	@Override
	public void onCheckedChanged(CompoundButton view, boolean isChecked) {
		// The port field can take focus only while the checkbox is ticked. Ticking it focuses the
		// field, and unticking it hides the keyboard.
		portInputEt.setFocusable(isChecked);
		portInputEt.setFocusableInTouchMode(isChecked);
		if (isChecked) {
			portInputEt.clearFocus();
			portInputEt.requestFocus();
		} else {
			InputMethodManager imm = (InputMethodManager) activity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(portInputEt.getWindowToken(), 0);
		}
	}

	@Override
	public void onGlobalLayout() {
		// Heights are in pixels. For example, a root of 1920 with a layout of 1100 gives 820,
		// which is over 100, so the spacer is hidden while the keyboard shows.
		int dh = rootLayout.getRootView().getHeight() - rootLayout.getHeight();
		blankView.setVisibility(dh > 100 ? View.GONE : View.VISIBLE);
	}

	private Handler handler = new RefreshViewHandler(this);

	private void startTcpdump() {
		if (!isRunning) {
			new Thread() {
				@Override
				public void run() {
					String eth = "any";
					// Captures on the "any" interface. Port -1 is passed when no port is
					// specified.
					if (!specifyPortCb.isChecked()) {
						Utils.tcpdumpCmd(activity, handler, eth, protType, -1);
					} else {
						try {
							String s = portInputEt.getText().toString();
							int portNum = Integer.parseInt(s);
							// Range 1 to 65535; a bad value sends arg1 -1, which refreshView shows
							// as a toast.
							if (portNum < 1 || portNum > 65535)
								handler.obtainMessage(0, -1, 0).sendToTarget();
							else
								Utils.tcpdumpCmd(activity, handler, eth, protType, portNum);
						} catch (Exception e) {
							// Parse failures, such as empty text, are reported the same way as
							// out-of-range ports.
							handler.obtainMessage(0, -1, 0).sendToTarget();
						}
					}
				}
			}.start();
		}
	}

	private void stopTcpdump() {
		// Stops the capture by process name.
		if (isRunning)
			Utils.interruptByName("tcpdump");
	}

	@Override
	public void onDestroy() {
		stopTcpdump();
	}
}
