// Stand-in for the grid menu library's GridMenuFragment (no registry here serves that library),
// written from HomeActivity's calls: the background with a grid of the items, each its icon over
// its title, built in code; a tap calls the listener with that item and its position. No blur.
package com.goka.blurredgridmenu;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class GridMenuFragment extends Fragment {
    private static final String BACKGROUND = "background";
    private static final int COLUMNS = 3;

    public interface OnClickMenuListener {
        void onClickMenu(GridMenu gridMenu, int position);
    }

    private List<GridMenu> menus = new ArrayList<>();
    private OnClickMenuListener listener;

    public static GridMenuFragment newInstance(int backgroundRes) {
        GridMenuFragment fragment = new GridMenuFragment();
        Bundle args = new Bundle();
        args.putInt(BACKGROUND, backgroundRes);
        fragment.setArguments(args);
        return fragment;
    }

    public void setupMenu(List<GridMenu> menus) {
        this.menus = menus;
    }

    public void setOnClickMenuListener(OnClickMenuListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        GridLayout grid = new GridLayout(getContext());
        grid.setColumnCount(COLUMNS);
        grid.setBackgroundResource(getArguments().getInt(BACKGROUND));
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < menus.size(); i++) {
            final GridMenu menu = menus.get(i);
            final int position = i;
            TextView item = new TextView(getContext());
            item.setText(menu.getTitle());
            item.setTextColor(Color.WHITE);
            item.setGravity(Gravity.CENTER);
            item.setPadding(padding, padding, padding, padding);
            item.setCompoundDrawablesWithIntrinsicBounds(0, menu.iconRes, 0, 0);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClickMenu(menu, position);
                    }
                }
            });
            grid.addView(item);
        }
        return grid;
    }
}
