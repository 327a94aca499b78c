/*
 * Keeps one data collection at a time as process-wide state. open loads a questionnaire's forms
 * with their stored extra info and picks a new group id; next and prev move a cursor over those
 * forms; save or abort end the collection. save writes each form's answer, extension rows and
 * extra values keyed by questionnaire, group and form, then writes the group's row. Both end paths
 * go through close, which drops the group's script cache and resets the cursor to -1. save reads
 * the questionnaire that open set, so it needs an open collection.
 */
package com.belsaro.mdc.android.app;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belsaro.android.lib.util.StringUtils;
import com.belsaro.mdc.android.advancedfeatures.script.js.JSMCache;
import com.belsaro.mdc.android.dao.ADAOFactory;
import com.belsaro.mdc.android.log.Log;
import com.belsaro.mdc.android.model.AExtQuestionnaire;
import com.belsaro.mdc.android.model.Answer;
import com.belsaro.mdc.android.model.AnswerExt;
import com.belsaro.mdc.android.model.AnswerExtra;
import com.belsaro.mdc.android.model.Question;

import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The data collection in progress: the questionnaire's group of answers being filled, its forms
 * and the current one. Saving it writes the answers for the next data sync.
 */
public class AppDataCollection {

	private static AppDataCollection me = null;

	/**
	 * close leaves this set, so getCurrentIdgr still returns the last group after save or abort,
	 * and the next open compares against it.
	 */
	private int mCurrentIdgr = 0;
	private AExtQuestionnaire mQuestionnaire = null;
	private Vector<Question> mQuestions = new Vector<Question>();
	/**
	 * -1 means no collection is open; getCurrentQuestion then returns null.
	 */
	private int mCurrentIndex = -1;

	private AppDataCollection() {
	}

	public static AppDataCollection getInstance() {
		if (me == null) {
			me = new AppDataCollection();
		}
		return me;
	}

	public int getCurrentIdgr() {
		return mCurrentIdgr;
	}

	/** @return the questionnaire being collected, or null when no collection is open */
	public AExtQuestionnaire getQuestionnaire() {
		return mQuestionnaire;
	}

	/** @return the current form, or null when no collection is open */
	public Question getCurrentQuestion() {
		// The range check also covers an open questionnaire with no forms, where size is 0.
		return mCurrentIndex >= 0 && mCurrentIndex < mQuestions.size() ? mQuestions.get(mCurrentIndex) : null;
	}

	/** @return the form idd of the open collection (the one the scripts change), or null */
	public Question getRawQuestion(int idd) {
		// Linear scan in form order where the first match wins; after close the list is empty, so
		// this returns null.
		for (Question q : mQuestions) {
			if (q.getIdd() == idd) {
				return q;
			}
		}
		return null;
	}

	/**
	 * Opens a new group of answers of the questionnaire, its first form current, and stores the
	 * questionnaire's last access.
	 */
	public void open(AExtQuestionnaire questionnaire) throws Exception {
		ADAOFactory daos = AppDb.getInstance().getDAOFactory();
		Vector<Question> questions = daos.getDAOQuestions().getQuestionsOfQuestionnaire(questionnaire.getIdq());
		Gson gson = new Gson();
		for (Question q : questions) {
			String extraInfo = daos.getDAOQuestionExt().getData(q.getIdq(), q.getIdd());
			// Blank extra info is skipped; otherwise the JSON object becomes a string map merged
			// into the form's extra info, replacing keys it already has.
			if (!StringUtils.trim(extraInfo).isEmpty()) {
				Hashtable<String, String> info = gson.fromJson(extraInfo, new TypeToken<Hashtable<String, String>>() {}.getType());
				q.getExtraInfo().putAll(info);
			}
		}
		// Seconds since the epoch, above the group just used
		mCurrentIdgr = Math.max((int) (System.currentTimeMillis() / 1000), mCurrentIdgr + 1);
		// The fields change only from here on, so a DAO or JSON exception while loading the forms
		// leaves the previous collection state as it was.
		mQuestionnaire = questionnaire;
		mQuestions = questions;
		mCurrentIndex = 0;
		questionnaire.setLastAccessTime(new Date());
		daos.getDAOQuestionnaires().updateRecord(questionnaire, true);
		Log.println("AppDataCollection - open idq " + questionnaire.getIdq() + " idgr " + mCurrentIdgr);
	}

	/** Moves to the next form; past the last one the collection is saved and ends. */
	public void next() throws Exception {
		// On the last form next saves instead of moving; with no forms, size - 1 is -1, so the
		// first next saves at once.
		if (mCurrentIndex < mQuestions.size() - 1) {
			mCurrentIndex++;
		} else {
			save();
		}
	}

	public void prev() {
		// Stops at the first form and never goes below 0.
		if (mCurrentIndex > 0) {
			mCurrentIndex--;
		}
	}

	/**
	 * Writes the answers, their extension and extra values and the group's row, which the next
	 * data sync uploads, and ends the collection.
	 */
	public void save() throws Exception {
		ADAOFactory daos = AppDb.getInstance().getDAOFactory();
		int idq = mQuestionnaire.getIdq();
		for (Question q : mQuestions) {
			Answer answer = q.getAnswer();
			if (answer != null) {
				// The forced reference value replaces whatever refval the answer carried before it
				// is written.
				answer.setRefval(q.getForcedReferenceValue());
				daos.getDAOAnswers().massiveInsertOrReplaceRecord(answer, true);
			}
			if (q.getListOfAnswersExt() != null) {
				for (AnswerExt ext : q.getListOfAnswersExt()) {
					// The key is set here, at save time, so every extension row carries the group
					// chosen by open.
					ext.setKey(idq, mCurrentIdgr, q.getIdd());
					daos.getDAOAnswersExt().massiveInsertOrReplaceRecord(ext, true);
				}
			}
			// Plain and media extras are merged into one list so index i numbers them in a single
			// run: two plain and one media extra get 0, 1 and 2, and none reuses a number.
			Vector<AnswerExtra> extras = new Vector<AnswerExtra>();
			if (q.getListOfExtraValueAnswersExtra() != null) {
				extras.addAll(q.getListOfExtraValueAnswersExtra());
			}
			if (q.getListOfExtraValueAnswersExtraMedia() != null) {
				extras.addAll(q.getListOfExtraValueAnswersExtraMedia());
			}
			for (int i = 0; i < extras.size(); i++) {
				extras.get(i).setKey(idq, mCurrentIdgr, q.getIdd(), i);
				daos.getDAOAnswersExtra().massiveInsertOrReplaceRecord(extras.get(i), true);
			}
		}
		// The group's row is written only after every form's rows, with the current time from
		// AppDateTime.
		daos.getDAOAnswersGroups().insertRecord(idq, mCurrentIdgr, String.valueOf(AppDateTime.getTimeStampFromDate(new Date())));
		Log.println("AppDataCollection - saved idq " + idq + " idgr " + mCurrentIdgr);
		close();
	}

	/** Ends the collection without saving. */
	public void abort() {
		Log.println("AppDataCollection - abort idgr " + mCurrentIdgr);
		close();
	}

	private void close() {
		// The script cache is cleared by the group id before the fields reset; mCurrentIdgr itself
		// is kept.
		JSMCache.clearLocalCache(mCurrentIdgr);
		mQuestionnaire = null;
		mQuestions = new Vector<Question>();
		mCurrentIndex = -1;
	}
}
