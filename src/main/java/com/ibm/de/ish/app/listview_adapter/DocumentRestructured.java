/*
 * Plain data holder for a document's sub-title, its photo paths and its item ID, with setters that
 * accept any value unchecked. It implements Serializable so Java serialization can write it, which
 * works because String and ArrayList are serializable too.
 */
package com.ibm.de.ish.app.listview_adapter;

import java.io.Serializable;
import java.util.ArrayList;

public class DocumentRestructured implements Serializable {


    private String titleSub;
    private ArrayList<String> photoPaths;
    private String itemID;

    public String getTitleSub() {
        return titleSub;
    }

    public void setTitleSub(String titleSub) {
        this.titleSub = titleSub;
    }

    public ArrayList<String> getPhotoPaths() {
        return photoPaths;
    }

    /**
     * Stores the caller's list itself, so later changes to that list show through getPhotoPaths.
     */
    public void setPhotoPaths(ArrayList<String> photoPaths) {
        this.photoPaths = photoPaths;
    }

    public String getItemID() {
        return itemID;
    }

    public void setItemID(String itemID) {
        this.itemID = itemID;
    }
}
