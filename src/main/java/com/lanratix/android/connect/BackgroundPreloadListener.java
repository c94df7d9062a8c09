package com.lanratix.android.connect;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import app.settings.model.RegionInfo;

import e.c.a.e_2;
import e.c.a.l.k.f.b;
import e.c.a.o.d_2;
import e.c.a.o.h.j_2;

class BackgroundPreloadListener implements d_2<String, b> {
    final PcLinkFragment fragment;
    final Context context;

    BackgroundPreloadListener(PcLinkFragment fragment, Context context) {
        this.fragment = fragment;
        this.context = context;
    }

    @Override
    public boolean a(Exception e, String model, j_2<b> target, boolean isFirstResource) {
        return false;
    }

    @Override
    public boolean b(b resource, String model, j_2<b> target, boolean isFromCache, boolean isFirstResource) {
        fragment.getHandler().postDelayed(()->{
            e_2.q(context).q(((RegionInfo.Region) fragment.regionInfo.getRegions().get(fragment.currentPage)).getImageUrl())
                    .T(new ColorDrawable(Color.TRANSPARENT))
                    .J()
                    .m(fragment.backgroundImage);
        }, 800);
        return false;
    }
}
