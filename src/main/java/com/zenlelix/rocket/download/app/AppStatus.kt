package com.zenlelix.rocket.download.app

/**
 * Every Update variant means an older versionCode of the same package is installed.
 */
enum class AppStatus {

    /**
     * 未安装
     */
    NotInstalled,

    /**
     * 更新
     */
    Update,

    /**
     * 已下载
     */
    Existed,

    /**
     * 已下载, 待更新
     */
    ExistedUpdate,

    /**
     * 下载中
     */
    Downloading,

    /**
     * 等待下载
     */
    Pending,

    /**
     * 已暂停
     */
    Pause,

    /**
     * 已暂停, 待更新
     */
    PauseUpdate,

    /**
     * 运行中
     */
    Running,

}
