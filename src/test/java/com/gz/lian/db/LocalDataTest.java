/*
 * Checks the local-storage rules of the search-history, notice, user and remembered-account
 * helpers by saving rows directly and reading them back through their query methods. Each test
 * runs under Robolectric on a fresh database, so the expected counts and orders depend only on the
 * rows that test saves. The search-history test spaces its saves with a short sleep because its
 * newest-first expectations need every row to have a distinct, later time.
 */
package com.gz.lian.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.gz.lian.db.impl.LoginAccountImpl;
import com.gz.lian.db.impl.NoticeImpl;
import com.gz.lian.db.impl.SearchHistoryImpl;
import com.gz.lian.db.impl.UserImpl;
import com.gz.lian.mode.BaseNotice;
import com.gz.lian.mode.LoginAccount;
import com.gz.lian.mode.SearchHistory;
import com.gz.lian.mode.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The local-data rules of db/impl on the app's SQLite database (fresh per test). */
@RunWith(RobolectricTestRunner.class)
public class LocalDataTest {

    /** Lets the clock move on (the app reads System.currentTimeMillis), so rows saved next get a later time. */
    private static void later() throws InterruptedException {
        // A short pause so the next save reads a larger currentTimeMillis; two rows with equal
        // times would leave the newest-first order in the assertions to chance.
        Thread.sleep(5);
    }

    /**
     * Runs word, count and type together per entry, space-separated, so one string comparison
     * checks order and all three fields; a word abc saved twice with type 0 becomes abc20.
     */
    private static String words(List<SearchHistory> list) {
        StringBuilder sb = new StringBuilder();
        for (SearchHistory h : list) {
            sb.append(h.word).append(h.count).append(h.type).append(' ');
        }
        return sb.toString().trim();
    }

    @Test
    public void searchHistoryCountsRepeatsMatchesNewestFirstAndClearsOneType() throws Exception {
        // Four saves with abc twice: the second abc passes type 1, yet the expected result keeps
        // the 0 from its first save.
        SearchHistoryImpl.insertOrUpdateWord("abc", 0);
        later();
        SearchHistoryImpl.insertOrUpdateWord("xab", 1);
        later();
        SearchHistoryImpl.insertOrUpdateWord("zzz", 0);
        later();
        SearchHistoryImpl.insertOrUpdateWord("abc", 1);

        // a repeat raises the count, moves the word to the front and keeps its first type
        assertEquals("abc20 zzz10 xab11", words(SearchHistoryImpl.querySearchHistory(0, 10)));
        // Keyword matching is by substring: ab matches abc and xab but not zzz, and the result is
        // still newest first.
        assertEquals("abc20 xab11", words(SearchHistoryImpl.querySearchHistoryByKeyword("ab", 0, 10)));
        // The last argument limits the result, so with 1 only the newest match comes back.
        assertEquals("abc20", words(SearchHistoryImpl.querySearchHistoryByKeyword("ab", 0, 1)));
        // An empty keyword returns nothing rather than every row.
        assertTrue(SearchHistoryImpl.querySearchHistoryByKeyword("", 0, 10).isEmpty());

        // Clearing type 0 removes abc and zzz and leaves xab, whose type is 1.
        SearchHistoryImpl.cleanHistory(0);
        assertEquals("xab11", words(SearchHistoryImpl.querySearchHistory(0, 10)));
    }

    private static void notice(long id, long uid) {
        BaseNotice n = new BaseNotice();
        n.id = id;
        n.uid = uid;
        n.save();
    }

    @Test
    public void noticesCountUnreadPerUserCappedAt99AndReadAllMarksOnlyThatUser() {
        // 120 notices for user 7 and one for user 8; the unread checks below expect a saved notice
        // to count as unread.
        for (long id = 1; id <= 120; id++) {
            notice(id, 7);
        }
        notice(500, 8);

        // The unread count stops at 99 even though 120 notices are unread.
        assertEquals(99, NoticeImpl.getUnReadCount(7));
        assertEquals(120, NoticeImpl.getNewestId(7));
        // Asking from id 0 gives the first page of 20, newest id first.
        List<BaseNotice> first = NoticeImpl.queryNotices(0, 7);
        assertEquals(20, first.size());
        assertEquals(120, first.get(0).id);
        // A non-zero id pages from below it: asking from 101 returns 100 first.
        assertEquals(100, NoticeImpl.queryNotices(101, 7).get(0).id);

        // Marking all read is per user, so user 8 keeps its one unread notice.
        NoticeImpl.readAll(7);
        assertEquals(0, NoticeImpl.getUnReadCount(7));
        assertEquals(1, NoticeImpl.getUnReadCount(8));
        // A user with no notices yields 0 as the newest id.
        assertEquals(0, NoticeImpl.getNewestId(9));
    }

    @Test
    public void savedUserIsFoundByIdAndSavingAgainUpdatesIt() {
        User user = new User();
        user.id = 42;
        user.phone = "13900000042";
        user.nickname = "first";
        user.save();
        user.nickname = "second";
        user.setPayPass = true;
        user.save();

        // The second save updated the row with id 42 instead of adding a row, so only one user
        // exists and it carries the later nickname and flag.
        User found = UserImpl.getUser(42);
        assertEquals("13900000042", found.phone);
        assertEquals("second", found.nickname);
        assertTrue(found.setPayPass);
        assertEquals(1, UserImpl.queryUsers().size());
        assertNull(UserImpl.getUser(43));
    }

    private static void account(String phone, long time) {
        LoginAccount a = new LoginAccount();
        a.phone = phone;
        a.psw = "hash-" + phone;
        a.nationCode = "+86";
        a.time = time;
        a.save();
    }

    @Test
    public void rememberedAccountIsFoundByPhoneAndTheLatestIsTheLoggedInOne() {
        // With no saved account, nobody counts as logged in.
        assertNull(LoginAccountImpl.getLoginedAccount());
        account("13900000001", 2000);
        account("13900000002", 1000);

        // The logged-in account is the one with the larger time (2000), not the one saved last.
        assertEquals("13900000001", LoginAccountImpl.getLoginedAccount().phone);
        assertEquals("hash-13900000002", LoginAccountImpl.getAccount("13900000002").psw);
        assertNull(LoginAccountImpl.getAccount("13900000003"));
    }
}
