/*
 * Reads and writes the question bank in one SQLite database built from a bundled SQL script:
 * categories with progress, questions with answers, saved results and books, plus image assets.
 * Test builders fill AppSettings.questions; computeResult marks a list and writes counters back,
 * and saveResult stores the outcome that loadProgress reads later.
 */
package com.bridemex.drivingtest.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.bridemex.drivingtest.AppPreferences;
import com.bridemex.drivingtest.AppSettings;
import com.bridemex.drivingtest.BaseActivity;
import com.bridemex.drivingtest.Thresholds;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Scanner;

public class CategoryStore {
	public static int[] testQuestionCounts = {5, 10, 20, 30, 50};

	/**
	 * Columns in the order loadQuestions reads them by index 0 to 8; a change here must match
	 * those reads.
	 */
	private static final String QUESTION_COLUMNS = "SELECT id, category_id, header, explanation, image, video, "
			+ "required_answers, times_answered, times_correct FROM questions WHERE ";
	/**
	 * Limits questions to the permission's categories; its one placeholder must take the first
	 * argument.
	 */
	private static final String IN_PERMISSION = "category_id IN (SELECT id FROM categories WHERE permission LIKE ?)";

	private static Journal journal;
	private static Context journalContext;

	/**
	 * Reuses the open database while the application context stays the same object, and opens a
	 * new helper when it differs.
	 */
	public static Journal getDatabase() {
		final Context context = BaseActivity.getAppContext();
		if (journal == null || journalContext != context) {
			SQLiteOpenHelper helper = new SQLiteOpenHelper(context, "bank.db", null, 1) {
				@Override
				public void onCreate(SQLiteDatabase db) {
					// Runs only when bank.db does not exist yet. It reads the whole script, since
					// the \A delimiter matches only the input's start, then runs each statement
					// ending in a semicolon at a line's end and skips blank pieces.
					try (InputStream in = context.getAssets().open("db/bank.sql")) {
						String sql = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
						for (String statement : sql.split("(?m);\\s*$"))
							if (!statement.trim().isEmpty())
								db.execSQL(statement);
					} catch (IOException e) {
						// An unreadable script stops database creation with an unchecked
						// exception.
						throw new RuntimeException(e);
					}
				}

				@Override
				public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				}
			};
			journal = new Journal(helper.getWritableDatabase());
			journalContext = context;
		}
		return journal;
	}

	public static ArrayList<Category> getCategories(String permission) {
		ArrayList<Category> list = new ArrayList<>();
		try (Cursor c = getDatabase().query("SELECT id, name, image FROM categories WHERE permission LIKE ? ORDER BY id", permission)) {
			while (c.moveToNext()) {
				Category category = new Category();
				category.id = c.getInt(0);
				category.name = c.getString(1);
				category.image = c.getString(2);
				list.add(category);
			}
		}
		updateCategoryStats(permission, list);
		return list;
	}

	public static void updateCategoryStats(String permission, ArrayList<Category> categories) {
		for (Category category : categories) {
			try (Cursor c = getDatabase().query("SELECT COUNT(*), TOTAL(times_correct > 0) FROM questions WHERE category_id = ?",
					String.valueOf(category.id))) {
				c.moveToFirst();
				category.questionCount = c.getInt(0);
				// TOTAL(times_correct > 0) counts questions ever answered right; e.g. 10 of 40
				// gives 25.0, and an empty category gives 0 instead of dividing by zero.
				category.progress = category.questionCount == 0 ? 0 : 100f * c.getInt(1) / category.questionCount;
			}
		}
	}

	private static ArrayList<Question> loadQuestions(int limit, String where, String... args) {
		ArrayList<Question> list = new ArrayList<>();
		Journal db = getDatabase();
		try (Cursor c = db.query(QUESTION_COLUMNS + where, args)) {
			// Stops once limit questions are loaded, so the SQL order decides which ones are kept;
			// a second query loads each question's answers.
			while (list.size() < limit && c.moveToNext()) {
				Question q = new Question();
				q.id = c.getInt(0);
				q.categoryId = c.getInt(1);
				q.header = c.getString(2);
				q.explanation = c.getString(3);
				q.imageName = c.getString(4);
				q.videoName = c.getString(5);
				q.requiredAnswers = c.getInt(6);
				q.timesAnswered = c.getInt(7);
				q.timesCorrect = c.getInt(8);
				try (Cursor a = db.query("SELECT text, correct FROM answers WHERE question_id = ? ORDER BY id", String.valueOf(q.id))) {
					while (a.moveToNext()) {
						Answer answer = new Answer();
						answer.text = a.getString(0);
						answer.correct = a.getInt(1) != 0;
						q.answers.add(answer);
					}
				}
				list.add(q);
			}
		}
		return list;
	}

	public static void prepareTest(ArrayList<Category> categories, String permission, int count, boolean allCategories) {
		ArrayList<String> args = new ArrayList<>();
		// The permission comes first to match IN_PERMISSION, then one id for each ? added below,
		// in the same order.
		args.add(permission);
		StringBuilder ids = new StringBuilder();
		for (Category category : categories) {
			if (allCategories || category.selected) {
				ids.append(ids.length() == 0 ? "?" : ", ?");
				args.add(String.valueOf(category.id));
			}
		}
		// Order preference 1 shuffles the questions; any other value keeps id order.
		String order = AppPreferences.getInstance(BaseActivity.getAppContext()).getOrderBy() == 1 ? "RANDOM()" : "id";
		AppSettings.questions = loadQuestions(count, IN_PERMISSION + " AND category_id IN (" + ids + ") ORDER BY " + order,
				args.toArray(new String[0]));
	}

	public static void createMostFailedTest(int n) {
		// Most failures first, counted as times answered minus times right, with ties broken by
		// id.
		AppSettings.questions = loadQuestions(n, IN_PERMISSION + " ORDER BY times_answered - times_correct DESC, id",
				AppSettings.permission);
	}

	/**
	 * A question is right only when every answer's selected state equals its correct flag. Any
	 * pick makes it answered, and its counters then rise here and in the database. In a test an
	 * unanswered question is scored too, and is right only if none of its answers is correct.
	 */
	private static ExamResult computeResult(ArrayList<Question> qs, boolean test) {
		ExamResult r = new ExamResult();
		for (Question q : qs) {
			boolean answered = false;
			q.correct = true;
			for (Answer a : q.answers) {
				answered |= a.selected;
				if (a.selected != a.correct)
					q.correct = false;
			}
			if (answered) {
				q.timesAnswered++;
				if (q.correct)
					q.timesCorrect++;
				getDatabase().execSql("UPDATE questions SET times_answered = times_answered + 1, times_correct = times_correct + ? WHERE id = ?",
						new Object[]{q.correct ? 1 : 0, q.id});
			}
			if (answered || test) {
				if (q.correct)
					r.correctCount++;
				else
					r.failCount++;
			}
		}
		int total = r.correctCount + r.failCount;
		// E.g. 43 right and 7 wrong give 86.0, and with Thresholds.maxFailures 15 the 7 failures
		// still pass; no scored questions give 0.
		r.score = total == 0 ? 0 : 100f * r.correctCount / total;
		r.passed = r.failCount <= Thresholds.maxFailures;
		return r;
	}

	public static ExamResult computeTestResult(ArrayList<Question> qs) {
		return computeResult(qs, true);
	}

	public static ExamResult computePracticeResult(ArrayList<Question> qs) {
		return computeResult(qs, false);
	}

	public static void saveResult(String permission, ExamResult r) {
		getDatabase().execSql("INSERT INTO results (permission, correct_count, fail_count, passed) VALUES (?, ?, ?, ?)",
				new Object[]{permission, r.correctCount, r.failCount, r.passed ? 1 : 0});
	}

	public static Progress loadProgress(String permission) {
		Progress p = new Progress();
		try (Cursor c = getDatabase().query("SELECT correct_count, fail_count, passed FROM results WHERE permission LIKE ? ORDER BY id", permission)) {
			while (c.moveToNext()) {
				int total = c.getInt(0) + c.getInt(1);
				Progress.Result result = new Progress.Result();
				// Each row's percent as in computeResult, e.g. 45 right of 50 gives 90.0.
				result.value = total == 0 ? 0 : 100f * c.getInt(0) / total;
				p.results.add(result);
				p.testsTaken++;
				if (c.getInt(2) != 0)
					p.testsPassed++;
			}
		}
		// E.g. 3 passed of 4 taken gives 75.0; none taken gives 0.
		p.passPercent = p.testsTaken == 0 ? 0 : 100f * p.testsPassed / p.testsTaken;
		return p;
	}

	/**
	 * Clears every question's counters and all saved results, so category progress drops to 0.
	 */
	public static void resetScores() {
		getDatabase().execSql("UPDATE questions SET times_answered = 0, times_correct = 0");
		getDatabase().execSql("DELETE FROM results");
	}

	/**
	 * Filter 0 is all, 1 answered wrong at least once, 2 answered and always right, 3 never
	 * answered; any other value is outside the array.
	 */
	public static void searchQuestions(Category topic, int filter, ArrayList<Question> results) {
		String[] conditions = {"", " AND times_correct < times_answered",
				" AND times_answered > 0 AND times_correct = times_answered", " AND times_answered = 0"};
		results.addAll(loadQuestions(Integer.MAX_VALUE, "category_id = ?" + conditions[filter] + " ORDER BY id",
				String.valueOf(topic.id)));
	}

	public static ArrayList<Book> getBooks() {
		ArrayList<Book> list = new ArrayList<>();
		try (Cursor c = getDatabase().query("SELECT title, file_name FROM books ORDER BY id")) {
			while (c.moveToNext()) {
				Book book = new Book();
				book.title = c.getString(0);
				book.fileName = c.getString(1);
				list.add(book);
			}
		}
		return list;
	}

	/**
	 * Returns null when the asset cannot be opened.
	 */
	private static Bitmap decodeImage(String name, BitmapFactory.Options options) {
		try (InputStream in = BaseActivity.getAppContext().getAssets().open("images/" + name)) {
			return BitmapFactory.decodeStream(in, null, options);
		} catch (IOException e) {
			return null;
		}
	}

	public static Bitmap loadImage(String name) {
		return decodeImage(name, null);
	}

	public static Bitmap loadThumbnail(String name) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Decodes at half width and height, a quarter of the pixels.
		options.inSampleSize = 2;
		return decodeImage(name, options);
	}

	public static String getVideoAssetPath(String name) {
		return "videos/" + name;
	}

	/**
	 * Returns the path under html/, not the file's text.
	 */
	public static String readAsset(String name) {
		return "html/" + name;
	}
}
