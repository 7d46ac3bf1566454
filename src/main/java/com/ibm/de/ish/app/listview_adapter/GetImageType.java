package com.ibm.de.ish.app.listview_adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.res.ResourcesCompat;
import android.widget.ImageView;

/**
 * Sets a message-type icon on an ImageView by looking up a drawable by name at runtime. Read
 * messages use "message_state_<type>", unread ones add "_new". An unknown type falls back to type
 * 0 with the same read state.
 */
public class GetImageType {

    private Context context;

    public GetImageType(Context context){

        this.context = context;

    }



    public void putImageType(ImageView image_msgType ,int messageType, boolean isRead){

        int idSymbol;

        if (isRead == true) {
            // getIdentifier returns 0 when no resource has the name: type 3 unread looks for
            // message_state_3_new.
            idSymbol = context.getResources().getIdentifier("message_state_"
                    + messageType, "drawable", context.getPackageName());
        } else {
            idSymbol = context.getResources().getIdentifier("message_state_"
                    + messageType + "_new", "drawable", context.getPackageName());
        }

        // A missing drawable falls back to type 0, keeping the read or unread variant.
        if (idSymbol == 0 && isRead == true) {
            idSymbol = context.getResources().getIdentifier("message_state_"
                    + 0, "drawable", context.getPackageName());
        } else if (idSymbol == 0 && isRead == false) {
            idSymbol = context.getResources().getIdentifier("message_state_"
                    + 0 + "_new", "drawable", context.getPackageName());
        }


        // If even the type 0 drawable is missing, idSymbol stays 0 and getDrawable throws
        // Resources.NotFoundException.
        Drawable drawableNotFound = ResourcesCompat.getDrawable(context.getResources(), idSymbol, null);
        image_msgType.setImageDrawable(drawableNotFound);

    }

}
