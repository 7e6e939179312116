/*
 * Plays one raw sound resource at a time through a single MediaPlayer kept by a lazily created
 * singleton. Every play first releases any player still running, so a new sound cuts off the old
 * one. The completion and error wrappers release the player before passing the event on. play and
 * the private stop share the instance lock, so a release cannot interleave with a new create.
 */
package direction.framework.android.util;

import android.media.MediaPlayer;

/**
 * 播放raw中的提示音，一次只播放一个
 */
public class PlayAudioUtil {
    private static PlayAudioUtil instance;
    private MediaPlayer player;

    public static synchronized PlayAudioUtil getInstance() {
        if (instance == null) {
            instance = new PlayAudioUtil();
        }
        return instance;
    }

    /**
     * 播放结束时调用completionListener，无法播放或出错时调用errorListener
     */
    public synchronized void play(int resId, final MediaPlayer.OnCompletionListener completionListener,
                                  final MediaPlayer.OnErrorListener errorListener) {
        // Releasing first means the replaced sound's listeners are never called.
        stop();
        player = MediaPlayer.create(AppUtil.getBaseContext(), resId);
        if (player == null) {
            // When the resource cannot be opened, the error listener gets a null player,
            // MEDIA_ERROR_UNKNOWN and extra 0, and nothing plays.
            errorListener.onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            return;
        }
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                stop();
                // The player handed on here has already been released, so listeners must not call
                // methods on it.
                completionListener.onCompletion(mediaPlayer);
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                stop();
                return errorListener.onError(mediaPlayer, what, extra);
            }
        });
        player.start();
    }

    private synchronized void stop() {
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
