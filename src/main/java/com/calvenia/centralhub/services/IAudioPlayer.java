package com.calvenia.centralhub.services;

/**
 * 声音播放服务
 */
public interface IAudioPlayer {
}
