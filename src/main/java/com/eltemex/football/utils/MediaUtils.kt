/*
 * Plays one asset sound at a time through a single shared MediaPlayer. Starting a sound releases
 * the previous player, and stopSound ends and frees a player that is still playing.
 */
package com.eltemex.football.utils

import android.content.Context
import android.media.MediaPlayer
import java.io.IOException

object MediaUtils
{
    private var player: MediaPlayer? = null
    fun startSound(context: Context, filename: String)
    {
        try {
            // The earlier player, playing or done, is released before it is replaced.
            player?.release()
            player = MediaPlayer()
            // openFd works only on assets stored uncompressed; otherwise it throws an IOException,
            // which is caught below, and nothing plays.
            val descriptor = context.assets.openFd(filename)
            player?.setDataSource(
                descriptor.fileDescriptor, descriptor.startOffset,
                descriptor.length
            )
            // The descriptor may be closed once setDataSource has returned.
            descriptor.close()
            // prepare blocks until the data is ready, so start can follow at once.
            player?.prepare()
            player?.start()
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        } catch (e: IllegalStateException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }

    }

    fun stopSound() {
        try {
            // A player that has finished is left here and is freed by the next startSound.
            if (player != null && player!!.isPlaying) {
                player!!.stop()
                player!!.release()
                player = null
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

    }
}
