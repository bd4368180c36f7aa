/*
 * Holds two counts, number_of_files and max_files_number, both 0 when unset. The class never
 * compares them, so any limit check happens in callers.
 */
package com.bradavex.securesnaps.api.model.file;

public class GetPrefsModel {
    private int number_of_files;
    private int max_files_number;

    public int getNumber_of_files() {
        return number_of_files;
    }

    public void setNumber_of_files(int number_of_files) {
        this.number_of_files = number_of_files;
    }

    public int getMax_files_number() {
        return max_files_number;
    }

    public void setMax_files_number(int max_files_number) {
        this.max_files_number = max_files_number;
    }
}
