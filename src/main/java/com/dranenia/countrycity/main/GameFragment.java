/*
 * Runs one round's answer entry: a single text field is shared by eight category buttons, and each
 * category's answer is kept in a map that GetAllAnswers hands out. SetLetter must be called before
 * the view is created, because onCreateView seeds the field and every category's answer with that
 * letter. A TextWatcher stores the field's text under the current category. Clicking a category
 * button makes it the current category, reloads its stored answer into the field, slides in the
 * category picture and moves the highlight. The map, the current category and the last highlighted
 * button are shared by these listeners on the UI thread.
 */
package com.dranenia.countrycity.main;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class GameFragment extends Fragment{

	/**
	 * Answer per category, filled in onCreateView; each value starts as the round's letter, e.g.
	 * "B", until the player types.
	 */
	private Map<Categories, String> currentAnswersMap;
    private EditText answerEditText;
    private Button lastCategoryBtn;
    private ImageView categoryImageView;
    /**
     * Category the text field is editing right now; it starts as country to match the button
     * highlighted first.
     */
    private Categories m_currentCategory;
    /**
     * Stays null until SetLetter is called.
     */
    private String m_letter;
    
    // animation const
    private static final int animation_duration = 200;
    /**
     * The slide-in of the category picture lasts animation_duration milliseconds and starts after
     * this delay, which is none.
     */
    private static final int animation_delay = 0;

    public GameFragment(){
    	currentAnswersMap = new HashMap<Categories, String>();
    	m_currentCategory = Categories.country;
    }
    
    /**
     * Must run before onCreateView to seed the answers; a later call only changes the letter the
     * field restores.
     */
    public void SetLetter(String letter)
    {
    	m_letter = letter;
    }
    
    /**
     * Inflate the layout for this fragment
     * */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	
    	// keep the screen on
    	getActivity().getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    	
        View view = inflater.inflate(R.layout.fragment_game, container, false);
        
        answerEditText = (EditText)view.findViewById(R.id.answerEditText);
        answerEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        answerEditText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Asks for the soft keyboard at once, so the player can type without tapping the field.
        imm.showSoftInput(answerEditText, InputMethodManager.SHOW_FORCED);
        answerEditText.setText(m_letter);
        // Moves the cursor past the seeded letter, e.g. to position 1 for "B", so typing continues
        // after it.
        answerEditText.setSelection(answerEditText.getText().length());
        
        categoryImageView = (ImageView)view.findViewById(R.id.categoryImageView);
        
        // All eight categories start with the letter, so a category the player never opens still
        // holds it.
        currentAnswersMap.put(Categories.country, m_letter);
        currentAnswersMap.put(Categories.city, m_letter);
        currentAnswersMap.put(Categories.girl, m_letter);
        currentAnswersMap.put(Categories.boy, m_letter);
        currentAnswersMap.put(Categories.occupation, m_letter);
        currentAnswersMap.put(Categories.film, m_letter);
        currentAnswersMap.put(Categories.language, m_letter);
        currentAnswersMap.put(Categories.animal, m_letter);

        answerEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            	// in case user deletes the first letter
            	if (answerEditText.length() == 0){
            		// Putting the letter back when the field is emptied keeps every answer
            		// starting with it. This setText fires the listener again, and that call stores
            		// the letter.
            		answerEditText.setText(m_letter);
            		answerEditText.setSelection(answerEditText.getText().length());
            		return;
            	}
                
            	// Every other edit, including setText from a category click, is stored under
            	// whatever m_currentCategory holds at that moment.
            	currentAnswersMap.put(m_currentCategory, s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void afterTextChanged(Editable s) {}                  
        });
        
        // init first cat button
        Button countryButton = (Button)view.findViewById(R.id.countryButton);
        // Country is wired first and then highlighted with its picture shown, matching
        // m_currentCategory's starting value.
        InitCategory(Categories.country, countryButton);
        
        // set last clicked to first cat in default
        lastCategoryBtn = countryButton;
        lastCategoryBtn.setBackgroundResource(R.drawable.rounde_edge_rectangle_orange_frame_blue_background);
        
        Drawable imgChanged = UtilitiesGame.GetImageForCategory(Categories.country); 	
    	categoryImageView.setImageDrawable(imgChanged);
    	
    	Button cityButton = (Button)view.findViewById(R.id.cityButton);
        InitCategory(Categories.city, cityButton);
    	
        Button girlButton = (Button)view.findViewById(R.id.girlButton);
        InitCategory(Categories.girl, girlButton);
        
        Button boyButton = (Button)view.findViewById(R.id.boyButton);
        InitCategory(Categories.boy, boyButton);
        
        Button animalButton = (Button)view.findViewById(R.id.animalButton);
        InitCategory(Categories.animal, animalButton);
        
        Button languageButton = (Button)view.findViewById(R.id.languageButton);
        InitCategory(Categories.language, languageButton);
        
        Button filmsButton = (Button)view.findViewById(R.id.filmsButton);
        InitCategory(Categories.film, filmsButton);
        
        Button occupationButton = (Button)view.findViewById(R.id.occupationButton);
        InitCategory(Categories.occupation, occupationButton);
       
        return view;
    }
    
    /**
     * Wires one category button: a click makes cat current and swaps the field, picture and
     * highlight. On API 21 and above the button also gets an elevation.
     */
    private void InitCategory(final Categories cat, final Button btn){
    	btn.setOnClickListener(new View.OnClickListener() {
    		private Categories category = cat;
            
            @Override
            public void onClick(View view) {          	
            	Drawable imgChanged = UtilitiesGame.GetImageForCategory(category); 	
            	categoryImageView.setImageDrawable(imgChanged);
            	AnimateView(categoryImageView, animation_duration, animation_delay);
            	
            	// change the category in map
                m_currentCategory = category;
                
                // check if the current string is exist - if not add the current letter
                String currentAnswerToOpenCat = currentAnswersMap.get(m_currentCategory);
                // The category is switched before setText, because setText fires the watcher,
                // which stores the text under m_currentCategory; switching afterwards would write
                // the new text into the previous category. An absent or empty answer falls back to
                // the letter.
                if (currentAnswerToOpenCat == null || currentAnswerToOpenCat.length() <= 0){
                	answerEditText.setText(m_letter);
                }else{ 
                	answerEditText.setText(currentAnswersMap.get(m_currentCategory));
                }
                // Cursor goes to the end, e.g. position 6 for a stored "Berlin".
                answerEditText.setSelection(answerEditText.getText().length());
                answerEditText.requestFocus();
                
            	// reset the last category button and highlight the clicked button
            	lastCategoryBtn.setBackgroundResource(R.drawable.attributes_button_style);
            	// The old button is reset before the clicked one is highlighted, so clicking the
            	// button that is already highlighted leaves it highlighted.
            	btn.setBackgroundResource(R.drawable.rounde_edge_rectangle_orange_frame_blue_background);
            	
            	// set the current button as the last clicked category button
            	lastCategoryBtn = btn;
            }
        });
    	
    	// set elevation for each btn if API above 20
        if (Build.VERSION.SDK_INT >= 21){
        	// setElevation takes pixels, so this is 6 px rather than 6 dp.
        	btn.setElevation(6);
        }
    }
    
    /**
     * Init the slide-in animation for Imageview category picture
     */
    private void AnimateView(final View v, final int duration, final int delay) {       
        // Moves the view one screen width to the right, then animates it back by the same amount,
        // so it slides in from the right edge; on a 1080 px wide screen it goes from +1080 to 0.
        final DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        v.setTranslationX((float) displayMetrics.widthPixels);
        try {
        	v.animate()
    	    	.setInterpolator(new Interpolator() {
    	    		@Override
    	    		public float getInterpolation(float v) {
    	    			return v;
    	    		}
    	    	})
    	        .setDuration(duration)
    	        .setStartDelay(delay)
    	        .translationXBy(-(float)displayMetrics.widthPixels).start();
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
    }
       
    public void OnFinishResultButtonClicked(View view){}
    
    /**
     * Returns the map itself rather than a copy, so later typing keeps changing what the caller
     * holds.
     */
    public Map<Categories, String> GetAllAnswers(){
    	return currentAnswersMap;
    }
}
