/*
 * Loads the presenter's blackboard URL into the ImageView with Glide. setPresenter and
 * setImageView must both come before onCreate or refresh, because refresh reads both lateinit
 * fields.
 */
package com.weldemex.v3.eslive.blackboard

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide

class BlackboardView(private val context: Context) : BlackboardContract.View {
    private lateinit var presenter: BlackboardContract.Presenter
    private lateinit var imageView: ImageView

    override fun setPresenter(presenter: BlackboardContract.Presenter) {
        this.presenter = presenter
    }

    override fun setImageView(imageView: ImageView) {
        this.imageView = imageView
    }

    override fun onCreate() {
        refresh()
    }

    override fun refresh() {
        Glide.with(context).load(presenter.blackboardUrl).into(imageView)
    }
}
