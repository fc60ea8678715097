package com.weldemex.v3.eslive.blackboard

import android.widget.ImageView

interface BlackboardContract {

    interface View {
        fun setPresenter(presenter: Presenter)

        fun setImageView(imageView: ImageView)

        fun onCreate()

        /** Shows the presenter's current blackboard picture. */
        fun refresh()
    }

    interface Presenter {
        /** The blackboard picture at the current time, null before the first. */
        val blackboardUrl: String?
    }
}
