/*
 * Reply envelope whose payload is a JSON array mapped to a list of AllFilesModel items. The list
 * is null, not empty, when the data key is absent, so check it before iterating.
 */
package com.bradavex.securesnaps.api.response;

import com.bradavex.securesnaps.api.model.errors.ErrorsModel;
import com.bradavex.securesnaps.api.model.file.AllFilesModel;

import java.util.List;

public class GetFolderContentResponse {
    private ErrorsModel err;
    private List<AllFilesModel> data;

    public ErrorsModel getErr() {
        return err;
    }

    public void setErr(ErrorsModel err) {
        this.err = err;
    }

    public List<AllFilesModel> getData() {
        return data;
    }

    public void setData(List<AllFilesModel> data) {
        this.data = data;
    }
}
