package com.melnorex.shehryarkhan.hwkommunallibrary.modules.news.newsInterface

/**
 * Lets a paging list adapter ask its screen for the next page; position is the last visible row.
 */
interface ILoadMore {
    fun onLoadMore(position: Int)
}
