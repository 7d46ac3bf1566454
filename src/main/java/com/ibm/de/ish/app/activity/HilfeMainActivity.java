/*
 * Lists help topics with icons and opens the chosen one in HilfeActivity. determineStaticListData
 * builds the rows for an ImageTextAdapter, and clickOnItemList maps a tapped row's position to a
 * heading and a page path. HilfeActivity then appends that path to its static-pages base URL. The
 * positions in the switch must stay in step with the order in which rows are added.
 */
package com.ibm.de.ish.app.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ibm.de.ish.app.R;
import com.ibm.de.ish.app.adapter.ImageTextAdapter;
import com.ibm.de.ish.app.value_object.RowDataVO;

import java.util.ArrayList;
import java.util.List;

public class HilfeMainActivity extends BaseActivity{
	
	private ImageTextAdapter imageAdapter;
	
	/**
	 * Page paths relative to the static-pages base URL; each intent sets relativeURL to true so
	 * HilfeActivity prefixes them.
	 */
	private final String hilfe_einreichung_url = "hilfe-seite-2.cml";
	private final String hilfe_uebersicht_url = "hilfe-seite-3.cml";
	private final String hilfe_nachrichten_url = "nachrichten.html";
	private final String hilfe_faq_url = "hilfe-seite-4.cml";
	

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hilfe_main);

        ListView lv = findViewById(R.id.listViewHelp);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        List<RowDataVO> imageList = determineStaticListData();

        imageAdapter = new ImageTextAdapter(this,imageList);
        lv.setAdapter(imageAdapter);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                     int position, long rowId) {
                // The position is passed on unchanged, so it equals the row's index in the list
                // from determineStaticListData.
                clickOnItemList(position);
            }
        });
    }

    public void clickOnItemList(int position){
        // For example, tapping the third row (position 2) opens HilfeActivity with heading "FAQ"
        // and path hilfe-seite-4.cml; a position with no case starts nothing.
        switch(position){
            case 0:
                Intent intentHelpEin = new Intent(this,HilfeActivity.class);
                intentHelpEin.putExtra("heading", "Rechnungseinreichung");
                intentHelpEin.putExtra("url", hilfe_einreichung_url);
                intentHelpEin.putExtra("relativeURL", true);
                startActivity(intentHelpEin);
                break;
            case 1:
            	Intent intentHelpUeber = new Intent(this,HilfeActivity.class);
                intentHelpUeber.putExtra("heading", "Rechnungs\u00fcbersicht");
                intentHelpUeber.putExtra("url", hilfe_uebersicht_url);
                intentHelpUeber.putExtra("relativeURL", true);
                startActivity(intentHelpUeber);
                break;
            case 3:
            	Intent intentHelpAgenda = new Intent(this,HilfeActivity.class);
                intentHelpAgenda.putExtra("heading", "Nachrichten");
                intentHelpAgenda.putExtra("url", hilfe_nachrichten_url);
                intentHelpAgenda.putExtra("relativeURL", true);
                startActivity(intentHelpAgenda);
                break;
            case 2:
            	Intent intentHelpFaq = new Intent(this,HilfeActivity.class);
                intentHelpFaq.putExtra("heading", "FAQ");
                intentHelpFaq.putExtra("url", hilfe_faq_url);
                intentHelpFaq.putExtra("relativeURL", true);
                startActivity(intentHelpFaq);
                break;
        }
    }

    protected List<RowDataVO> determineStaticListData(){
        List<RowDataVO> rowDataVOList = new ArrayList<>(4);

        // Adding order fixes the positions clickOnItemList switches on: 0 for
        // label_Rechnungseinreichung, 1 for label_Rechnungsuebersicht, 2 for label_FAQ, each row
        // also showing its own icon and the table_disclosure icon.
        rowDataVOList.add(new RowDataVO(R.drawable.dash_einreichung, getResources().getString(R.string.label_Rechnungseinreichung), 0, R.drawable.table_disclosure));
        rowDataVOList.add(new RowDataVO(R.drawable.dash_uebersicht,getResources().getString(R.string.label_Rechnungsuebersicht),0, R.drawable.table_disclosure));
        rowDataVOList.add(new RowDataVO(R.drawable.icon_faq,getResources().getString(R.string.label_FAQ),0, R.drawable.table_disclosure));
        

        return rowDataVOList;
    }
    
    @SuppressWarnings("UnusedParameters")
	public void onClickHome(View v){
		// Home navigation is delegated to OnClickHome, as in HilfeActivity.
		new OnClickHome(this).onClickHome();
	}
}
