/*
 * Gives every voice operation a default so a voice plugin overrides only what its engine supports.
 * Void operations do nothing and leave the callback uncalled. Each int-returning control, covering
 * mic, speaker, playback and recording, returns -1.
 */
package com.dh.plugin.base.voice;

import com.dh.callback.IDHSDKCallback;
import com.dh.plugin.base.common.BasePlugin;

import java.util.HashMap;

public abstract class DHBaseVoice extends BasePlugin implements IDHVoice
{
    @Override
    public void loadConfig(HashMap<String, String> data) {}
    
    @Override
    public void enterModeTeamRoom(String roomName, IDHSDKCallback callback) {}
    
    @Override
    public void enterModeNationalRoom(String roomName, String role, IDHSDKCallback callback) {}
    
    @Override
    public void quitRoom(String roomName) {}
    
    /**
     * Returns -1, the same value as every other int default here, so a caller sees one uniform
     * result from a voice plugin that does not override these controls.
     */
    @Override
    public int openMic()
    {
        return -1;
    }
    
    @Override
    public int openSpeaker()
    {
        return -1;
    }
    
    @Override
    public int closeMic()
    {
        return -1;
    }
    
    @Override
    public int closeSpeaker()
    {
        return -1;
    }
    
    @Override
    public void enterModeMessage(IDHSDKCallback callback) {}
    
    @Override
    public void enterModeTranslation(IDHSDKCallback callback) {}
    
    @Override
    public void playRecordedFile(String filePath) {}
    
    @Override
    public int stopPlayFile()
    {
        return -1;
    }
    
    /**
     * speechToText, uploadRecording and downloadRecordedFile take no callback and return nothing,
     * so their defaults give a caller no result at all.
     */
    @Override
    public void speechToText(String fileId, String targetLanguage) {}
    
    @Override
    public int startRecording(String filePath)
    {
        return -1;
    }
    
    @Override
    public int stopRecording()
    {
        return -1;
    }
    
    @Override
    public void uploadRecording(String filePath) {}
    
    @Override
    public void downloadRecordedFile(String fileId, String filePath) {}
}
