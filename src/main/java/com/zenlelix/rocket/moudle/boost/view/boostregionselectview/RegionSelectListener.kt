package com.zenlelix.rocket.moudle.boost.view.boostregionselectview

import com.zenlelix.rocket.commonlibrary.bean.game.GameBean

interface RegionSelectListener {
    fun onCancel()
    fun onRegionSelected(gameBean: GameBean)
    fun onExitPlay()
}
