/*
 * Lets the player pick a level from a radio group whose positions 0, 1 and 2 stand for beginner,
 * professional and expert, and stores each pick with UtilitiesGame.SetRole. The stored role is
 * checked on screen before the listener is attached, so restoring it does not write it back.
 */
package com.dranenia.countrycity.main;

import android.app.Activity;
import android.os.Bundle;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.dranenia.countrycity.R;
import com.dranenia.countrycity.Utilities.UtilitiesGame;

public class LevelActivity extends Activity {

	private RadioGroup levelRadioGroup;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_level);
		
		levelRadioGroup = (RadioGroup)findViewById(R.id.levelRadioGroup);
		
		// Get current level
		long levelChecked = UtilitiesGame.GetRole();
		
		// Set current level check
		RadioButton currentCheckedBtn = (RadioButton) levelRadioGroup.getChildAt(GetIndexForRole(levelChecked));
		currentCheckedBtn.setChecked(true);
		
		levelRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
            	// Finds the checked button's position by id; a checkedId of -1 after clearing
            	// matches no child and sets nothing.
            	for (int index = 0; index < group.getChildCount(); index++) {
                    if (group.getChildAt(index).getId() == checkedId) {
                        // set the role
                        SetRoleForIndex(index);
                        break;
                    }
                }
            }
        });
	}
	
	
	/**
	 * A position outside 0 to 2 falls back to beginner.
	 */
	private void SetRoleForIndex(int index){
		switch(index){

			case 0:
				UtilitiesGame.SetRole(UtilitiesGame.ROLE_BEGINNER);
				break;
			case 1:
				UtilitiesGame.SetRole(UtilitiesGame.ROLE_PROFESSIONAL);
				break;
			case 2:
				UtilitiesGame.SetRole(UtilitiesGame.ROLE_EXPERT);
				break;
			default:
				UtilitiesGame.SetRole(UtilitiesGame.ROLE_BEGINNER);
				break;
		}
	}
	
	/**
	 * Inverse of SetRoleForIndex; an unknown role maps to position 0, the beginner button.
	 */
	private int GetIndexForRole(long role){
		
		int index = 0;
		
		if (role == UtilitiesGame.ROLE_BEGINNER){
			index = 0;
		}else if (role == UtilitiesGame.ROLE_PROFESSIONAL){
			index = 1;
		}else if (role == UtilitiesGame.ROLE_EXPERT){
			index = 2;
		}
		
		return index;
	}

}
