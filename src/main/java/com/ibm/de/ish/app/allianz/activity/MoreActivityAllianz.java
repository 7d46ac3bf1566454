package com.ibm.de.ish.app.allianz.activity;

import com.ibm.de.ish.app.activity.MoreActivity;
import com.ibm.de.ish.app.allianz.models.WeitersActivityIntents;
import com.ibm.de.ish.app.allianz.models.WeitersActivityModelAllianz;
import com.ibm.de.ish.app.value_object.RowDataVO;

import java.util.List;

/**
 * Class specifies the class MoreActivity to
 * include functionality for the Allianz app
 */
public class MoreActivityAllianz extends MoreActivity {
    /**
     * method for initial loading of data for the listview
     */
    @Override
    protected List<RowDataVO> determineListData() {
        // Uses the Allianz model from allianz.models, not the shared Models package, so this list
        // and its order can differ from the shared one.
        WeitersActivityModelAllianz weitersActivityModelAllianz = new WeitersActivityModelAllianz(this);
        return weitersActivityModelAllianz.determineListData();
    }

    /**
     * handle click events on the different items of the listview
     *
     * @param position position clicked element
     */
    @Override
    public void clickOnItemList(int position) {
        // A new helper is created per click, bound to this activity as its context.
        WeitersActivityIntents weitersActivityIntents = new WeitersActivityIntents(this);
        weitersActivityIntents.getWeitersIntents(position);
    }
}
