/*
 * setDatas and setOnEventListener are expected to be called before the view is created, because
 * onCreateView reads mDatas and casts each element to MenuCategoryData.Item to get its name. A
 * pick reports its position and id, and a tap on the root view reports a cancel. Both then remove
 * this fragment with a transaction. The listener is optional, and without one the layer simply
 * closes.
 */
package com.cj.baseframeworks.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.cj.baseframeworks.model.MenuCategoryData;
import com.melsatro.oshopping.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Selector laid over the page: lists the names of the given items with the selected one marked.
 * A pick or a tap beside the list reports to the listener and removes the layer.
 */
public class SelectLayerFragment extends Fragment {

    public interface OnEventListener {
        void onItemClick(int position, long itemId);

        void onCancel();
    }

    /**
     * A raw list whose elements must be MenuCategoryData.Item or a subclass, such as CategoryItem,
     * for the cast in onCreateView.
     */
    private List mDatas;
    private int mSelectedIndex;
    private OnEventListener mListener;

    public void setDatas(List datas, int selectedIndex) {
        mDatas = datas;
        mSelectedIndex = selectedIndex;
    }

    public void setOnEventListener(OnEventListener listener) {
        mListener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_select_layer, container, false);

        ArrayList<String> names = new ArrayList<>();
        // Requires setDatas to have been called with a non-null list before the view is built.
        for (Object item : mDatas) {
            names.add(((MenuCategoryData.Item) item).name);
        }

        ListView listView = view.findViewById(R.id.lv_select_layer);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_single_choice, names));
        // Marks the starting choice; mSelectedIndex is an index into the same order as names.
        listView.setItemChecked(mSelectedIndex, true);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                if (mListener != null) {
                    // ArrayAdapter reports the position as the item id, so both arguments carry
                    // the same number.
                    mListener.onItemClick(position, id);
                }
                close();
            }
        });

        // Clicks on rows are consumed by the list, so this handler sees only taps on the root view
        // beside the list.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onCancel();
                }
                close();
            }
        });
        return view;
    }

    private void close() {
        // Once the fragment is detached there is no manager, and nothing is removed.
        if (getFragmentManager() != null) {
            getFragmentManager().beginTransaction().remove(this).commit();
        }
    }
}
