/*
 * Reacts to the end of media playback. Action 0 stops the content manager's voice. Any other
 * action tells the input view that playback finished, then stops, releases and clears the shared
 * sound player in WnnUtility.
 */
package jp.co.cymera.wnnlab;

import android.media.MediaPlayer;

public final class MediaCompletionListener implements MediaPlayer.OnCompletionListener {
    public final int action;
    public final Object target;

    public MediaCompletionListener(int action, Object target) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void onCompletion(MediaPlayer mediaPlayer) {
        switch (action) {
            case 0:
                ((ContentLinkageManager) this.target).stopVoice();
                break;

            default: {
                ((BaseInputView) this.target).onPlaybackCompleted();
                MediaPlayer instance = WnnUtility.soundPlayer;
                if (instance != null) {
                    instance.stop();
                    WnnUtility.soundPlayer.release();
                    // Nulling the field after release means later code sees no player instead of a
                    // released one.
                    WnnUtility.soundPlayer = null;
                }
            }
              break;
        }
    }
}
