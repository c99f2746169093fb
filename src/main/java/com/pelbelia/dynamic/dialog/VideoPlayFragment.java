/*
 * Builds a fullscreen, untitled dialog whose only content is a VideoView centred in a FrameLayout.
 * A MediaController gives play and seek controls, and playback starts while the view is being
 * created.
 */
package com.pelbelia.dynamic.dialog;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

/**
 * Plays the video at the "videoPath" argument full width.
 */
public class VideoPlayFragment extends DialogFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout layout = new FrameLayout(requireContext());
        VideoView videoView = new VideoView(requireContext());
        // Full width and wrap-content height, centred, so the video keeps its own height inside
        // the full-screen frame.
        layout.addView(videoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        videoView.setMediaController(new MediaController(requireContext()));
        // requireArguments throws when no arguments were set, and the path is read again each time
        // the view is rebuilt.
        videoView.setVideoPath(requireArguments().getString("videoPath"));
        // start may come before the video is prepared, and VideoView begins playing once it is
        // ready.
        videoView.start();
        return layout;
    }
}
