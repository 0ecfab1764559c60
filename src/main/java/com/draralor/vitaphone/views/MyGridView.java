/*
 * GridView that measures itself to the full height of all its rows, so inside a scroll view every
 * item is shown and the outer view does the scrolling.
 */
package com.draralor.vitaphone.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * Description: <br>
 *     处理scrollview和GridView的滑动冲突视图
 */
public class MyGridView extends GridView{  
    public MyGridView(Context context) { 
            super(context);  
       }  
     public MyGridView(Context context, AttributeSet attrs) {  
            super(context, attrs);  
       }  
     public MyGridView(Context context, AttributeSet attrs, int defStyle) {  
            super(context, attrs, defStyle);  
     }  
     @Override
     public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {  
       // AT_MOST with a very large size lets the grid take as much height as its content needs.
       // The size is shifted right by two because a measure spec keeps its mode in the top two
       // bits.
       int expandSpec = MeasureSpec.makeMeasureSpec(  
                Integer.MAX_VALUE>>2, MeasureSpec.AT_MOST);  
           super.onMeasure(widthMeasureSpec, expandSpec);  
       }  
}
