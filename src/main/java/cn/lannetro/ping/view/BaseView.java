/*
 * Base layout for the app's screens: subclasses override refreshView to apply handler messages and
 * onDestroy to stop their work. RefreshViewHandler holds its view through a weak reference, so a
 * queued message does not keep the view alive and is dropped once the view is collected.
 */
package cn.lannetro.ping.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import cn.lannetro.ping.activity.MainActivity;

import java.lang.ref.WeakReference;

public class BaseView extends LinearLayout{
	protected MainActivity activity;
	
	public BaseView(MainActivity activity) {
		super(activity);
		this.activity = activity;
	}
	
	/**
	 * Layout-inflation constructor; activity stays null on this path.
	 */
	public BaseView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void refreshView(Message msg){
		
	}
	
	public void onDestroy(){
		
	}
	
	public static class RefreshViewHandler extends Handler{
		private WeakReference<BaseView> viewRef;
		
		public RefreshViewHandler(BaseView view){
			viewRef = new WeakReference<BaseView>(view);
		}
		
		@Override
		public void handleMessage(Message msg) {
			BaseView view = viewRef.get();
			if(view != null){
				view.refreshView(msg);
			}
		}
	}
}
