/*
 * Base RecyclerView adapter over a list held by reference and never copied. onCreateViewHolder
 * inflates the subclass's layout through PhotoUtils. onBindViewHolder tags the view with its item,
 * attaches the one shared listener and then lets the subclass's bind fill the view. Changes to the
 * list show only after the caller notifies the adapter.
 */
package com.cylafen.bicepsphotoeditor.adapters;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cylafen.bicepsphotoeditor.f.PhotoUtils;

import java.util.List;

/**
 * Shared list adapter: each item view carries its item as its tag and the one click listener, so a
 * listener reads the tapped item from view.getTag().
 */
public abstract class ItemAdapter<T> extends RecyclerView.Adapter<ItemAdapter.ItemHolder> {

    private List<T> items;
    private int layoutId;
    private View.OnClickListener clickListener;

    protected ItemAdapter(List<T> items, int layoutId) {
        this.items = items;
        this.layoutId = layoutId;
    }

    /**
     * Reaches only rows bound after this call; rows already on screen keep the old listener until
     * they are bound again.
     */
    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    protected abstract void bind(View itemView, T item);

    @NonNull
    @Override
    public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ItemHolder(PhotoUtils.Companion.inflateView(parent, layoutId));
    }

    @Override
    public void onBindViewHolder(@NonNull ItemHolder holder, int position) {
        T item = items.get(position);
        // The tag is set on every bind because a recycled view would otherwise still carry its
        // previous item.
        holder.itemView.setTag(item);
        holder.itemView.setOnClickListener(clickListener);
        bind(holder.itemView, item);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Holds no fields of its own; the item travels in the view's tag.
     */
    static class ItemHolder extends RecyclerView.ViewHolder {
        ItemHolder(View itemView) {
            super(itemView);
        }
    }
}
