/*
 * Shows the detail screen for one media file: online movie metadata when it can be found, and
 * otherwise details read from the file itself. onCreate takes the file from the intent, swaps a
 * local file for its stored database record, and then either uses saved metadata or starts a title
 * lookup. updateContent hands the result to the inner ViewHolder, which draws it in one of two
 * modes: setContent for metadata, setContentFromLocal for file-only details. The metadata mode can
 * fetch a list of candidate matches in the background and let the user pick one, which is then
 * saved and drawn. The activity fields omdbInfo, mediaFile and listMetaData are shared by the
 * activity and the ViewHolder.
 */
package com.obroria.playerxtreme.presentation.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.obroria.playerxtreme.Constants;
import com.obroria.playerxtreme.R;
import com.obroria.playerxtreme.data.DBHandler;
import com.obroria.playerxtreme.model.asynctask.IMDBIDFinder;
import com.obroria.playerxtreme.model.bl.CodeUtils;
import com.obroria.playerxtreme.model.bl.IMDBBL;
import com.obroria.playerxtreme.model.bo.Item;
import com.obroria.playerxtreme.model.bo.MediaFile;
import com.obroria.playerxtreme.model.bo.OmdbInfo;
import com.obroria.playerxtreme.model.util.DialogUtils;
import com.obroria.playerxtreme.model.util.LayoutUtils;
import com.obroria.playerxtreme.model.util.MediaUtils;
import com.obroria.playerxtreme.presentation.fragments.MetaDataListDialog;
import com.obroria.playerxtreme.presentation.interfaces.IMDBHandlerInterface;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.File;
import java.text.DecimalFormat;
import java.util.List;

public class MovieDetailActivity extends AppCompatActivity implements View.OnClickListener {
    public static final String TAG_PLAY_CRASH = "play_crash";
    private MediaFile mediaFile = null;
    /**
     * Metadata currently drawn; null until it is read from the saved file, a lookup succeeds or
     * the user picks a match, and updateContent uses null to choose local mode.
     */
    private OmdbInfo omdbInfo = null;
    private Activity context = null;
    private MovieDetailActivity.ViewHolder viewHolder = null;
    private ProgressBar pbContentLoader = null;
    /**
     * Candidate matches from the first change-metadata request, kept so later taps reopen the
     * dialog without searching again.
     */
    private List<OmdbInfo> listMetaData = null;

    /**
     * Wires the views, resolves the media file and fills the screen, either at once from saved
     * metadata or after a title lookup reports back.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the layout extend under the status bar; on API 21 and later the bar is also made
        // transparent, since setStatusBarColor exists only from that level.
        this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        this.setContentView(R.layout.activity_movie_detail);
        this.context = this;
        // The starting intent must carry a serializable MediaFile under the "mediaFile" key, or
        // this line fails before anything is drawn.
        this.mediaFile = (MediaFile) this.getIntent().getExtras().getSerializable("mediaFile");
        this.viewHolder = new MovieDetailActivity.ViewHolder();
        this.viewHolder.init(this.findViewById(R.id.main_content));
        this.pbContentLoader = this.findViewById(R.id.pb_content_loader);
        this.pbContentLoader.getIndeterminateDrawable().setColorFilter(this.getResources().getColor(R.color.colorAccent), PorterDuff.Mode.SRC_IN);

        // A local file is replaced by its stored record, matched by path, so that saved metadata,
        // id and play progress are used; network media keep the copy from the intent.
        if (!mediaFile.isNetworkMedia()) {
            Item item = DBHandler.getInstance().findMediaByPath(mediaFile.getPath());
            if (item != null && item instanceof MediaFile) {
                mediaFile = (MediaFile) item;
            }
        }
        // With no saved metadata, the local details are drawn first and the lookup runs on the
        // title without its extension; either callback redraws the screen.
        if (mediaFile.getOmdbInfo() == null) {
            this.updateContent();
            IMDBBL.getInstance().findDetail(CodeUtils.getTitleWithoutExtension(mediaFile.getTitle()), new IMDBHandlerInterface() {
                @Override
                public void onSuccess(OmdbInfo omdbInfo) {
                    // A found result is saved before it is linked to the file, and the file itself
                    // is saved only if it already has a database id.
                    MovieDetailActivity.this.omdbInfo = omdbInfo;
                    MovieDetailActivity.this.omdbInfo.save();
                    MovieDetailActivity.this.mediaFile.setOmdbInfo(omdbInfo);
                    if (MovieDetailActivity.this.mediaFile.getId() != null) {
                        MovieDetailActivity.this.mediaFile.save();
                    }
                    MovieDetailActivity.this.updateContent();
                }

                @Override
                public void onFailure(String msg) {

                    // On failure omdbInfo stays null, so updateContent draws the local details
                    // again.
                    MovieDetailActivity.this.updateContent();
                }
            });
        } else {
            this.omdbInfo = mediaFile.getOmdbInfo();
            this.updateContent();

        }
    }

    /**
     * Hides the page loader and picks the drawing mode: metadata is drawn only when it exists and
     * has a title, otherwise the file's own details are shown.
     */
    private void updateContent() {
        this.pbContentLoader.setVisibility(View.GONE);
        // The holder is normally built in onCreate; this rebuilds it only if it was never made.
        if (this.viewHolder == null) {
            this.viewHolder = new MovieDetailActivity.ViewHolder();
            this.viewHolder.init(this.findViewById(R.id.main_content));
        }
        if (this.omdbInfo == null || this.omdbInfo.getTitle() == null) {
            this.viewHolder.setContentFromLocal();
        } else {
            this.viewHolder.setContent(this.omdbInfo);
        }
    }

    /**
     * Handles taps for the views registered in ViewHolder.init: play starts the file through
     * MediaUtils, back closes the screen with its animation.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fb:
                MediaUtils.playFile(this.context, this.mediaFile);
                break;
            case R.id.iv_back:
                this.onBackPressed();
                break;
            case R.id.iv_video_thumbnail:
                this.viewHolder.ivFullPreview.setVisibility(View.VISIBLE);
                break;
            case R.id.rlt_imdb_vote:
                // Opens the IMDb title page in any app that handles VIEW for http links. The click
                // listener is attached once in init, so without metadata (the local details) the
                // tap does nothing.
                if (this.omdbInfo != null && this.omdbInfo.getTitle() != null)
                    this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.imdb.com/title/" + this.omdbInfo.getImdbId())));
        }

    }

    /**
     * Wraps the base context with ViewPump so its inflation interceptors apply to this activity's
     * views.
     */
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * The custom transition is set after the activity finishes, replacing the default exit
     * animation.
     */
    public void onBackPressed() {
        super.onBackPressed();
        this.overridePendingTransition(R.anim.stay_zoom_in, R.anim.stay_zoom_out);
    }

    /**
     * Also runs right after onCreate, so progress is read from the database on first display as
     * well as on return.
     */
    protected void onResume() {
        super.onResume();
        // Refresh the played progress from the stored item after returning from the player
        if (!Constants.resumePlayer & (this.mediaFile != null) & (this.viewHolder != null)) {
            // The item is read again on each resume, since playback may have stored a new current
            // time since the last draw.
            Item item = DBHandler.getInstance().getItem(this.mediaFile.getPath());
            if (item != null && item instanceof MediaFile) {
                MediaFile file = (MediaFile) item;
                this.viewHolder.setCurrentPlayedProgress(file.getCurrentTime(), file.getTotalTime());
            }
        }

    }

    /**
     * Runs the candidate search off the main thread; onPostExecute runs on the main thread, hides
     * the page loader and either caches the list and opens the picker or shows a "No Metadata
     * found" alert when the result is null.
     */
    private void changeMetaData(String fileName) {
        new AsyncTask<String, Void, List<OmdbInfo>>() {
            @Override
            protected List<OmdbInfo> doInBackground(String... strings) {
                // The argument is the title without extension, passed as the single execute
                // parameter.
                return new IMDBIDFinder().findAllPossibleMetaData(strings[0]);
            }

            @Override
            protected void onPostExecute(List<OmdbInfo> metaDataList) {
                super.onPostExecute(metaDataList);
                pbContentLoader.setVisibility(View.GONE);
                // A non-null but empty list still opens the picker dialog.
                if (metaDataList != null) {
                    listMetaData = metaDataList;
                    showMetaDataDialog();
                } else {
                    DialogUtils.showAlertDialog(MovieDetailActivity.this, "No Metadata found", null);
                }
            }
        }.execute(fileName);
    }

    /**
     * Opens the picker over listMetaData, which must already be filled by changeMetaData.
     */
    private void showMetaDataDialog() {
        try {
            MetaDataListDialog.newInstance(this.listMetaData, new MetaDataListDialog.OnMetadateListItemSelected() {

                @Override
                public void onListClosed() {

                }

                @Override
                public void onItemSelected(int position) {
                    // The chosen match replaces the file's metadata and is saved as a lookup result
                    // is, then drawn.
                    MovieDetailActivity.this.omdbInfo = MovieDetailActivity.this.listMetaData.get(position);
                    MovieDetailActivity.this.omdbInfo.save();
                    MovieDetailActivity.this.mediaFile.setOmdbInfo(MovieDetailActivity.this.omdbInfo);
                    if (MovieDetailActivity.this.mediaFile.getId() != null) {
                        MovieDetailActivity.this.mediaFile.save();
                    }
                    MovieDetailActivity.this.viewHolder.setContent(MovieDetailActivity.this.omdbInfo);
                }
            }).show(this.getSupportFragmentManager(), "MedtDetaList");
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

    }

    /**
     * Holds every view of the detail layout and the two drawing modes; metadata mode and local
     * mode reuse the same text views with different labels and visibility.
     */
    private class ViewHolder {
        private ImageView ivPoster = null;
        private ImageView ivThumbnail = null;
        private TextView videoPlot = null;
        private TextView tvVideoTitle = null;
        private TextView tvVideoDuration = null;
        private TextView tvGenre = null;
        private TextView tvLanguage = null;
        private TextView tvReleaseYear = null;
        private TextView tvImdbRating = null;
        private TextView tvImdbRatingCount = null;
        private TextView tvMetaScore = null;
        private TextView tvDirector = null;
        private TextView tvWriter = null;
        private TextView tvActors = null;
        private TextView tvVideoResolution = null;
        private TextView tvVideoFormat = null;
        private TextView tvRated = null;
        private ImageView ivLanguageIcon = null;
        // Picasso holds a Target only weakly: the poster's one is kept here until it loads.
        private Target posterTarget = null;
        private TextView tvDivider = null;
        private ImageView ivIMDBIcon = null;
        private ImageView ivBackIcon = null;
        private TextView tvMetaScoreLabel = null;
        private TextView tvAudioCodec = null;
        private TextView tvReleaseDate = null;
        private RelativeLayout rltMovieCostInfo = null;
        private ImageView ivFullPreview = null;
        private RelativeLayout rltImdbVote = null;
        private FloatingActionButton play = null;
        private ProgressBar progressBar = null;
        private ProgressBar pbLoading = null;
        private ImageView ivChangeMetaData = null;
        /**
         * The metadata last passed to setContent, read by the rest of that method.
         */
        private OmdbInfo omdbInfo = null;
        private TextView tvMaxRating = null;
        private RelativeLayout rltPlot = null;
        private LinearLayout llVideoQualityInfo = null;
        private TextView tvDetailsLabel = null;
        private TextView tvDirectorLabel = null;
        private TextView tvWriterLabel = null;
        private TextView tvCastLabel = null;
        private ImageView ivDetailsSeperator = null;
        private TextView tvAudioLabel = null;
        private RelativeLayout rltMetaScore = null;
        private ImageView ivMetaVoteSeperator = null;

        private ViewHolder() {
        }

        /**
         * Views from id_change_metadata to pb_image_loader are looked up under the given view,
         * while the ones after rlt_plot are looked up across the whole activity layout.
         */
        public void init(View view) {
            this.ivChangeMetaData = view.findViewById(R.id.iv_change_metadata);
            this.progressBar = view.findViewById(R.id.progressBar);
            this.ivPoster = view.findViewById(R.id.iv_poster);
            this.ivThumbnail = view.findViewById(R.id.iv_video_thumbnail);
            this.videoPlot = view.findViewById(R.id.expandable_text);
            this.tvVideoTitle = view.findViewById(R.id.video_title);
            this.tvReleaseYear = view.findViewById(R.id.video_release_year);
            this.tvVideoDuration = view.findViewById(R.id.video_duration);
            this.tvGenre = view.findViewById(R.id.video_genere);
            this.tvLanguage = view.findViewById(R.id.video_language);
            this.tvImdbRating = view.findViewById(R.id.tv_imdb_rating);
            this.tvImdbRatingCount = view.findViewById(R.id.tv_imdb_rating_count);
            this.tvMetaScore = view.findViewById(R.id.iv_metascore_icon);
            this.tvDirector = view.findViewById(R.id.tv_movie_director);
            this.tvWriter = view.findViewById(R.id.tv_writing_director);
            this.tvActors = view.findViewById(R.id.tv_movie_cast);
            this.tvReleaseDate = view.findViewById(R.id.tv_releae_date);
            this.tvVideoResolution = view.findViewById(R.id.tv_video_resolution);
            this.tvVideoFormat = view.findViewById(R.id.tv_video_format);
            this.ivLanguageIcon = view.findViewById(R.id.iv_language_icon);
            this.ivFullPreview = view.findViewById(R.id.iv_full_preview);
            this.tvDivider = view.findViewById(R.id.dummy_seprator);
            this.tvRated = view.findViewById(R.id.video_pg);
            this.tvMaxRating = view.findViewById(R.id.tv_imdb_max_rate);
            this.tvAudioCodec = view.findViewById(R.id.tv_audio_type);
            this.tvMetaScoreLabel = view.findViewById(R.id.tv_metascore_label);
            this.ivIMDBIcon = view.findViewById(R.id.iv_imdb_icon);
            this.ivBackIcon = view.findViewById(R.id.iv_back);
            this.rltMovieCostInfo = view.findViewById(R.id.rlt_movie_cost_info);
            this.rltImdbVote = view.findViewById(R.id.rlt_imdb_vote);
            this.play = view.findViewById(R.id.fb);
            // All three listeners route to MovieDetailActivity.onClick, which tells them apart by
            // view id.
            this.play.setOnClickListener(MovieDetailActivity.this);
            this.ivBackIcon.setOnClickListener(MovieDetailActivity.this);
            this.rltImdbVote.setOnClickListener(MovieDetailActivity.this);
            this.play.setLongClickable(false);
            this.pbLoading = view.findViewById(R.id.pb_image_loader);
            pbLoading.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.colorAccent), PorterDuff.Mode.SRC_IN);
            rltPlot = findViewById(R.id.rlt_plot);
            llVideoQualityInfo = findViewById(R.id.ll_video_quality_info);
            tvDetailsLabel = findViewById(R.id.tv_Deatils_label);
            tvDirectorLabel = findViewById(R.id.tv_director_label);
            tvWriterLabel = findViewById(R.id.tv_writing_label);
            tvCastLabel = findViewById(R.id.tv_cast_label);
            ivDetailsSeperator = findViewById(R.id.iv_sec_seprator_0);
            tvAudioLabel = findViewById(R.id.tv_audio_label);
            rltMetaScore = findViewById(R.id.rlt_metascore);
            ivMetaVoteSeperator = findViewById(R.id.iv_meta_vote_seprator);
        }

        /**
         * A positive current time sets the bar to time over duration, for example 30000 of 120000
         * fills a quarter; zero or less resets it to 0 of 100. The long values are rounded through
         * float to int.
         */
        private void setCurrentPlayedProgress(long currentTime, long duration) {
            if (currentTime > 0) {
                this.progressBar.setMax(Math.round(duration));
                this.progressBar.setProgress(Math.round(currentTime));
            } else {
                this.progressBar.setMax(100);
                this.progressBar.setProgress(0);
            }
        }

        /**
         * Visibility and the detail labels are reset first, because this view may have been drawn
         * earlier by setContentFromLocal, which hides many of these views and relabels the details.
         */
        public void setContent(OmdbInfo omdbInfo) {

            tvLanguage.setVisibility(View.VISIBLE);
            ivLanguageIcon.setVisibility(View.VISIBLE);
            rltPlot.setVisibility(View.VISIBLE);
            llVideoQualityInfo.setVisibility(View.VISIBLE);
            ivChangeMetaData.setVisibility(View.VISIBLE);
            tvReleaseYear.setVisibility(View.VISIBLE);
            ivIMDBIcon.setVisibility(View.VISIBLE);
            tvMetaScore.setVisibility(View.VISIBLE);
            tvDetailsLabel.setVisibility(View.GONE);
            ivDetailsSeperator.setVisibility(View.GONE);
            tvMetaScoreLabel.setVisibility(View.VISIBLE);
            tvDirectorLabel.setText(R.string.movie_detail_director);
            tvWriterLabel.setText(R.string.movie_detail_writer);
            tvCastLabel.setText(R.string.movie_detail_cast);
            tvVideoDuration.setVisibility(View.GONE);


            this.omdbInfo = omdbInfo;
            // The image loader stays visible until a Picasso callback or the local thumbnail path
            // hides it.
            pbLoading.setVisibility(View.VISIBLE);
            setCurrentPlayedProgress(mediaFile.getCurrentTime(), mediaFile.getTotalTime());
            String imageUrl = this.omdbInfo.getPosterLink();
            // Empty links and the text "n/a" in any case count as no poster, and the local
            // thumbnail is used instead.
            if (imageUrl != null && !imageUrl.isEmpty() && !imageUrl.equalsIgnoreCase("n/a")) {
                // The poster link is moved to https before the size token is swapped. Both
                // replacements affect every later use of hdPoster, including the thumbnail that is
                // stored.
                String posterLink = imageUrl.replace("http:", "https:");
                String hdPoster = posterLink.replace("SX300", "SX600");

                // A backdrop, when present, goes straight into the poster view; otherwise the
                // poster goes through posterTarget so it can be scaled first.
                if ((omdbInfo.getBackdrop() != null) && !omdbInfo.getBackdrop().isEmpty()) {
                    Picasso.with(MovieDetailActivity.this).load(omdbInfo.getBackdrop()).into(ivPoster, new Callback() {
                        @Override
                        public void onSuccess() {
                            pbLoading.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError() {
                            pbLoading.setVisibility(View.GONE);
                        }
                    });
                } else {
                    // The target is assigned to the field inside the call so a strong reference
                    // outlives this method.
                    Picasso.with(MovieDetailActivity.this).load(hdPoster).into(posterTarget = new Target() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                            // The poster is scaled to the screen width keeping its aspect ratio:
                            // on a 1080-pixel screen a 600 by 889 bitmap gets factor 1.8 and a
                            // 1080 by 1600 layout.
                            if (bitmap != null) {
                                float screenWidth = LayoutUtils.getDeviceWidth(MovieDetailActivity.this);
                                float imageWidth = bitmap.getWidth();
                                float newFactor = screenWidth / imageWidth;
                                float newImageHeight = bitmap.getHeight() * newFactor;
                                ivPoster.setLayoutParams(new FrameLayout.LayoutParams(Math.round(imageWidth * newFactor), Math.round(newImageHeight)));
                                ivPoster.setImageBitmap(bitmap);
                                pbLoading.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onBitmapFailed(Drawable errorDrawable) {
                            pbLoading.setVisibility(View.GONE);
                        }

                        @Override
                        public void onPrepareLoad(Drawable placeHolderDrawable) {

                        }
                    });
                }

                // Thumbnail and full preview always use the poster, even when a backdrop fills the
                // main image.
                Picasso.with(MovieDetailActivity.this).load(hdPoster).into(ivThumbnail);
                Picasso.with(MovieDetailActivity.this).load(hdPoster).into(ivFullPreview);

                // The poster link is stored as the file's thumbnail only when media info exists
                // and has no thumbnail yet, so an existing one is never overwritten.
                if (mediaFile.getMediaInfo() != null && mediaFile.getMediaInfo() != null && (mediaFile.getMediaInfo().getThumbnail() == null
                        || mediaFile.getMediaInfo().getThumbnail().isEmpty())) {
                    mediaFile.getMediaInfo().setThumbnail(hdPoster);
                    mediaFile.getMediaInfo().save();
                }
            } else {
                this.loadThumbnailFromLocal();
            }

            // The year appears both inside the title, as "Name (2010)", and in its own view, which
            // setContent makes visible.
            tvVideoTitle.setText(this.omdbInfo.getTitle() + " (" + this.omdbInfo.getYear() + ")");
            tvReleaseYear.setText(" (" + this.omdbInfo.getYear() + ")");
            if (mediaFile.getMediaInfo() != null) {
                tvVideoDuration.setText(CodeUtils.millisToTimeString(mediaFile.getMediaInfo().getDuration()));
            }
            tvMetaScoreLabel.setText("Metascore");
            tvMaxRating.setText("/10");
            // OMDb uses "N/A" for missing fields; here it leaves the genre blank.
            if (this.omdbInfo.getGenre().equals("N/A"))
                tvGenre.setText("");
            else tvGenre.setText(this.omdbInfo.getGenre());

            tvLanguage.setText(this.omdbInfo.getLanguage());
            videoPlot.setText(this.omdbInfo.getPlot());
            tvImdbRating.setText(this.omdbInfo.getImdbRating());
            tvImdbRatingCount.setText(this.omdbInfo.getImdbVotes());
            // "--" marks a missing Metascore; the box and its separator are made invisible but
            // keep their space.
            if (this.omdbInfo.getMetaScore().equals("--")) {
                rltMetaScore.setVisibility(View.INVISIBLE);
                ivMetaVoteSeperator.setVisibility(View.INVISIBLE);
            } else {
                tvMetaScore.setText(this.omdbInfo.getMetaScore());
                rltMetaScore.setVisibility(View.VISIBLE);
                ivMetaVoteSeperator.setVisibility(View.VISIBLE);
            }
            tvDirector.setText(this.omdbInfo.getDirector());
            tvWriter.setText(this.omdbInfo.getWriter());
            tvActors.setText(this.omdbInfo.getActors());

            // When the rating is "--" nothing is changed, so tvRated and the divider keep the
            // state they had before.
            if (!this.omdbInfo.getRated().equals("--")) {
                tvRated.setText(this.omdbInfo.getRated());
                tvRated.setVisibility(View.VISIBLE);
                tvDivider.setVisibility(View.VISIBLE);
            }
            // Release date and country are joined with no separator between them.
            tvReleaseDate.setText(this.omdbInfo.getReleased() + this.omdbInfo.getCountry());
            String audioCodec = mediaFile.getAudioCodec();
            if (audioCodec != null && !audioCodec.isEmpty()) {
                tvAudioLabel.setVisibility(View.VISIBLE);
                tvAudioCodec.setText(mediaFile.getAudioCodec());
                tvAudioCodec.setVisibility(View.VISIBLE);
            } else {
                tvAudioLabel.setVisibility(View.GONE);
                tvAudioCodec.setVisibility(View.GONE);
            }
            // The format badge comes from the extension of the upper-cased file name in the path;
            // when there is no extension the badge is hidden.
            String title = mediaFile.getPath();
            title = CodeUtils.getFileNameFromPath(title);
            title = title.toUpperCase();
            String format = CodeUtils.getExtension(title);
            if (format.equals("")) {
                tvVideoFormat.setVisibility(View.GONE);

            } else {
                tvVideoFormat.setText(format);
                tvVideoFormat.setVisibility(View.VISIBLE);
            }
            // The width is shown with a "p" suffix, for example 1920 becomes "1920p"; zero or
            // missing media info hides the view.
            if (mediaFile.getMediaInfo() != null && mediaFile.getMediaInfo().getWidth() > 0) {
                tvVideoResolution.setText(mediaFile.getMediaInfo().getWidth() + "p");
                tvVideoResolution.setVisibility(View.VISIBLE);
            } else {
                tvVideoResolution.setVisibility(View.GONE);
            }
            // The change-metadata handler is attached here; the icon is shown at the top of this
            // method and hidden in local mode.
            ivChangeMetaData.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the first tap searches; later taps reopen the cached list even after a
                    // different match was chosen.
                    if (listMetaData == null) {
                        pbContentLoader.setVisibility(View.VISIBLE);
                        changeMetaData(CodeUtils.getTitleWithoutExtension(mediaFile.getTitle()));
                    } else showMetaDataDialog();
                }
            });
        }

        /**
         * Draws the file-only view: title from the file name, local thumbnail, and size, location
         * and track details reusing the director, writer and cast rows under new labels.
         */
        public void setContentFromLocal() {

            pbLoading.setVisibility(View.VISIBLE);
            this.loadThumbnailFromLocal();
            this.setCurrentPlayedProgress(mediaFile.getCurrentTime(), mediaFile.getTotalTime());
            this.tvVideoTitle.setText(CodeUtils.getTitleWithoutExtension(mediaFile.getTitle()));
            if (mediaFile.getMediaInfo() != null) {
                this.tvVideoDuration.setText(CodeUtils.millisToTimeString(MovieDetailActivity.this.mediaFile.getMediaInfo().getDuration()));
                // The divider is given its text here because this mode uses it between duration
                // and file size.
                this.tvDivider.setText("  |  ");
                this.tvDivider.setVisibility(View.VISIBLE);
                this.tvGenre.setText("File Size: " + MovieDetailActivity.this.mediaFile.getSize());
                // A size of "--" is replaced by the file length from disk; a missing file reads as
                // length 0 and shows "0.0Bytes".
                if (MovieDetailActivity.this.mediaFile.getSize().equalsIgnoreCase("--")) {
                    // The length is cut to whole kilobytes and scaled back, so 1,500,000 bytes
                    // becomes 1464 KB, then 1,499,136 bytes, shown as "1.4MB".
                    int size = Integer.parseInt(String.valueOf(new File(mediaFile.getPath()).length() / 1024));

                    this.tvGenre.setText("File Size : " + formatFileSize(Math.round((double) size * 1024)));
                }
                // The director row holds the path; the writer and cast rows get the track details
                // set just below.
                this.tvDirector.setText(mediaFile.getPath());
                this.setAudioAndVideoTrackInfoAtLocal();
            }

            tvLanguage.setVisibility(View.GONE);
            ivLanguageIcon.setVisibility(View.GONE);

            videoPlot.setText("");
            tvRated.setVisibility(View.GONE);
            rltPlot.setVisibility(View.GONE);
            llVideoQualityInfo.setVisibility(View.GONE);
            // Hiding this icon is what keeps the change-metadata action out of local mode.
            ivChangeMetaData.setVisibility(View.GONE);
            tvDetailsLabel.setVisibility(View.VISIBLE);
            ivDetailsSeperator.setVisibility(View.VISIBLE);
            tvDirectorLabel.setText("Location:");
            tvWriterLabel.setText("Video Track:");
            tvCastLabel.setText("Audio Track:");
            tvRated.setText("");
            tvReleaseYear.setVisibility(View.GONE);
            ivIMDBIcon.setVisibility(View.GONE);
            tvMetaScore.setVisibility(View.GONE);
            tvImdbRating.setText("");
            tvImdbRatingCount.setText("");
            tvMetaScoreLabel.setText("");
            this.tvAudioCodec.setText(mediaFile.getAudioCodec());
            // Format here comes from the full path's extension, upper-cased, without the empty
            // check used in setContent.
            this.tvVideoFormat.setText(CodeUtils.getExtension(mediaFile.getPath()).toUpperCase());

        }

        /**
         * Picks the largest unit whose value is strictly above 1 and prints one decimal: 1536
         * gives "1.5KB" and 5,368,709,120 gives "5.0GB". Because the test is strict, exactly 1024
         * bytes gives "1024.0Bytes".
         */
        public String formatFileSize(long size) {
            double kiloBytes = (double) size / 1024;//KB
            double megaBytes = kiloBytes / 1024; //MB
            double gigaBytes = megaBytes / 1024;  //GB
            double teraBytes = gigaBytes / 1024;  //TB
            DecimalFormat df = new DecimalFormat("0.0");
            if (teraBytes > 1) {
                return df.format(teraBytes).concat("TB");
            } else if (gigaBytes > 1) {
                return df.format(gigaBytes).concat("GB");
            } else if (megaBytes > 1) {
                return df.format(megaBytes).concat("MB");
            } else if (kiloBytes > 1) {
                return df.format(kiloBytes).concat("KB");
            } else {
                return df.format(size).concat("Bytes");
            }
        }

        /**
         * Requires media info to be present; its only caller checks that first. A missing codec
         * becomes "Unknown", and zero frame rate, bitrate or sample rate is shown as "Unknown".
         */
        public void setAudioAndVideoTrackInfoAtLocal() {

            String videoType = mediaFile.getMediaInfo().getCodec();
            if (videoType != null && !videoType.isEmpty()) {

            } else {
                videoType = "Unknown";
            }

            String audioType = mediaFile.getAudioCodec();
            if (audioType != null && !audioType.isEmpty()) {

            } else {
                audioType = "Unknown";
            }

            int fps = mediaFile.getMediaInfo().getFrameRate();
            int audioBitRate = mediaFile.getMediaInfo().getBitRate();
            int channel = mediaFile.getMediaInfo().getChannel();
            int sampleRate = mediaFile.getMediaInfo().getSampleRate();
            // Example: codec "h264" at 24 fps gives "Codec: h264" and "Frame Rate: 24 fps" on two
            // lines.
            String videoDetail = "Codec: " + videoType + "\n";
            if (fps == 0) {
                videoDetail += "Frame Rate: Unknown";
            } else {
                videoDetail += "Frame Rate: " + fps + " fps";
            }
            String audioDetail = "";
            if (audioBitRate == 0) {
                audioDetail += "Bitrate: Unknown" + "\n";
            } else {
                audioDetail += "Bitrate: " + audioBitRate + " bit/s" + "\n";
            }
            audioDetail += "Codec: " + audioType + "\n";
            // A channel count of zero leaves the channel line out instead of printing "Unknown".
            if (channel != 0) {
                audioDetail += channel + " Channel\n";
            }
            if (sampleRate == 0) {
                audioDetail += "Sample Rate: Unknown";
            } else {
                audioDetail += "Sample Rate: " + sampleRate + " Hz";
            }
            this.tvWriter.setText(videoDetail);
            this.tvActors.setText(audioDetail);

        }

        /**
         * A stored thumbnail is loaded as a file path; without one the artwork URL is used, and
         * with neither the image views are left as they were.
         */
        private void loadThumbnailFromLocal() {

            if (mediaFile.getMediaInfo() != null && mediaFile.getMediaInfo() != null && mediaFile.getMediaInfo().getThumbnail() != null) {
                Picasso.with(MovieDetailActivity.this).load(new File(mediaFile.getMediaInfo().getThumbnail())).into(this.ivPoster);
                Picasso.with(MovieDetailActivity.this).load(new File(mediaFile.getMediaInfo().getThumbnail())).into(this.ivThumbnail);
            } else if (mediaFile != null && mediaFile.getArtWorkUrl() != null && !mediaFile.getArtWorkUrl().isEmpty()) {
                Picasso.with(MovieDetailActivity.this).load(mediaFile.getArtWorkUrl()).into(this.ivPoster);
                Picasso.with(MovieDetailActivity.this).load(mediaFile.getArtWorkUrl()).into(this.ivThumbnail);
            }
            // The loader is hidden at once, not when the images finish loading, since these loads
            // have no callback.
            pbLoading.setVisibility(View.GONE);
        }
    }

}
