/*
 * A small state machine drives the touch handling: DONE, then PULL_To_REFRESH and
 * RELEASE_To_REFRESH in either order, then REFRESHING, then back to DONE. Each change is pushed to
 * the header through changeElasticState. The header's top margin is its only position: a drag sets
 * it directly, and moveHeaderTo slides it to targetMargin by reposting resetStep once per frame.
 * onInterceptTouchEvent takes a gesture only once it moves down past the touch slop while the
 * content is at its top, and from then on onTouchEvent consumes it. While REFRESHING, touches pass
 * to the default handling.
 */
package com.huawei.onebox.view.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * Vertical layout around a list that can be pulled down for a refresh. The header from
 * setPullDownElastic sits above the content, hidden by a negative top margin. When the content is
 * scrolled to its top, a downward drag pulls the header in (at half the finger's speed); released
 * once the header is fully shown, it stays and onRefresh runs, until finishRefresh hides it again.
 * restSpeed is how many pixels the header moves back per frame.
 */
public class PullDownScrollView extends LinearLayout {

    public static final int RESETFAST = 40;

    private static final int DEFAULT_REST_SPEED = 10;

    /**
     * The drag distance is divided by this; for example, a 200 px drag moves the header 100 px.
     */
    private static final int PULL_RATIO = 2;

    /**
     * Delay in milliseconds between two resetStep frames.
     */
    private static final int FRAME_DELAY = 10;

    private IPullDownElastic pullDownElastic;

    private RefreshListener refreshListener;

    private int restSpeed = DEFAULT_REST_SPEED;

    private int state = IPullDownElastic.DONE;

    /**
     * Measured in setPullDownElastic; -headerHeight is the margin that hides the header, and 0
     * shows it fully.
     */
    private int headerHeight;

    /**
     * The margin resetStep moves toward: 0 while refreshing, -headerHeight when hiding.
     */
    private int targetMargin;

    /**
     * Recorded on ACTION_DOWN in both handlers, because the down event may reach either one.
     */
    private float downY;

    private int touchSlop;

    private final Runnable resetStep = new Runnable() {
        // Each frame moves the margin by at most restSpeed, clamped to the target, so the loop
        // ends on an exact match. For example, margin -100, target 0 and speed 10 take 10 frames.
        @Override
        public void run() {
            int margin = getHeaderMargin();
            if (margin == targetMargin) {
                return;
            }
            if (margin < targetMargin) {
                margin = Math.min(targetMargin, margin + restSpeed);
            } else {
                margin = Math.max(targetMargin, margin - restSpeed);
            }
            setHeaderMargin(margin);
            postDelayed(this, FRAME_DELAY);
        }
    };

    public PullDownScrollView(Context context) {
        this(context, null);
    }

    public PullDownScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * The old header is removed first, so only one header is ever child 0.
     */
    public void setPullDownElastic(PullDownElasticImp elastic) {
        if (pullDownElastic != null) {
            removeView(pullDownElastic.getElasticLayout());
        }
        pullDownElastic = elastic;
        headerHeight = elastic.getElasticHeight();
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight);
        // A margin equal to minus the height pushes the header just above the visible area.
        params.topMargin = -headerHeight;
        addView(elastic.getElasticLayout(), 0, params);
        state = IPullDownElastic.DONE;
        elastic.changeElasticState(state, false);
    }

    public void setRefreshListener(RefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    public void setRestSpeed(int restSpeed) {
        // A floor of 1 keeps resetStep moving, so its loop always reaches the target.
        this.restSpeed = Math.max(1, restSpeed);
    }

    public void setLastUpdateTime(String lastUpdateTime) {
        if (pullDownElastic != null) {
            pullDownElastic.setLastUpdateText(lastUpdateTime);
            // Null or empty text hides the line instead of showing a blank row.
            pullDownElastic.showLastUpdate(lastUpdateTime == null || lastUpdateTime.length() == 0
                    ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Ends a refresh: the header goes back to its first state and slides out of sight.
     */
    public void finishRefresh() {
        // Leaving REFRESHING also lets both touch handlers react to gestures again.
        state = IPullDownElastic.DONE;
        if (pullDownElastic != null) {
            pullDownElastic.changeElasticState(state, false);
            moveHeaderTo(-headerHeight);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // During a refresh nothing is intercepted, so the content scrolls as usual.
        if (pullDownElastic == null || state == IPullDownElastic.REFRESHING) {
            return false;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // An upward move, a move within the slop, or content that can still scroll up
                // returns false, and the child keeps the gesture.
                return ev.getY() - downY > touchSlop && contentAtTop();
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (pullDownElastic == null || state == IPullDownElastic.REFRESHING) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE: {
                // Stops any running slide so it does not fight the finger.
                removeCallbacks(resetStep);
                // Upward drags clamp to 0. For example, with a 120 px header, a 300 px drag gives
                // pulled 150, a margin of 30, and RELEASE_To_REFRESH.
                int pulled = Math.max(0, (int) ((ev.getY() - downY) / PULL_RATIO));
                // The cap of twice the height keeps the margin at most headerHeight, however far
                // the finger goes.
                setHeaderMargin(Math.min(pulled, headerHeight * 2) - headerHeight);
                int newState = pulled >= headerHeight ? IPullDownElastic.RELEASE_To_REFRESH
                        : IPullDownElastic.PULL_To_REFRESH;
                if (newState != state) {
                    // The arrow turns only between "pull" and "release", not on the first pull.
                    boolean turn = state == IPullDownElastic.RELEASE_To_REFRESH
                            || newState == IPullDownElastic.RELEASE_To_REFRESH;
                    state = newState;
                    pullDownElastic.changeElasticState(state, turn);
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // ACTION_CANCEL is handled like a release, so a cancelled gesture in
                // RELEASE_To_REFRESH also starts a refresh.
                if (state == IPullDownElastic.RELEASE_To_REFRESH) {
                    state = IPullDownElastic.REFRESHING;
                    pullDownElastic.changeElasticState(state, false);
                    // The header slides to margin 0 and stays there until finishRefresh.
                    moveHeaderTo(0);
                    if (refreshListener != null) {
                        refreshListener.onRefresh(this);
                    }
                } else {
                    state = IPullDownElastic.DONE;
                    pullDownElastic.changeElasticState(state, false);
                    // A pull that stops short of the full height slides the header back out
                    // without calling the listener.
                    moveHeaderTo(-headerHeight);
                }
                break;
            default:
                break;
        }
        // Returning true keeps the rest of the gesture coming to this view.
        return true;
    }

    /**
     * True when the first content view below the header cannot scroll further up.
     */
    private boolean contentAtTop() {
        // Skips the header, so the first other child decides; with no other child the check counts
        // as at top.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != pullDownElastic.getElasticLayout()) {
                // canScrollVertically(-1) is false once the view cannot scroll further up.
                return !child.canScrollVertically(-1);
            }
        }
        return true;
    }

    private void moveHeaderTo(int margin) {
        // Cancelling first keeps only one resetStep chain running at a time.
        removeCallbacks(resetStep);
        targetMargin = margin;
        post(resetStep);
    }

    private int getHeaderMargin() {
        return ((LayoutParams) pullDownElastic.getElasticLayout().getLayoutParams()).topMargin;
    }

    private void setHeaderMargin(int margin) {
        View header = pullDownElastic.getElasticLayout();
        LayoutParams params = (LayoutParams) header.getLayoutParams();
        params.topMargin = margin;
        // Setting the params again makes the new margin take effect in the next layout.
        header.setLayoutParams(params);
    }

    /**
     * onRefresh runs once per release past the full height; the header stays shown until
     * finishRefresh is called.
     */
    public interface RefreshListener {
        void onRefresh(PullDownScrollView view);
    }
}
