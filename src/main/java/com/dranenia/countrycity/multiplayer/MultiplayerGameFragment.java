/*
 * Lets the player type one answer per category for a given letter, switching among eight
 * categories with buttons. One EditText is shared by all categories: each edit is stored in
 * currentAnswersMap under m_currentCategory. Pressing a category button reloads that category's
 * stored text, swaps in its icon with a slide-in animation and moves the highlight. Every category
 * starts with the letter set through SetLetter, which must be called before the view is created,
 * and GetAllAnswers hides the keyboard and returns the map.
 */
package com.dranenia.countrycity.multiplayer;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Interpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.dranenia.countrycity.R;
import com.dranenia.countrycity.Utilities.UtilitiesGame;
import com.dranenia.countrycity.Utilities.UtilitiesGame.Categories;

import java.util.HashMap;
import java.util.Map;

public class MultiplayerGameFragment extends Fragment
{
    /**
     * The starting letter, and also the text the field falls back to when it is emptied or a
     * category has no answer.
     */
    private String m_letter;
    private Button lastCategoryBtn;
    private ImageView categoryImageView;
    /**
     * Slide-in time for the category icon, in milliseconds.
     */
    private static final int animation_duration = 200;
    private static final int animation_delay = 0;

    /**
     * Holds each category's full current text, including the leading letter. GetAllAnswers returns
     * this same instance.
     */
    private Map<UtilitiesGame.Categories, String> currentAnswersMap = new HashMap<UtilitiesGame.Categories, String>();
    /**
     * Country is selected first, matching the highlighted countryButton.
     */
    private Categories m_currentCategory = Categories.country;
    private EditText answerEditText;

    public void SetLetter(String l)
    {
        m_letter = l;
    }

    public MultiplayerGameFragment()
    {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Keeps the screen on during play. The flag is added to the activity's window and is not
        // cleared here.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        ((MultiPlayersGameActivity)getActivity()).HideButtons();
        ((MultiPlayersGameActivity)getActivity()).ShowAvatarButton();
        ((MultiPlayersGameActivity)getActivity()).SetAvatarButtonClickable(false);
        ((MultiPlayersGameActivity)getActivity()).ShowOtherPlayerAvatarButton();
        ((MultiPlayersGameActivity)getActivity()).SetOtherPlayerAvatarButtonClickable(false);

        View rootView = inflater.inflate(R.layout.fragment_game, container, false);

        answerEditText = (EditText)rootView.findViewById(R.id.answerEditText);
        answerEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(answerEditText, InputMethodManager.SHOW_FORCED);
        answerEditText.requestFocus();
        // The field starts with the letter and the cursor after it. The watcher is attached later,
        // so this text is not recorded by it; the map is filled directly below.
        answerEditText.setText(m_letter);
        answerEditText.setSelection(answerEditText.getText().length());

        // All eight categories start as the letter alone, so a category the player never touches
        // returns just the letter.
        currentAnswersMap.put(Categories.country, m_letter);
        currentAnswersMap.put(Categories.city, m_letter);
        currentAnswersMap.put(Categories.girl, m_letter);
        currentAnswersMap.put(Categories.boy, m_letter);
        currentAnswersMap.put(Categories.occupation, m_letter);
        currentAnswersMap.put(Categories.film, m_letter);
        currentAnswersMap.put(Categories.language, m_letter);
        currentAnswersMap.put(Categories.animal, m_letter);

        answerEditText.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged (CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged (CharSequence s, int start, int before, int count)
            {
                // If the player deletes everything, the letter is put back. That setText fires
                // this method again with text of length one, which stores the letter for the
                // current category; for example, clearing "A" leaves both the field and the map
                // entry at "A".
                if (answerEditText.length() == 0)
                {
                    answerEditText.setText(m_letter);
                    answerEditText.setSelection(answerEditText.getText().length());
                    return;
                }

                // Stores the whole field text, not just the characters typed after the letter.
                currentAnswersMap.put(m_currentCategory, s.toString());
            }

            @Override
            public void afterTextChanged (Editable s)
            {

            }
        });

        categoryImageView = (ImageView)rootView.findViewById(R.id.categoryImageView);

        Drawable countryIconDrawable = UtilitiesGame.GetImageForCategory(Categories.country);
        categoryImageView.setImageDrawable(countryIconDrawable);

        Button btn = (Button)rootView.findViewById(R.id.countryButton);
        InitCategory(Categories.country, btn);
        lastCategoryBtn = btn;
        lastCategoryBtn.setBackgroundResource(R.drawable.rounde_edge_rectangle_orange_frame_blue_background);

        btn = (Button)rootView.findViewById(R.id.cityButton);
        InitCategory(Categories.city, btn);

        btn = (Button)rootView.findViewById(R.id.girlButton);
        InitCategory(Categories.girl, btn);

        btn = (Button)rootView.findViewById(R.id.boyButton);
        InitCategory(Categories.boy, btn);

        btn = (Button)rootView.findViewById(R.id.animalButton);
        InitCategory(Categories.animal, btn);

        btn = (Button)rootView.findViewById(R.id.languageButton);
        InitCategory(Categories.language, btn);

        btn = (Button)rootView.findViewById(R.id.filmsButton);
        InitCategory(Categories.film, btn);

        btn = (Button)rootView.findViewById(R.id.occupationButton);
        InitCategory(Categories.occupation, btn);

        return rootView;
    }

    private void InitCategory(final Categories category, final Button button)
    {
        button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Drawable btnDrawable = UtilitiesGame.GetImageForCategory(category);
                categoryImageView.setImageDrawable(btnDrawable);
                AnimateView(categoryImageView, animation_duration, animation_delay);

                // The category is switched before setText, because setText fires the watcher. The
                // reloaded text is then written back under the new category, not the previous one.
                m_currentCategory = category;
                String existingAnswer = currentAnswersMap.get(m_currentCategory);
                if (existingAnswer == null || existingAnswer.length() <= 0)
                {
                    answerEditText.setText(m_letter);
                }
                else
                {
                    answerEditText.setText(currentAnswersMap.get(m_currentCategory));
                }
                answerEditText.setSelection(answerEditText.getText().length());
                answerEditText.requestFocus();

                // The previous button gets the plain style and this one the highlight. Pressing
                // the same button twice resets it and then highlights it again.
                lastCategoryBtn.setBackgroundResource(R.drawable.attributes_button_style);
                button.setBackgroundResource(R.drawable.rounde_edge_rectangle_orange_frame_blue_background);
                lastCategoryBtn = button;
            }
        });
    }

    private void AnimateView(View viewToAnimate, int duration, int startDelay)
    {
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // The view jumps one screen width to the right and then slides back by the same distance
        // to where it was, at a constant speed since the interpolator returns its input. On a
        // 1080-pixel-wide screen it starts at +1080 and ends at 0 after 200 ms.
        viewToAnimate.setTranslationX(metrics.widthPixels);
        try
        {
            viewToAnimate.animate()
                    .setInterpolator(new Interpolator()
                    {
                        @Override
                        public float getInterpolation(float v)
                        {
                            return v;
                        }
                    })
                    .setDuration(duration)
                    .setStartDelay(startDelay)
                    .translationXBy(-metrics.widthPixels)
                    .start();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void OnFinishResultButtonClicked(View v)
    {
    }

    public Map<Categories, String> GetAllAnswers()
    {
        //Hide keyboard
        if (getActivity() != null)
        {
            InputMethodManager inputManager = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(answerEditText.getWindowToken(), 0);
        }

        // Returns the live map rather than a copy, so later edits in this fragment show up in the
        // caller's map.
        return currentAnswersMap;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
