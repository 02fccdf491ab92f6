/*
 * Checks that IntRangeInputFilter on an EditText rejects a keystroke that would leave the range
 * "1" to "50": appending 4 then 2 gives "42", and a further 7 would make 427, above 50, so the
 * text stays "42".
 */
package core.schoox.utils;

import static org.junit.Assert.assertEquals;

import android.text.InputFilter;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class IntRangeInputFilterTest {

    @Test
    public void editTextTakesOnlyNumbersInRange() {
        EditText edit = new EditText(RuntimeEnvironment.getApplication());
        edit.setFilters(new InputFilter[]{new IntRangeInputFilter("1", "50")});
        edit.append("4");
        edit.append("2");
        edit.append("7");
        assertEquals("42", edit.getText().toString());
    }
}
