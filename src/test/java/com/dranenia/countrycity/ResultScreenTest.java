package com.dranenia.countrycity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dranenia.countrycity.Utilities.UtilitiesGame.Categories;
import com.dranenia.countrycity.main.GameActivity;
import com.dranenia.countrycity.main.ResultFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

import server.GameServer;

/**
 * The single-player result list: word info for a green answer, appeal of a red one.
 */
@RunWith(RobolectricTestRunner.class)
public class ResultScreenTest {

    /**
     * Queried for the recorded appeal, stored as category and word, for example "Girl:Qwerty".
     */
    private GameServer m_server;
    private GameActivity m_activity;
    private ListAdapter m_rows;

    @Before
    public void ShowResults() {
        m_server = TestSupport.UseServer();
        m_activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        Map<Categories, String> answers = new HashMap<>();
        Map<Categories, Boolean> exists = new HashMap<>();
        // words[i] goes to order[i]; i < 2 marks only Spain and London as existing, so rows 0 and
        // 1 are green and the other six are red.
        String[] words = {"Spain", "London", "Qwerty", "Q", "Lxq", "Lzz", "L", "L"};
        Categories[] order = {Categories.country, Categories.city, Categories.girl, Categories.boy,
                Categories.animal, Categories.language, Categories.film, Categories.occupation};
        for (int i = 0; i < order.length; i++) {
            answers.put(order[i], words[i]);
            exists.put(order[i], i < 2);
        }
        ResultFragment result = new ResultFragment();
        result.SetAnswers(answers, exists);
        // commitNow attaches the fragment synchronously, so its list view exists on the next line.
        m_activity.getSupportFragmentManager().beginTransaction().replace(R.id.fragmentGameContainer, result).commitNow();
        ListView list = (ListView) m_activity.findViewById(R.id.resultListView);
        m_rows = list.getAdapter();
        // The footer is the adapter's last position; its message is checked for this mix of two
        // green and six red answers.
        View footer = m_rows.getView(m_rows.getCount() - 1, null, list);
        assertEquals("Better luck next time", ((TextView) footer.findViewById(R.id.resultEncouragementMessage)).getText().toString());
    }

    @Test
    public void GreenAnswerShowsItsArticleAndImage() throws Exception {
        Row(0).performClick();
        TestSupport.WaitFor(() -> Content().contains("Iberian Peninsula"), 10);
        assertEquals("Spain", ((TextView) m_activity.findViewById(R.id.wordTextView)).getText().toString());
        TestSupport.WaitFor(() -> ((ImageView) m_activity.findViewById(R.id.wordImageView)).getDrawable() != null, 10);

        // Back returns to the list, and idling finishes that before the next row is clicked.
        m_activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        Row(1).performClick();
        // The city row ends on the "no data available" text rather than an article.
        TestSupport.WaitFor(() -> Content().equals("no data available"), 10);
        TestSupport.ExpectWikiFaultsSurvived(m_activity);
    }

    @Test
    public void RedAnswerCanBeAppealedOnce() throws Exception {
        Row(2).performClick();
        // A click on a red row opens a confirmation dialog instead of the word info.
        AlertDialog appeal = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Do you wish to appeal?", shadowOf(appeal).getTitle().toString());
        appeal.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The appeal reaches the server through a background request, hence the wait.
        TestSupport.WaitFor(() -> m_server.GetAppeals().contains("Girl:Qwerty"), 10);

        View again = Row(2);
        // A row rebuilt after the appeal hides its arrow.
        assertEquals(View.GONE, again.findViewById(R.id.rightArrowTextView).getVisibility());
        again.performClick();
        // The same dialog object means the click opened no new dialog.
        assertSame(appeal, ShadowDialog.getLatestDialog());

        // A one-letter answer offers no appeal, nor does the view of a green row recycled for it.
        for (View recycled : new View[] {null, Row(0)}) {
            // Position 2 * 3 + 2 = 8 is the answer row of category 3, boy, whose answer is "Q".
            View oneLetter = m_rows.getView(2 * 3 + 2, recycled, null);
            assertEquals(View.GONE, oneLetter.findViewById(R.id.rightArrowTextView).getVisibility());
            oneLetter.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertSame(appeal, ShadowDialog.getLatestDialog());
            // No word-info screen was opened either.
            assertNull(m_activity.findViewById(R.id.wordTextView));
        }
    }

    /** The answer row of the category at this index, below the list header and its own header. */
    private View Row(int category) {
        // For example, category 2 maps to position 6, the girl row with "Qwerty"; a null convert
        // view makes the adapter build a fresh row each time.
        View row = m_rows.getView(2 * category + 2, null, null);
        assertNotNull(row);
        return row;
    }

    private String Content() {
        TextView content = (TextView) m_activity.findViewById(R.id.contentTextView);
        // Returns "" while the word info is not shown, so the WaitFor conditions can poll before
        // it appears.
        return content == null ? "" : content.getText().toString();
    }
}
