/*
 * Shows each string from the my_goals array as a toggle button in a list and keeps
 * MyGoalActivity.selectedGoals in step with what the user toggles. Items are read once in the
 * constructor. Binding labels each toggle and attaches a click listener tied to its position.
 */
package com.dalbenex.screenfilter;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ToggleButton;

import com.dalbenex.screenfilter.Utils.TypeFaceService;

import java.util.ArrayList;
import java.util.Arrays;

public class MyGoalsAdapter extends RecyclerView.Adapter<MyGoalsAdapter.ViewHolder> {

    private LayoutInflater mInflater;
    ArrayList<String> mItems;
    public int mSelectedItem = -1;
    private Context context;
    private Dialog contraindicationDialog;
    Typeface rLight = TypeFaceService.getInstance().getRobotoLight();
    int pagePosition;

    public MyGoalsAdapter(Context context) {
        this.mInflater = LayoutInflater.from(context);
        this.context = context;
        mItems = new ArrayList<>(Arrays.asList(context.getResources().getStringArray(R.array.my_goals)));
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public MyGoalsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyGoalsAdapter.ViewHolder(mInflater.inflate(R.layout.main_adapter_item, parent, false));

    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {

        viewHolder.toggleButton.setText(mItems.get(position));
        // The on and off texts are both set to the goal text, so the label stays the same when the
        // toggle changes state.
        viewHolder.toggleButton.setTextOn(mItems.get(position));
        viewHolder.toggleButton.setTextOff(mItems.get(position));
        viewHolder.toggleButton.setTag(position);
        viewHolder.toggleButton.setTypeface(rLight);
        viewHolder.toggleButton.setKeepScreenOn(true);
        // ToggleButton flips its checked state before calling the click listener, so isChecked
        // here is already the new state. The listener captures this bind's position: tapping the
        // third goal on adds mItems.get(2), and tapping it again removes that string.
        viewHolder.toggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A toggle turned off takes its goal back out of the selection.
                if (((ToggleButton) view).isChecked()) {
                    MyGoalActivity.selectedGoals.add(mItems.get(position));
                } else {
                    MyGoalActivity.selectedGoals.remove(mItems.get(position));
                }
            }
        });
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        ToggleButton toggleButton;

        public ViewHolder(View view) {
            super(view);
            // The inflated main_adapter_item layout must contain a ToggleButton with id
            // mainAdapterItem, or this cast fails.
            toggleButton = (ToggleButton) view.findViewById(R.id.mainAdapterItem);

        }
    }
}
