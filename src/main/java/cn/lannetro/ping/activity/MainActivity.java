/*
 * Hosts three tool pages (ping, tcpdump and logcat) in a swipeable pager, with a row of three tabs
 * whose selection markers follow the current page. onCreate builds the three views once, in a
 * fixed order, and the adapter hands them out by pager position. Tab clicks move the pager, and
 * page callbacks update the markers and the logcat view's menu and search UI. The positions 0, 1
 * and 2 are shared by viewList, the tab ids and the marker switch. onDestroy tears down every view
 * before a delayed process kill.
 */
package cn.lannetro.ping.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import cn.lannetro.ping.R;
import cn.lannetro.ping.utils.Utils;
import cn.lannetro.ping.view.BaseView;
import cn.lannetro.ping.view.LogcatView;
import cn.lannetro.ping.view.PingView;
import cn.lannetro.ping.view.TcpdumpView;

import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends Activity implements ViewPager.OnPageChangeListener, View.OnClickListener {
    private ViewPager viewPager;
    private View mainLayout;
    private View labLayout1;
    private View labLayout2;
    private View labLayout3;
    private View select1;
    private View select2;
    private View select3;
    /**
     * One slot per page; the array index is the pager position, and getCount returns its length.
     */
    private BaseView[] viewList = new BaseView[3];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        this.mainLayout = findViewById(R.id.mainLayout);
        this.labLayout1 = findViewById(R.id.lab_layout1);
        this.labLayout1.setOnClickListener(this);
        this.labLayout2 = findViewById(R.id.lab_layout2);
        this.labLayout2.setOnClickListener(this);
        this.labLayout3 = findViewById(R.id.lab_layout3);
        this.labLayout3.setOnClickListener(this);
        this.select1 = findViewById(R.id.lab_slc_v1);
        this.select2 = findViewById(R.id.lab_slc_v2);
        this.select3 = findViewById(R.id.lab_slc_v3);
        this.viewPager = (ViewPager) findViewById(R.id.vPager);
        // This order must match the tab ids and markers, and slot 2 must stay a LogcatView because
        // the page callbacks cast it.
        this.viewList[0] = new PingView(this);
        this.viewList[1] = new TcpdumpView(this);
        this.viewList[2] = new LogcatView(this);
        this.viewPager.setAdapter(new ViewPagerAdapter());
        this.viewPager.setOnPageChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lab_layout1:
                this.viewPager.setCurrentItem(0);
                return;
            case R.id.lab_layout2:
                this.viewPager.setCurrentItem(1);
                return;
            case R.id.lab_layout3:
                this.viewPager.setCurrentItem(2);
                return;
            default:
                return;
        }
    }

    /**
     * GONE removes the layout from measurement as well as hiding it, so surrounding views reflow.
     */
    public void setMainLayoutVisible(boolean isVisible) {
        this.mainLayout.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Offsets near 0 or 1 mean the pager is resting or nearly settled. For example, 0.005
        // returns here while 0.4 goes on to close the logcat search layout and show mainLayout
        // again mid-swipe.
        if (positionOffset > 0.999 || positionOffset < 0.01) {
            return;
        }
        ((LogcatView) this.viewList[2]).setSearchLayoutVisible(false);
        this.mainLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPageSelected(int position) {
        ((LogcatView) this.viewList[2]).setMenuBtnVisible(position == 2);
        // Exactly one marker stays visible; positions outside 0–2 leave them unchanged.
        switch (position) {
            case 0:
                this.select1.setVisibility(View.VISIBLE);
                this.select2.setVisibility(View.GONE);
                this.select3.setVisibility(View.GONE);
                return;
            case 1:
                this.select1.setVisibility(View.GONE);
                this.select2.setVisibility(View.VISIBLE);
                this.select3.setVisibility(View.GONE);
                return;
            case 2:
                this.select1.setVisibility(View.GONE);
                this.select2.setVisibility(View.GONE);
                this.select3.setVisibility(View.VISIBLE);
                return;
            default:
                return;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each view releases its own resources here, before the kill below runs.
        for (BaseView view : this.viewList) {
            view.onDestroy();
        }
        // Kill the app's remaining processes shortly after the views are torn down
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                Utils.killall("cn.lannetro.ping");
            }
        }, 120L);
    }

    private class ViewPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return MainActivity.this.viewList.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(View container, int position) {
            // The prebuilt view itself is returned as the page key, which isViewFromObject then
            // matches by identity.
            View view = MainActivity.this.viewList[position];
            ((ViewPager) container).addView(view, 0);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The view is detached but kept in viewList, so instantiateItem can re-add the same
            // instance later.
            container.removeView(MainActivity.this.viewList[position]);
        }
    }
}
