/*
 * A vertical group view made of a header inflated from layout_vps_group_item followed by a
 * RecyclerView listing entries vertically. init builds these pieces once per construction, and the
 * getters hand out the header's name text, arrow image, background group and the list so the
 * caller fills and styles them; setAdapter passes an adapter straight to the list.
 */
package com.lanratix.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanratix.ss.lite.R;

public class VpsGroupItem extends LinearLayout {

    private TextView tvName;
    private ImageView ivArrow;
    private RecyclerView recyclerView;
    private ViewGroup groupView;

    public VpsGroupItem(Context context) {
        super(context);
        init();
    }

    public VpsGroupItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VpsGroupItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){
        this.setOrientation(VERTICAL);
        // Inflating with attachToRoot true adds the layout's children to this view, which has to
        // happen before the findViewById calls below can find them.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_vps_group_item,this,true);
        ivArrow=findViewById(R.id.ic_arrow);
        tvName=findViewById(R.id.tv_name);
        recyclerView=new RecyclerView(getContext());
        recyclerView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(),RecyclerView.VERTICAL,false));
        // Added after inflation, the list is the last child and so sits below the header in this
        // vertical layout.
        addView(recyclerView);
        groupView=findViewById(R.id.bg_group);
    }
    public ViewGroup getGroupView(){
        return groupView;
    }
    public ImageView getIvArrow(){
        return ivArrow;
    }
    public RecyclerView getRecyclerView(){
        return recyclerView;
    }
    public TextView getTvName(){
        return tvName;
    }
    public void setAdapter(RecyclerView.Adapter adapter){
        recyclerView.setAdapter(adapter);
    }


}
