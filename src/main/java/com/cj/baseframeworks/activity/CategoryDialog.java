/*
 * Builds a flat menu from the category JSON stored in MallSharedPreference: each category's name,
 * then its sub-categories' names indented by four spaces. mNames and mUrls are filled in step, so
 * one list position indexes both the shown text and its url. A tap broadcasts that url and closes
 * the dialog. A header event with id 1023 closes it without a choice.
 */
package com.cj.baseframeworks.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.cj.baseframeworks.SharedPreference.MallSharedPreference;
import com.cj.baseframeworks.model.MenuCategoryData;
import com.google.gson.Gson;
import com.melsatro.oshopping.R;
import com.melsatro.oshopping.view.header.listener.OnHeaderItemListener;
import com.melsatro.oshopping.view.header.view.HeaderView;

import java.util.ArrayList;

/**
 * Full-screen category menu: the stored categories, each followed by its sub-categories. A pick
 * opens that page through MainActivity's "global.event.ACTION_EVENT" receiver.
 */
public class CategoryDialog extends DialogFragment implements OnHeaderItemListener {

    /**
     * Parallel lists in which mNames feeds the adapter and mUrls holds the url at the same index.
     * For example, a category with two sub-categories takes positions 0, 1 and 2 in both lists.
     */
    private final ArrayList<String> mNames = new ArrayList<>();
    private final ArrayList<String> mUrls = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A full-screen light theme without a title bar, set in onCreate so that it applies when
        // the dialog is built.
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Material_Light_NoActionBar);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Set here because the window exists only once super.onCreateDialog has built the dialog.
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_category, container);

        HeaderView headerView = view.findViewById(R.id.layout_header);
        headerView.setHeaderType(HeaderView.TypeHeader.LAYER);
        headerView.setEnableBackButton(false);
        headerView.setTitle("CATEGORY");
        headerView.setOnHeaderItemClickListener(this);

        // Nothing is stored before the start-up call has answered; the list is then empty.
        MenuCategoryData data = new Gson().fromJson(MallSharedPreference.getCategoryData(getActivity()), MenuCategoryData.class);
        // Both lists are cleared because onCreateView can run again on the same instance, which
        // would otherwise append a second copy of every row.
        mNames.clear();
        mUrls.clear();
        if (data != null && data.categories != null) {
            for (MenuCategoryData.CategoryItem category : data.categories) {
                mNames.add(category.name);
                mUrls.add(category.url);
                // Only one level of sub-categories is read; an items list inside a sub-category is
                // not walked.
                if (category.items != null) {
                    for (MenuCategoryData.CategoryItem item : category.items) {
                        mNames.add("    " + item.name);
                        mUrls.add(item.url);
                    }
                }
            }
        }

        ListView listView = view.findViewById(R.id.lv_category);
        listView.setAdapter(new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1, mNames));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Intent intent = new Intent("global.event.ACTION_EVENT");
                // The position indexes mUrls directly because both lists were filled together. A
                // url missing from the JSON is passed on as null.
                intent.putExtra("extra_webview_url", mUrls.get(position));
                getActivity().sendBroadcast(intent);
                dismiss();
            }
        });
        return view;
    }

    @Override
    public void onClick(int id, String extra) {
        // Any other header id is ignored.
        if (id == 1023) {
            dismiss();
        }
    }

    /**
     * Left empty: this dialog's header has no search handling.
     */
    @Override
    public void onSearch(String query) {

    }

    @Override
    public void onChangedSearchText(String query) {

    }
}
