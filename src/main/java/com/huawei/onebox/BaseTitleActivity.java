/*
 * Supplies a common title bar to subclasses. The final setContentView sets the subclass layout,
 * looks up the return and right groups with their icon and text views, and routes taps on the two
 * groups to onLeftClicked and onRightClicked, which only log unless a subclass overrides them. The
 * text and icon setters skip work when their view is missing. The switch methods and the clickable
 * setters dereference the views directly, so they need setContentView to have run with a layout
 * containing all of them.
 */
package com.huawei.onebox;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 
 * 设置标题栏目
 */
public class BaseTitleActivity extends Activity {
    protected static final String TAG = BaseTitleActivity.class.getSimpleName();
    
    View returnGroup = null;     //返回按钮
    ImageView returnIcon = null; //返回图标
    TextView currentTitle = null; //当前标题文字
    
    View rightGroup = null;      //右侧按钮
    ImageView rightIcon = null;  //右侧图标
    TextView rightOperation = null; //右侧文字
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must precede setContentView, so it is requested here before any subclass layout is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}
	
	/**
	 * 通过这个方法加载子类的布局文件
	 */
	@Override
	public final void setContentView(int layoutResID)
	{
	    // Final, so every subclass layout passes through the title lookup below; only this int
	    // overload is intercepted, not the View-based ones.
	    super.setContentView(layoutResID);
	    //初始化标题
	    returnGroup = findViewById(R.id.action_title_return_button);
	    returnIcon = (ImageView)findViewById(R.id.action_title_return_icon);
	    currentTitle = (TextView)findViewById(R.id.action_title_name_button);
	    
        // Both groups must exist in the layout: findViewById returns null otherwise and attaching
        // the listeners below fails.
        rightGroup = findViewById(R.id.action_title_right_button);
        rightIcon = (ImageView)findViewById(R.id.action_title_right_icon);
        rightOperation = (TextView)findViewById(R.id.action_title_right_operation);
        
	  //如果子类继承onlcik函数，默认点击事件不会被调用
        returnGroup.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
                onLeftClicked(arg0);
            }
        });
        
        rightGroup.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
                onRightClicked(arg0);
            }
        });
	}
	
	/**
	 * 设置左侧按钮是否可点击
	 * @param clickable
	 */
	protected void setLeftButtonClickable(boolean clickable)
	{
	    // Only toggles clickability; the listener stays attached, so re-enabling restores the
	    // onLeftClicked call.
	    returnGroup.setClickable(clickable);
	}
	
	/**
     * 设置右侧按钮是否可点击
     * @param clickable
     */
	protected void setRightButtonClickable(boolean clickable)
	{
	    rightGroup.setClickable(clickable);
	}
	
	protected void onLeftClicked(View clickView)
	{
	    // Default only logs; subclasses override it to handle the return tap.
	    Log.i(TAG, "return is clicked!");
	}
	
    protected void onRightClicked(View clickView)
    {
        Log.i(TAG, "right is clicked!");
    }
	
	/**
	 * 设置标题名字
	 * @param stringId
	 */
	protected final void setCurrentTitle(int stringId)
	{
	    // Null until setContentView has run, in which case the title is left unchanged.
	    if(currentTitle != null)
	    {
	        currentTitle.setText(stringId);
	    }
	}
	
    /**
     * 设置标题名字
     * @param titleStr
     */
    protected final void setCurrentTitle(String titleStr)
    {
        if(currentTitle != null)
        {
            currentTitle.setText(titleStr);
        }
    }
	
	/**
	 * 设置右侧文字
	 * @param stringId
	 */
	protected final void setRightText(int stringId)
	{
	    if(rightOperation != null)
	    {
	        rightOperation.setText(stringId);
	    }
	}
	
    /**
     * 设置右侧图标
     * @param iconResId
     */
    protected final void setCurrentRightIcon(int iconResId)
    {
        if(rightIcon != null)
        {
            rightIcon.setImageResource(iconResId);
        }
    }
    
    /**
     * 切换到模式1：显示返回图标、标题和右侧图标
     */
    protected final void switchTypeOne()
    {
        // Hides rightOperation so only the icon shows on the right in this mode.
        returnIcon.setVisibility(View.VISIBLE);
        currentTitle.setVisibility(View.VISIBLE);
        rightIcon.setVisibility(View.VISIBLE);
        rightOperation.setVisibility(View.GONE);
    }
    
    /**
     * 切换到邀请模式：只显示返回图标和标题
     */
    protected void switchInvite() {
        // Same visibility as switchTypeFive but not final, so subclasses can override it.
        returnIcon.setVisibility(View.VISIBLE);
        currentTitle.setVisibility(View.VISIBLE);
        rightIcon.setVisibility(View.GONE);
        rightOperation.setVisibility(View.GONE);
    }
    
    /**
     * 切换到模式2：显示返回图标、标题和右侧文字
     */
    protected final void switchTypeTwo()
    {
        returnIcon.setVisibility(View.VISIBLE);
        currentTitle.setVisibility(View.VISIBLE);
        rightIcon.setVisibility(View.GONE);
        rightOperation.setVisibility(View.VISIBLE);
    }
    
    /**
     * 切换到模式3：显示标题和右侧图标
     */
    protected final void switchTypeThree()
    {
        returnIcon.setVisibility(View.GONE);
        currentTitle.setVisibility(View.VISIBLE);
        rightIcon.setVisibility(View.VISIBLE);
        rightOperation.setVisibility(View.GONE);
        
    }
    
    /**
     * 切换到模式4：显示标题和右侧文字
     */
    protected final void switchTypeFour()
    {
        returnIcon.setVisibility(View.GONE);
        currentTitle.setVisibility(View.VISIBLE);
        rightIcon.setVisibility(View.GONE);
        rightOperation.setVisibility(View.VISIBLE);
    }
    
    /**
     * 切换到模式5：只显示返回图标和标题
     */
    protected final void switchTypeFive()
    {
        returnIcon.setVisibility(View.VISIBLE);
        currentTitle.setVisibility(View.VISIBLE);
        rightIcon.setVisibility(View.GONE);
        rightOperation.setVisibility(View.GONE);
    }
    
}
