/*
 * Shows a finished round's results as a two-type list, with each category as a header row followed
 * by the player's answer in a plain row. The constructor interleaves category display strings with
 * answers, so even positions are headers and odd positions are answers. An answer whose category
 * entry is true in the existence list is drawn green and opens the word's info screen when tapped.
 * Other answers are drawn red; if they are longer than one character and not yet appealed, tapping
 * them opens an appeal dialog. Confirming the appeal sends it over the network, records the
 * position and redraws the list so that row stays locked.
 */
package com.dranenia.countrycity.main;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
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
import com.dranenia.countrycity.Utilities.UtilitiesGame.Categories;
import com.dranenia.countrycity.networking.CountryCityNetwork;

import java.util.ArrayList;

public class ResultAdapter extends BaseAdapter {
    private Context mContext;

    /**
     * List of strings that contains first the category string then the word the user entered.
     */
    private ArrayList<String> mList;

    /**
     * One flag per category, in the same order as the categories; true means the answer was found
     * on the server. getView reads it with position / 2.
     */
    private ArrayList<Boolean> firstPlayerCheckBoxes;
    /**
     * List positions of answers already appealed; getView checks it on every redraw so a recycled
     * row cannot be appealed a second time.
     */
    private ArrayList<Integer> mAppealedWordsPositionList;
    /**
     * Collects each holder that getView creates for a new view.
     */
    private ArrayList<ViewHolder> viewHolders;

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ROW = 1;


    /**
     * Base holder; position holds the list position the view was first inflated for.
     */
    static class ViewHolder {
        int position;
    }

    static class RowViewHolder extends ViewHolder {
        TextView resultTextView;
        TextView rightArrow;
    }

    static class RowHeaderViewHolder extends ViewHolder {
        TextView categoryTextView;
        ImageView categoryImageView;
    }


    /**
     * answersList needs at least one entry per category, because the loop reads answersList.get(i)
     * for every category index. For example [country, city] with ["Peru", "Paris"] gives [country
     * string, "Peru", city string, "Paris"].
     */
    ResultAdapter(Context context, ArrayList<Categories> categoriesArrayList, ArrayList<String> answersList, ArrayList<Boolean> doesExistInServerList) {
        firstPlayerCheckBoxes = doesExistInServerList;

        mContext = context;
        ArrayList<String> categoriesStringList = new ArrayList<>();
        //get string list of categories
        for (int i = 0; i < categoriesArrayList.size(); i++) {
            categoriesStringList.add(UtilitiesGame.StringForCategory(categoriesArrayList.get(i)));
        }

        //create list of strings that will be displayed in ListView
        mList = new ArrayList<>();
        // Interleaving keeps the category at 2i and its answer at 2i + 1, which getItemViewType
        // and the position / 2 lookup rely on.
        for (int i = 0; i < categoriesStringList.size(); i++) {
            mList.add(categoriesStringList.get(i));
            mList.add(answersList.get(i));
        }

        mAppealedWordsPositionList = new ArrayList<>();
        viewHolders = new ArrayList<>();
    }


    @Override
    public int getCount() {
        return mList.size();
    }

    /**
     * getView reads mList directly, so these placeholder values are not used to draw rows.
     */
    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    /**
     * With two view types, the ListView only hands back a recycled view of the same type, which
     * lets getView cast convertView's tag to the holder that matches the position's type.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // even positions hold categories, odd positions hold the answers
        return position != 0 && position % 2 != 0 ? TYPE_ROW : TYPE_HEADER;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);

        View currConvertedView;
        // Without an inflater no row can be built, so the method returns null.
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater == null) {
            return null;
        }

        if (type == TYPE_HEADER) {
            final RowHeaderViewHolder rowHeaderViewHolder;
            if (convertView == null) {
                currConvertedView = inflater.inflate(R.layout.result_list_row_header, null);
                rowHeaderViewHolder = new RowHeaderViewHolder();
                rowHeaderViewHolder.categoryTextView = (TextView) currConvertedView.findViewById(R.id.categoryTextView);
                rowHeaderViewHolder.categoryImageView = (ImageView) currConvertedView.findViewById(R.id.categoryImageView);
                rowHeaderViewHolder.position = position;
                viewHolders.add(rowHeaderViewHolder);
                currConvertedView.setTag(rowHeaderViewHolder);
            } else {
                rowHeaderViewHolder = (RowHeaderViewHolder) convertView.getTag();
                currConvertedView = convertView;
            }

            // set text and image
            rowHeaderViewHolder.categoryImageView.setImageDrawable(UtilitiesGame.GetImageForCategory(mList.get(position)));
            rowHeaderViewHolder.categoryTextView.setText(mList.get(position));

            currConvertedView.setBackgroundResource(R.drawable.rectangle_gray_background);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                currConvertedView.setElevation(4);
            }
        } else {
            final RowViewHolder rowViewHolder;
            if (convertView == null) {
                currConvertedView = inflater.inflate(R.layout.result_list_row, null);
                rowViewHolder = new RowViewHolder();
                rowViewHolder.resultTextView = (TextView) currConvertedView.findViewById(R.id.resultTextView);
                rowViewHolder.rightArrow = (TextView) currConvertedView.findViewById(R.id.rightArrowTextView);
                rowViewHolder.position = position;
                viewHolders.add(rowViewHolder);
                currConvertedView.setTag(rowViewHolder);
                currConvertedView.setBackgroundColor(Color.WHITE);

            }
            else {
                rowViewHolder = (RowViewHolder) convertView.getTag();
                currConvertedView = convertView;
            }




            // A final reference to the row lets the appeal callback below remove this row's click
            // listener.
            final View currConvertedViewFinal = currConvertedView;

            // set height
            currConvertedView.setMinimumHeight(140);

            rowViewHolder.resultTextView.setText(mList.get(position));
            // Recycled rows may come back with the arrow hidden from an earlier appeal, so each
            // bind shows it again before the branches below decide.
            rowViewHolder.rightArrow.setVisibility(View.VISIBLE);
            // An odd position p maps to category index p / 2. For example, position 3 gives 1, the
            // second category.
            if (firstPlayerCheckBoxes.get(position / 2)) {
                rowViewHolder.resultTextView.setTextColor(Utilities.green);
                // The cast needs mContext to be a GameActivity; any other context throws
                // ClassCastException on tap.
                currConvertedView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String word = rowViewHolder.resultTextView.getText().toString();
                        ((GameActivity) mContext).ShowInfoFragment(word);
                    }
                });
            }
            else {
                // The text was just set from mList, so empty and one-character answers skip the
                // appeal path.
                if (rowViewHolder.resultTextView.getText().length() > 1) {
                    // Positions are boxed Integers, so contains matches by value.
                    if (!mAppealedWordsPositionList.contains(position)) {

                        currConvertedView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                AlertDialog alert = new AlertDialog.Builder(mContext).create();
                                alert.setTitle("Do you wish to appeal?");
                                alert.setMessage("Your appeal will be reviewed in 48 hours");

                                alert.setButton(AlertDialog.BUTTON_POSITIVE, "appeal", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();

                                        CountryCityNetwork network = CountryCityNetwork.GetInstance();
                                        // The entry just before an answer is its category string.
                                        // For example, the answer at position 5 is sent with the
                                        // category at 4.
                                        network.makeAppealHttpCall(mList.get(position - 1), rowViewHolder.resultTextView.getText().toString());

                                        // The arrow is hidden, the position recorded and the
                                        // listener cleared, then notifyDataSetChanged redraws; the
                                        // redraw reaches the already-appealed branch below, which
                                        // keeps the row locked.
                                        rowViewHolder.rightArrow.setVisibility(View.GONE);
                                        mAppealedWordsPositionList.add(position);
                                        currConvertedViewFinal.setOnClickListener(null);
                                        ResultAdapter.this.notifyDataSetChanged();
                                        Toast.makeText(mContext, "Your appeal was submitted\nThank you!", Toast.LENGTH_SHORT).show();
                                    }
                                });

                                alert.setButton(AlertDialog.BUTTON_NEGATIVE, "cancel", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });

                                alert.show();
                            }
                        });
                    } else {
                        // An appealed answer keeps no arrow and no click action.
                        rowViewHolder.rightArrow.setVisibility(View.GONE);
                        currConvertedView.setOnClickListener(null);
                    }

                }
                else {
                    // Empty or one-character answers cannot be appealed, so the arrow and click
                    // action are removed.
                    rowViewHolder.rightArrow.setVisibility(View.GONE);
                    currConvertedView.setOnClickListener(null);
                }
                // Every answer not found on the server is drawn red, whether or not it can be
                // appealed.
                rowViewHolder.resultTextView.setTextColor(Utilities.red);
            }

            // Set again on every bind, because the white background is also applied to recycled
            // rows.
            currConvertedView.setBackgroundColor(Color.WHITE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                currConvertedView.setElevation(2);
            }


        }


        return currConvertedView;
    }

}
