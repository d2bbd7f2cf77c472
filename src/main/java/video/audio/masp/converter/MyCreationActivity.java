/*
 * Lists the audio files found under the VideoToMP3 folder on external storage, and for each one
 * offers share, delete and a menu to edit, play, or use it as a ringtone, a contact's tone or the
 * notification sound. onCreate loads a banner ad only when online, clears the static
 * AppConfig.pathList, fills it through a recursive FileScanner and gives that same list object to
 * CreationAdapter, so deletions in the adapter also change the shared list. CreationAdapter keeps
 * one current MediaPlayer and a Handler-driven runnable that refreshes the playback dialog every
 * 100 ms. stopPlayback ends both on Close, on a failed prepare and in onDestroy. TimeUtils
 * converts between milliseconds, percent and m:ss text.
 */
package video.audio.masp.converter;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import video.audio.masp.converter.activity.SplashActivity;
import video.audio.masp.converter.config.AppConfig;

public class MyCreationActivity extends AppCompatActivity implements View.OnClickListener {
    private ListView listView;
    private LinearLayout backLayout;
    private MyCreationActivity.FileScanner fileScanner;
    AdView bannerAd;

    /**
     * Must run after setContentView, because findViewById can only find views once the layout is
     * inflated.
     */
    private void bindViews() {
        this.backLayout = (LinearLayout) findViewById(R.id.llBackForMyCreation);
        this.backLayout.setOnClickListener(this);
        this.listView = (ListView) findViewById(R.id.lvMyCreation);
    }

    /**
     * Returns false when there is no active network; a network that is still connecting counts as
     * online.
     */
    public boolean hasInternetConnection() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed already finishes this screen, and SplashActivity is then started
        // with CLEAR_TOP, so any activities above an existing SplashActivity in the task are
        // closed.
        super.onBackPressed();
        startActivity(new Intent(MyCreationActivity.this, SplashActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
        finish();
    }

    public void onClick(View view) {
        int id = view.getId();
        // Only the back layout registers this listener; clicks from any other view are ignored.
        if (id != R.id.llBackForMyCreation) {
            return;
        }
        onBackPressed();
    }

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_my_creation);

        bannerAd = (AdView)findViewById(R.id.banner_adView);
        // An ad is requested only when online; the listener set below only logs load results.
        if (hasInternetConnection()) {
            AdRequest adRequest = new AdRequest.Builder().build();
            bannerAd.loadAd(adRequest);
        }
        bannerAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                Log.e("TAG", "onAdLoaded: loaded");
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.e("TAG", "onAdFailedToLoad: fail");
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdClosed() {
            }
        });


        bindViews();
        // pathList is static and shared, so it is cleared first; otherwise a second onCreate would
        // add every file again.
        AppConfig.pathList.clear();
        this.fileScanner = new FileScanner();
        this.fileScanner.scanFolder(Environment.getExternalStorageDirectory().getAbsolutePath() + "/VideoToMP3/");
        // The adapter holds the same list object that the scan filled, not a copy, so its
        // positions match pathList.
        this.listView.setAdapter(new CreationAdapter(AppConfig.pathList, this));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ((CreationAdapter) this.listView.getAdapter()).stopPlayback();
    }

    /**
     * The view fields point at whichever row was bound last, or at the open play dialog's views;
     * progressUpdater reads the dialog ones.
     */
    public class CreationAdapter extends BaseAdapter {
        ImageView deleteIcon;
        ImageView fileIcon;
        ImageView ringtoneIcon;
        TextView closeLabel;
        TextView fileNameLabel;
        TextView currentDurationLabel;
        Context context;
        ArrayList<String> paths;
        /**
         * Starts as an unprepared player, so stopPlayback in onDestroy has a player to release
         * even if nothing was ever played.
         */
        MediaPlayer player = new MediaPlayer();
        ImageView shareIcon;
        SeekBar progressBar;
        /**
         * Entries are matched by their lowercased text in the switch below, so renaming one also
         * needs its case label changed.
         */
        private String[] options = {"Edit", "Play", "Make Default Ringtone", "Assign To Contact", "Set As Notification"};
        TextView totalDurationLabel;

        private TimeUtils timeFormatter = new TimeUtils();
        private Handler handler = new Handler();
        /**
         * Runs on the thread that created the handler, the UI thread here, and posts itself again
         * every 100 ms until removeCallbacks stops the chain.
         */
        private Runnable progressUpdater = new Runnable() {
            public void run() {
                MediaPlayer mediaPlayer = CreationAdapter.this.player;
                long duration = (long) mediaPlayer.getDuration();
                long currentPosition = (long) mediaPlayer.getCurrentPosition();
                CreationAdapter.this.totalDurationLabel.setText(CreationAdapter.this.timeFormatter.formatTime(duration));
                CreationAdapter.this.currentDurationLabel.setText(CreationAdapter.this.timeFormatter.formatTime(currentPosition));
                CreationAdapter.this.progressBar.setProgress(CreationAdapter.this.timeFormatter.toProgressPercent(currentPosition, duration));
                CreationAdapter.this.handler.postDelayed(this, 100);
            }
        };

        private void showOptionsDialog(final int position) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this.context);
            dialogBuilder.setTitle("Select Option");
            // -1 means no item starts selected; tapping any item runs its action at once.
            dialogBuilder.setSingleChoiceItems(this.options, -1, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int which) {
                    String option = CreationAdapter.this.options[which].toLowerCase();
                    switch (option) {
                        case "edit":
                            try {
                                // An explicit class in this package handles the edit; if it cannot
                                // be started, the exception is caught and only logged.
                                Intent intent = new Intent("android.intent.action.EDIT", Uri.parse(AppConfig.pathList.get(position)));
                                intent.putExtra("was_get_content_intent", false);
                                intent.setClassName(MyCreationActivity.this.getPackageName(), "converter.audio.masp.converter.mp3.converter.EditAudioActivity");
                                MyCreationActivity.this.startActivity(intent);
                            } catch (Exception e) {
                                Log.e("Ringdroid", "Couldn't start editor");
                            }
                            dialogInterface.dismiss();
                            return;
                        case "play":
                            CreationAdapter.this.playAudio(position);
                            dialogInterface.dismiss();
                            return;
                        case "make default ringtone":
                            // On API 23 and up, without the write-settings grant, the system
                            // settings screen opens with request code 200 and the dialog stays
                            // open, so the user must pick the option again after granting.
                            if (Build.VERSION.SDK_INT >= 23 && !Settings.System.canWrite(CreationAdapter.this.context)) {
                                ((Activity) CreationAdapter.this.context).startActivityForResult(new Intent("android.settings.action.MANAGE_WRITE_SETTINGS", Uri.parse("package:" + CreationAdapter.this.context.getPackageName())), 200);
                            } else {
                                // The scan gives the file's MediaStore content Uri, which the
                                // system can play.
                                MediaScannerConnection.scanFile(CreationAdapter.this.context, new String[]{AppConfig.pathList.get(position)}, null, new MediaScannerConnection.OnScanCompletedListener() {
                                    public void onScanCompleted(String scannedPath, Uri uri) {
                                        RingtoneManager.setActualDefaultRingtoneUri(CreationAdapter.this.context, RingtoneManager.TYPE_RINGTONE, uri);
                                    }
                                });
                                // The scan is asynchronous, so this toast appears before
                                // onScanCompleted sets the ringtone.
                                Toast.makeText(CreationAdapter.this.context, R.string.default_ringtone_success_message, Toast.LENGTH_SHORT).show();
                                dialogInterface.dismiss();
                            }
                            return;
                        case "assign to contact":
                            // The contact gets the file's MediaStore content Uri from the scan.
                            MediaScannerConnection.scanFile(CreationAdapter.this.context, new String[]{AppConfig.pathList.get(position)}, null, new MediaScannerConnection.OnScanCompletedListener() {
                                public void onScanCompleted(String scannedPath, Uri uri) {
                                    CreationAdapter.this.openContactChooser(uri);
                                }
                            });
                            dialogInterface.dismiss();
                            return;
                        case "set as notification": {
                            // Unlike the other options, this one inserts its own MediaStore row
                            // instead of using a scanned Uri.
                            File file = new File(AppConfig.pathList.get(position));
                            ContentValues contentValues = new ContentValues();
                            // The keys are MediaStore audio column names; the flags mark the row
                            // as a notification sound only.
                            contentValues.put("_data", file.getAbsolutePath());
                            contentValues.put("title", "My Song title");
                            contentValues.put("mime_type", "audio/mpeg");
                            contentValues.put("artist", "Some Artist");
                            contentValues.put("is_ringtone", false);
                            contentValues.put("is_notification", true);
                            contentValues.put("is_alarm", false);
                            contentValues.put("is_music", false);
                            if (Build.VERSION.SDK_INT >= 23 && !Settings.System.canWrite(CreationAdapter.this.context)) {
                                ((Activity) CreationAdapter.this.context).startActivityForResult(new Intent("android.settings.action.MANAGE_WRITE_SETTINGS", Uri.parse("package:" + CreationAdapter.this.context.getPackageName())), 200);
                            } else {
                                // The MediaStore row is inserted only once writing settings is
                                // allowed, so asking first adds no row.
                                Uri notificationUri = CreationAdapter.this.context.getContentResolver().insert(MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath()), contentValues);
                                // The notification sound points at that row.
                                RingtoneManager.setActualDefaultRingtoneUri(CreationAdapter.this.context, RingtoneManager.TYPE_NOTIFICATION, notificationUri);
                                Toast.makeText(CreationAdapter.this.context, "Ringtone set as message tone successfully", Toast.LENGTH_SHORT).show();
                                dialogInterface.dismiss();
                            }
                            return;
                        }
                        default:
                            return;
                    }
                }
            });
            dialogBuilder.show();
        }

        /**
         * Opens a chooser activity in this package with the scanned content Uri as data, using
         * request code 1; a failed start is only logged.
         */
        private void openContactChooser(Uri uri) {
            try {
                Intent intent = new Intent("android.intent.action.EDIT", uri);
                intent.setClassName(MyCreationActivity.this.getPackageName(), "converter.audio.masp.converter.mp3.converter.ChooseContactActivity");
                ((Activity) this.context).startActivityForResult(intent, 1);
            } catch (Exception e1) {
                Log.e("Ringdroid", "Couldn't open Choose Contact window");
            }
        }

        /**
         * Each call builds a new player and a new dialog and makes that player the current one.
         * The dialog is not cancelable, so Close is the only way out of it.
         */
        private void playAudio(final int i) {
            final MediaPlayer mediaPlayer = new MediaPlayer();
            this.player = mediaPlayer;
            final Dialog dialog = new Dialog(this.context);
            // The title feature has to be dropped before setContentView.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.play_audio_in_dialog);
            dialog.setCancelable(false);
            // Copies the window's current attributes first, so that only the width, height and
            // gravity change.
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            layoutParams.copyFrom(dialog.getWindow().getAttributes());
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.gravity = Gravity.CENTER;
            dialog.getWindow().setAttributes(layoutParams);
            // These fields now point at the dialog's views, which is what progressUpdater updates.
            this.progressBar = (SeekBar) dialog.findViewById(R.id.songProgressBar);
            this.fileNameLabel = (TextView) dialog.findViewById(R.id.tvFileName);
            this.closeLabel = (TextView) dialog.findViewById(R.id.tvClose);
            this.totalDurationLabel = (TextView) dialog.findViewById(R.id.tvsongTotalDurationLabel);
            this.currentDurationLabel = (TextView) dialog.findViewById(R.id.tvsongCurrentDurationLabel);
            this.fileNameLabel.setText(new File(AppConfig.pathList.get(i)).getName());
            // The runnable is posted to the UI looper, which is busy running this method, so its
            // first run comes only after start, or never if stopPlayback removed it on failure.
            startProgressUpdates();
            // The stream type is set before setDataSource and prepare.
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            try {
                // paths and AppConfig.pathList are the same list, so index i names the same file
                // that was shown in the dialog title.
                mediaPlayer.setDataSource(this.context, Uri.parse(this.paths.get(i)));
                mediaPlayer.prepare();
            } catch (IOException iOException) {
                iOException.printStackTrace();
                // An unprepared player cannot start: stop the updates, free it and show no dialog.
                stopPlayback();
                Toast.makeText(this.context, "Can't play this file", Toast.LENGTH_SHORT).show();
                return;
            }
            mediaPlayer.start();
            // The labels are filled at once, so the dialog shows values before the first 100 ms
            // tick.
            long currentPosition = mediaPlayer.getCurrentPosition();
            this.totalDurationLabel.setText(this.timeFormatter.formatTime(mediaPlayer.getDuration()));
            this.currentDurationLabel.setText(this.timeFormatter.formatTime(currentPosition));
            this.progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                public void onProgressChanged(SeekBar seekBar, int i, boolean z) {
                }

                // Updates pause while the thumb is dragged, so they don't move it under the
                // finger.
                public void onStartTrackingTouch(SeekBar seekBar) {
                    CreationAdapter.this.handler.removeCallbacks(CreationAdapter.this.progressUpdater);
                }

                public void onStopTrackingTouch(SeekBar seekBar) {
                    // Removed again because startProgressUpdates posts without removing; two posts
                    // would run two update chains.
                    CreationAdapter.this.handler.removeCallbacks(CreationAdapter.this.progressUpdater);
                    // For example, with progress 50 and a duration of 181900 ms, 181 s times 0.5
                    // gives 90.5, which is cut to 90, so the seek goes to 90000 ms.
                    int seekPosition = CreationAdapter.this.timeFormatter.progressToMillis(seekBar.getProgress(), mediaPlayer.getDuration());
                    mediaPlayer.seekTo(seekPosition);
                    CreationAdapter.this.startProgressUpdates();
                }
            });
            this.closeLabel.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Stop and reset run only while playing; stopPlayback then releases the player
                    // in either case.
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.stop();
                        mediaPlayer.reset();
                    }
                    CreationAdapter.this.stopPlayback();
                    dialog.dismiss();
                }
            });
            dialog.create();
            dialog.show();
        }

        public CreationAdapter(ArrayList<String> paths, Context context) {
            this.paths = paths;
            this.context = context;
        }

        /**
         * Asks first, then deletes both the file and the list entry at that position; because
         * paths is the shared pathList, the shared list shrinks too.
         */
        private void confirmDelete(final int position) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this.context);
            dialogBuilder.setTitle("Confirm Delete...");
            dialogBuilder.setMessage("Are you sure you want delete this?");
            dialogBuilder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int which) {
                    File file = new File(CreationAdapter.this.paths.get(position));
                    if (file.exists()) {
                        file.delete();
                    }
                    // The entry is removed whether or not the file still existed.
                    CreationAdapter.this.paths.remove(position);
                    // Rebinds the visible rows, so each row's listeners get positions that match
                    // the shorter list.
                    CreationAdapter.this.notifyDataSetChanged();
                    if (CreationAdapter.this.paths.size() == 0) {
                        Toast.makeText(CreationAdapter.this.context, "No Image Found..", Toast.LENGTH_LONG).show();
                    }
                }
            });
            dialogBuilder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int which) {
                    dialogInterface.cancel();
                }
            });
            dialogBuilder.show();
        }

        /**
         * On YES, shares the file at that position with a text built from AppConfig.appName and
         * appStoreUrl.
         */
        private void confirmShare(final int position) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this.context);
            dialogBuilder.setTitle("Confirm Share...");
            dialogBuilder.setMessage("Are you sure you want Share this?");
            dialogBuilder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int which) {
                    CreationAdapter.this.shareFile(AppConfig.appName + " Created By : " + AppConfig.appStoreUrl, CreationAdapter.this.paths.get(position));
                }
            });
            dialogBuilder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int which) {
                    dialogInterface.cancel();
                }
            });
            dialogBuilder.show();
        }

        /**
         * Posts the runnable once and does not remove earlier posts, so callers stop any running
         * chain before calling this.
         */
        public void startProgressUpdates() {
            this.handler.postDelayed(this.progressUpdater, 100);
        }

        /** Ends the updates and frees the player, on Close and when the screen goes. */
        void stopPlayback() {
            this.handler.removeCallbacks(this.progressUpdater);
            this.player.release();
        }

        /**
         * The scan supplies the content Uri for EXTRA_STREAM, so the chooser is only started
         * inside the scan callback.
         */
        public void shareFile(final String message, String path) {
            MediaScannerConnection.scanFile(this.context, new String[]{path}, null, new MediaScannerConnection.OnScanCompletedListener() {
                public void onScanCompleted(String scannedPath, Uri uri) {
                    Intent intent = new Intent("android.intent.action.SEND");
                    intent.setType("audio/*");
                    intent.putExtra("android.intent.extra.TEXT", message);
                    intent.putExtra("android.intent.extra.STREAM", uri);
                    // NEW_DOCUMENT lets the share target open as a separate document task.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                    CreationAdapter.this.context.startActivity(Intent.createChooser(intent, "Share Video"));
                }
            });
        }

        public int getCount() {
            return this.paths.size();
        }

        public Object getItem(int i) {
            return this.paths.get(i);
        }

        /**
         * Rows have no stable ids; the id is just the position.
         */
        public long getItemId(int i) {
            return (long) i;
        }

        /**
         * Row views are reused, and the listeners are attached again on every bind, so each one
         * uses this row's current position i.
         */
        public View getView(final int i, View view, ViewGroup viewGroup) {
            if (view == null) {
                // Inflated with a null parent, so the item layout's root layout params are not
                // applied from a parent.
                view = LayoutInflater.from(this.context).inflate(R.layout.mycreation_list_item, null);
            }
            this.fileIcon = (ImageView) view.findViewById(R.id.ivFileIcon);
            this.shareIcon = (ImageView) view.findViewById(R.id.ivShare);
            this.deleteIcon = (ImageView) view.findViewById(R.id.ivDelete);
            this.fileNameLabel = (TextView) view.findViewById(R.id.tvFileName);
            this.ringtoneIcon = (ImageView) view.findViewById(R.id.ivSetAsRingtone);
            this.fileNameLabel.setText(new File(this.paths.get(i)).getName());
            this.shareIcon.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    CreationAdapter.this.confirmShare(i);
                }
            });
            this.deleteIcon.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    CreationAdapter.this.confirmDelete(i);
                }
            });
            this.ringtoneIcon.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    CreationAdapter.this.showOptionsDialog(i);
                }
            });
            return view;
        }
    }

    /**
     * Walks the tree depth first and appends matching file paths to AppConfig.pathList in the
     * order listFiles returns them.
     */
    public class FileScanner {
        String[] extensions = {"mp3", "wav", "3gpp", "3gp", "amr", "aac", "m4a", "ogg"};

        public void scanFolder(String str) {
            File[] listFiles = new File(str).listFiles();
            // listFiles returns null for a missing or unreadable folder, so a missing VideoToMP3
            // folder leaves the list empty.
            if (listFiles != null) {
                for (File file : listFiles) {
                    if (file.isDirectory()) {
                        scanFolder(file.getAbsolutePath());
                    } else {
                        String name = file.getName();
                        for (String extension : this.extensions) {
                            // This is a case-sensitive suffix match with no dot, so "a.MP3" is
                            // skipped and "tunemp3" matches. No extension here is a suffix of
                            // another, so each file is added at most once.
                            if (name.endsWith(extension)) {
                                AppConfig.pathList.add(file.getPath());
                            }
                        }
                    }
                }
            }
        }
    }

    public class TimeUtils {
        /**
         * The duration is cut to whole seconds first: progress 25 with 180500 ms gives 0.25 × 180
         * = 45, which returns 45000 ms.
         */
        public int progressToMillis(int progress, int durationMillis) {
            return ((int) ((progress / 100.0d) * (durationMillis / 1000))) * 1000;
        }

        /**
         * Both values are cut to whole seconds before dividing; 45300 of 180000 ms gives 45/180 =
         * 25. A duration under one second makes the divisor 0, and 0/0 is NaN, which the int
         * cast turns into 0.
         */
        public int toProgressPercent(long positionMillis, long durationMillis) {
            long positionSeconds = (int) (positionMillis / 1000);
            long durationSeconds = (int) (durationMillis / 1000);
            return (int) (((double) positionSeconds / durationSeconds) * 100.0d);
        }

        /**
         * For 3725000 ms: hours = 1, the remainder is 125000, minutes = 2, seconds = 5, giving
         * "1:2:05"; 65000 ms gives "1:05".
         */
        public String formatTime(long millis) {
            String hoursPart = "";
            int hours = (int) (millis / 3600000);
            long withinHour = millis % 3600000;
            int minutes = ((int) withinHour) / 60000;
            int seconds = (int) ((withinHour % 60000) / 1000);
            if (hours > 0) {
                hoursPart = hours + ":";
            }
            // Only the seconds are zero-padded; minutes and hours are not.
            return hoursPart + minutes + ":" + (seconds < 10 ? "0" : "") + seconds;
        }
    }
}
