/*
 * Extends libVLC's extension lists with subtitle file extensions, each lowercase with a leading
 * dot.
 */
package com.obroria.playerxtreme.model.util;

import java.util.Arrays;
import java.util.HashSet;

import org.videolan.libvlc.util.Extensions;

public class PlayerXExtensions extends Extensions {


    public final static HashSet<String> SUBTITLES_SUPPORTED = new HashSet<>();

    static {
        SUBTITLES_SUPPORTED.addAll(Arrays.asList(
                ".srt", ".sub", ".ssa", ".txt", ".smi"));
    }

}
