package com.lanratix.android.connect;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import app.settings.model.RegionInfo;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

class DelayedBackgroundListener implements RequestListener<String, GlideDrawable> {
    final PcLinkFragment fragment;
    final Context context;

    DelayedBackgroundListener(PcLinkFragment fragment, Context context) {
        this.fragment = fragment;
        this.context = context;
    }

    @Override
    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
        return false;
    }

    @Override
    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromCache, boolean isFirstResource) {
        fragment.getHandler().postDelayed(()->{
            if(!fragment.destroyed) {
                Glide.with(context).load(((RegionInfo.Region) fragment.regionInfo.getRegions().get(fragment.currentPage)).getImageUrl())
                        .placeholder(new ColorDrawable(Color.TRANSPARENT))
                        .dontAnimate()
                        .into(fragment.backgroundImage);
            }
        }, 800);
        return false;
    }
}
