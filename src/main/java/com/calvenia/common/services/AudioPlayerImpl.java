/*
 * Audio player service whose only declared member is a public static instance field.
 */
package com.calvenia.common.services;

import com.calvenia.centralhub.services.IAudioPlayer;

public class AudioPlayerImpl implements IAudioPlayer {
    public static AudioPlayerImpl instance;
}
