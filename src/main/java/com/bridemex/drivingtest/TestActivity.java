/*
 * Runs a question-by-question test screen over the shared question list, in one of five modes:
 * review, timed mock test, practice, flagged-question review and category simulation. onCreate
 * reads the mode, the position and the lists from saved state or from intent extras, builds the
 * views, then calls setMode (title, read-only flag, clock) and showQuestion, which fills the
 * label, the image and the QuestionAdapter rows. Answer taps in onItemClick set and clear
 * Answer.selected in place, up to requiredAnswers, and may start a short delay that moves on by
 * itself. The Next and Prev buttons, the back key and the menu all go through handleButton. In the
 * mock test, passing the last question with any question flagged switches to flagged review before
 * finishTest opens the results screen, and onSaveInstanceState stores a wall-clock time so
 * restoreTimer can subtract the time spent away.
 */
package com.bridemex.drivingtest;

import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import lib.ads.AdsManager;
import com.bridemex.drivingtest.data.Answer;
import com.bridemex.drivingtest.data.Category;
import com.bridemex.drivingtest.data.CategoryStore;
import com.bridemex.drivingtest.data.Question;
import com.bridemex.drivingtest.timer.TestTimer;
import com.bridemex.drivingtest.ui.AnswerView;
import com.bridemex.drivingtest.ui.QuestionHeaderView;
import com.bridemex.lgvtheorytestfree.R;

import java.util.ArrayList;

public class TestActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	/**
	 * Set to the most recently created instance in onCreate; used as the Context by the image
	 * touch listener, the adapter header view and the auto-advance preference check.
	 */
	public static TestActivity  instance;

	/**
	 * 0 review (answers marked, taps ignored), 1 timed mock test, 2 practice, 3 review of flagged
	 * questions, 4 category simulation; taken from the intent or the saved state.
	 */
	public  int								 mode;
	/**
	 * Only read to choose the label format in showQuestion (mode 2 shows the category only when
	 * this is 0), and passed on to the results screen.
	 */
	public  int								 mostFailedMode;
	public  int								 questionIndex;
	public  boolean                          reviewFromSearch;
	/**
	 * Answer selections and flags are written into these Question objects in place, and the whole
	 * list is saved in onSaveInstanceState.
	 */
	public  ArrayList<Question> questions;			// From AppSettings global object

	/**
	 * Reset from questions.size() on every setMode call.
	 */
	private int                              questionTotal;
	/**
	 * Computed by countFlagged only when the last question is passed in an exam mode; also saved
	 * and restored so mode 3 survives recreation.
	 */
	private int                              flaggedTotal;
	/**
	 * The number of answers plus one row for the question itself; the adapter takes one off again
	 * when the question has no header.
	 */
	private int                              optionCount;
	private int                              flaggedIndex;		// In the flagged mode, indicates current flagged question

	
	ListView listView;
	TextView timeText;
	ImageButton explainButton;
	ImageButton infoButton;
	TextView markLabel;
	ImageView questionImage;
	Button prevButton, nextButton;
	ViewGroup topBannerContainer;
	ViewGroup bottomBannerContainer;
	
	private Question currentQuestion;
	private int minutes, seconds;
	/**
	 * Length handed to each new TestTimer; it is set only by restoreTimer.
	 */
	private long    remainingMillis;
    boolean         readOnly;  // true if in review or practice mode
    boolean         testStarted;	// true if started from the dialog
	/**
	 * Not used on this screen except to be saved and forwarded to the results screen.
	 */
	private int testQuestionCount;
	private ArrayList<Category> categories; 
    
	LinearLayout imageLayout;
	ImageButton playVideoButton;

	QuestionAdapter questionAdapter;

	TestTimer countdown = null;
	
	/**
	 * One-shot 100 ms delay for auto-advance: onTick does nothing and onFinish calls
	 * onSelectionComplete. It is restarted from onItemClick and cancelled before the zoom, video
	 * or score screens, so a pending advance does not fire behind them.
	 */
	CountDownTimer tickTimer = new CountDownTimer(100, 100) {

		@Override
		public void onFinish() {
			onSelectionComplete();
		}
		@Override
		public void onTick(long millisUntilFinished) { 
			
		}
	};
	
	/**
	 * Passes only when exactly requiredAnswers answers are selected. A flagged question in mode 1
	 * passes even when unanswered, so flagging lets the user skip it. Example: required 2 with one
	 * selected shows the plural warning, built with numbers[2], and returns false, so the caller
	 * stays on the question.
	 */
	private boolean checkAnswered() {
		if (countSelected() != currentQuestion.requiredAnswers
				&& !(currentQuestion.flagged && mode == 1)) {

			Resources r = getResources();
			String[] numbers = r.getStringArray(R.array.numbers);
			int required = currentQuestion.requiredAnswers;
			final String message = r.getQuantityString(R.plurals.x_answer_to_continue, required, numbers[required]);

			AppSettings.showMessage(TestActivity.this,
					getString(R.string.warning),
					message,
					getString(R.string.ok));
			return false;
		}
		return true;
	}

	private void refreshOptionsMenu() {
		// Makes the system call onCreateOptionsMenu again, which redraws the flag icon for the
		// current question.
		invalidateOptionsMenu();
	}
	
	//------------------------------------
	  	
	private int countFlagged() {
		// Counts flagged questions across the whole list, not only those visited.
		int total = 0;
		for(int i = 0; i < questions.size(); i++) {
			if(questions.get(i).flagged) {
				total++;
			}
		}
		return total;
	}

	private int countSelected()
	{
		int selected = 0;
		
		for(int i = 0; i < currentQuestion.answers.size(); i++) {
			if(currentQuestion.answers.get(i).selected) {
				selected++;
			}
		}
		return selected;
	}
	private void restoreTimer() {

		// The defaults apply when no clock was saved: 115 minutes and 0 seconds give 6,900,000 ms
		// for a fresh mock test.
		minutes = getStateBundle().getInt("m_iMinutes", 115);
		seconds = getStateBundle().getInt("m_iSeconds", 0);
		remainingMillis = (minutes * 60L + seconds) * 1000L;
		
		long savedTime = getStateBundle().getLong("savedTime");
		// savedTime is stored only once the test has started, so 0 means there is no saved clock.
		// Otherwise the time spent away is subtracted and clamped at 0. Example: 10:30 saved, 45 s
		// away: 630,000 − 45,000 = 585,000 ms, which gives 9 min 45 s.
		if(savedTime !=  0) {
			remainingMillis -= System.currentTimeMillis() - savedTime;
			if(remainingMillis < 0) remainingMillis = 0;
			minutes = (int) ((remainingMillis/1000) / 60);
			seconds = (int) ((remainingMillis/1000) - minutes * 60);
		}
	}
	
	/**
	 * Single dispatcher for the button and menu codes: 0 cancel/back, 1 previous, 2 next, 3 toggle
	 * flag, 4 explanation, 6 statistics, 7 play video.
	 */
	private void handleButton(int option)
	{
		SoundPlayer.play(R.raw.click, this);
		switch(option) {
		
		case 0: // Cancel button
			// Review mode leaves at once. Every other mode asks first and records finishReason
			// "test_cancel" only when the user confirms.
			if(mode == 0) {
				finish();
			} else {					
				AppSettings.showConfirmDialog(this,
						getString(R.string.exit),
						getString(R.string.exit_confirm),
						getString(R.string.no),
						getString(R.string.yes),
						null,
						new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						AppSettings.finishReason = "test_cancel";
						finish();
					}
				});
			}
			break;
			
		case 1: //Prev button
			// In mode 3 Prev steps through flagged questions by their rank among flagged
			// questions, not by list index.
			if(mode == 3) {
				showFlaggedQuestion(flaggedIndex - 1);
			} else { 
				showQuestion(questionIndex - 1);
			}
			break;
		case 2: // Next button
			switch(mode) {
			case 0:		// In review mode the button is "Next"
				showQuestion(questionIndex + 1);
				break;
			case 1:		// In exam, continue or finish test
			case 2:
			case 4:
				// An interstitial is shown every N presses, with N from RemoteConfig and index 0
				// left out. Example: with N = 10 it shows when Next is pressed on index 10, 20 and
				// so on. This runs before checkAnswered, so it also shows when the press is then
				// refused.
				if(questionIndex != 0 && questionIndex % RemoteConfig.getAdTestInterval() == 0) {
					AdsManager.showInterstitial(this, getString(R.string.anuncio_admob),
							getString(R.string.app_huawei_interstitial_uuid), null);
				}
				if(checkAnswered()) {
					if (questionIndex < questionTotal - 1) {
						showQuestion(questionIndex + 1);
					} else {
						/* If there are flagged questions, review them before finishing */
						flaggedTotal = countFlagged();
						if(flaggedTotal > 0) {
							AppSettings.showMessage(TestActivity.this, 
								getString(R.string.flagged_questions_title), 
								getString(R.string.flagged_questions_text), 
								getString(R.string.ok));
							setMode(3);
						} else {
							finishTest();
						}
					}
				}
				break;

			case 3: // In flag review mode
				// checkAnswered exempts flagged questions only in mode 1, so here each flagged
				// question must be answered before moving on. The last flagged question ends the
				// test.
				if(checkAnswered()) {
					if (flaggedIndex < flaggedTotal - 1) {
						showFlaggedQuestion(flaggedIndex + 1);
					} else {
						finishTest();
					}
				}
				break;
			}
			break;
		case 3:	// Flag question
			// Toggling the flag redraws the menu icon and the Next label, because in mode 3 the
			// label depends on flag counts.
			currentQuestion.flagged = !currentQuestion.flagged;
			refreshOptionsMenu();
			updateNextButton();
			break;
		case 4: // Show question explanation
			     AlertDialog alertDialog =
			     AppSettings.createDialog(
			     TestActivity.this,
			     getString(R.string.explanation),
			     currentQuestion.explanation.replace("<br/>", "\n"),
			     getString(R.string.ok),
			     new DialogInterface.OnClickListener() {
			     @Override
			     public void onClick(DialogInterface dialog, int which) {
			    	     // Closing the explanation dialog always asks for an interstitial, and the
			    	     // dialog cannot be dismissed any other way because it is not cancelable.
			    	     AdsManager.showInterstitial(TestActivity.this, getString(R.string.anuncio_admob),
									getString(R.string.app_huawei_interstitial_uuid), null);

						        dialog.dismiss();
					   }
				 });

				alertDialog.setCancelable(false);
				alertDialog.show();

			break;
			  
		case 6: //Estadisticas pregunta
			int aciertos = 0;

			// The guard keeps a never-answered question at 0 % instead of dividing by zero. The
			// cast truncates: 7 correct of 9 gives 77.7…, shown as 77.
			if(currentQuestion.timesAnswered != 0) {
				aciertos = (int) (((float) currentQuestion.timesCorrect / (float) currentQuestion.timesAnswered) * 100);
			}
			String stats = getString(R.string.question_answered_fmt , currentQuestion.timesAnswered);
			stats += "\n" + getString(R.string.successes_fmt, currentQuestion.timesCorrect);
			stats += "\n" + getString(R.string.fails_stats_fmt, currentQuestion.timesAnswered - currentQuestion.timesCorrect);
			stats += "\n" + getString(R.string.percent_rate_fmt, aciertos);

			AppSettings.showMessage(this,
					getString(R.string.statistics),
					stats,
					"OK");
			break;
		case 7:	
			// A pending auto-advance is cancelled so it does not move the test on while the video
			// plays.
			tickTimer.cancel();
			Intent intent = new Intent(this, VideoPlayerActivity.class); 
			intent.putExtra("VideoName", currentQuestion.videoName );
			overridePendingTransition(R.anim.push_left_in, R.anim.push_up_out);
			startActivity(intent);
			break;	
		} 
	}
	
	/**
	 * Zeroes the displayed clock and warns the user, but does not end the test or change the mode.
	 * The message goes to whichever BaseActivity is current (possibly the zoom or video screen)
	 * and only if it is active; errors from the sound or the dialog are ignored.
	 */
	private void onTimeUp()
	{
		seconds = 0;
		minutes = 0;
		updateTimeText();
		
		BaseActivity currentActivity = BaseActivity.getCurrent();
		
		if( currentActivity.isActive()) {
			try {
				SoundPlayer.play(R.raw.tic_tiempo, currentActivity);
				AppSettings.showMessage(
						currentActivity, 
						getString(R.string.txt_time_up),
						getString(R.string.msg_overtime),
						getString(R.string.ok));
			} catch (Exception e) {}
		}
	}
	
	private void updateNextButton()
	{
		String nextLabel = getString(R.string.next_button);
		
		// Prev is disabled at the first position: flagged rank 0 in mode 3, list index 0
		// otherwise.
		prevButton.setEnabled(true);
		if(mode == 3) {
			if(flaggedIndex == 0) {
				prevButton.setEnabled(false);
			}
		} else {
			if (questionIndex == 0) {
				prevButton.setEnabled(false);
			}
		}
		
		nextButton.setEnabled(true);
		// In mode 3, countFlaggedUpTo equals flaggedTotal only on the last flagged question.
		// Example: flags at indexes 3 and 8 give a total of 2, so index 8 yields 2 and the label
		// reads "finish".
		if(mode == 3 && countFlaggedUpTo(questionIndex) == flaggedTotal) {
			nextLabel = getString(R.string.finish_test);
		} else if (questionIndex == questionTotal -1) {
			// On the last list question, review mode disables Next while the exam and practice
			// modes relabel it to finish.
			switch(mode) {
			case 0:		//Review mode
				nextButton.setEnabled(false);
				break;
			case 1:		//Test mode
			case 2:
			case 4:
				nextLabel = getString(R.string.finish_test);
				break;
			}
		} 
		
		nextButton.setText(nextLabel);

	}

	private void showQuestion(int index)
	{
		// Every display path ends here, including flagged review, which first converts a rank to a
		// list index.
		questionIndex = index;
		currentQuestion = questions.get(index);
		// The extra slot is the question row.
		optionCount = currentQuestion.answers.size() + 1;
		refreshOptionsMenu();
		String category = "";
		
		// The category name comes from a linear search of AppSettings.categories and stays empty
		// when no id matches.
		for(Category c: AppSettings.categories) {
			if(c.id == currentQuestion.categoryId) {
				category = c.name;
				break;
			}
		}
		
		if( (mode == 2 && mostFailedMode == 0) || mode == 0 || mode == 4 ) {	//In review or practice mode, show the category
			markLabel.setText(getString(R.string.question_cat_format, questionIndex + 1, questionTotal, category));		
		}
		
		else if(mode == 3) { 
			markLabel.setText(getString(R.string.question_format, countFlaggedUpTo(questionIndex), flaggedTotal));
		} 
		else {
			markLabel.setText(getString(R.string.question_format, questionIndex + 1, questionTotal));
		}
		
		// The video button visibility is updated only when an image name exists. The image area is
		// shown only if the bitmap actually loads.
		if (currentQuestion.imageName != null) {
			if (currentQuestion.videoName != null) {
				playVideoButton.setVisibility(View.VISIBLE);
			} else {
				playVideoButton.setVisibility(View.INVISIBLE);
			}
			String imageName = currentQuestion.imageName;
			Log.d("Imagen",imageName+"*************");
			Bitmap bitmap = CategoryStore.loadImage(imageName);
			if (bitmap != null) {
				questionImage.setImageBitmap(bitmap);
				imageLayout.setVisibility(View.VISIBLE);
			} else {
				imageLayout.setVisibility(View.GONE);
			}
		}
		else {
			imageLayout.setVisibility(View.GONE);
		}
		// The adapter is rebound, the list is scrolled back to the top, and multi-select questions
		// get multiple choice mode.
		questionAdapter.setQuestion(currentQuestion, optionCount, mode);
		listView.setSelection(0);
		listView.setChoiceMode(currentQuestion.multiSelect ? ListView.CHOICE_MODE_MULTIPLE : ListView.CHOICE_MODE_NONE);
		
		updateNextButton();
		
		// readOnly is true only in modes 0, 2 and 4, so the explanation button is hidden during
		// the mock test and flagged review, and whenever no explanation exists.
		explainButton.setVisibility( (!readOnly || currentQuestion.explanation == null)  ? View.GONE : View.VISIBLE);
 
	}
	
	private void updateTimeText()
	{
		timeText.setText(getString(R.string.time_fmt, minutes, seconds));
	}
	
	
	private void finishTest()
	{
		// Timers are stopped first so no tick or time-up callback runs against the finished
		// screen.
		cancelTimers();
		
		finish();
		Intent intent = new Intent(this, TestResultActivity.class);	
		intent.putExtra("Mode", mode);
		intent.putExtra("MostFailedMode",mostFailedMode );
		intent.putExtra("m_Categorias", categories);
		intent.putExtra("m_iTestQuestions", testQuestionCount);
		startActivityForResult(intent, 0);   
	}
	
	/**
	 * Walks the list counting flagged questions until the one with the requested zero-based rank,
	 * then shows it by list index. For an out-of-range rank nothing is shown, but flaggedIndex
	 * still takes the new value.
	 */
	private void showFlaggedQuestion(int flaggedIndex)
	{
		this.flaggedIndex = flaggedIndex;
		int flaggedPos = 0;
		
		for(int i = 0; i < questions.size(); i++) {
			if(questions.get(i).flagged) {
				if(flaggedPos == flaggedIndex) {
					showQuestion(i);
					break;
				}
				flaggedPos++;
			}
		}
	}
	

	private void confirmScore()
	{
		// Only the "yes" button has a handler, so only it ends the test.
		AppSettings.showConfirmDialog(
				this, 
				getString(R.string.warning),
				getString(R.string.score_confirmation),
				getString(R.string.no),
				getString(R.string.yes),
				null, 
				new DialogInterface.OnClickListener() {
					    @Override
						public void onClick(DialogInterface dialog, int which) {
					        finishTest();
					    }
				});
	}
	
	
	//------------------------------------------------------------------
	// 	PUBLIC
	//------------------------------------------------------------------
	void onSelectionComplete() {
		// Runs 100 ms after a completing tap and moves on only if the selection count still
		// matches, so deselecting within that delay cancels the advance. It goes through the Next
		// path, including the ad check and checkAnswered.
		if(countSelected() == currentQuestion.requiredAnswers) {
			handleButton(2);
		}
	}
	
	/**
	 * Counts flagged questions from index 0 up to and including pos, so for a flagged pos this is
	 * its 1-based rank. Example: flags at 2, 5 and 9 with pos 5 give 2.
	 */
	int countFlaggedUpTo(int pos) {
		int count = 0;
		
		for(int i = 0; i < questions.size(); i++) {
			if(questions.get(i).flagged) count++;
			if(i == pos) break;
		}
		return count;
	}
	
	public void initViews() 
	{
        timeText = findViewById(R.id.TestTime);
		markLabel = findViewById(R.id.lblMark);
		
		questionImage = findViewById(R.id.imageQuestion);

		playVideoButton = findViewById(R.id.bt_play_video);
		// Each listener only maps its view to a handleButton code, so all behaviour lives there.
		playVideoButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				handleButton(7);
			}
		});
		
        
        imageLayout = findViewById(R.id.layoutImage);
        
	    topBannerContainer = findViewById(R.id.topBannerContainer);
	    bottomBannerContainer = findViewById(R.id.bottomBannerContainer);
	
		infoButton = findViewById(R.id.bt_info);
		infoButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				handleButton(6);
			}
		});
		
		explainButton = findViewById(R.id.bt_explain);
		explainButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				handleButton(4);
			}
		});
		
		prevButton = findViewById(R.id.PrevQuestion);
		prevButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handleButton(1);
			}
		});
		

		nextButton = findViewById(R.id.NextQuestion);
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handleButton(2);
			}
		});
		
		
		// Opens the zoom screen on touch-down when the question has an image. Returning true
		// consumes every touch event on the image. From Lollipop on, a shared-element transition
		// named "image" is used.
		questionImage.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN)
				{
					if( currentQuestion.imageName != null ) {
						tickTimer.cancel();
						SoundPlayer.play(R.raw.click, instance);
						Intent intent = new Intent(instance, ImageZoomActivity.class);
						intent.putExtra("Image_Zoom", currentQuestion.imageName);
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
							ActivityOptions options =
									ActivityOptions.makeSceneTransitionAnimation(TestActivity.this, questionImage, "image");
							startActivity(intent, options.toBundle());
						} else {
							startActivity(intent);
						}
					}
					
				}

				return true;
			}
		});
		   
		listView = findViewById(R.id.listQuestions);
		listView.setOnItemClickListener(this);

		// The adapter is created only here, after the list exists; showQuestion depends on both.
		questionAdapter = new QuestionAdapter();
		listView.setAdapter(questionAdapter);

	}
	
	
	/**
	 * questionTotal is refreshed from the list on every mode change. Mode 3 expects flaggedTotal
	 * and flaggedIndex to be set already (0 on entry, restored after a recreation), because it
	 * immediately shows that flagged question.
	 */
	void setMode(int mode) 
	{
	   this.mode = mode;
       // Modes 0, 1, 2 and 4 do not show a question here; onCreate calls showQuestion afterwards.
       // Mode 3 shows its question itself.
       questionTotal = questions.size();
	   
	   switch(mode) {
	   case 0:	// Review mode
		    setTitle(getString(R.string.test_review_title));
		    readOnly = true;
		    listView.setSelector(android.R.color.transparent);
		    timeText.setVisibility(View.INVISIBLE);
			break;
	   case 1:	// Full mock test
		    setTitle(getString(R.string.test_mock_title));
		    // Called each time mode 1 is set, including after a recreation.
		    AppSettings.resetMockTest();

		   readOnly = false;
		    findViewById(R.id.TestTime).setVisibility(View.VISIBLE);
	    	
		    // The clock is restored before it is drawn, so the label shows the remaining time
		    // rather than stale values.
		    restoreTimer();
		    updateTimeText();
    
		    // The clock does not run until the instructions are acknowledged. Because the clock is
		    // saved only once testStarted is true, a recreation before that point starts again
		    // from the default.
		    if(!testStarted) {
		    	AlertDialog dialog = AppSettings.createDialog(this, 
				             getString(R.string.header_instructions),
				                     getString(R.string.instructions,
				                     Thresholds.passScore, Thresholds.questionCount),
				                                     getString(R.string.ok),
				                                     new DialogInterface.OnClickListener() {
				                 @Override
				                 public void onClick(DialogInterface dialog, int which) {
				                	 startTimer();
				                     testStarted = true;
				                 }
				});
				dialog.setCancelable(false);
		    	dialog.show();
		    } else {
		    	startTimer();
		    }
			break;
	   case 2: // Practice mode
		    setTitle(getString(R.string.test_practice_title));
		    readOnly = true;
		    timeText.setVisibility(View.INVISIBLE);
		    break;
	   case 4:	// Simulation of the category selected
		    setTitle(getString(R.string.test_practice_title));
		    readOnly = true;
		    timeText.setVisibility(View.INVISIBLE);
		    break;		    
	   case 3: //Review flagged questions
		   setTitle(getString(R.string.test_flaged_title));
		   // The stored rank is 0 when coming from the end of the mock test, or the saved value
		   // after a recreation.
		   showFlaggedQuestion(flaggedIndex); 
		   // Entered from mode 1 the clock is running; after a recreation it is restored as there.
		   if(countdown == null) {
			   restoreTimer();
			   startTimer();
		   }
		   // Flagged review is not read-only, so answers stay editable and explanations stay
		   // hidden.
		   readOnly = false;
		   break;
	   }
	   // The flag and score menu items depend on the mode, so the menu is rebuilt.
	   invalidateOptionsMenu();
	}
	
	
	void cancelTimers()
	{
		if(countdown != null) {	
			countdown.cancel();
			// Setting countdown to null is how setMode(3) tells whether a clock is already
			// running.
			countdown = null;
		}
		tickTimer.cancel();
	}
	
	//------------------------------------------------------------------
	// 	OVERRIDABLE METHODS
	//------------------------------------------------------------------
	void startTimer() {
		// Ticks once per second for remainingMillis. The displayed minutes and seconds are
		// decremented by hand rather than derived from millisUntilFinished.
		countdown = new TestTimer(remainingMillis, 1000) {
			
			@Override
			public void onTick(long millisUntilFinished) {
				seconds--;

				// Borrowing a minute: 3:00 goes to seconds −1, which becomes 59 with minutes 2.
				// Below 0:00 the clock is held at 0:00.
				if(seconds < 0 || seconds > 59) {
					seconds = 60 + seconds;
					minutes--;
					if(minutes < 0) {
						minutes = 0;
						seconds = 0;
					}
				}					
				updateTimeText();
			}
			
			@Override
			public void onFinish() {
				// When the timer runs out the test is not ended here; onTimeUp only warns.
				onTimeUp();
			}
		};
		countdown.start();
	}
			
    @Override
	public void onCreate(Bundle savedState) { 
    	 super.onCreate(savedState); 
    	 setContentView(R.layout.test);
    	    	 
    	 instance = this;
    	 
    	 // Saved state takes priority over the intent. The restored list is also written back to
    	 // AppSettings.questions so the shared list and this screen stay the same. Without
    	 // saved state, the intent must carry extras.
    	 if(savedState != null) {
             mode  = savedState.getInt("Mode");
             mostFailedMode = savedState.getInt("MostFailedMode");
    	     questionIndex  = savedState.getInt("Question"); 
    	     reviewFromSearch = savedState.getBoolean("ReviewFromSearch");
    	     questions = AppSettings.questions =  savedState.getParcelableArrayList("List_Questions");
    	     testStarted = savedState.getBoolean("m_bTestStarted");
    	     categories = savedState.getParcelableArrayList("m_Categorias");
    	     testQuestionCount = savedState.getInt("m_iTestQuestions");
    	     flaggedIndex = savedState.getInt("FlaggedIndex");
    	     flaggedTotal = savedState.getInt("FlaggedTotal");
    	 } else {
    		 mode = getIntent().getExtras().getInt("Mode");
    	     mostFailedMode = getIntent().getExtras().getInt("MostFailedMode");
    		 questionIndex = getIntent().getExtras().getInt("Question"); 
    		 reviewFromSearch = getIntent().getExtras().getBoolean("ReviewFromSearch");
    		 questions = AppSettings.questions;
    		 categories =  getIntent().getExtras().getParcelableArrayList("m_Categorias");
    		 testQuestionCount =  getIntent().getExtras().getInt("m_iTestQuestions");
    		 
    	 }
    	 
    	 // Views must exist before setMode, which changes the list selector and the time label.
    	 initViews();
    	 
    	 setMode(mode);
 		 // showQuestion runs after setMode so the label format and the readOnly flag match the
 		 // mode. In mode 3 this shows the saved list index again after setMode showed the flagged
 		 // question.
 		 updateTimeText();
 		 showQuestion(questionIndex);	 
 		 AdsManager.initAds(this,  getString(R.string.anuncio_admob),
 								   getString(R.string.app_amazon_interstitial_uuid),
 								   getString(R.string.app_huawei_interstitial_uuid), null, true);

 	 } 
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_test, menu);
        
        // The flag item exists only in the mock test, and its icon shows the current question's
        // flag. The score item is removed in modes 0, 1 and 3, so it remains only in practice and
        // simulation.
        if(mode == 1) {
        	if(currentQuestion != null) {
        		MenuItem item = menu.findItem(R.id.mnu_opc_flag);    		
        		item.setIcon(currentQuestion.flagged ? R.drawable.flag_on : R.drawable.flag_off);
        	}
        }  else {	// Remove the marker option
            menu.removeItem(R.id.mnu_opc_flag);
        }     
        
        if(mode == 1 || mode == 0 || mode == 3) { //remove score option
        	menu.removeItem(R.id.mnu_opc_score);
        }

		// Returning false when nothing is left hides the menu, as in review mode, where both items
		// are removed.
		return menu.hasVisibleItems();
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Stops both timers so neither calls back into a destroyed activity.
		cancelTimers();
	}
	
	@Override
	public void onEnterAnimationComplete() {
		super.onEnterAnimationComplete();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
	{
		// Maps a list row to an answer index the same way the adapter lays rows out. Without a
		// header the rows are answers only: row 0 becomes position 1 and then answer 0. With a
		// header, row 0 is the question row and is ignored.
		if(currentQuestion.header == null) {
			position++;
		}
		
		// Review mode ignores taps, so stored answers cannot change.
		if(position > 0 && mode != 0) {
			position  = position - 1;
			
			if(position >= 0) {
				final Answer answer = currentQuestion.answers.get(position);

				if (answer.selected) { // Click for the second time to deselect it
					answer.selected = false;
				} else {
					answer.selected = true;
					
					int count = countSelected();                 
					// Going over the limit clears the lowest-index other selection, so
					// single-answer questions act like radio buttons. Example: required 1, answer
					// 0 selected, tap answer 2: the count is 2, so answer 0 is cleared.
					if(count > currentQuestion.requiredAnswers) {
						// Now search for first selected and deselect
						for(int i=0; i < currentQuestion.answers.size(); i++) {
							Answer a = currentQuestion.answers.get(i);
							if(i != position && a.selected) {
								a.selected = false;
								break;
							}
						}
					}
					// Auto-advance needs a complete selection, the preference turned on, a
					// question that is not the last, and a mode other than 3. The timer is
					// restarted so only the latest tap counts.
					if(countSelected() == currentQuestion.requiredAnswers &&
						AppPreferences.getInstance(instance).isAutoAdvance() &&
						questionIndex < questionTotal - 1 && mode != 3) {
						tickTimer.cancel();
						tickTimer.start();
					}
				}
				questionAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		// Back is routed to the cancel code, so exam modes ask before leaving.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			handleButton(0);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch(item.getItemId()) {
		case R.id.mnu_opc_score:
			SoundPlayer.play(R.raw.click, this);
			// A pending auto-advance is cancelled before the score confirmation appears.
			tickTimer.cancel();
			confirmScore();
			break;
		case R.id.mnu_opc_flag:
			handleButton(3);
			break;
		}
		// Every item is reported as handled, including ids not listed here.
		return true;
	}
	
	@Override
	protected void onPause()
	{	
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}
	
	@Override 
	public void onSaveInstanceState(Bundle state)  
	{
		state.putInt("Mode", mode);
		state.putInt("MostFailedMode", mostFailedMode);
	    state.putInt("Question", questionIndex);
	    state.putBoolean("ReviewFromSearch",  reviewFromSearch);
	    // The list is saved with its selections and flags, and onCreate writes it back into
	    // AppSettings.questions.
	    state.putParcelableArrayList("List_Questions", questions);
	    // The clock and a wall-clock time are stored only after the test has started; restoreTimer
	    // subtracts the gap on return.
	    if(testStarted) {
	    	state.putInt("m_iMinutes", minutes);
	    	state.putInt("m_iSeconds", seconds);
	    	state.putLong("savedTime", System.currentTimeMillis());
	    }
	    state.putBoolean("m_bTestStarted", testStarted);
	    state.putParcelableArrayList("m_Categorias",  categories);
	    state.putInt("m_iTestQuestions", testQuestionCount);
	    state.putInt("FlaggedIndex", flaggedIndex);
	    state.putInt("FlaggedTotal", flaggedTotal);
	    super.onSaveInstanceState(state);
	} 

	@Override
	protected void onStart()
	{
		super.onStart();	
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
	}
	
	/**
	 * Row layout: an optional question row (the header view for multi-select questions) followed
	 * by one row per answer. getItem returns null; clicks are resolved by position in onItemClick.
	 */
	private class QuestionAdapter extends BaseAdapter
	{
		private LayoutInflater   inflater;
		private QuestionHeaderView headerView;
		private Question         question;
		private int              count;
		private int              displayMode;
		
		//------------------------------------------------------------------
		// 	CONSTRUCTORS
		//------------------------------------------------------------------

		public QuestionAdapter() {
			super();
			inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			headerView = new QuestionHeaderView(instance);
		}

		//------------------------------------------------------------------
		// 	PUBLIC
		//------------------------------------------------------------------
		public void setQuestion(Question question, int count, int displayMode) {
			// The caller passes currentQuestion, so the header binding below reads the same
			// question.
			this.question = question;
			this.count = count;
			this.displayMode = displayMode;
			
			if (currentQuestion.multiSelect) { 
				// Header style 2 is used when reviewing from search, 1 in review mode, and 0
				// otherwise.
				int style = reviewFromSearch ? 2 : (this.displayMode == 0) ? 1 : 0;
				headerView.bind(currentQuestion, style);
			}
			
			// Without a header the question row is dropped, leaving only the answer rows.
			if (question.header == null) this.count--;
			
			notifyDataSetChanged();
		}
		
		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getCount() {
			return count;
		}

		@Override
		public String getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public int getItemViewType(int position) {
			// Type 0 is the question row and type 1 an answer row, matching getViewTypeCount, so
			// recycled answer views always come from row_answer.
			if(question.header == null) {
				position ++;
			}
			return position == 0 ? 0 : 1;
		}
		
		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// For multi-select questions, row 0 is always the single shared header view and
			// ignores any recycled view.
			if(position == 0 && question.multiSelect) {
				return headerView;
			}
			
			if(question.header == null) {
				position++;
			}
			
			if(position == 0) { // Draw the question
				// A recycled view is reused only if it already is an AnswerView.
				AnswerView questionView = view instanceof AnswerView ? (AnswerView) view : null;
				if(questionView == null) questionView = new AnswerView(TestActivity.this);
				questionView.bind(question, 5);
				view = questionView;				
			} else {
				if(view == null) view = inflater.inflate(R.layout.row_answer, parent, false);

				LinearLayout answerView = view.findViewById(R.id.backCell);
				
				TextView textView = view.findViewById(R.id.LST_TITLE_QUESTION);
				ImageView icon = view.findViewById(R.id.LST_ICON_CORRECT);
				ImageView imgCenter = view.findViewById(R.id.ImageCenter);
				ImageView check = view.findViewById(R.id.letter);
				
				textView.setTypeface(Typeface.DEFAULT);
				
				// Position 0 is the question, so answers start at position 1.
				Answer answer = question.answers.get(position-1);
				
				check.setVisibility(View.VISIBLE);
				
				// In review mode the check box is hidden and selection is shown by the result
				// colours below; other modes show the check box and a blue highlight.
				if(displayMode != 0) {
					check.setVisibility(View.VISIBLE);
					check.setBackgroundResource(answer.selected ? R.drawable.r_check_on : R.drawable.r_check_off);				
				} else {
					check.setVisibility(View.GONE);
				}
				
				if (answer.selected && displayMode != 0) {
					answerView
							.setBackgroundResource(R.drawable.bluegradient);
				} else {
					answerView
							.setBackgroundResource(R.drawable.defaultgradient);
				}
				
				String answerText = answer.text;
				// Text starting with '@' stands for an image name, drawn as a thumbnail in place
				// of the text.
				if(answerText.charAt(0) != '@') {    // No embedded image
					textView.setVisibility(View.VISIBLE);
					textView.setText(answerText);
					imgCenter.setVisibility(View.GONE);
				} else {								// Draw embedded image
					imgCenter.setVisibility(View.VISIBLE);
					textView.setVisibility(View.GONE);
					String imageName = answerText.substring(1);		// Skip the '@' char
					imgCenter.setImageBitmap( CategoryStore.loadThumbnail(imageName));
				}

				// In review mode every correct answer turns green with a tick whether or not it
				// was chosen; a wrong chosen answer turns red; any other answer keeps the default
				// background.
				if(displayMode == 0) {			
					if (answer.correct) {
						icon.setVisibility(View.VISIBLE);
						icon.setImageResource(R.drawable.right );
						answerView.setBackgroundResource(R.drawable.greengradient);
					} else if (answer.selected) {
						icon.setVisibility(View.VISIBLE);
						icon.setImageResource(R.drawable.bad);
						answerView.setBackgroundResource(R.drawable.redgradient);
					} else {
						icon.setVisibility(View.GONE);
					}
				} else {
					icon.setVisibility(View.GONE);
				}
			}
			
			return view;
			}
		}

}
