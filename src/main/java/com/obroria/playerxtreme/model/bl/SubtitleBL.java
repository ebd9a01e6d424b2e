/*
 * Collects subtitle choices for a media file. getAllSubtitles builds the list in a fixed order: a
 * "Disable" entry, tracks reported by the playing VideoPlayerActivity, subtitle files from the
 * media file's folder, then subtitles stored in the database. The folder scan keeps only files
 * with a supported extension whose base name differs from the media title, and
 * doesHaveSubWithSameName checks for the opposite case.
 */
package com.obroria.playerxtreme.model.bl;

import android.content.Context;

import com.obroria.playerxtreme.data.DBHandler;
import com.obroria.playerxtreme.model.bo.MediaFile;
import com.obroria.playerxtreme.model.bo.Subtitle;
import com.obroria.playerxtreme.model.util.PlayerXExtensions;
import com.obroria.playerxtreme.presentation.vlc.VideoPlayerActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SubtitleBL {

    private static SubtitleBL ourInstance = new SubtitleBL();

    public static SubtitleBL getInstance() {
        return ourInstance;
    }

    private SubtitleBL() {

    }

    public List<Subtitle> getAllSubtitles(Context context, MediaFile mediaFile) {

        List<Subtitle> subtitles = new ArrayList<>();

        // Always added first, so index 0 of the result is the entry that turns subtitles off.
        Subtitle subtitle = new Subtitle("Disable", "-1", true);
        subtitles.add(subtitle);

        // Embedded tracks are added only when the context is the player activity itself; any other
        // context, or null, skips them.
        if (context != null && context instanceof VideoPlayerActivity) {
            List<Subtitle> nativeSubtitles = ((VideoPlayerActivity) context).getNativeSubtitles();
            subtitles.addAll(nativeSubtitles);
        }
        subtitles.addAll(getSubtitlesFromPath(mediaFile));
        // Database subtitles are added only when the media file has a non-empty parent folder
        // path.
        if (!mediaFile.getParentDirectoryPath().isEmpty()) {
            subtitles.addAll(DBHandler.getInstance().getAllSubtitles());
        }

        return subtitles;
    }


    public List<Subtitle> getSubtitlesFromPath(MediaFile mediaFile) {
        String mediaFileName = mediaFile.getTitleWithoutExtension();
        List<Subtitle> subtitles = new ArrayList<>();
        File directory = new File(mediaFile.getParentDirectoryPath());
        File[] files = directory.listFiles();
        // listFiles returns null for a missing or unreadable directory. That case and an empty
        // folder both give an empty list.
        if (files == null || files.length == 0) {
            return subtitles;
        }
        for (File file : files) {
            // Names are lowercased with a fixed English locale. The extension check therefore sees
            // lowercase text, and the stored subtitle name is lowercase too.
            String subFileName = file.getName().toLowerCase(Locale.ENGLISH);
            if (isAcceptedSubFile(subFileName, mediaFileName)) {
                Subtitle subtitle = new Subtitle();
                subtitle.setSubtitleName(subFileName);
                subtitle.setFilePath(file.getPath());
                subtitles.add(subtitle);
            }
        }
        return subtitles;
    }

    public boolean isAcceptedSubFile(String subFileName, String mediaFileName) {
        // The extension runs from the last dot and keeps the dot. With media title "Movie":
        // "movie.srt" has base "movie", which equals the title ignoring case, so it is rejected.
        // "movie.en.srt" has base "movie.en" and is accepted if ".srt" is supported. "readme" has
        // no dot and is rejected.
        int lastDotIndex = subFileName.lastIndexOf(".");
        if (lastDotIndex != -1) {
            String extensionName = subFileName.substring(lastDotIndex);
            String subName = subFileName.substring(0, lastDotIndex);
            boolean isMatch = subName.equalsIgnoreCase(mediaFileName);

            if (PlayerXExtensions.SUBTITLES_SUPPORTED.contains(extensionName) && !isMatch) {
                return true;
            }else {
                return false;
            }
        }
        return false;
    }

    public boolean doesHaveSubWithSameName(MediaFile mediaFile){
        String mediaFileName = mediaFile.getTitleWithoutExtension();
        File directory = new File(mediaFile.getParentDirectoryPath());
        File[] files = directory.listFiles();
        if (files == null || files.length == 0) {
            return false;
        }
        // Returns at the first supported file whose base name matches the title, which is the
        // inverse of the match rule in isAcceptedSubFile.
        for (File file : files) {
            String subFileName = file.getName().toLowerCase(Locale.ENGLISH);
            int lastDotIndex = subFileName.lastIndexOf(".");
            if (lastDotIndex != -1) {
                String extensionName = subFileName.substring(lastDotIndex);
                String subName = subFileName.substring(0, lastDotIndex);
                boolean isMatch = subName.equalsIgnoreCase(mediaFileName);

                if (PlayerXExtensions.SUBTITLES_SUPPORTED.contains(extensionName) && isMatch) {
                    return true;
                }
            }
        }
        return false;
    }
    }
