/*
 * Shows the "more" menu. onCreate fixes portrait orientation, fills the list from
 * determineListData through ImageTextAdapter and forwards each row tap to clickOnItemList. Both
 * methods can be overridden, so a subclass can supply its own rows and targets while keeping this
 * list wiring.
 */
package com.ibm.de.ish.app.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ibm.de.ish.app.R;
import com.ibm.de.ish.app.activity.Models.WeitersActivityIntents;
import com.ibm.de.ish.app.activity.Models.WeitersActivityModel;
import com.ibm.de.ish.app.adapter.ImageTextAdapter;
import com.ibm.de.ish.app.value_object.RowDataVO;

import java.util.List;

/**
 * "Weiteres" screen: a list of pages built from determineListData(); a tapped row is handed to
 * clickOnItemList(position).
 */
public class MoreActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.more);

        ListView lv = findViewById(R.id.listViewMore);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        lv.setAdapter(new ImageTextAdapter(this, determineListData()));

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long rowId) {
                // Only the position is passed on, so the rows must stay in the order
                // determineListData returned them.
                clickOnItemList(position);
            }
        });
    }

    protected List<RowDataVO> determineListData() {
        // A new WeitersActivityModel is built on each call; onCreate calls this once, so the rows
        // are not refreshed while the screen stays open.
        return new WeitersActivityModel(this).determineListData();
    }

    public void clickOnItemList(int position) {
        // The base pages are numbered from 1 (WeitersActivityIntents), the list rows from 0.
        new WeitersActivityIntents(this).getWeitersIntents(position + 1);
    }

    @SuppressWarnings("UnusedParameters")
    public void onClickHome(View v) {
        new OnClickHome(this).onClickHome();
    }
}
