/*
 * Turns a RecyclerView into a horizontal pager: a horizontal LinearLayoutManager lays items side
 * by side and a PagerSnapHelper settles each fling on one item. A scroll listener compares the
 * first visible position with the last one reported and tells the registered listener only when it
 * differs.
 */
package com.lanratix.android.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class PageRecyclerView extends RecyclerView {

    private OnPagerChangeListener pagerChangeListener;
    public interface OnPagerChangeListener{
        void onPagerChanged(int position);
    }

    /**
     * Last position passed to the listener; starting at 0 means resting on the first page at
     * startup sends no callback.
     */
    private int currentPosition=0;

    public PageRecyclerView(Context context) {
        super(context);
        init();
    }

    public PageRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PageRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }
    private void init(){
        LinearLayoutManager manager=new LinearLayoutManager(getContext());
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        setLayoutManager(manager);
        androidx.recyclerview.widget.PagerSnapHelper snapHelper=new androidx.recyclerview.widget.PagerSnapHelper();
        snapHelper.attachToRecyclerView(this);

        addOnScrollListener(new RecyclerView.OnScrollListener(){

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                LayoutManager layoutManager=recyclerView.getLayoutManager();
                if(layoutManager instanceof LinearLayoutManager){
                    // This is RecyclerView.NO_POSITION (-1) when no item is visible, for example
                    // with an empty adapter, and a change to that value is reported like any
                    // other.
                    final int firstVisibleItemPosition = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
                    if(currentPosition!=firstVisibleItemPosition){
                        currentPosition=firstVisibleItemPosition;
                        if(pagerChangeListener!=null){
                            pagerChangeListener.onPagerChanged(currentPosition);
                        }
                    }
                }
            }
        });
    }
    /**
     * Reads the layout manager live instead of returning currentPosition, and relies on the
     * LinearLayoutManager installed by init still being set.
     */
    public int getOnPagerPosition(){
        return ((LinearLayoutManager)getLayoutManager()).findFirstVisibleItemPosition();
    }

    public void setOnPagerChangeListener(OnPagerChangeListener pagerChangeListener){
        this.pagerChangeListener=pagerChangeListener;
    }

    public void setOnPagerPosition(int position){

        getLayoutManager().scrollToPosition(position);
    }
}
