/*
 * A ViewPager that advances one page every four seconds and pauses while touched. With three or
 * more views it pages through them in an endless loop. init builds the adapter, jumps to a far-out
 * start page and starts a Timer. The Timer's task posts to handler, which changes the page on the
 * thread that created the view. Touch events stop and restart that task, and detaching from the
 * window ends the timer.
 */
package io.esse.yiweilai.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class AutoSlideViewPager extends ViewPager {
    private static final int PERIOD_TIME = 4000;
    private Timer timer;
    private TimerTask task;

    int height = 0;

    public AutoSlideViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoSlideViewPager(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is taken once, from the first child measured with no height limit. Every
        // later measure forces exactly that height, so later children or content changes never
        // alter it.
        if (height == 0 && getChildCount() > 0) {
            View child = getChildAt(0);
            child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            height = child.getMeasuredHeight();
        }
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    public void init(List<View> views, List<String> imgUrls) {
        ViewPageAdapter pageAdapter = new ViewPageAdapter(views, imgUrls);
        setAdapter(pageAdapter);
        int maxSize = 65535;
        // The start sits on a multiple of the view count, so view 0 shows first with pages to
        // swipe to on both sides. For 4 views, 65535 % 4 is 3, giving page 65532.
        int currentPos = views.size() < 3 ? 0 : maxSize - maxSize % views.size();
        this.setCurrentItem(currentPos);
        startSlide();
    }

    /**
     * The Timer runs on its own thread, so the page change is posted here rather than made there.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The modulo wraps the index; with one view, (0 + 1) % 1 stays 0.
            setCurrentItem((getCurrentItem() + 1) % getAdapter().getCount(), true);
        }
    };

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                stopSlide();
                break;
            case MotionEvent.ACTION_UP:
                startSlide();
                break;
        }
        return super.onTouchEvent(ev);
    }

    public void startSlide() {
        // A cancelled TimerTask cannot be scheduled again, so each start creates a new one. A
        // non-null task means sliding already runs, and the call then does nothing.
        if (task == null) {
            task = new TimerTask() {
                @Override
                public void run() {
                    //发消息
                    handler.sendEmptyMessage(0);
                }
            };
            if (timer == null) {
                timer = new Timer();
            }
            timer.schedule(task, PERIOD_TIME, PERIOD_TIME);
        }
    }

    public void stopSlide() {
        // Only the task is cancelled; the Timer thread stays for reuse until the view is detached.
        if (task != null) {
            task.cancel();
            task = null;
        }
    }

    /**
     * The view leaves its window when its screen is destroyed: the timer and its thread end with it.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopSlide();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    class ViewPageAdapter extends PagerAdapter {

        private List<View> views;
        private int count;
        private List<String> imgUrls;

        public ViewPageAdapter(List<View> views, List<String> imgUrls) {
            this.views = views;
            this.count = views.size();

            this.imgUrls = imgUrls;
        }

        @Override
        public int getCount() {
            // One or two views cannot fill a page and both its neighbours, so they are not repeated.
            return count < 3 ? count : Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // The object is the Integer position returned by instantiateItem, reduced here to an
            // index into views.
            int pos = (Integer) arg1 % count;
            return arg0 == views.get(pos);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            //nothing do because we cannot remove the view
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            int pos = position % count;
            //如果View已经在之前添加到了一个父组件，则必须先remove，否则会抛出IllegalStateException。
            View view = views.get(pos);
            // One View serves many positions, so it may still sit in the container from an earlier
            // position.
            ViewParent vp = view.getParent();
            if (vp != null) {
                ViewGroup parent = (ViewGroup) vp;
                parent.removeView(view);
            }
            container.addView(view);
            //这里可以自己封装一个ID，将ID与View做一个MAP，方便资源的释放
            return position;
        }
    }
}
