package direction.framework.android.util;

import android.content.res.AssetFileDescriptor;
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
     * 播放结束时调用completionListener，出错时调用errorListener
     */
    public synchronized void play(int resId, final MediaPlayer.OnCompletionListener completionListener,
                                  final MediaPlayer.OnErrorListener errorListener) {
        stop();
        player = new MediaPlayer();
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                stop();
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
        try (AssetFileDescriptor afd = AppUtil.getBaseContext().getResources().openRawResourceFd(resId)) {
            player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            player.prepare();
            player.start();
        } catch (Exception e) {
            MediaPlayer failed = player;
            stop();
            errorListener.onError(failed, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    private synchronized void stop() {
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
