/*
 * Fills a grid with one image cell per Page. An entry whose photo path is "add_image_button" shows
 * a fixed add-page icon; any other entry shows its thumbnail, which is read from file, decrypted
 * through SecurityCore and decoded to a bitmap. Cells are sized from the screen dimensions, and
 * getItem returns the path string, not the Page.
 */
package com.ibm.de.ish.app.gridview;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ibm.de.ish.app.PagerView.ImageViewBordered;
import com.ibm.de.ish.app.R;
import com.ibm.de.ish.app.bo.Page;
import com.ibm.de.ish.app.utils.Utils.ConvertPixels;
import com.ibm.de.ish.app.utils.Utils;

import ish.de.ibm.com.bluepostboxsdk.error.BluePostBoxError;
import ish.de.ibm.com.bluepostboxsdk.security.SecurityCore;

import java.util.List;

public class GridViewAdapter extends BaseAdapter{

	private Activity context;
	private List<Page> paths;

	public GridViewAdapter(Activity context, List<Page> paths) {
		this.context = context;
		this.paths = paths;
	}

	public void  setLayoutParam(ImageView image){
		DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
		int width = displayMetrics.widthPixels;
		int hight = displayMetrics.heightPixels;
		// The sizes use integer arithmetic. On a 1080×1920 screen the width is (1080-216)/5 - 3.99
		// = 168.01, cut to 168, and the height is (1920-640)/5 = 256.
		image.setLayoutParams(new AbsListView.LayoutParams((int) (((width - (width * 1/5))/5) -3.99), (int) ((hight - (hight * 1/3))/5)));		

	}

	public View getView(final int position, View view, ViewGroup parent) {
		ImageView image;
		Bitmap bm;
		// a recycled view is only reused when it has the type this position needs
		if (view == null || (view instanceof ImageViewBordered) == paths.get(position).getPhotoPath().equals("add_image_button")) {
			if(paths.get(position).getPhotoPath().equals("add_image_button")){
				image = new ImageView(context);		
			}else{
				image = new ImageViewBordered(context);		
			}
		} else {
			image = (ImageView) view;
		}

		if(paths.get(position).getPhotoPath().equals("add_image_button")){
			setLayoutParam(image);
			image.setPadding(0, 0, 0, ConvertPixels.convertDpToPixel(5, context));
			image.setImageResource(R.drawable.icon_add_page_2);	
		}else{
			// Every "_pic" in the path becomes "_thumb", so "a_pic.jpg" becomes "a_thumb.jpg".
			String path = paths.get(position).getPhotoPath().replaceAll("_pic", "_thumb");
			byte[] byteArray = Utils.readFileToByte(path);
			byte[] decrypt = null;
			if (byteArray != null) {
				try {
						decrypt = SecurityCore.getInstance().byteDecryptFromBytes(byteArray);
					} catch (BluePostBoxError e) {
						
					}
			}
			// A missing file or a BluePostBoxError leaves decrypt null, so the cell gets a null
			// bitmap and shows no image.
			if(decrypt!= null){
				bm = BitmapFactory.decodeByteArray(decrypt, 0, decrypt.length);
			}else{
				bm = null;
			}
			setLayoutParam(image);
			image.setImageBitmap(bm);
			// Tags the view with the original photo path, not the thumbnail path.
			image.setTag(paths.get(position).getPhotoPath());
		}
		return image;
	}

	@Override
	public int getCount() {
		return paths.size();
	}

	@Override
	public Object getItem(int pos) {
		return paths.get(pos).getPhotoPath();
	}


	@Override
	public long getItemId(int position) {
		// Every position reports item id 0.
		return 0;
	}

}
