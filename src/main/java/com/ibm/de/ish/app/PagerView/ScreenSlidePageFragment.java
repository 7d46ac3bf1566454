/*
 * Builds one page of a photo pager. create stores the photo path in the fragment arguments, and
 * onCreateView reads that file, decrypts it through the SDK's SecurityCore and shows the decoded
 * bitmap in a plain ImageView. The path lives in the arguments rather than a field, so a fragment
 * the framework recreates shows the same page.
 */
package com.ibm.de.ish.app.PagerView;

import android.app.Fragment;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ibm.de.ish.app.utils.Utils;

import ish.de.ibm.com.bluepostboxsdk.error.BluePostBoxError;
import ish.de.ibm.com.bluepostboxsdk.security.SecurityCore;

/**
 * One pager page: the stored (SDK-encrypted) photo at the given path. A path without a file, such as
 * "Recreated", shows an empty page.
 */
public class ScreenSlidePageFragment extends Fragment {

	public static final String ARG_PATH = "photoPath";

	public static ScreenSlidePageFragment create(String photoPath) {
		ScreenSlidePageFragment fragment = new ScreenSlidePageFragment();
		Bundle args = new Bundle();
		args.putString(ARG_PATH, photoPath);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ImageView image = new ImageView(getActivity());
		String path = getArguments().getString(ARG_PATH);
		// The view is tagged with its path so it can be matched to its photo later; the tag is set
		// even when the page stays empty.
		image.setTag(path);
		byte[] byteArray = Utils.readFileToByte(path);
		if (byteArray != null && byteArray.length > 0) {
			try {
				byte[] decrypt = SecurityCore.getInstance().byteDecryptFromBytes(byteArray);
				if (decrypt != null) {
					// decodeByteArray returns null for bytes that are not an image, which also
					// leaves the page empty.
					image.setImageBitmap(BitmapFactory.decodeByteArray(decrypt, 0, decrypt.length));
				}
			} catch (BluePostBoxError e) {
				// an unreadable page stays empty, as in GridViewAdapter
			}
		}
		return image;
	}
}
