package de.velrovan.com.photoapp.Fragments;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import de.velrovan.com.photoapp.MainActivityPhoto;
import de.velrovan.com.photoapp.R;

/**
 * Class to handle the displaying process and the logic of  the main dialog
 */

public class DialogConfirmation extends DialogFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private FragmentManager fragmentManager; //Fragment manager used to show and remove the dialog
    private Activity activity;
    private Button button_ok;
    private CheckBox checkBox;
    private TextView title, text_one, text_two, text_1, text_2, text_3, text_4;
    private ImageView icon_1, icon_2, icon_3, icon_4;
    public static final String DIALOGCONFIRMATION = "dialog_confirmation";
    private int dialog_number;
    private boolean checkBoxState;//variable to hold the state of the checkbox.

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.confirmation_panel, container);
        // Must run before the dialog's content view is set, which happens after onCreateView
        // returns; it drops the default title bar.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background leaves only the panel layout visible, without the
        // default dialog frame.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
     //Initialize the views
        title = (TextView) view.findViewById(R.id.title);
        text_one = (TextView) view.findViewById(R.id.text_one);
        text_two = (TextView) view.findViewById(R.id.text_two);
        icon_1 = (ImageView) view.findViewById(R.id.icon_1);
        text_1 = (TextView) view.findViewById(R.id.text_1);
        icon_2 = (ImageView) view.findViewById(R.id.icon_2);
        text_2 = (TextView) view.findViewById(R.id.text_2);
        icon_3 = (ImageView) view.findViewById(R.id.icon_3);
        text_3 = (TextView) view.findViewById(R.id.text_3);
        icon_4 = (ImageView) view.findViewById(R.id.icon_4);
        text_4 = (TextView) view.findViewById(R.id.text_4);
        button_ok = (Button) view.findViewById(R.id.confirmBtn);
        checkBox = (CheckBox) view.findViewById(R.id.hint_checkbox);
        checkBox.setOnCheckedChangeListener(this);
        button_ok.setOnClickListener(this);
        if (savedInstanceState != null) {
            dialog_number = savedInstanceState.getInt("dialog_number");
            activity = getActivity();
            fragmentManager = getFragmentManager();
        }
        setFirstDialog();
        return view;
    }

    /**
     * Reads activity and dialog_number, so it only works after showDialog or a restored state has
     * set them. Only numbers 1 to 3 fill the views; any other number leaves the layout defaults.
     */
    public void setFirstDialog() {
        Resources resources = activity.getResources();

        //Getting the checkbox state
        SharedPreferences prefs = getActivity().getPreferences(Context.MODE_PRIVATE);
        boolean show = prefs.getBoolean("Dialog " + dialog_number, false);//The key "Dialog" is a constant one and the boolean variable show is checkbox state and if it is the first time then the default value of it is false.
        if (dialog_number == 1) { //The help dialog for the fragment 1.
            title.setText(resources.getString(R.string.panel_title));
            text_one.setText(resources.getString(R.string.long_text));
            text_two.setText(resources.getString(R.string.long_text2));
            icon_1.setVisibility(View.GONE);
            text_1.setVisibility(View.GONE);
            icon_2.setImageDrawable(resources.getDrawable(R.drawable.icon_hint_foto));
            text_2.setText(resources.getString(R.string.shutter_description));
            icon_3.setImageDrawable(resources.getDrawable(R.drawable.icon_hint_flash_on));
            text_3.setText(resources.getString(R.string.flash_description));
            icon_4.setImageDrawable(resources.getDrawable(R.drawable.icon_hint_help));
            text_4.setText(resources.getString(R.string.help_description));
            // setChecked fires onCheckedChanged when the value changes, so checkBoxState follows
            // the stored value. If nothing changes, both stay false.
            checkBox.setChecked(show);
        }
        if (dialog_number == 2) {//The help dialog for the fragment 2.
            title.setText(resources.getString(R.string.panel_title));
            text_one.setText(resources.getString(R.string.long_text3));
            text_two.setText(resources.getString(R.string.long_text3_2));
            icon_1.setImageDrawable(resources.getDrawable(R.drawable.icon_hint_recapture));
            text_1.setText(resources.getString(R.string.retakeText_description));
            icon_2.setImageDrawable(resources.getDrawable(R.drawable.icon_hint_check_photo));
            text_2.setText(resources.getString(R.string.nextButton_description));
            icon_3.setImageDrawable(resources.getDrawable(R.drawable.icon_hint_help));
            text_3.setText(resources.getString(R.string.help_description));
            icon_4.setVisibility(View.GONE);
            text_4.setVisibility(View.GONE);
            checkBox.setChecked(show);
        }
        if (dialog_number == 3) {//The help dialog for the fragment 3.
            title.setText(resources.getString(R.string.panel_title));
            text_one.setText(resources.getString(R.string.long_text4));
            text_two.setVisibility(View.GONE);
            icon_1.setImageDrawable(resources.getDrawable(R.drawable.icon_hint_recapture));
            text_1.setText(resources.getString(R.string.retake_description));
            icon_2.setImageDrawable(resources.getDrawable(R.drawable.icon_hint_add_page));
            text_2.setText(resources.getString(R.string.new_page));
            icon_3.setImageDrawable(resources.getDrawable(R.drawable.icon_hint_end_ok));
            text_3.setText(resources.getString(R.string.forward_paper));
            icon_4.setImageDrawable(resources.getDrawable(R.drawable.icon_hint_help));
            text_4.setText(resources.getString(R.string.help_description));
            checkBox.setChecked(show);
        }
    }

    /**
     * Use this instead of show() alone: onCreateView reads dialog_number and activity, and only
     * this method sets them on first show.
     */
    public void showDialog(Activity activity, int dialogId) {
        dialog_number = dialogId;
        this.activity = activity;
        fragmentManager = activity.getFragmentManager();
        this.show(fragmentManager, DIALOGCONFIRMATION);
    }

    /**
     * method used to Center the dialog.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Set in onResume because the dialog window exists by then.
        getDialog().getWindow().setGravity(Gravity.CENTER);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("dialog_number", dialog_number);
    }

    //removes the dialog
    private void disappearDialog() {
        // Removes the fragment through the same manager that showDialog used to show it.
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.remove(this);
        fragmentTransaction.commit();
        // commit is asynchronous, so callAnim runs before the removal has taken effect. The cast
        // requires the hosting activity to be MainActivityPhoto.
        if (dialog_number == 2) {//If the dialog was the one of the fragment 2, then call the callback.callAnim.
            ((MainActivityPhoto) activity).getmCallback().callAnim();
        }
    }

    /**
     * When ok button is clicked then remember the state and call the method to remove the dialog
     */
    @Override
    public void onClick(View v) {

        SharedPreferences prefs = activity.getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // The key must match the one read in setFirstDialog, e.g. "Dialog 2". apply writes to disk
        // in the background.
        editor.putBoolean("Dialog " + dialog_number, checkBoxState);
        editor.apply();
        disappearDialog();
    }

    //Triggered when there is a change in the checkbox state. Then remeber if the checkbox was checked or not.
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        checkBoxState = isChecked;
    }
}
