/*
 * Single callback that receives the selected TagsLayout.TagView.
 */
package com.zenlelix.rocket.commonlibrary.view

/**
 * 监听标签的变化
 */
interface TagsListener {
    fun onTagSelected(tagView: TagsLayout.TagView)
}
