/*
 * Provides a ViewPager whose swiping can be switched off. While locked, both touch hooks return
 * false without reaching the superclass. When unlocked, an IllegalArgumentException from the
 * superclass intercept is printed and treated as no interception.
 */
package com.lorletec;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class TrickyViewPager extends ViewPager
{
  private boolean locked = false;

  public TrickyViewPager(Context context)
  {
    super(context);
  }

  public TrickyViewPager(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }

  public boolean onInterceptTouchEvent(MotionEvent event)
  {
    if (!this.locked)
      try
      {
        return super.onInterceptTouchEvent(event);
      }
      catch (IllegalArgumentException e)
      {
        e.printStackTrace();
        return false;
      }
    return false;
  }

  public boolean onTouchEvent(MotionEvent event)
  {
    if (!this.locked)
      return super.onTouchEvent(event);
    return false;
  }

  /**
   * Can be toggled at any time and applies from the next touch event.
   */
  public void setLocked(boolean locked)
  {
    this.locked = locked;
  }
}
