/*
 * Subclasses supply getItemCount, view holder creation and binding, and read list, context and
 * inflater directly. Changes the caller makes to the list appear after a notify call.
 */
package com.draralor.vitaphone.activity.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;

import java.util.List;

/**
 * Base of the RecyclerView adapters over a list of items: keeps the context, the list (shared
 * with the caller, not copied) and an inflater for the subclasses.
 */
public abstract class BaseRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected Context context;

    protected List<Object> list;

    protected LayoutInflater inflater;

    public BaseRecyclerAdapter(Context context, List<Object> list) {
        this.context = context;
        this.list = list;
        // The inflater comes from the given context, so views inflate with that context's theme.
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Binds nothing itself; subclasses bind their own views and may call this first.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    }
}
