/*
 * A row holder that caches its child views in a SparseArray keyed by id, so lookups made on every
 * rebind skip the view-tree search after the first one.
 */
package com.lanvaro.tool.ui.adapter;

import android.util.SparseArray;
import android.view.View;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class BaseItemHolder extends RecyclerView.ViewHolder {

    private SparseArray<View> children = new SparseArray<>();

    public BaseItemHolder(@NonNull View itemView) {
        super(itemView);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findViewById(@IdRes int id) {
        // A missing id caches null, and since get returns null for it, the tree is searched again
        // on each call.
        View view = children.get(id);
        if (view == null) {
            view = itemView.findViewById(id);
            children.put(id, view);
        }
        return (T) view;
    }
}
