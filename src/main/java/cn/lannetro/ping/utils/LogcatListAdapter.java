/*
 * Turns a list of strings into one TextView row each for a ListView. The list belongs to the
 * caller and is read on every getView, so a caller changes it and then calls notifyDataSetChanged.
 * Two display switches control how rows look. Keyword mode highlights the first match of a
 * keyword, and light mode tints each row by its first character. switchLightModel and setKeyWord
 * flip these switches and refresh the list.
 */
package cn.lannetro.ping.utils;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.lannetro.ping.R;

import java.util.ArrayList;

public class LogcatListAdapter extends BaseAdapter{
	private Context context;
	private ArrayList<String> dataList;
	
	private boolean isLightModel;
	private boolean isKeyModel;
	private String keyWord;
	
	/**
	 * One span instance, semi-transparent gold at alpha 150 of 255, is reused for every
	 * highlighted row.
	 */
	private static final BackgroundColorSpan BACKGROUND_COLOR_SPAN = new BackgroundColorSpan(Color.argb(150, 255, 215, 0));
	
	public LogcatListAdapter(Context context, ArrayList<String> dataList){
		this.context = context;
		this.dataList = dataList;
	}
	
	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tv = null;
		// A recycled row keeps the text size set here when it was created. getDimension returns
		// pixels, so COMPLEX_UNIT_PX prevents a second scaling.
		if(convertView == null){
			tv = new TextView(context);
			int ts = (int)context.getResources().getDimension(R.dimen.log_out_text_size);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, ts);
		}else{
			tv = (TextView)convertView;
		}
		String s = dataList.get(position);
		if(isKeyModel)
			tv.setText(setKeyColor(s, keyWord));
		else
			tv.setText(s);
		
		if(isLightModel){
			switch(s.charAt(0)){
			case 'V':
				tv.setTextColor(Color.BLACK);
				break;
			case 'D':
				tv.setTextColor(Color.BLUE);
				break;
			case 'I':
				tv.setTextColor(Color.GREEN);
				break;
			case 'W':
				tv.setTextColor(Color.YELLOW);
				break;
			case 'E':
			case 'F':
			case 'S':
				tv.setTextColor(Color.RED);
				break;
			default:
				tv.setTextColor(Color.BLACK);
				break;	
			}
		}else{
			// The colour is set even when light mode is off, because a recycled row may still
			// carry a tint from light mode.
			tv.setTextColor(Color.BLACK);
		}
		return tv;
	}
	
	public boolean switchLightModel(){
		isLightModel = !isLightModel;
		notifyDataSetChanged();		
		return isLightModel;
	}
	
	public void setKeyWord(boolean isKeyModel, String keyWord){
		this.isKeyModel = isKeyModel;
		this.keyWord = keyWord;
		notifyDataSetChanged();	
	}
	
    /**
     * Only the first occurrence is highlighted, and key must occur in str. For "E/Tag: timeout"
     * with key "time", start is 7 and the span covers 7 to 11.
     */
    public static SpannableString setKeyColor(String str, String key) { 
        int start = str.indexOf(key);
        SpannableString sp = new SpannableString(str);
        sp.setSpan(BACKGROUND_COLOR_SPAN, start, start + key.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        return sp; 
    } 
}
