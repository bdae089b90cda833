/*
 * Declares the operations a voice plugin must support: configuring, joining and leaving rooms,
 * switching mic and speaker, recording, playback, upload, download and speech-to-text.
 */
package com.dh.plugin.base.voice;

import com.dh.callback.IDHSDKCallback;
import com.dh.plugin.base.IDHPluginSub;
import com.dh.plugin.base.IDHPluginUI;

import java.util.HashMap;

public interface IDHVoice
    extends IDHPluginSub, IDHPluginUI
{
    void loadConfig(HashMap<String, String> data);
    
    void enterModeTeamRoom(String roomName, IDHSDKCallback callback);
    
    void enterModeNationalRoom(String roomName, String role, IDHSDKCallback callback);
    
    void quitRoom(String roomName);
    
    /**
     * The mic, speaker, stop-playback and recording controls return an int status directly rather
     * than through a callback.
     */
    int openMic();
    
    int openSpeaker();
    
    int closeMic();
    
    int closeSpeaker();
    
    void enterModeMessage(IDHSDKCallback callback);
    
    void enterModeTranslation(IDHSDKCallback callback);
    
    void playRecordedFile(String filePath);
    
    int stopPlayFile();
    
    void speechToText(String fileId, String targetLanguage);
    
    int startRecording(String filePath);
    
    int stopRecording();
    
    void uploadRecording(String filePath);
    
    void downloadRecordedFile(String fileId, String filePath);
}
