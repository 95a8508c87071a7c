/*
 * Lists the recorded files as offline radios, read straight from the records folder on each load
 * rather than from a server, newest first, in a one-column list.
 */
package com.talrevio.radiorelax.fragment;

import com.talrevio.radiorelax.model.RadioModel;
import com.talrevio.radiorelax.ypylibs.model.ResultModel;

import java.io.File;
import java.util.ArrayList;

import unnamed.BaseRecyclerAdapter;

/**
 * The recordings in the records folder, newest first; each plays as an offline file.
 */
public class FragmentRecorded extends XRadioListFragment<RadioModel> {

    @Override
    public ResultModel<RadioModel> getListModelFromServer() {
        File dir = mainActivity.dataManager.getRecordsDir(mainActivity);
        // The File::isFile filter skips subfolders; listFiles gives null when the folder is
        // missing or unreadable, and the list then stays empty.
        File[] files = dir != null ? dir.listFiles(File::isFile) : null;
        ArrayList<RadioModel> list = new ArrayList<>();
        if (files != null) {
            for (File file : files) {
                list.add(new RadioModel(file));
            }
            // Ids are modification times, sorted descending: with ids 100 and 200, compare(200,
            // 100) is positive, so 200 comes first.
            list.sort((first, second) -> Long.compare(second.getId(), first.getId()));
        }
        // The result carries code 200 even when there are no files.
        ResultModel<RadioModel> result = new ResultModel<>(200, "");
        result.setListModels(list);
        return result;
    }

    @Override
    public BaseRecyclerAdapter<RadioModel> createAdapter(ArrayList<RadioModel> list) {
        return createRadioAdapter(list, 1);
    }
}
