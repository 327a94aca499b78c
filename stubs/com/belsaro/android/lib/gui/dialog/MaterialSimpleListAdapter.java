/*
 * Stand-in for the maker's own library (com.belsaro.android.lib), which is not served:
 * a working replacement with only the members that the app calls: one row (icon and text) per item.
 */
package com.belsaro.android.lib.gui.dialog;

import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class MaterialSimpleListAdapter extends RecyclerView.Adapter<MaterialSimpleListAdapter.ItemHolder> {

    public interface Callback {
        void onMaterialListItemSelected(CustomDialog dialog, int index, MaterialSimpleListItem item);
    }

    private final List<MaterialSimpleListItem> mItems = new ArrayList<>();
    private final Callback mCallback;
    private CustomDialog mDialog;

    public MaterialSimpleListAdapter(Callback callback) {
        mCallback = callback;
    }

    void setDialog(CustomDialog dialog) {
        mDialog = dialog;
    }

    public void add(MaterialSimpleListItem item) {
        mItems.add(item);
        notifyItemInserted(mItems.size() - 1);
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView row = new TextView(parent.getContext());
        int pad = (int) (16 * parent.getResources().getDisplayMetrics().density);
        row.setPadding(pad, pad, pad, pad);
        row.setCompoundDrawablePadding(pad);
        row.setGravity(Gravity.CENTER_VERTICAL);
        return new ItemHolder(row);
    }

    @Override
    public void onBindViewHolder(final ItemHolder holder, int position) {
        MaterialSimpleListItem item = mItems.get(position);
        holder.text.setText(item.getContent());
        holder.text.setBackgroundColor(item.getBackgroundColor());
        holder.text.setCompoundDrawablesWithIntrinsicBounds(item.getIcon(), null, null, null);
        holder.text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = holder.getAdapterPosition();
                if (mCallback != null && index >= 0) {
                    mCallback.onMaterialListItemSelected(mDialog, index, mItems.get(index));
                }
            }
        });
    }

    static class ItemHolder extends RecyclerView.ViewHolder {
        final TextView text;

        ItemHolder(TextView view) {
            super(view);
            text = view;
        }
    }
}
