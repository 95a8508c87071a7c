package com.talrevio.radiorelax.model;

import com.talrevio.radiorelax.ypylibs.model.AbstractModel;
import com.talrevio.radiorelax.ypylibs.model.ResultModel;

/**
 * The top chart: two titled sections of radios (editor's choice with status -1, new releases
 * with status -2).
 */
public class TopRadioModel extends AbstractModel {
    private ResultModel<RadioModel> editorChoices;
    private ResultModel<RadioModel> newReleases;

    public ResultModel<RadioModel> getListEditorChoices() {
        return editorChoices;
    }

    public ResultModel<RadioModel> getListNewReleases() {
        return newReleases;
    }
}
