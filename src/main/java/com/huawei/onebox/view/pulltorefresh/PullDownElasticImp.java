/*
 * Builds the pull-down header in code. A FrameLayout holds the arrow and a small spinner at the
 * same centred spot, and a vertical column holds the tip and a last-update line that starts
 * hidden. changeElasticState maps each pull state to which of the arrow and spinner shows, which
 * tip string appears, and whether the arrow turns. It does this through the single-view setters,
 * which PullDownScrollView can also call directly. getElasticHeight gives PullDownScrollView the
 * height it hides behind a negative top margin.
 */
package com.huawei.onebox.view.pulltorefresh;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.huawei.onebox.R;

/**
 * Pull-down header of PullDownScrollView: an arrow (a spinner while refreshing) beside the tip
 * text and the last update time. The arrow turns up when a release will refresh and back down
 * when it will not.
 */
public class PullDownElasticImp implements IPullDownElastic {

    /**
     * Length of each arrow turn, in milliseconds.
     */
    private static final int TURN_DURATION = 250;

    private Context context;

    private LinearLayout elasticLayout;

    private ImageView arrow;

    private ProgressBar progressBar;

    private TextView tips;

    private TextView lastUpdate;

    public PullDownElasticImp(Context context) {
        this.context = context;
        // 10 dp converted to pixels; for example, a density of 2.0 gives 20 px of padding around
        // the header and between its two parts.
        int padding = (int) (10 * context.getResources().getDisplayMetrics().density);

        elasticLayout = new LinearLayout(context);
        elasticLayout.setOrientation(LinearLayout.HORIZONTAL);
        elasticLayout.setGravity(Gravity.CENTER);
        elasticLayout.setPadding(padding, padding, padding, padding);

        FrameLayout indicator = new FrameLayout(context);
        arrow = new ImageView(context);
        arrow.setImageResource(android.R.drawable.arrow_down_float);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        // The spinner stays hidden until REFRESHING swaps it in for the arrow.
        progressBar.setVisibility(View.GONE);
        indicator.addView(arrow, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        indicator.addView(progressBar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        elasticLayout.addView(indicator);

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setGravity(Gravity.CENTER_HORIZONTAL);
        texts.setPadding(padding, 0, 0, 0);
        tips = new TextView(context);
        tips.setText(R.string.pull_to_refresh_pull_label);
        lastUpdate = new TextView(context);
        lastUpdate.setTextSize(12);
        // PullDownScrollView shows this line only when it is given a non-empty update time.
        lastUpdate.setVisibility(View.GONE);
        texts.addView(tips);
        texts.addView(lastUpdate);
        elasticLayout.addView(texts);
    }

    @Override
    public void showProgressBar(int visibility) {
        progressBar.setVisibility(visibility);
    }

    @Override
    public void setTips(String s) {
        tips.setText(s);
    }

    @Override
    public void startAnimation(Animation animation) {
        arrow.startAnimation(animation);
    }

    @Override
    public void clearAnimation() {
        arrow.clearAnimation();
    }

    @Override
    public void showArrow(int visibility) {
        arrow.setVisibility(visibility);
    }

    @Override
    public void changeElasticState(int state, boolean animFlag) {
        // When animFlag is false, only visibility and text change, and any turn still held on the
        // arrow stays.
        switch (state) {
            case RELEASE_To_REFRESH:
                showProgressBar(View.GONE);
                showArrow(View.VISIBLE);
                setTips(context.getString(R.string.pull_to_refresh_release_label));
                if (animFlag) {
                    // Turns the arrow half a turn so it points up. The fill-after setting in turn
                    // keeps it pointing up after the animation ends.
                    startAnimation(turn(0, -180));
                }
                break;
            case PULL_To_REFRESH:
                showProgressBar(View.GONE);
                showArrow(View.VISIBLE);
                setTips(context.getString(R.string.pull_to_refresh_pull_label));
                if (animFlag) {
                    // Reverses the up turn from -180 back to 0, so the arrow points down again.
                    startAnimation(turn(-180, 0));
                }
                break;
            case REFRESHING:
                // Clearing the animation drops the held rotation, so the arrow points down when it
                // is next shown.
                clearAnimation();
                showArrow(View.GONE);
                showProgressBar(View.VISIBLE);
                setTips(context.getString(R.string.pull_to_refresh_refreshing_label));
                break;
            case DONE:
            default:
                // Clearing here drops any up turn left over when a pull ends without a refresh.
                clearAnimation();
                showProgressBar(View.GONE);
                showArrow(View.VISIBLE);
                setTips(context.getString(R.string.pull_to_refresh_pull_label));
                break;
        }
    }

    private Animation turn(float from, float to) {
        // Pivots are 0.5 of the arrow's own size, so the arrow turns about its centre instead of
        // its corner.
        RotateAnimation animation = new RotateAnimation(from, to, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(TURN_DURATION);
        // Without fill-after, the arrow would snap back to its start angle once the animation
        // ends.
        animation.setFillAfter(true);
        return animation;
    }

    @Override
    public int getElasticHeight() {
        // Height is 0 until the header has been laid out, for example when setPullDownElastic asks
        // for it right after construction.
        if (elasticLayout.getHeight() > 0) {
            return elasticLayout.getHeight();
        }
        // Unspecified specs measure the natural height of the padding, the indicator and the text
        // lines.
        elasticLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return elasticLayout.getMeasuredHeight();
    }

    @Override
    public void setLastUpdateText(String lastUpdateText) {
        lastUpdate.setText(lastUpdateText);
    }

    @Override
    public void showLastUpdate(int visibility) {
        lastUpdate.setVisibility(visibility);
    }

    @Override
    public View getElasticLayout() {
        return elasticLayout;
    }
}
