/*
 * Builds the multiplayer result list. For each category it shows a header row with the category
 * name and image, then the local player's answer, then the other player's answer. Answers marked
 * as found on the server show in green and open an info screen when tapped; the rest show in red.
 * An unrecognised local answer longer than one character can be appealed once through a
 * confirmation dialog. The appeal sends the category and the word over the network and then marks
 * the row as appealed so it is not offered again.
 */
package com.dranenia.countrycity.multiplayer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dranenia.countrycity.R;
import com.dranenia.countrycity.Utilities.Utilities;
import com.dranenia.countrycity.Utilities.UtilitiesGame;
import com.dranenia.countrycity.networking.CountryCityNetwork;

import java.util.ArrayList;

public class MultiplayerResultAdapter extends BaseAdapter
{
	private static final int TYPE_HEADER = 0;
	private static final int TYPE_ROW    = 1;

	/**
	 * Flat row data: category name, local answer and other answer, repeated for each category, so
	 * its size is three times the category count.
	 */
	private ArrayList<String> mList;
	private Context mContext;
	private ArrayList<ViewHolder> viewHolders;
	/**
	 * Row positions of local answers already appealed; each bind checks it so the appeal option is
	 * not offered twice for the same row.
	 */
	private ArrayList<Integer> mAppealedWordsPositionList;
	/**
	 * Per-category server-recognition flags, indexed by position/3; the caller's lists are stored
	 * by reference.
	 */
	private ArrayList<Boolean> firstPlayerCheckBoxes;
	private ArrayList<Boolean> secondPlayerCheckBoxes;


	static class ViewHolder
	{
		int position;
	}

	static class RowHeaderViewHolder extends ViewHolder
	{
		TextView categoryTextView;
		ImageView categoryImageView;

	}

	static class RowViewHolder extends ViewHolder
	{
		TextView resultTextView;
		TextView rightArrow;


	}

	/**
	 * Expects both answer lists to hold at least one entry per category, in the same order as
	 * categoriesArray, or construction fails with an index error; the flag lists need the same
	 * length, or binding fails.
	 */
	MultiplayerResultAdapter(Context context, ArrayList<UtilitiesGame.Categories> categoriesArray,
						   ArrayList<String> myAnswersList,ArrayList<Boolean> myDoesExistsInServer,
						   ArrayList<String> otherPlayerAnswersList,ArrayList<Boolean> otherPlayerDoesExistsInServer)
	{
		this.firstPlayerCheckBoxes = myDoesExistsInServer;
		this.secondPlayerCheckBoxes = otherPlayerDoesExistsInServer;
		ArrayList<String> categories = new ArrayList<>();
		for(int i = 0 ; i < categoriesArray.size();++i){
			categories.add(UtilitiesGame.StringForCategory(categoriesArray.get(i)));
		}

		// each category takes three rows: header, my answer, other player's answer
		mList = new ArrayList<>();
		for(int i=0;i<categories.size();++i){
			mList.add(categories.get(i));
			mList.add(myAnswersList.get(i));
			mList.add(otherPlayerAnswersList.get(i));

		}

		mContext = context;

		mAppealedWordsPositionList = new ArrayList<>();
		viewHolders = new ArrayList<>();

	}

	/**
	 * Rows come in groups of three, so position p belongs to category p/3 and p%3 picks header
	 * (0), local answer (1) or other answer (2); e.g. position 4 gives 4%3 == 1, a row of category
	 * 1.
	 */
	@Override
	public int getItemViewType(int position) {
		return (position == 0 || position%3 == 0) ? TYPE_HEADER : TYPE_ROW;
	}

	@Override
	public int getViewTypeCount() {
		// Two types let the ListView recycle header views only into headers and row views only
		// into rows, so the getTag casts below always get the matching holder class.
		return 2;
	}

	@Override
	public int getCount()
	{
		return mList.size();
	}

	@Override
	public Object getItem(int position)
	{
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	/**
	 * Inflates or reuses a view, then rebinds every property that differs between rows, because a
	 * recycled view still carries the previous row's colour, arrow visibility and click listener.
	 */
	@Override
	public View getView(final int position, View convertView, final ViewGroup parent)
	{
		RowViewHolder rowHolder;
		RowHeaderViewHolder rowHeaderViewHolder;

		LayoutInflater mInflater =
				(LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (mInflater == null)
			return null;
		if ( getItemViewType(position) == TYPE_HEADER )
		{
			if (convertView == null)
			{
				convertView = mInflater.inflate(R.layout.result_list_row_header, null);
				rowHeaderViewHolder = new RowHeaderViewHolder();
				rowHeaderViewHolder.categoryTextView = (TextView) convertView
						.findViewById(R.id.categoryTextView);
				rowHeaderViewHolder.categoryImageView = (ImageView) convertView
						.findViewById(R.id.categoryImageView);
				rowHeaderViewHolder.position = position;
				viewHolders.add(rowHeaderViewHolder);
				convertView.setTag(rowHeaderViewHolder);
			}
			else
			{
				rowHeaderViewHolder = (RowHeaderViewHolder) convertView.getTag();
			}

			// The header text is the category display string, which also selects the icon.
			Drawable logoDrawable = UtilitiesGame.GetImageForCategory(mList.get(position));
			rowHeaderViewHolder.categoryImageView.setImageDrawable(logoDrawable);
			rowHeaderViewHolder.categoryTextView.setText(mList.get(position));
			convertView.setBackgroundResource(R.drawable.rectangle_gray_background);

			// setElevation exists only from API 21, hence the version check here and below.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
				convertView.setElevation(4);
			}
		}
		else
		{

			if (convertView == null)
			{
				convertView = mInflater.inflate(R.layout.result_list_row, null);
				rowHolder = new RowViewHolder();
				rowHolder.resultTextView = (TextView) convertView
						.findViewById(R.id.resultTextView);
				rowHolder.rightArrow = (TextView) convertView.findViewById(R.id.rightArrowTextView);
				rowHolder.position = position;
				viewHolders.add(rowHolder);
				convertView.setTag(rowHolder);
				convertView.setBackgroundColor(Color.WHITE);

			}
			else
			{
				rowHolder = (RowViewHolder) convertView.getTag();
			}

			final View currConvertedView = convertView;
			// Minimum height in pixels, applied on every bind.
			convertView.setMinimumHeight(140);

			// Position 3k+2 is the other player's answer; this branch never offers an appeal.
			if(position%3 == 2){
				convertView.setBackgroundResource(R.drawable.rectangle_white_background);

				rowHolder.resultTextView.setText(mList.get(position));
				// position/3 maps the row to its category, e.g. position 5 reads flag 1.
				if(secondPlayerCheckBoxes.get(position/3)){
					rowHolder.rightArrow.setVisibility(View.VISIBLE);
					rowHolder.resultTextView.setTextColor(Utilities.green);
					final RowViewHolder currRowViewHolder = rowHolder;
					// Tapping a recognised answer asks the host activity to show information for
					// the displayed word, so mContext must be a MultiPlayersGameActivity or the
					// tap fails with a ClassCastException.
					convertView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							((MultiPlayersGameActivity)mContext).ShowInfoFragment(currRowViewHolder.resultTextView.getText().toString());
						}
					});
				}
				else{
					rowHolder.rightArrow.setVisibility(View.GONE);
					rowHolder.resultTextView.setTextColor(Utilities.red);
					// Clears any listener left on a recycled view, so a red answer does not open
					// the info screen.
					convertView.setOnClickListener(null);
				}
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
					convertView.setElevation(4);
				}
			}
			else {
				// Position 3k+1 is the local player's answer.
				convertView.setBackgroundResource(R.drawable.rectangle_white_background);
				rowHolder.resultTextView.setText(mList.get(position));
				rowHolder.rightArrow.setVisibility(View.VISIBLE);
				if(firstPlayerCheckBoxes.get(position/3)) {
					rowHolder.resultTextView.setTextColor(Utilities.green);
					final RowViewHolder currRowViewHolder = rowHolder;
					convertView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							((MultiPlayersGameActivity)mContext).ShowInfoFragment(currRowViewHolder.resultTextView.getText().toString());
						}
					});

				}else  {
					// Only answers longer than one character can be appealed; the text was set
					// just above, so this reads the current row's answer.
					if (rowHolder.resultTextView.getText().length() > 1) {
						// Rows already appealed fall to the else branch, which hides the arrow and
						// removes the click.
						if (!mAppealedWordsPositionList.contains(position)) {
							final RowViewHolder rowViewHolder = rowHolder;
							convertView.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
									alertDialog.setTitle("Do you wish to appeal?");
									alertDialog.setMessage("Your appeal will be reviewed in 48 hours");
									alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "appeal", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
											// position - 1 is the header row of the same category,
											// so the appeal sends the category display string
											// together with the answer word.
											CountryCityNetwork.GetInstance().makeAppealHttpCall(mList.get(position - 1), rowViewHolder.resultTextView.getText().toString());
											rowViewHolder.rightArrow.setVisibility(View.GONE);
											// Recording the position and refreshing makes every
											// later bind of this row take the already-appealed
											// branch, even after its view is recycled.
											mAppealedWordsPositionList.add(position);
											currConvertedView.setOnClickListener(null);

											notifyDataSetChanged();
											Toast.makeText(mContext, "Your appeal was submitted\nThank you!", Toast.LENGTH_SHORT).show();

										}
									});

									alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "cancel", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();

										}
									});

									alertDialog.show();
								}
							});
						} else {
							rowHolder.rightArrow.setVisibility(View.GONE);
							convertView.setOnClickListener(null);
						}
					} else {
						// Empty or one-character answers get no appeal option and no click.
						rowHolder.rightArrow.setVisibility(View.GONE);
						convertView.setOnClickListener(null);
					}

					rowHolder.resultTextView.setTextColor(Utilities.red);
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
						convertView.setElevation(2);
					}

				}
			}
		}

		return convertView;
	}

}
