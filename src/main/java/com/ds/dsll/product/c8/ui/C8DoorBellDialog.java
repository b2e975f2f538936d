/*
 * Shows an incoming doorbell ring as a non-cancellable dialog at the top of the screen. Once the
 * view exists, it reads p2pId and sn from the JSON in the "data" argument, plays the bundled
 * yinyue.mp3 asset and schedules a dismiss after 30 seconds. Hanging up or pausing the host
 * dismisses it. Answering first opens C8VideoActivity with the sn, the p2pId and key_from 1. The
 * player is released when the view is destroyed.
 */
package com.ds.dsll.product.c8.ui;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.ds.dsll.R;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class C8DoorBellDialog extends DialogFragment implements View.OnClickListener {

    public MediaPlayer player = null;
    public String p2pId;
    public String sn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.Theme_TopDialog);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        return inflater.inflate(R.layout.c8_door_bell_dialog, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        player.release();
    }

    /**
     * Dismissing on pause means the ring never stays up after the host leaves the foreground.
     */
    @Override
    public void onPause() {
        this.dismiss();
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
        getDialog().getWindow().setGravity(Gravity.TOP);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setCancelable(false);
        initView();
    }

    private void initView() {
        View view = getView();
        view.findViewById(R.id.hangup_btn).setOnClickListener(this);
        view.findViewById(R.id.on_call_btn).setOnClickListener(this);
        // Runs before playback, so p2pId and sn are set before either button can start a call.
        initData();
        player = new MediaPlayer();
        AssetManager am = this.getResources().getAssets();
        AssetFileDescriptor afd = null;

        // prepare blocks until the asset is ready. Any IOException is only printed, which leaves
        // the dialog showing without sound.
        try {
            afd = am.openFd("yinyue.mp3");
            player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            player.prepare();
            player.start();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (afd != null) {
                try {
                    afd.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Close the ring dialog automatically after 30 seconds
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, 30 * 1000);
    }

    private void toVideoCall() {
        Intent intent = new Intent(getContext(), C8VideoActivity.class);
        intent.putExtra("deviceSn", sn);
        intent.putExtra("p2pId", p2pId);
        intent.putExtra("key_from", 1);
        startActivity(intent);
    }

    /**
     * With no arguments, both fields stay null. A missing key or bad JSON is only printed and
     * keeps what was parsed before the error; for example, a payload without "sn" leaves p2pId set
     * and sn null.
     */
    public void initData() {
        if (getArguments() == null) {
            return;
        }
        String dataString = getArguments().getString("data");
        try {
            JSONObject jsonObject = new JSONObject(dataString);
            p2pId = jsonObject.getString("p2pId");
            sn = jsonObject.getString("sn");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        int i = view.getId();
        if (i == R.id.hangup_btn) {
            this.dismiss();
        } else if (i == R.id.on_call_btn) {
            // The video screen is started before the dialog is dismissed.
            toVideoCall();
            this.dismiss();
        }
    }
}
