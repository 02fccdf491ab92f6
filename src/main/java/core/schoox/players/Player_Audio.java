/*
 * Plays one audio lecture, or a wall audio clip, in a screen that binds to Service_Player_Audio
 * and drives it through AudioPlayerControls, while the service reports back through
 * PlayerListener. onCreate reads ids, URLs and the offline path from the launch extras or from
 * saved state. onResume binds the service, and onServiceConnected loads either the offline file or
 * the URL at startPosition. Without fast_forward, the seek bar listener and the position callback
 * share maxPositionReached and allowedPosition so that a forward drag past what has been heard is
 * refused. When courseId is nonzero, progress is saved through OfflinePlayerViewModel on pause,
 * stop, completion, error and back press.
 */
package core.schoox.players;

import static core.schoox.utils.SchooxUtils.logDebug;
import static core.schoox.utils.SchooxUtils.logError;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.db.offline.OfflineLecture;
import core.schoox.utils.AlertDialogFragment;
import core.schoox.utils.SchooxActivity;
import core.schoox.utils.SchooxUtils;

import java.io.Serializable;

/**
 * Also receives the result of the error dialog, which is shown under the tag exitDialog.
 */
public class Player_Audio extends SchooxActivity implements AlertDialogFragment.OnDialogListener {

	/**
	 * isSeeking is set when a drag begins and cleared 1600 ms after it ends. trackProgress turns
	 * false when courseId is 0. playing follows the button state set by showPlaying and
	 * showPaused, and it gates the save in onBackPressed.
	 */
	private boolean isSeeking = false, trackProgress = true, playing;
	private String wallTitle, lectureUrl, lectureTitle, offlinePath, audioUrl;
	/**
	 * Positions are in milliseconds. startPosition comes from lectureTime * 1000 and
	 * playbackDuration comes from onDurationSet. allowedPosition is the furthest point playback
	 * may reach without counting as a forward seek.
	 */
	private int lectureId, lectureIndex, courseId, startPosition, playbackDuration, allowedPosition;
	/**
	 * Multiplied by 1000 wherever it is used, so it is held in seconds. The offline lecture
	 * observer can replace it.
	 */
	private float lectureTime;
	private TextView currentTimeText, durationText, lectureLabelText, lectureDurationText, audioTypeText, durationLabelText;
	private ImageView playPauseButton, audioImage, audioTypeIcon;
	private ProgressBar loadingProgress;
	private SeekBar audioSeekBar;
	private Service_Player_Audio playerService;
	private Intent serviceIntent;
	private AudioPlayerControls playerControls;
	private Player_Audio activity;
	private RelativeLayout lectureInfoLayout;
	/**
	 * When true, the user may drag anywhere. It defaults to true when the extra is absent.
	 */
	private boolean fastForward;
	private String lectureLabel;
	/**
	 * Wall-clock milliseconds at the last playback start. Zero means no open session, so a save
	 * made then reports 0 elapsed seconds.
	 */
	private double playStartTime;
	int userSelectedPosition = 0;
	/**
	 * maxPositionReached only grows from progress that playback itself sets, never from user
	 * drags. startSeekingTime is the progress when a drag began, used to snap back.
	 */
	private int maxPositionReached, startSeekingTime;
	private long userId;
	private OfflinePlayerViewModel viewModel;
	private boolean isOffline;
    private boolean flag = false;

	SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onProgressChanged(SeekBar seekBar,int progress, boolean fromUser) {

			logDebug("onProgressChanged");
			// A user drag without fastForward is honoured only up to maxPositionReached or
			// allowedPosition. For example, resuming at 60000 with maxPositionReached 0: a drag to
			// 50000 is allowed because allowedPosition 60000 covers it, but a drag to 70000 jumps
			// back to startSeekingTime.
			if (fromUser) {
				userSelectedPosition = progress;
			    if(!fastForward ) {
                    //check we have seeked before this
                    if(maxPositionReached < userSelectedPosition) {
                        //disallow. move back to userSelectedPosition
                        if(allowedPosition < userSelectedPosition) {
                            playerControls.seekTo(startSeekingTime);
                        } else {
                            playerControls.seekTo(userSelectedPosition);
                        }
                        logDebug(" mPlayerAdapter.seekTo(startSeekingTime);");
                        logDebug("maxPositionReached");
                        logDebug(String.valueOf(maxPositionReached));
                        logDebug("userSelectedPosition");
                        logDebug(String.valueOf(userSelectedPosition));
                    } else {
                        // allow
                        playerControls.seekTo(userSelectedPosition);
                        logDebug("1 mPlayerAdapter.seekTo(userSelectedPosition);");
                    }
                }else{
                    logDebug("2 mPlayerAdapter.seekTo(userSelectedPosition);");
			    	playerControls.seekTo(userSelectedPosition);
			    }
			}else {

				// Non-user changes come from setProgress in onPositionChanged. They raise
				// maxPositionReached, lift allowedPosition to match it, and show the time.
				try {

                    //need to keep track of maxPositionReached
                    if(maxPositionReached < progress) {
                        maxPositionReached = progress;
                    }

                        if(maxPositionReached >= allowedPosition) {
                            allowedPosition = maxPositionReached;
                        }
					currentTimeText.setText(SchooxUtils.formatDuration(progress));
				} catch (Exception e) {
					logError(e);
				}
			}

		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

			logDebug("onStartTrackingTouch");
			// Keeps the position from the first touch if a new drag starts before the delayed
			// reset clears the flag.
			if (!isSeeking) {
                //save state at point scrubbing started.
				isSeeking = true;
                startSeekingTime = seekBar.getProgress();
			}
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {

			logDebug("onStopTrackingTouch");
			// The Handler is created on the calling (UI) thread's looper. It clears the flag 1600
			// ms after the finger lifts.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					isSeeking = false;

				}
			}, 1600);
		}
	};

	private View.OnClickListener playPauseClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			togglePlayback();
		}
	};

	private ServiceConnection serviceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName componentName,
				IBinder iBinder) {

			// The cast works only because the bound service is local and hands back its own
			// LocalBinder.
			Service_Player_Audio.LocalBinder binder = (Service_Player_Audio.LocalBinder) iBinder;
			playerService = binder.getService();
			playerService.setListener(new PlayerListener());
			// The service itself serves as the controls. The reference stays null until this
			// callback runs, and it is cleared on disconnect and in onDestroy.
			playerControls = playerService;
			// The offline path is used only for a real lecture marked offline. Every other case
			// streams audioUrl.
			if(lectureId >0 && isOffline){
				playerControls.load(offlinePath, startPosition);
			}else{
				playerControls.load(audioUrl, startPosition);
			}
			
			// The "Lecture N" label is passed only when lectureIndex is nonzero. Otherwise an
			// empty string is passed.
			playerControls.setMetadata(lectureIndex != 0 ? lectureLabel : "", lectureTitle);
			logDebug("onStart: create MediaPlayer");
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			logDebug("onServiceDisconnected");
			playerControls = null;
		}
	};

	/**
	 * Runs from onCreate and again from onReady. Each run looks the views up again, resets the
	 * button to the play icon, and reattaches both listeners.
	 */
	@SuppressWarnings("deprecation")
	private void initViews() {

		currentTimeText = (TextView) findViewById(ViewIds.current_time);
		currentTimeText.setTypeface(SchooxUtils.typeface);
		durationText = (TextView) findViewById(ViewIds.total_time);
		durationText.setTypeface(SchooxUtils.typeface);
		playPauseButton = (ImageView) findViewById(ViewIds.play_pause);
		loadingProgress = (ProgressBar) findViewById(ViewIds.loading_progress);
		audioImage = (ImageView) findViewById(ViewIds.audio_image);
		showPaused();
		playPauseButton.setOnClickListener(playPauseClickListener);
		audioSeekBar = (SeekBar) findViewById(ViewIds.seek_bar);
		audioSeekBar.setOnSeekBarChangeListener(seekBarChangeListener);
	}

	/**
	 * The block is shown only for a real lecture inside a course. lectureTime is converted to
	 * milliseconds before formatting.
	 */
	private void initLectureInfo() {
        if (lectureId > 0 && courseId != 0) {
        	lectureInfoLayout.setVisibility(View.VISIBLE);

            lectureLabelText = (TextView) findViewById(ViewIds.lecture_label);
            lectureLabelText.setTypeface(SchooxUtils.typeface);
            lectureLabelText.setText(lectureLabel);
            audioTypeText = (TextView) findViewById(ViewIds.audio_type_label);
            audioTypeText.setTypeface(SchooxUtils.typeface);
            audioTypeText.setText(SchooxUtils.translate("audio"));
            audioTypeIcon = (ImageView) findViewById(ViewIds.audio_type_icon);
            durationLabelText = (TextView) findViewById(ViewIds.duration_label);
            durationLabelText.setTypeface(SchooxUtils.typeface);
            lectureDurationText = (TextView) findViewById(ViewIds.lecture_duration);
            lectureDurationText.setTypeface(SchooxUtils.typeface);
            lectureDurationText.setText(SchooxUtils.formatDuration((long) (lectureTime * 1000)));
            TextView lectureName = (TextView) findViewById(ViewIds.lecture_title);
            lectureName.setTypeface(SchooxUtils.typeface);
            lectureName.setText(lectureTitle);

            // the type label is hidden for brands 2, 3 and 4
            if (SchooxUtils.getBrandIndex(activity) == 2 || SchooxUtils.getBrandIndex(activity) == 3
                    || SchooxUtils.getBrandIndex(activity) == 4) {
                audioTypeText.setVisibility(View.GONE);
                audioTypeIcon.setVisibility(View.GONE);
            } else {
                audioTypeText.setVisibility(View.VISIBLE);
                audioTypeIcon.setVisibility(View.VISIBLE);
            }
        } else {
            lectureInfoLayout.setVisibility(View.GONE);
        }
        // A courseId of 0 hides the block whatever lectureId is.
        if(courseId==0){
        	lectureInfoLayout.setVisibility(View.GONE);
        }
	}
	private void initializePlaybackController() {

		// The null check stops a second bind. onDestroy clears serviceIntent, so only a new
		// instance binds again.
		if (serviceIntent == null) {
			serviceIntent = new Intent(this, Service_Player_Audio.class);
			// BIND_AUTO_CREATE creates the service if needed. The connection arrives later in
			// onServiceConnected, so playerControls is null until then.
			bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
		}
		logDebug("initializePlaybackController: MediaPlayer"
				+ (" progress callback set"));
	}

    /**
     * Needs a connected service, because playerControls is used directly. It runs from the button
     * and once from onDurationSet.
     */
    private void togglePlayback() {

        if (!playerControls.isPlaying()) {
            playerControls.play();
            showPlaying();

        } else {
            playerControls.pause();
           showPaused();
        }
    }

    private void showPaused() {

        playPauseButton.setImageResource(DrawableIds.play);
        playPauseButton.setTag("play");
        playing = false;
    }

    public void showPlaying() {

        playPauseButton.setImageResource(DrawableIds.pause);
        playPauseButton.setTag("pause");
        playing = true;
    }

    /**
     * Adds the media type "audio". watchTime and sessionTime are in seconds and completed is a
     * percentage.
     */
    private void saveProgress(long eLessonID, long moduleID, long userID,
                     long isCompleted, double watchTime, double completed,
                     double sessionTime) {
        viewModel.saveProgress(eLessonID, moduleID, userID, isCompleted, watchTime,
                completed, sessionTime, "audio");
    }

    /**
     * Confirming the exit dialog goes through onBackPressed, so its save logic runs. Any exception
     * there is swallowed.
     */
    @Override
    public void onDialogAction(String action, boolean ok, Serializable data) {
        if ("exitDialog".equals(action)) {
            if (ok)
                try {
                    onBackPressed();
                } catch (Exception e) {
                }
        }
    }

    /**
     * Service callbacks that keep the seek bar, the button and the saved progress in step with the
     * player.
     */
    public class PlayerListener extends PlaybackCallback {

        @Override
        public void onDurationSet(int duration) {

            // The bar's maximum is the duration in milliseconds, so its progress equals the
            // playback position.
            audioSeekBar.setMax(duration);
            playbackDuration = duration;
            logDebug(String.format("setPlaybackDuration: setMax(%d)", duration));
            durationText.setText(SchooxUtils.formatDuration(duration));
            loadingProgress.setVisibility(View.GONE);
            audioImage.setVisibility(View.VISIBLE);
            // Playback starts by itself once the duration is known.
            togglePlayback();
        }

        public void logMessage(String tag) {

            logDebug(tag);
        }

        @Override
        public void onStateChanged(int state) {

            logMessage(String.format("onStateChanged(%s)",
                    PlaybackCallback.stateName(state)));

            // Only codes 0, 1, 3 and 4 act. Any other state is only logged.
            switch (state) {
                case 0:
                    // playback started
                    if (trackProgress) {
                        playStartTime = System.currentTimeMillis();
                    }

                    showPlaying();
                    break;
                case 1:
                    // playback paused
                    if (trackProgress) {
                        // Nothing is saved when no position was reached, when the end was reached
                        // (completion saves that case), or when the duration is unknown.
                        if (maxPositionReached == 0 || maxPositionReached >= playbackDuration || playbackDuration <= 0) {

                        } else {
                            double newOldTime = maxPositionReached * 1.0;
                            // For example, maxPositionReached 30000 of playbackDuration 120000
                            // gives 25.0 percent and a watch time of 30 seconds.
                            double percent = newOldTime / (playbackDuration * 1.0) * 100;

                            // Very small shares are dropped. 100 ms of a 120000 ms clip is about
                            // 0.083 percent, so it is not saved.
                            if (percent <= .1 || percent >= 105) {
                            } else {

                                percent = percent > 100 ? 100 : percent;

                                // Pausing 45000 ms after the start gives 45.0 seconds. If
                                // playStartTime is 0 because a save already closed the session, 0
                                // is sent instead.
                                double difference = (System.currentTimeMillis() - playStartTime) / 1000.0;
                                double elapsedSeconds = 0;
                                if (playStartTime != 0) {
                                    elapsedSeconds = difference;
                                }
                                // Resets the session so that a later save without a new start
                                // reports 0 seconds.
                                playStartTime = 0;
                                saveProgress(lectureId, courseId, userId, 0, newOldTime / 1000,
                                        percent, elapsedSeconds);
                            }
                        }
                    }
                    showPaused();
                    break;
                case 3:
                    // playback completed
                    if (trackProgress) {
                        // Completion always reports the full duration and 100 percent, whatever
                        // maxPositionReached is.
                        double difference = (System.currentTimeMillis() - playStartTime) / 1000.0;
                        double elapsedSeconds = 0;
                        if (playStartTime != 0) {
                            elapsedSeconds = difference;
                        }
                        playStartTime = 0;
                        saveProgress(lectureId, courseId, userId, 0,
                                playbackDuration * 1.0 / 1000.0, 100.0, elapsedSeconds);
                    }
                    break;
                case 4:
                    // playback stopped
                    if (trackProgress) {
                        if (maxPositionReached == 0 || maxPositionReached >= playbackDuration || playbackDuration <= 0) {

                        } else {
                            double newOldTime = maxPositionReached * 1.0;
                            double percent = newOldTime / (playbackDuration * 1.0) * 100;

                            if (percent <= .1 || percent >= 105) {
                            } else {

                                percent = percent > 100 ? 100 : percent;

                                double difference = (System.currentTimeMillis() - playStartTime) / 1000.0;
                                double elapsedSeconds = 0;
                                if (playStartTime != 0) {
                                    elapsedSeconds = difference;
                                }
                                playStartTime = 0;
                                saveProgress(lectureId, courseId, userId, 0, newOldTime / 1000,
                                        percent, elapsedSeconds);
                            }
                        }
                    }
                    // A stop closes the screen after the partial save.
                    finish();
                    showPaused();
                    break;
            }
        }

        @Override
        public void onPositionChanged(int position) {

            logDebug("positon " + String.valueOf(position));
            logDebug("maxPositionReached " + String.valueOf(maxPositionReached));
            logDebug("userSelectedPosition " + String.valueOf(userSelectedPosition));
            logDebug("startSeekingTime " + String.valueOf(startSeekingTime));

            if(!fastForward) {
                // if no seek forward, update position up to maxPositionReached aka currently playing time.
                if (position - allowedPosition < 2000) {
                    audioSeekBar.setProgress(position);
                } else {
                    logDebug("fix ");
                    playerControls.seekTo(maxPositionReached);
                }
            } else {
                audioSeekBar.setProgress(position);
            }
            // Position 0 returns the button to the play icon.
            if (position == 0) {
                showPaused();
            }
        }

        @Override
        public void onReady() {

            showPaused();
            initViews();
        }

		@Override
		void onError() {
			// Stops the player and resets the start and allowed positions to 0. It then saves
			// partial progress by the same rules as a pause and shows the error dialog.
			playerControls.stop();
			startPosition = 0;
			allowedPosition = startPosition;
			if (trackProgress) {

				if (maxPositionReached == 0 || maxPositionReached >= playbackDuration || playbackDuration <= 0) {

				} else {
					double newOldTime = maxPositionReached * 1.0;
					double percent = newOldTime / (playbackDuration * 1.0) * 100;

					if (percent <= .1 || percent >= 105) {
					} else {

						percent = percent > 100 ? 100 : percent;

						double difference = (System.currentTimeMillis() - playStartTime) / 1000.0;
						double elapsedSeconds = 0;
						if (playStartTime != 0) {
							elapsedSeconds = difference;
						}
						playStartTime = 0;
						saveProgress(lectureId, courseId, userId, 0, newOldTime / 1000,
								percent, elapsedSeconds);
					}
				}
			}
			// The dialog is built and shown through runOnUiThread because this callback does not
			// itself switch threads.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					try {
						// The tag exitDialog is the action that onDialogAction checks for the OK
						// choice.
						new AlertDialogFragment.Builder()
								.setOkText(
										SchooxUtils.translate("OK"))
								.setMessage(
										SchooxUtils
												.translate("This audio is unavailable at this time. Please try again later"))
								.build().show(getSupportFragmentManager(), "exitDialog");


					} catch (Throwable e) {
						e.printStackTrace();
					}

				}
			});
		}
    }

    /**
     * Saves only while playing. A paused session was already handled by the pause case, and the
     * same range and percent filters apply.
     */
    @Override
    public void onBackPressed() {

        if (trackProgress) {
            if (playing) {
                if (maxPositionReached == 0 || maxPositionReached >= playbackDuration || playbackDuration <= 0) {

                } else {
                    double newOldTime = maxPositionReached * 1.0;
                    double percent = newOldTime / (playbackDuration * 1.0) * 100;

                    if (percent <= .1 || percent >= 105) {
                    } else {
                        percent = percent > 100 ? 100 : percent;
                        double currentTime = System.currentTimeMillis();
                        double difference = (currentTime - playStartTime) / 1000.0;
                        double elapsedSeconds = 0;
                        if (playStartTime != 0) {
                            elapsedSeconds = difference;
                        }
                        playStartTime = 0;
                        saveProgress(lectureId, courseId, userId, 0, newOldTime / 1000, percent,
                                elapsedSeconds);
                    }
                }
            }
        }
        super.onBackPressed();
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// The ViewModel is scoped to this activity, so it outlives a configuration change.
		viewModel = ViewModelProviders.of(this).get(OfflinePlayerViewModel.class);
		setContentView(LayoutIds.player_audio);
		activity = this;

		// On first creation all values come from the launch extras. After re-creation they come
		// from onSaveInstanceState, except isOffline, which is read from the intent in both
		// branches.
		if (savedInstanceState == null) {

			courseId = getIntent().getExtras().getInt("courseid");
			// A missing extra means seeking is unrestricted.
			if (getIntent().getExtras().containsKey("fast_forward"))
				fastForward = getIntent().getExtras().getBoolean("fast_forward");
			else
				fastForward = true;
			lectureId = getIntent().getExtras().getInt("lecture_id");
			lectureUrl = getIntent().getExtras().getString("lecture_url");
			lectureTime = getIntent().getExtras().getFloat("lecture_time");
			lectureIndex = getIntent().getExtras().getInt("lecture_index");
			lectureTitle = getIntent().getExtras().getString("lecture_title");
			offlinePath = getIntent().getExtras().getString("path");
            isOffline = getIntent().getExtras().getBoolean("isOffline");
            userId = getIntent().getExtras().getLong("userId");

		} else {

			courseId = savedInstanceState.getInt("courseid");
			fastForward = savedInstanceState.getBoolean("fast_forward");
			lectureId = savedInstanceState.getInt("lecture_id");
			lectureUrl = savedInstanceState.getString("lecture_url");
			lectureIndex = savedInstanceState.getInt("lecture_index");
			lectureTime = savedInstanceState.getFloat("lecture_time");
			lectureTitle = savedInstanceState.getString("lecture_title");
			offlinePath = savedInstanceState.getString("path");
            isOffline = getIntent().getExtras().getBoolean("isOffline");
            userId = savedInstanceState.getLong("userId");
		}
		lectureInfoLayout = (RelativeLayout) findViewById(ViewIds.lecture_info);
		// A lecture in a course resumes at its stored time, so 12.5 seconds gives 12500 ms. Any
		// other audio starts at 0 from the separate "url" value.
		if (lectureId > 0  && courseId!=0) {
			audioUrl = lectureUrl;
			startPosition = (int) (lectureTime * 1000);
		} else {
			lectureInfoLayout.setVisibility(View.GONE);
            startPosition = 0;
            if(savedInstanceState == null){
                audioUrl = getIntent().getExtras().getString("url");
            }else{
            audioUrl = savedInstanceState.getString("url");
            }
        }
		// playback may advance without seeking up to the start position
		allowedPosition = startPosition;
		lectureLabel = "Lecture " + lectureIndex;
		// Without a course, no progress is saved anywhere in this class.
		if (courseId == 0)
			trackProgress = false;
		// Each change in the stored offline lecture updates lectureTime from its duration. When
		// tracking is on, a save counting one view, with -1 placeholders for the times, is issued.
		viewModel.observeProgress(lectureId, courseId, userId).observe(this, new Observer<OfflineLecture>() {

			@Override
			public void onChanged(OfflineLecture offlineLecture) {
				if(offlineLecture != null) {
					lectureTime = (float)offlineLecture.getDuration();
				}
				if (trackProgress)
					saveProgress(lectureId, courseId,userId, 1, -1.0, -1.0, -1.0);
			}
		});

		initViews();
		// A positive lecture id gets the lecture title. Anything else is treated as wall audio.
		if (lectureId > 0) {
			setActionBarTitle(SchooxUtils.translate("Lecture") + " " + lectureIndex);
		} else {
			wallTitle = SchooxUtils.translate("Wall");
			setActionBarTitle(wallTitle);
		}
		initLectureInfo();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unbinding and stopping happen whenever the service was bound. Both references are
		// cleared so a later resume would bind again.
		if (serviceIntent != null) {
			unbindService(serviceConnection);
			stopService(serviceIntent);
			serviceIntent = null;
			playerControls = null;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// The Up button goes through onBackPressed so that progress is saved before leaving.
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {

		super.onPause();
	}

	@Override
	protected void onResume() {

		// Binding only starts while no controls are connected. A second resume before the
		// connection arrives does not bind twice, because initializePlaybackController checks
		// serviceIntent.
		if (playerControls == null)
			initializePlaybackController();
		super.onResume();

	}

	/**
	 * "url" is stored for non-lecture audio. lecture_time holds lectureTime, which the observer
	 * may have replaced.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {

		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putInt("courseid", courseId);
		savedInstanceState.putString("url", audioUrl);
		savedInstanceState.putBoolean("fast_forward", fastForward);
		savedInstanceState.putInt("lecture_id", lectureId);
		savedInstanceState.putString("lecture_url", lectureUrl);
		savedInstanceState.putInt("lecture_index", lectureIndex);
		savedInstanceState.putFloat("lecture_time", lectureTime);
		savedInstanceState.putString("lecture_title", lectureTitle);
		savedInstanceState.putString("path", offlinePath);
        savedInstanceState.putLong("userId", userId);
        savedInstanceState.putBoolean("isOffline", isOffline);
	}

	@Override
	protected void onStop() {

		super.onStop();
		// Only logs. The service is unbound and stopped in onDestroy, not here.
		if (isChangingConfigurations() && playerControls != null
				&& playerControls.isPlaying()) {
			logDebug("onStop: don't release MediaPlayer as screen is rotating & playing");
		}
	}
}
