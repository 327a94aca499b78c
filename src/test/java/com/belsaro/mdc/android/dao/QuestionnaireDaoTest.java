/*
 * Tests the questionnaire, question and answer-item DAOs against rows inserted by plain SQL before
 * each test. fill adds three questionnaires (two enabled), their order, Italian translations, two
 * questions and two answer items. Setting langapps to it then makes the DAOs return translated
 * text, while rows without a translation keep their own text.
 */
package com.belsaro.mdc.android.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import com.belsaro.mdc.android.app.AppDb;
import com.belsaro.mdc.android.app.AppParams;
import com.belsaro.mdc.android.model.AExtQuestionnaire;
import com.belsaro.mdc.android.model.AnswerItem;
import com.belsaro.mdc.android.model.Question;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;
import java.util.Vector;

@RunWith(RobolectricTestRunner.class)
public class QuestionnaireDaoTest {

    private ADAOFactory daos;

    private static void sql(String sql, Object... args) {
        AppDb.getInstance().getSqliteDb().execSQL(sql, args);
    }

    @Before
    public void fill() {
        daos = AppDb.getInstance().getDAOFactory();
        // desc is quoted because it is an SQL keyword.
        sql("INSERT INTO questionnaires (idq, \"desc\", lang, enable) VALUES (1, 'Visit', 'en', 1), (2, 'Check', 'en', 1), (3, 'Old', 'en', 0)");
        // qorder puts Check (2) before Visit (1) in the enabled list.
        sql("INSERT INTO questionnairesext (idq, qorder) VALUES (1, 2), (2, 1)");
        // Translations are keyed by id and subid: 1/0 is questionnaire 1, 1/1 is question 1 of
        // questionnaire 1 with its image path in custom1, and 10/1 is item 1 of answer list 10.
        sql("INSERT INTO translation (lang, id, subid, type, translation, custom1) VALUES ('it', 1, 0, 4, 'Visita', ''),"
                + " ('it', 1, 1, 2, 'Foto', 'img/it.png'), ('it', 10, 1, 1, 'Sì', '')");
        // The photo question's condition carries JSON with an image path, which the translation's
        // custom1 path replaces. The second question names the table shops in condizionep1.
        sql("INSERT INTO questions (idq, idd, quest, tipo, idri, qorder, condizione, condizionep1) VALUES"
                + " (1, 1, 'Photo', 1, 0, 1, ?, ''), (1, 2, 'Shop', 10006, 0, 2, '', 'shops')", "|QHI:{\"path\":\"img/en.png\",\"height\":40}|");
        sql("INSERT INTO answersitems (idri, idi, label, varreturn, itemorder) VALUES (10, 1, 'Yes', 1, 1), (10, 2, 'No', 0, 2)");
    }

    @Test
    public void questionnairesAreReadPlainOrTranslatedInTheirOrder() throws Exception {
        AExtDAOQuestionnaires dao = daos.getDAOQuestionnaires();
        // Only enabled questionnaires, in qorder: Check, then Visit. Old is left out.
        Vector<AExtQuestionnaire> enabled = dao.getEnabledQuestionnaire(true);
        assertEquals("Check", enabled.get(0).getDesc());
        assertEquals("Visit", enabled.get(1).getDesc());
        // getRecord with no id returns all three, the disabled one included; an unknown id returns
        // null.
        assertEquals(3, dao.getRecord().size());
        assertNull(dao.getRecord(99));

        AExtQuestionnaire visit = dao.getRecord(1);
        visit.setLastAccessTime(new Date(1765800000000L));
        visit.setmLastSyncTime(new Date(1765900000000L));
        // Saves the access and sync times, which are read back below as the same millis.
        dao.updateRecord(visit, true);
        // From here on, reads return Italian text wherever a translation exists.
        AppParams.getInstance().setValue("langapps", "it");

        AExtQuestionnaire translated = dao.getRecord(1);
        assertEquals("Visita", translated.getDesc());
        assertEquals(1765800000000L, translated.getLastAccessTime().getTime());
        assertEquals(1765900000000L, translated.getmLastSyncTime().getTime());
        // Questionnaire 2 has no Italian row, so its own description is kept.
        assertEquals("Check", dao.getRecord(2).getDesc());
    }

    @Test
    public void recordCounterCountsTheCounterTableOfTheQuestionnaire() throws Exception {
        AExtDAOQuestionnaires dao = daos.getDAOQuestionnaires();
        // No counter table is defined yet, so the result is -1.
        assertEquals(-1, dao.getRecordCounter(1));

        sql("INSERT INTO tabgendef (tabname, usedascounter) VALUES ('shops', 1)");
        sql("INSERT INTO tabgen (tabname, elementid, val1) VALUES ('shops', 'a', 'Milan'), ('shops', 'b', 'Rome'), ('other', 'c', 'x')");

        // Questionnaire 1's question refers to shops, now marked as a counter in tabgendef, so its
        // 2 tabgen rows are counted and the row for other is not. Questionnaire 2 has no such
        // question, so it stays at -1.
        assertEquals(2, dao.getRecordCounter(1));
        assertEquals(-1, dao.getRecordCounter(2));
    }

    @Test
    public void questionsAndAnswerItemsAreTranslated() throws Exception {
        AppParams.getInstance().setValue("langapps", "it");

        Question photo = daos.getDAOQuestions().getRecord(1, 1);
        assertEquals("Foto", photo.getDesc());
        assertTrue(photo.getCondizione().contains("\"path\":\"img/it.png\""));
        // Question 2 has no translation row and keeps Shop.
        assertEquals("Shop", daos.getDAOQuestions().getQuestionsOfQuestionnaire(1).get(1).getDesc());

        Vector items = daos.getDAOAnswersItems().getAvailableAnswerItems(10);
        // Only item 1 of list 10 is translated; item 2 keeps No.
        assertEquals("Sì", ((AnswerItem) items.get(0)).getLabel());
        assertEquals("No", ((AnswerItem) items.get(1)).getLabel());
    }
}
