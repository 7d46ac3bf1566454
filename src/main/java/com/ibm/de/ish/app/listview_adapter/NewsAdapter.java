/*
 * Lists messages, each row showing date, time, subject, short text, an importance marker and a
 * type icon, followed by a chosen number of filler rows. Positions below the message count are
 * message rows and the rest are filler. Only when there are no messages does a filler row appear
 * at position 0, and that row shows the keine_nachrichten text. Each bind of a message row goes
 * through setMessageView, which reloads the read flag from the database before choosing the icon.
 */
package com.ibm.de.ish.app.listview_adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v4.content.res.ResourcesCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ibm.de.ish.app.R;
import com.ibm.de.ish.app.db.DbAdapter;
import com.ibm.de.ish.app.utils.Utils.ConvertPixels;
import com.ibm.de.ish.app.messageobjects.Message;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class NewsAdapter extends ArrayAdapter<Message> {

	static class ViewHolderMessage {
		TextView date;
		TextView time;
		TextView subject;
		TextView shortMsg;
		ImageView importance;
		ImageView image_msgType;
	}

	static class ViewHolderEmpty {
		TextView keine_einreichung;
		View emptyView;

	}

	private Activity context;
	/**
	 * TYPE_EMPTY and TYPE_MESSAGE must stay 0 and 1 to fit within the two types reported by
	 * getViewTypeCount.
	 */
	private final int TYPE_EMPTY = 0;
	public final static int TYPE_MESSAGE = 1;
	/**
	 * getCount and getView read this list; setValues replaces it without notifying the list view.
	 */
	private ArrayList<Message> values;
	private DbAdapter dbAdapter;
	private int empty_number;

	public NewsAdapter(Activity context, ArrayList<Message> values,
			DbAdapter dbAdapter) {
		super(context, R.layout.nachrichten_item, values);
		this.context = context;
		this.values = values;
		this.dbAdapter = dbAdapter;
	}

	public ArrayList<Message> getValues() {
		return values;
	}

	public void setValues(ArrayList<Message> values) {
		this.values = values;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getCount() {

		// Example: four messages and addEmptyViews(2) give six rows, and positions 4 and 5 are
		// filler.
		return values.size() + empty_number;
	}

	public void addEmptyViews(int empty_number) {
		this.empty_number = empty_number;

	}

	@Override
	public int getItemViewType(int position) {

		if (values.size() > position) {
			return TYPE_MESSAGE;
		}
		return TYPE_EMPTY;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			if (type == this.TYPE_EMPTY) {
				ViewHolderEmpty holderEmpty = new ViewHolderEmpty();
				convertView = inflater.inflate(R.layout.empty_view, parent,
						false);
				holderEmpty.emptyView = (View) convertView
						.findViewById(R.id.empty);
				holderEmpty.keine_einreichung = (TextView) convertView
						.findViewById(R.id.text);
				convertView.setTag(holderEmpty);
			} else {

				ViewHolderMessage holderMessage = new ViewHolderMessage();
				convertView = inflater.inflate(R.layout.nachrichten_item,
						parent, false);
				holderMessage.date = (TextView) convertView
						.findViewById(R.id.date);
				holderMessage.time = (TextView) convertView
						.findViewById(R.id.time);
				holderMessage.shortMsg = (TextView) convertView
						.findViewById(R.id.short_msg);
				holderMessage.subject = (TextView) convertView
						.findViewById(R.id.subject);
				holderMessage.importance = (ImageView) convertView
						.findViewById(R.id.height_importance);
				holderMessage.image_msgType = (ImageView) convertView
						.findViewById(R.id.image_type);
				convertView.setTag(holderMessage);
			}

		} else {
			if (type == this.TYPE_MESSAGE) {
				ViewHolderMessage holderMessage = (ViewHolderMessage) convertView
						.getTag();
			}
			if (type == this.TYPE_EMPTY) {
				ViewHolderEmpty holderEmpty = (ViewHolderEmpty) convertView
						.getTag();
			}
		}
		if (type == this.TYPE_EMPTY) {
			ViewHolderEmpty holderEmpty = (ViewHolderEmpty) convertView
					.getTag();

			// Position 0 can only be filler when the message list is empty, so it shows the text
			// and hides the spacer. Example: no messages and two filler rows give the text row at
			// 0 and an 80 dp blank spacer at 1.
			if (position == 0) {

				holderEmpty.keine_einreichung.setText(context.getResources()
						.getString(R.string.keine_nachrichten));
				holderEmpty.keine_einreichung.setVisibility(View.VISIBLE);
				holderEmpty.emptyView.setVisibility(View.GONE);

			} else {
				holderEmpty.keine_einreichung.setVisibility(View.GONE);
				holderEmpty.emptyView.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT, ConvertPixels
								.convertDpToPixel(80, context)));
				holderEmpty.emptyView.setVisibility(View.VISIBLE);
			}

		}
		if (type == this.TYPE_MESSAGE) {
			ViewHolderMessage holderMessage = (ViewHolderMessage) convertView
					.getTag();
			setMessageView(holderMessage, values.get(position));
		}

		return convertView;
	}

	public void setMessageView(ViewHolderMessage holder, Message msg) {

		// The read flag is taken from the database on each bind, so the icon follows the stored
		// state rather than the value the object arrived with.
		msg.setRead(dbAdapter.fetchMessagesRead(msg.getID()));

		Date d = null;
		if (msg.getSentTS() != null) {
			// sentTS is parsed as epoch milliseconds, and a non-numeric value throws
			// NumberFormatException. When it is null, the date and time views are not touched.
			d = new Date(Long.valueOf(msg.getSentTS()));
		}
		SimpleDateFormat dateFormatter = new SimpleDateFormat("dd.MM.yyyy",
				Locale.GERMANY);
		SimpleDateFormat timeFormatter = new SimpleDateFormat("HH:mm",
				Locale.GERMANY);

		if (msg.isHighImportance()) {
			holder.importance.setVisibility(View.VISIBLE);
		} else {
			holder.importance.setVisibility(View.GONE);
		}
		int id;
		// Type 0 with context identifier type 0 or 5 gets the information icon, and type 0 with
		// identifier type 2 gets the brief icon. Each has a _new variant for unread messages.
		// Icons are looked up by resource name; an id of 0 means no such drawable, and then the
		// previous image stays. Any other combination is handled by GetImageType.
		if (((msg.getContextIdentifierType() == 0) || (msg
				.getContextIdentifierType() == 5)) && (msg.getType() == 0)) {

			if (msg.isRead()) {
				id = context.getResources().getIdentifier(
						"message_state_0_information", "drawable",
						context.getPackageName());
				if (id != 0) {
					holder.image_msgType.setImageDrawable(ResourcesCompat
							.getDrawable(context.getResources(), id, null));
				}

			}

			else {
				id = context.getResources().getIdentifier(
						"message_state_0_information_new", "drawable",
						context.getPackageName());
				if (id != 0) {
					holder.image_msgType.setImageDrawable(ResourcesCompat
							.getDrawable(context.getResources(), id, null));
				}

			}

		}

		else if ((msg.getContextIdentifierType() == 2) && (msg.getType() == 0)) {

			if (msg.isRead()) {
				id = context.getResources().getIdentifier(
						"message_state_0_brief", "drawable",
						context.getPackageName());
				if (id != 0) {
					holder.image_msgType.setImageDrawable(ResourcesCompat
							.getDrawable(context.getResources(), id, null));
				}

			}

			else {
				id = context.getResources().getIdentifier(
						"message_state_0_brief_new", "drawable",
						context.getPackageName());
				if (id != 0) {
					holder.image_msgType.setImageDrawable(ResourcesCompat
							.getDrawable(context.getResources(), id, null));
				}

			}

		}

		else {
			GetImageType get = new GetImageType(context);
			get.putImageType(holder.image_msgType, msg.getType(), msg.isRead());
		}

		if (d != null) {
			holder.date.setText(dateFormatter.format(d));
			holder.time.setText(timeFormatter.format(d));
		}

		holder.shortMsg.setText(msg.getShortMsg());
		holder.subject.setText(msg.getSubject());
	}
}
