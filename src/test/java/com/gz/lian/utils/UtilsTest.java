/*
 * Runs under Robolectric, so LocalDataUtil and EditText work against a shadowed application
 * context with no device. The first test pins Utils.MD5 to lowercase hex and checks the password
 * rules. The second reads unset keys before writing any. The third types through a real EditText
 * with LimitTextChangeListener attached and reads back what survives, plus the toast it shows.
 */
package com.gz.lian.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.EditText;

import com.gz.lian.LimitTextChangeListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Password hashing and checks, LocalDataUtil defaults, and the text length that limits and counters share. */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void passwordsAreHashedAsLowercaseMd5AndMustMixDigitsAndLetters() {
        // The expected digest is 32 lowercase hex characters, so MD5 must not produce uppercase.
        assertEquals("e10adc3949ba59abbe56e057f20f883e", Utils.MD5("123456"));
        assertNull(Utils.MD5(null));

        // checkPassword needs both a digit and a letter: all digits (30) and all letters (31)
        // fail.
        assertTrue(Utils.checkPassword("abc12345"));
        assertFalse(Utils.checkPassword("12345678"));
        assertFalse(Utils.checkPassword("abcdefgh"));
        assertTrue(Utils.isNumOrLetter("abc12345"));
        assertFalse(Utils.isNumOrLetter("abc 12345"));
        // Chinese characters fail here even though Character.isLetterOrDigit accepts them, so the
        // check is narrower than that.
        assertFalse(Utils.isNumOrLetter("密码abc123"));
        assertFalse(Utils.isNumOrLetter(""));
    }

    @Test
    public void missingKeysReadAsZeroFalseOrNullAndNullRemovesAKey() {
        Context c = RuntimeEnvironment.getApplication();
        // A missing key reads as the default of the requested class: 0 for long and int, false for
        // boolean, null for String.
        assertEquals(0L, (long) LocalDataUtil.getData(c, "logined_uid", long.class));
        assertEquals(0, (int) LocalDataUtil.getData(c, "logined_type", int.class));
        assertFalse(LocalDataUtil.getData(c, "flag", boolean.class));
        assertNull(LocalDataUtil.getData(c, "logined_token", String.class));

        LocalDataUtil.saveData(c, "logined_uid", 5L);
        LocalDataUtil.saveData(c, "logined_token", "t");
        assertEquals(5L, (long) LocalDataUtil.getData(c, "logined_uid", long.class));
        // Saving null removes the key, so the next read gives the missing-key null.
        LocalDataUtil.saveData(c, "logined_token", null);
        assertNull(LocalDataUtil.getData(c, "logined_token", String.class));
    }

    /**
     * setText fires the listener's text-change callbacks, so the returned string is what is left
     * after truncation.
     */
    private static String typeInto(int max, String text) {
        EditText et = new EditText(RuntimeEnvironment.getApplication());
        et.addTextChangedListener(new LimitTextChangeListener(et, max));
        et.setText(text);
        return et.getText().toString();
    }

    /** The counters show getCharLen against the limit LimitTextChangeListener keeps (GBK bytes). */
    @Test
    public void limitCutsTextToWhatTheCounterCountsAsFull() {
        // ASCII counts 1 and each Chinese character 2: 1 + 1 + 2 + 2 = 6.
        assertEquals(6, Utils.getCharLen("ab中文"));
        // Adding "c" makes 7, over the limit of 6, so only the "c" is cut and a toast names the
        // limit.
        assertEquals("ab中文", typeInto(6, "ab中文c"));
        assertEquals("最多输入6个字符", ShadowToast.getTextOfLatestToast());

        // a name with the middle dot (two GBK bytes), one character over the limit of the real-name field
        String name = typeInto(20, "阿卜拉·买买提·艾力克");
        // 阿卜拉 is 6, the dot 2 (8), 买买提 6 (14), the dot 2 (16), 艾力 4 (20); 克 would make 22, so it
        // is cut.
        assertEquals("阿卜拉·买买提·艾力", name);
        assertEquals(20, Utils.getCharLen(name));
        // The symbol, circled digit and full-width comma each count 2, so both sides are 8.
        assertEquals(Utils.getCharLen("25℃①，"), "25℃①，".getBytes(java.nio.charset.Charset.forName("GBK")).length);
    }
}
