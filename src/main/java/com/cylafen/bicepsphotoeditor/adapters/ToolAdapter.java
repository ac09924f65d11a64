/*
 * Fills the ivToolIcon image and the tvToolTitle text inside each item_tool row from a ToolItem's
 * icon resource and title. The row's root carries the ToolItem as its tag for the shared listener.
 */
package com.cylafen.bicepsphotoeditor.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylafen.bicepsphotoeditor.R;
import com.cylafen.bicepsphotoeditor.e.ToolItem;

import java.util.List;

/**
 * The editor's tool bar: each tool's icon and title.
 */
public class ToolAdapter extends ItemAdapter<ToolItem> {

    public ToolAdapter(List<ToolItem> tools) {
        super(tools, R.layout.item_tool);
    }

    @Override
    protected void bind(View itemView, ToolItem tool) {
        ((ImageView) itemView.findViewById(R.id.ivToolIcon)).setImageResource(tool.icon);
        ((TextView) itemView.findViewById(R.id.tvToolTitle)).setText(tool.title);
    }
}
