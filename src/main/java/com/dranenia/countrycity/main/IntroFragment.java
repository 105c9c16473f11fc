/*
 * Runs the letter roulette before a round: a Timer steps a TextSwitcher through the letters A to Z
 * every 100 ms. The stop button only calls the host activity, which must be a GameActivity.
 * ShowStartingGameTextCountDown halts the timer, shows the chosen letter and counts three seconds
 * down in the title. currentIndex is written on the timer's thread and read on the UI thread.
 */
package com.dranenia.countrycity.main;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.dranenia.countrycity.R;

import java.util.Timer;

public class IntroFragment extends Fragment {
	
	private String[] textToShow = {"A", "B", "C", "D","E","F","G","H","I","J","K","L","M","N","O","P","Q","R","S","T","U","V","W","X","Y","Z"};
    /**
     * Index of the letter last moved to; it is -1 before the first tick, so the first letter shown
     * is "A".
     */
    private int currentIndex;
    /**
     * 26, one per letter.
     */
    private int messageCount;
	private TextSwitcher lettersRoulette;
    private Timer timerScheduler; 
    private Button stopRouletteButton;
    private TextView startPlayTitle;
    
	public IntroFragment(){
    	messageCount = textToShow.length;
        currentIndex = -1;
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		View view = inflater.inflate(R.layout.fragment_intro, container, false);
		
		stopRouletteButton = (Button)view.findViewById(R.id.stopRouletteButton);
		stopRouletteButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View view) {
            	// Stop roulette move to next screen
            	((GameActivity) getActivity()).OnStopButtonClicked();
            }
        });
		
		startPlayTitle = (TextView)view.findViewById(R.id.startPlayTitle);
		
		lettersRoulette = (TextSwitcher)view.findViewById(R.id.lettersRoulette);
		
		lettersRoulette.setFactory(new ViewSwitcher.ViewFactory() {
	           @Override
	           public View makeView() {
	               // Each view the switcher swaps in is a centered blue TextView with 60 sp text.
	               TextView myText = new TextView(getActivity());
	              
	              	myText.setGravity(Gravity.CENTER);
	              	myText.setTextSize(60);
	              	myText.setTextColor(Color.BLUE);
	               return myText;
	           }
	       	});

		// A new letter slides in from the left while the old one slides out to the right.
		Animation in = AnimationUtils.loadAnimation(getActivity(), android.R.anim.slide_in_left);
		Animation out = AnimationUtils.loadAnimation(getActivity(), android.R.anim.slide_out_right);
		
		lettersRoulette.setInAnimation(in);
		lettersRoulette.setOutAnimation(out);
		
		timerScheduler = new Timer();
		
	    MyTimerTask timerTask = new MyTimerTask();
	    // The callback's start() is what moves the roulette on by one letter.
	    timerTask.SetCallBack
        (
			new MyCallbackInterface() 
			{
				public void start() 
				{
					int nextIndex = currentIndex + 1;
                	
    				// Wraps back to "A" after "Z". The index is set once, so the UI thread never
    				// reads one past "Z".
    				if (nextIndex == messageCount)
                		nextIndex = 0;
    				currentIndex = nextIndex;
                
    				 // the activity is null while the fragment is detached
    				 if (getActivity() != null) getActivity().runOnUiThread(new Runnable() {
 		                public void run() {
 		                	lettersRoulette.setText(textToShow[currentIndex]);
 		                }
 		            });
				}
			}
	    );
	    
        // First run at once, then every 100 ms on the Timer's own thread, so the letter changes
        // ten times a second.
        timerScheduler.schedule(timerTask, 0, 100);
		
        return view;
	}			
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The roulette stops with its view.
		if (timerScheduler != null) timerScheduler.cancel();
	}

	/**
	 * Letter at currentIndex, e.g. index 2 gives "C".
	 */
	public String GetLetterChosen(){
		return textToShow[currentIndex];
	}
	
	/**
	 * The countdown's Handler binds to the calling thread, so this must run on a thread with a
	 * Looper. Cancelling first keeps the timer from changing the letter after it is shown.
	 */
	public void ShowStartingGameTextCountDown(){
		// stop the roulette timer
		if (timerScheduler != null) timerScheduler.cancel();
        
		// set the letter chosen in the roulette 
        if (lettersRoulette != null) lettersRoulette.setText(GetLetterChosen());
        
		// exec the game starting thread
		InternalShowStartingGameTextCountDown();
	}
	
	private void InternalShowStartingGameTextCountDown(){
		 final Handler handler = new Handler();
	     // get a thread for make changes in GUI
	     Thread thread = new Thread(new Runnable(){
	        @Override
	        public void run(){
	        	// Posts 3, 2 and 1 one second apart, using "second" only for 1; the thread also
	        	// sleeps after the last post and then ends.
	        	int i = 3;

	        	while(i>0){
	        		final int finalCurrentIndex = i;
	        		handler.post(new Runnable(){
	        			@Override
	        			public void run(){
		        			if (finalCurrentIndex == 1){
		            			startPlayTitle.setText("Game starts in " + finalCurrentIndex + " second...");
		            		}else{
		            			startPlayTitle.setText("Game starts in " + finalCurrentIndex + " seconds...");
		            		}
	        			}
	        		});
	            
	        		i--;

	        		try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
	        	}  
	        }
	      });

	      thread.start();
	}
}
