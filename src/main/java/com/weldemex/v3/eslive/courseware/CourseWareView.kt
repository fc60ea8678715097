/*
 * Loads the presenter's courseware URL into the doc player ImageView with Glide. setPresenter and
 * setDocPlayer must both come before onCreate or refresh, because refresh reads both lateinit
 * fields.
 */
package com.weldemex.v3.eslive.courseware

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide

class CourseWareView(private val context: Context) : CourseWareContract.View {
    private lateinit var presenter: CourseWareContract.Presenter
    private lateinit var docPlayer: ImageView

    override fun setPresenter(presenter: CourseWareContract.Presenter) {
        this.presenter = presenter
    }

    override fun setDocPlayer(imageView: ImageView) {
        docPlayer = imageView
    }

    override fun onCreate() {
        refresh()
    }

    override fun refresh() {
        Glide.with(context).load(presenter.courseWareUrl).into(docPlayer)
    }
}
