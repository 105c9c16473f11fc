/*
 * A dialog that cannot be cancelled and asks the player for a nickname and an avatar. Each avatar
 * ImageButton stores its drawable resource id as its tag, and every avatar click goes through
 * OnAvatarButtonClicked. That method moves the highlight from the previous choice to the new one,
 * coloured by whether UtilitiesGame reports the id as male, and saves the id at once. The OK
 * button saves the avatar and the nickname again and dismisses the dialog. lastAvatarClicked must
 * point at a button before the first highlight call, because that call clears the previous
 * button's background.
 */
package com.dranenia.countrycity.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.dranenia.countrycity.R;
import com.dranenia.countrycity.Utilities.Utilities;
import com.dranenia.countrycity.Utilities.UtilitiesGame;

public class WelcomeDialog extends Dialog implements
        View.OnClickListener {

    private Button okBtn;
    private EditText dialogInput;
    /**
     * Stays the empty string until OK is pressed, so GetInput returns "" before then.
     */
    private String input = "";
    ImageButton womanBlondHairGreenShirt;
    ImageButton womanBrownHairBlueShirt;
    ImageButton womanBrownHairPinkShirt;
    ImageButton womanGlassesBrownHair;
    ImageButton manBeard;
    ImageButton manBeardGlassesLongHair;
    ImageButton manSunGlassesBrownHair;
    ImageButton boyBlondHair;
    /**
     * The avatar currently highlighted and saved; it must be non-null whenever
     * OnAvatarButtonClicked runs.
     */
    ImageButton lastAvatarClicked;

    public WelcomeDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_welcome);
        getWindow().setBackgroundDrawable(new ColorDrawable(
                android.graphics.Color.TRANSPARENT));
        // With cancelling disabled, back and outside touches do nothing, so the OK button is the
        // only way to close the dialog.
        setCancelable(false);
        dialogInput = (EditText) findViewById(R.id.dialogInput);
        // Places the cursor after any text the layout prefills.
        dialogInput.setSelection(dialogInput.getText().length());
        okBtn = (Button) findViewById(R.id.okBtn);
        okBtn.setOnClickListener(this);

        womanBlondHairGreenShirt = (ImageButton) findViewById(R.id.woman_blond_hair_green_shirt);
        // The tag holds the drawable resource id, which OnAvatarButtonClicked casts to Integer, so
        // every avatar button needs an Integer tag before it can be clicked.
        womanBlondHairGreenShirt.setTag(R.drawable.woman_blond_hair_green_shirt);
        womanBlondHairGreenShirt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OnAvatarButtonClicked(womanBlondHairGreenShirt);

            }
        });
        // The field is set before the first call because that call clears lastAvatarClicked's
        // background. This makes the first avatar the default choice, highlighted and saved even
        // if the player never taps an avatar.
        lastAvatarClicked = womanBlondHairGreenShirt;
        OnAvatarButtonClicked(womanBlondHairGreenShirt);
        womanBrownHairBlueShirt = (ImageButton) findViewById(R.id.woman_brown_hair_blue_shirt);
        womanBrownHairBlueShirt.setTag(R.drawable.woman_brown_hair_blue_shirt);
        womanBrownHairBlueShirt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OnAvatarButtonClicked(womanBrownHairBlueShirt);
            }
        });
        womanBrownHairPinkShirt = (ImageButton) findViewById(R.id.woman_brown_hair_pink_shirt);
        womanBrownHairPinkShirt.setTag(R.drawable.woman_brown_hair_pink_shirt);
        womanBrownHairPinkShirt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OnAvatarButtonClicked(womanBrownHairPinkShirt);
            }
        });
        womanGlassesBrownHair = (ImageButton) findViewById(R.id.woman_glasses_brown_hair);
        womanGlassesBrownHair.setTag(R.drawable.woman_glasses_brown_hair);
        womanGlassesBrownHair.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OnAvatarButtonClicked(womanGlassesBrownHair);

            }
        });
        manBeard = (ImageButton) findViewById(R.id.man_beard);
        manBeard.setTag(R.drawable.man_beard);
        manBeard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OnAvatarButtonClicked(manBeard);
            }
        });
        manBeardGlassesLongHair = (ImageButton) findViewById(R.id.man_beard_glasses_long_hair);
        manBeardGlassesLongHair.setTag(R.drawable.man_beard_glasses_long_hair);
        manBeardGlassesLongHair.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OnAvatarButtonClicked(manBeardGlassesLongHair);
            }
        });
        manSunGlassesBrownHair = (ImageButton) findViewById(R.id.man_sun_glasses_bbrown_hair);
        manSunGlassesBrownHair.setTag(R.drawable.man_sun_glasses_bbrown_hair);
        manSunGlassesBrownHair.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OnAvatarButtonClicked(manSunGlassesBrownHair);

            }
        });
        boyBlondHair = (ImageButton) findViewById(R.id.boy_blond_hair);
        boyBlondHair.setTag(R.drawable.boy_blond_hair);
        boyBlondHair.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OnAvatarButtonClicked(boyBlondHair);

            }
        });
    }

    private void OnAvatarButtonClicked(ImageButton ib) {
        // Clears the old highlight first, so re-clicking the same button clears it and then
        // colours it again.
        lastAvatarClicked.setBackgroundColor(Color.TRANSPARENT);
        // The tag is the drawable id, so the male check works on that resource id.
        if (UtilitiesGame.IsAvatarMaleForID((Integer) ib.getTag()))
            ib.setBackgroundColor(Utilities.deepskyblue);
        else
            ib.setBackgroundColor(Utilities.red);

        lastAvatarClicked = ib;
        // Saving on every click keeps the stored avatar current even if the dialog is never
        // confirmed.
        UtilitiesGame.SavePlayerAvatarID((Integer) lastAvatarClicked.getTag());
    }

    @Override
    public void onClick(View v) {
        input=dialogInput.getText().toString();
        // Saves the avatar again together with the nickname; the nickname is saved as typed,
        // including an empty string.
        UtilitiesGame.SavePlayerAvatarID((Integer) lastAvatarClicked.getTag());
        UtilitiesGame.SavePlayerNickName(input);
        dismiss();
    }

    public String GetInput() {
        return input;
    }

}
